// Example host, a stand-in for the game and NeoForge: it loads and starts the mod as NeoForge does, then
// runs one player at 0 0 0 in one level from console lines:
//   spawn <species id> <x> <y> <z> <type> [<type2>]   adds a Cobblemon Pokémon entity
//   tick <n>                                         advances n game ticks and prints the player's TAN level
// Any other line is a command: one that begins with "/" runs as the player, who is not an operator
// (permission level 0), and any other as the server console (permission level 4, no player).
// The game folder is run/ in the working directory.
package host;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.dalratra.cobbletoohot.CobbleTooHot;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import toughasnails.api.temperature.TemperatureHelper;
import toughasnails.api.temperature.TemperatureLevel;

public final class ExampleHost {
    public static void main(String[] args) throws IOException {
        FMLPaths.loadAbsolutePaths(Path.of("run"));
        ModList.of(CobbleTooHot.MOD_ID, "toughasnails", "cobblemon");
        // Tough As Nails sets its API instance while it is constructed.
        TemperatureHelper.Impl.INSTANCE = new TemperatureHelper.Impl();
        IEventBus modBus = new EventBus();
        new CobbleTooHot(modBus);
        modBus.post(new FMLCommonSetupEvent());

        Level level = new Level(new MinecraftServer());
        ServerPlayer player = new ServerPlayer(level);
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        Consumer<Component> console = message -> System.out.println(message.getString());
        CommandSourceStack playerSource = new CommandSourceStack(console, player, 0);
        CommandSourceStack serverSource = new CommandSourceStack(console, null, 4);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            try {
                switch (words[0]) {
                    case "spawn" -> {
                        Pokemon pokemon = new Pokemon(new Species(ResourceLocation.parse(words[1])),
                                new ElementalType(words[5]), words.length > 6 ? new ElementalType(words[6]) : null);
                        PokemonEntity entity = new PokemonEntity(level, pokemon);
                        entity.setPos(Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                                Double.parseDouble(words[4]));
                        level.addFreshEntity(entity);
                    }
                    case "tick" -> {
                        TemperatureLevel temperature = TemperatureHelper.getTemperatureForPlayer(player);
                        // A tick here only advances the player's tick count. The game also moves
                        // entities and ticks the level.
                        for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                            player.tickCount++;
                            temperature = TemperatureHelper.getTemperatureForPlayer(player);
                        }
                        System.out.println("TAN temperature: " + temperature);
                    }
                    default -> {
                        CommandSourceStack source = line.startsWith("/") ? playerSource : serverSource;
                        try {
                            dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, source);
                        } catch (CommandSyntaxException e) {
                            source.sendFailure(Component.literal(e.getMessage()));
                        }
                    }
                }
            } catch (RuntimeException e) {
                System.out.println("Cannot read: " + line + " (" + e + ")");
            }
        }
    }
}
