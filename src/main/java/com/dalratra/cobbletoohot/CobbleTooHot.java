/*
 * Loads the config and message files from the game's config folder while the mod is constructed,
 * then hooks two events: common setup, where the Tough As Nails temperature modifier is
 * registered, and command registration, where the cobbletoohot commands are added.
 */
package com.dalratra.cobbletoohot;

import com.dalratra.cobbletoohot.command.CobbleTooHotCommand;
import com.dalratra.cobbletoohot.config.CobbleTooHotConfig;
import com.dalratra.cobbletoohot.messages.Messages;
import com.dalratra.cobbletoohot.tan.ToughAsNailsBridge;

import java.nio.file.Path;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(CobbleTooHot.MOD_ID)
public final class CobbleTooHot {
    public static final String MOD_ID = "cobbletoohot";
    public static final Logger LOGGER = LoggerFactory.getLogger("CobbleTooHot");

    public CobbleTooHot(IEventBus modEventBus) {
        Path configDir = FMLPaths.CONFIGDIR.get();
        CobbleTooHotConfig.reload(configDir);
        // ensureExists writes the default message file only when none exists, and it runs before
        // reload so that a first start reads a real file.
        Messages.ensureExists(configDir);
        Messages.reload(configDir);
        // Tough As Nails sets its TemperatureHelper.Impl.INSTANCE while mods are constructed, so the
        // modifier is registered at common setup, after that.
        modEventBus.addListener(FMLCommonSetupEvent.class, event -> ToughAsNailsBridge.tryRegisterModifier());
        // Command registration is listened for on the game-wide NeoForge bus, not on the mod bus
        // passed in.
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class,
                event -> CobbleTooHotCommand.register(event.getDispatcher()));
    }
}
