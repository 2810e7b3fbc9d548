// Stand-in for Tough As Nails' temperature API: a player's temperature is NEUTRAL passed through the
// registered player modifiers in order.
package toughasnails.api.temperature;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.world.entity.player.Player;

public final class TemperatureHelper {
    private TemperatureHelper() {
    }

    public static TemperatureLevel getTemperatureForPlayer(Player player) {
        TemperatureLevel level = TemperatureLevel.NEUTRAL;
        for (IPlayerTemperatureModifier modifier : Impl.INSTANCE.playerModifiers) {
            level = modifier.modify(player, level);
        }
        return level;
    }

    public static void registerPlayerTemperatureModifier(IPlayerTemperatureModifier modifier) {
        Impl.INSTANCE.playerModifiers.add(modifier);
    }

    public static final class Impl {
        /** Set by Tough As Nails while it starts. */
        public static Impl INSTANCE;

        private final List<IPlayerTemperatureModifier> playerModifiers = new CopyOnWriteArrayList<>();
    }
}
