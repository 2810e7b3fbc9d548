/*
 * Calls the bridge directly against a fresh default config installed as INSTANCE before each test,
 * with no mod start. It checks how species and type entries make a shift, the radius and the cap,
 * that a result is reused until updateIntervalTicks pass, and that registration waits for an
 * enabled config and a set TAN API instance.
 */
package com.dalratra.cobbletoohot.tan;

import static com.dalratra.cobbletoohot.CobbleTooHotTest.spawn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalratra.cobbletoohot.config.CobbleTooHotConfig;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import toughasnails.api.temperature.TemperatureHelper;
import toughasnails.api.temperature.TemperatureLevel;

class ToughAsNailsBridgeTest {
    private CobbleTooHotConfig config;
    private ServerPlayer player;

    @BeforeEach
    void setUp() {
        ModList.of("cobbletoohot", "toughasnails", "cobblemon");
        config = new CobbleTooHotConfig();
        CobbleTooHotConfig.INSTANCE = config;
        player = new ServerPlayer(new Level(new MinecraftServer()));
    }

    @Test
    void speciesEntriesBeatTypesTwoTypesAverageAndTheTotalIsCappedWithinTheRadius() {
        config.perPokemon.put("cobblemon:vulpix", "COLD");
        config.perType.put("normal", "NEUTRAL");
        config.maxTotalShift = 3;
        // The species entry beats the fire type: vulpix gets COLD, which is -1.
        assertEquals(-1, shiftNear("cobblemon:vulpix", 2, "fire"));
        // HOT counts +2 and NEUTRAL 0, so fire plus normal averages to 1.
        assertEquals(1, shiftNear("cobblemon:litleo", 2, "fire", "normal"));
        // x 9 lies outside the default 8-block radius.
        assertEquals(0, shiftNear("cobblemon:charmander", 9, "fire"));

        // These land on the setUp player's level: 2 + 2 = 4, capped to 3.
        spawn(player.level(), "cobblemon:charmander", 1, "fire");
        spawn(player.level(), "cobblemon:charmander", -1, "fire");
        assertEquals(3, ToughAsNailsBridge.computeNearbyPokemonShiftSteps(player));
    }

    private int shiftNear(String species, double x, String... types) {
        // A fresh level per call keeps each case's Pokémon apart.
        ServerPlayer near = new ServerPlayer(new Level(new MinecraftServer()));
        spawn(near.level(), species, x, types);
        return ToughAsNailsBridge.computeNearbyPokemonShiftSteps(near);
    }

    @Test
    void aResultIsKeptForTheUpdateInterval() {
        spawn(player.level(), "cobblemon:charmander", 2, "fire");
        assertEquals(2, ToughAsNailsBridge.computeNearbyPokemonShiftSteps(player));
        spawn(player.level(), "cobblemon:snorunt", 2, "ice");
        // At tick 19 the cached 2 stands despite the snorunt; at tick 20 the sum 2 + (-2) = 0 is
        // recomputed.
        player.tickCount = 19;
        assertEquals(2, ToughAsNailsBridge.computeNearbyPokemonShiftSteps(player));
        player.tickCount = 20;
        assertEquals(0, ToughAsNailsBridge.computeNearbyPokemonShiftSteps(player));
    }

    @Test
    void registrationWaitsForAnEnabledConfigAndAnInitialisedToughAsNails() {
        spawn(player.level(), "cobblemon:charmander", 2, "fire");
        TemperatureHelper.Impl.INSTANCE = new TemperatureHelper.Impl();
        config.enabled = false;
        ToughAsNailsBridge.tryRegisterModifier();
        assertFalse(ToughAsNailsBridge.isRegistered());
        assertEquals(0, ToughAsNailsBridge.computeNearbyPokemonShiftSteps(player));

        config.enabled = true;
        // With the config enabled but the TAN API instance unset, registration still waits; once
        // the instance is set, the retry registers.
        TemperatureHelper.Impl.INSTANCE = null;
        ToughAsNailsBridge.tryRegisterModifier();
        assertFalse(ToughAsNailsBridge.isRegistered());

        TemperatureHelper.Impl.INSTANCE = new TemperatureHelper.Impl();
        ToughAsNailsBridge.tryRegisterModifier();
        assertTrue(ToughAsNailsBridge.isRegistered());
        assertEquals(TemperatureLevel.HOT, TemperatureHelper.getTemperatureForPlayer(player));
    }
}
