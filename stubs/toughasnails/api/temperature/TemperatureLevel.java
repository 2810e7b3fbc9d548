// Stand-in for Tough As Nails' temperature levels, coldest first.
package toughasnails.api.temperature;

public enum TemperatureLevel {
    ICY, COLD, NEUTRAL, WARM, HOT;

    /** Moves by the given steps, stopping at ICY and HOT. */
    public TemperatureLevel increment(int amount) {
        return values()[Math.max(0, Math.min(values().length - 1, ordinal() + amount))];
    }
}
