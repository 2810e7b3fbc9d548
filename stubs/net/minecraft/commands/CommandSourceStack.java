// Stand-in for Minecraft's CommandSourceStack: who runs a command, at which permission level, and where
// its replies go.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final Consumer<Component> output;
    private final ServerPlayer player;
    private final int permissionLevel;

    /** The player is null for the server console. */
    public CommandSourceStack(Consumer<Component> output, ServerPlayer player, int permissionLevel) {
        this.output = output;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    /**
     * allowLogging is ignored here; in Minecraft it decides whether the message is also broadcast
     * to operators and logged.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        output.accept(message.get());
    }

    public void sendFailure(Component message) {
        output.accept(message);
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }
}
