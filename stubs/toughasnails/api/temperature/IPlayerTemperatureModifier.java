// Stand-in for Tough As Nails' player temperature modifier.
package toughasnails.api.temperature;

import net.minecraft.world.entity.player.Player;

public interface IPlayerTemperatureModifier {
    TemperatureLevel modify(Player player, TemperatureLevel current);
}
