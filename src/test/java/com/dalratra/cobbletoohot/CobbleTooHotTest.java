/*
 * Start-up and config tests, plus the start and spawn helpers that the other test classes reuse.
 * start goes through the same steps as the example host: it roots FMLPaths at a temporary game
 * folder, marks three mods loaded, sets the TAN API instance, builds the mod and posts common
 * setup, so the modifier can register. The config test checks defaults, a partial file and a
 * broken one.
 */
package com.dalratra.cobbletoohot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.dalratra.cobbletoohot.config.CobbleTooHotConfig;
import com.dalratra.cobbletoohot.messages.Messages;
import com.dalratra.cobbletoohot.tan.ToughAsNailsBridge;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import toughasnails.api.temperature.TemperatureHelper;
import toughasnails.api.temperature.TemperatureLevel;

public class CobbleTooHotTest {
    @TempDir
    Path gameDir;

    /** Starts the mod as the example host does, with TAN and Cobblemon loaded. */
    public static void start(Path gameDir) {
        FMLPaths.loadAbsolutePaths(gameDir);
        ModList.of(CobbleTooHot.MOD_ID, "toughasnails", "cobblemon");
        // Must be set before common setup is posted; while it is null, tryRegisterModifier does
        // not register.
        TemperatureHelper.Impl.INSTANCE = new TemperatureHelper.Impl();
        IEventBus modBus = new EventBus();
        new CobbleTooHot(modBus);
        modBus.post(new FMLCommonSetupEvent());
    }

    /** Adds a Pokémon of the given species and types at x 0 0. */
    public static void spawn(Level level, String species, double x, String... types) {
        // Uses one or two types; types must not be empty, and any third type is ignored.
        PokemonEntity entity = new PokemonEntity(level, new Pokemon(new Species(ResourceLocation.parse(species)),
                new ElementalType(types[0]), types.length > 1 ? new ElementalType(types[1]) : null));
        entity.setPos(x, 0, 0);
        level.addFreshEntity(entity);
    }

    @Test
    void startWritesBothFilesAndRegistersAModifierThatWarmsPlayersNearFirePokemon() {
        start(gameDir);
        Path configDir = gameDir.resolve("config");
        assertTrue(Files.exists(CobbleTooHotConfig.path(configDir)));
        assertTrue(Files.exists(Messages.path(configDir)));
        assertTrue(ToughAsNailsBridge.isRegistered());

        ServerPlayer player = new ServerPlayer(new Level(new MinecraftServer()));
        assertEquals(TemperatureLevel.NEUTRAL, TemperatureHelper.getTemperatureForPlayer(player));
        // Moving on 20 ticks, the default update interval, makes the next query recompute instead
        // of reusing the NEUTRAL result.
        player.tickCount += 20;
        spawn(player.level(), "cobblemon:charmander", 2, "fire");
        // Charmander at x 2 is within the default 8-block radius, and fire maps to HOT by default.
        assertEquals(TemperatureLevel.HOT, TemperatureHelper.getTemperatureForPlayer(player));
    }

    @Test
    void configDefaultsAndABrokenFile() throws Exception {
        // Here gameDir itself serves as the config folder; no file exists yet, so defaults are
        // written and then read back.
        CobbleTooHotConfig.reload(gameDir);
        CobbleTooHotConfig config = CobbleTooHotConfig.INSTANCE;
        assertTrue(config.enabled);
        assertEquals(8.0, config.radiusBlocks);
        assertEquals(20, config.updateIntervalTicks);
        assertEquals(2, config.maxTotalShift);
        assertEquals(Map.of(), config.perPokemon);
        assertEquals(Map.of("fire", "HOT", "ice", "ICY"), config.perType);

        Path path = CobbleTooHotConfig.path(gameDir);
        // radiusBlocks 3 replaces its default, while perType, absent from the file, keeps its fire
        // and ice entries.
        Files.writeString(path, "{\"enabled\": false, \"radiusBlocks\": 3}");
        CobbleTooHotConfig.reload(gameDir);
        assertEquals(3.0, CobbleTooHotConfig.INSTANCE.radiusBlocks);
        assertEquals(Map.of("fire", "HOT", "ice", "ICY"), CobbleTooHotConfig.INSTANCE.perType);

        // Truncated JSON fails to parse, so INSTANCE becomes a fresh default config with enabled
        // true, and the file is left as written.
        Files.writeString(path, "{\"enabled\": ");
        CobbleTooHotConfig.reload(gameDir);
        assertTrue(CobbleTooHotConfig.INSTANCE.enabled);
        assertEquals("{\"enabled\": ", Files.readString(path));
    }
}
