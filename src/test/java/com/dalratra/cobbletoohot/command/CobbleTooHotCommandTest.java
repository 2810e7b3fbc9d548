/*
 * Runs the cobbletoohot commands through a Brigadier dispatcher filled after start, keeping every
 * reply in one list. It checks the status output for configured and unconfigured species, that
 * reload picks up edited config and message files, and that the permission and player checks
 * reject a command before any reply is sent.
 */
package com.dalratra.cobbletoohot.command;

import static com.dalratra.cobbletoohot.CobbleTooHotTest.spawn;
import static com.dalratra.cobbletoohot.CobbleTooHotTest.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dalratra.cobbletoohot.config.CobbleTooHotConfig;
import com.dalratra.cobbletoohot.messages.Messages;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CobbleTooHotCommandTest {
    @TempDir
    Path gameDir;

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final List<Component> replies = new ArrayList<>();
    private ServerPlayer player;

    @BeforeEach
    void setUp() {
        start(gameDir);
        // start added the mod's listener to NeoForge.EVENT_BUS, so posting here registers the
        // commands into this dispatcher.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        player = new ServerPlayer(new Level(new MinecraftServer()));
    }

    /**
     * Returns every reply collected so far in the test, not only this command's, as plain text
     * with the colour codes gone.
     */
    private List<String> run(String command, ServerPlayer player, int permissionLevel) throws CommandSyntaxException {
        dispatcher.execute(command, new CommandSourceStack(replies::add, player, permissionLevel));
        return replies.stream().map(Component::getString).toList();
    }

    @Test
    void statusListsTheShiftAndOnlyTheSpeciesWithALevel() throws Exception {
        // All four lie within the default radius. Pikachu's electric type has no default level, so
        // it is neither counted nor listed, and the two charmander share one line.
        spawn(player.level(), "cobblemon:charmander", 2, "fire");
        spawn(player.level(), "cobblemon:pikachu", 1, "electric");
        spawn(player.level(), "cobblemon:charmander", 3, "fire");
        spawn(player.level(), "cobblemon:snorunt", -2, "ice");
        assertEquals(List.of("TAN temperature: 2", "Nearby configured Pokémon: 3", " - cobblemon:charmander x2 (HOT)",
                " - cobblemon:snorunt x1 (ICY)"), run("cobbletoohot status", player, 0));
    }

    @Test
    void reloadPicksUpEditedFilesAndRepliesInTheNewText() throws Exception {
        Path configDir = gameDir.resolve("config");
        Files.writeString(CobbleTooHotConfig.path(configDir), "{\"radiusBlocks\": 3}");
        Files.writeString(Messages.path(configDir), "{\"reloadSuccess\": \"&bReloaded!\"}");
        // Run from the console with no player and level 4; the reply is the edited text without
        // its &b code.
        assertEquals(List.of("Reloaded!"), run("cobbletoohot reload", null, 4));
        assertEquals(3.0, CobbleTooHotConfig.INSTANCE.radiusBlocks);
    }

    @Test
    void reloadNeedsLevelTwoAndStatusNeedsAPlayer() {
        // Level 0 fails the level 2 requirement, so reload is unknown to this source.
        assertThrows(CommandSyntaxException.class, () -> run("cobbletoohot reload", player, 0));
        assertThrows(CommandSyntaxException.class, () -> run("cobbletoohot status", null, 4));
        assertEquals(List.of(), replies);
    }
}
