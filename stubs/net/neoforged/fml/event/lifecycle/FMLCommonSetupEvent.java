// Stand-in for NeoForge's common setup event, posted on the mod bus once every mod is constructed.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLCommonSetupEvent extends Event {
}
