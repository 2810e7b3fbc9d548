package com.dalratra.cobbletoohot.config;

import com.dalratra.cobbletoohot.CobbleTooHot;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CobbleTooHotConfig {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();

    private static final String FOLDER_NAME = "CobbleTooHot";
    private static final String FILE_NAME = "config.json";

    /**
     * A reload swaps in a whole new object, so read INSTANCE once and take every field from that
     * copy.
     */
    public static volatile CobbleTooHotConfig INSTANCE = new CobbleTooHotConfig();
    /**
     * This stays "." until the first reload(Path), and the no-argument reload uses it.
     */
    private static Path CONFIG_DIR = Path.of(".");

    public boolean enabled = true;
    public double radiusBlocks = 8.0;
    /**
     * A computed shift is kept for this many ticks. At 20, a result from tick 0 is reused through
     * tick 19.
     */
    public int updateIntervalTicks = 20;
    public int maxTotalShift = 2;
    /** Species id, such as "cobblemon:charmander", to TAN level name. */
    public Map<String, String> perPokemon = new LinkedHashMap<>();
    /** Lowercase type id to TAN level name. */
    public Map<String, String> perType = new LinkedHashMap<>(Map.of("fire", "HOT", "ice", "ICY"));

    public static Path path(Path configDir) {
        return configDir.resolve(FOLDER_NAME).resolve(FILE_NAME);
    }

    public static void reload() {
        reload(CONFIG_DIR);
    }

    public static void reload(Path configDir) {
        // The directory is remembered for the no-argument reload.
        CONFIG_DIR = configDir;
        Path path = path(configDir);
        CobbleTooHotConfig config = null;
        try {
            // A missing file is written with the defaults; an existing one is never overwritten.
            if (!Files.exists(path)) {
                Files.createDirectories(path.getParent());
                Files.writeString(path, GSON.toJson(new CobbleTooHotConfig()), StandardCharsets.UTF_8);
            }
            // Keys missing from the file keep their defaults.
            config = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), CobbleTooHotConfig.class);
        } catch (IOException | JsonParseException e) {
            CobbleTooHot.LOGGER.error("Failed reading config file: {}", path, e);
        }
        // A broken file is left as it is, and the defaults apply until it is fixed and reloaded.
        INSTANCE = config == null ? new CobbleTooHotConfig() : config;
    }
}
