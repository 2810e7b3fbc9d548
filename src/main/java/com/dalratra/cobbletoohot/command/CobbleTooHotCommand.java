/*
 * Builds the cobbletoohot command tree with two branches. reload is allowed from permission level
 * 2 and re-reads the config and messages, then retries the Tough As Nails registration. status
 * needs a player source and reports that player's temperature shift from nearby Pokémon, then one
 * line per configured species with its count and level. Every reply text comes from Messages, with
 * the player passed along.
 */
package com.dalratra.cobbletoohot.command;

import com.dalratra.cobbletoohot.config.CobbleTooHotConfig;
import com.dalratra.cobbletoohot.messages.Messages;
import com.dalratra.cobbletoohot.tan.ToughAsNailsBridge;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;

public final class CobbleTooHotCommand {
    private CobbleTooHotCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("cobbletoohot")
                .then(Commands.literal("reload")
                        .requires(source -> source.hasPermission(2))
                        .executes(CobbleTooHotCommand::reload))
                .then(Commands.literal("status")
                        .executes(CobbleTooHotCommand::status)));
    }

    /**
     * Config is reloaded before the registration retry so that the retry sees the new enabled
     * flag.
     */
    private static int reload(CommandContext<CommandSourceStack> context) {
        CobbleTooHotConfig.reload();
        Messages.reload();
        // Registers now if the reload turned the integration on, or TAN was not ready before.
        ToughAsNailsBridge.tryRegisterModifier();
        CommandSourceStack source = context.getSource();
        // From the console getPlayer is null; Messages.component takes a null player, so the reply
        // still goes out.
        source.sendSuccess(() -> Messages.component(source.getPlayer(), "reloadSuccess"), false);
        return Command.SINGLE_SUCCESS;
    }

    private static int status(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        // With no player this throws, so status fails before any reply is sent.
        ServerPlayer player = source.getPlayerOrException();
        int shift = ToughAsNailsBridge.computeNearbyPokemonShiftSteps(player);
        Map<String, Integer> counts = ToughAsNailsBridge.computeNearbyPokemonCounts(player);
        Map<String, String> levels = ToughAsNailsBridge.computeNearbyPokemonEffectiveLevels(player);

        // Only species with an effective level are counted and listed, in the order they were met.
        int configured = levels.keySet().stream().mapToInt(counts::get).sum();
        source.sendSuccess(() -> Messages.component(player, "statusTemp",
                Map.of("temperature", String.valueOf(shift))), false);
        source.sendSuccess(() -> Messages.component(player, "statusLocate",
                Map.of("count", String.valueOf(configured))), false);
        // Lines follow the counts order: with charmander, pikachu, charmander and snorunt met, the
        // output is charmander x2 then snorunt x1, and pikachu, which has no level, is skipped
        // just as it was left out of the total.
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            String level = levels.get(entry.getKey());
            if (level != null) {
                source.sendSuccess(() -> Messages.component(player, "statusLocateLine", Map.of("species",
                        entry.getKey(), "count", String.valueOf(entry.getValue()), "temperature", level)), false);
            }
        }
        return Command.SINGLE_SUCCESS;
    }
}
