/*
 * Loads chat message templates from a JSON file under the config directory, fills {name}
 * placeholders and turns '&' colour and format codes into styled chat components. ensureExists
 * writes a starter file if none exists, and reload parses the file into a snapshot held in CACHE,
 * falling back to built-in text when the file is missing or unreadable; both record the directory
 * so the no-argument variants reuse it. Every lookup goes through the cached snapshot, and
 * component and componentWithInjected chain lookup, placeholder substitution and LegacyColors
 * parsing.
 */
package com.dalratra.cobbletoohot.messages;

import com.dalratra.cobbletoohot.CobbleTooHot;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerPlayer;

public final class Messages {
    /**
     * HTML escaping is off so '&' and '<' in templates are written to the file as typed rather
     * than as unicode escapes, and pretty printing keeps the file easy to edit by hand.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();

    private static final String FOLDER_NAME = "CobbleTooHot";
    private static final String FILE_NAME = "messages.json";

    /**
     * Holds the active snapshot, which reload replaces whole, so a reader sees either the old or
     * the new data, never a mix. Until the first reload it has en_us and no overrides, so every
     * lookup uses built-in text.
     */
    private static final AtomicReference<MessagesData> CACHE = new AtomicReference<>(MessagesData.defaults("en_us"));
    /**
     * Last directory passed to reload or ensureExists; the no-argument variants use it, and before
     * either is called it is the working directory.
     */
    private static Path CONFIG_DIR = Path.of(".");

    private Messages() {
    }

    public static Path path(Path configDir) {
        return configDir.resolve(FOLDER_NAME).resolve(FILE_NAME);
    }

    public static MessagesData loadOrDefault() {
        return loadOrDefault(CONFIG_DIR);
    }

    /**
     * Returns a fresh snapshot without touching CACHE. A missing file yields defaults silently,
     * while a read or JSON syntax error is logged and also yields defaults, so the result is never
     * null.
     */
    public static MessagesData loadOrDefault(Path configDir) {
        Path path = path(configDir);
        if (!Files.exists(path)) {
            return MessagesData.defaults("en_us");
        }
        try {
            String json = Files.readString(path, StandardCharsets.UTF_8);
            // An empty file parses to null, which fromJson treats like a missing file.
            JsonObject obj = GSON.fromJson(json, JsonObject.class);
            return MessagesData.fromJson(obj);
        } catch (IOException | JsonSyntaxException e) {
            CobbleTooHot.LOGGER.error("Failed reading messages file: {}", path, e);
            return MessagesData.defaults("en_us");
        }
    }

    public static void reload() {
        reload(CONFIG_DIR);
    }

    /**
     * The directory is recorded first so later no-argument calls read the same file, and the cache
     * is swapped only after the whole file has been parsed.
     */
    public static void reload(Path configDir) {
        CONFIG_DIR = configDir;
        CACHE.set(loadOrDefault(configDir));
    }

    public static String get(String locale, String key) {
        return CACHE.get().get(locale, key);
    }

    /**
     * Each {name} is replaced by plain text replacement, one entry at a time in the map's
     * iteration order, so a value that itself contains another placeholder may be replaced by a
     * later entry. Placeholders with no entry stay in the text. Example: built-in statusLocate
     * with count=3 gives "&eNearby configured Pokémon:&r 3".
     */
    public static String format(String locale, String key, Map<String, String> params) {
        String template = get(locale, key);
        if (params == null || params.isEmpty()) {
            return template;
        }
        String out = template;
        for (var e : params.entrySet()) {
            // String.valueOf turns a null value into the text "null" instead of letting replace
            // throw.
            out = out.replace("{" + e.getKey() + "}", String.valueOf(e.getValue()));
        }
        return out;
    }

    /**
     * Same substitution as format, except that the entry named skipParamKey is left out, so its
     * {placeholder} survives for parseWithToken to swap for a component. A null skipParamKey skips
     * nothing.
     */
    public static String formatSkipping(String locale, String key, Map<String, String> params, String skipParamKey) {
        String template = get(locale, key);
        if (params == null || params.isEmpty()) {
            return template;
        }
        String out = template;
        for (var e : params.entrySet()) {
            if (skipParamKey != null && skipParamKey.equals(e.getKey())) {
                continue;
            }
            out = out.replace("{" + e.getKey() + "}", String.valueOf(e.getValue()));
        }
        return out;
    }

    public static Component component(ServerPlayer player, String key, Map<String, String> params) {
        String locale = getPlayerLocale(player);
        String msg = format(locale, key, params);
        return LegacyColors.parse(msg);
    }

    public static Component component(ServerPlayer player, String key) {
        return component(player, key, Map.of());
    }

    /**
     * The injectKey placeholder is kept out of string substitution and replaced by the injected
     * component itself, so that value keeps its own style and content instead of becoming plain
     * text.
     */
    public static Component componentWithInjected(ServerPlayer player, String key, Map<String, String> params,
            String injectKey, Component injected) {
        String locale = getPlayerLocale(player);
        String msg = formatSkipping(locale, key, params, injectKey);
        String token = "{" + injectKey + "}";
        return LegacyColors.parseWithToken(msg, token, injected);
    }

    public static void ensureExists() {
        ensureExists(CONFIG_DIR);
    }

    /**
     * Creates the folder and writes the default snapshot's JSON only when no file exists yet, so
     * an existing file is never overwritten. If the folder cannot be created, the error is logged
     * and the write is skipped.
     */
    public static void ensureExists(Path configDir) {
        CONFIG_DIR = configDir;
        Path path = path(configDir);
        try {
            Files.createDirectories(path.getParent());
        } catch (IOException e) {
            CobbleTooHot.LOGGER.error("Failed creating messages directory: {}", path.getParent(), e);
            return;
        }

        if (Files.exists(path)) {
            return;
        }

        // These starter texts are what get compares against, so changing toJson changes which file
        // entries count as unedited templates.
        JsonObject defaults = MessagesData.defaults("en_us").toJson();
        try {
            Files.writeString(path, GSON.toJson(defaults), StandardCharsets.UTF_8);
        } catch (IOException e) {
            CobbleTooHot.LOGGER.error("Failed writing messages file: {}", path, e);
        }
    }

    /**
     * Returns the snapshot's defaultLocale; the player argument is not read, so every player gets
     * the same locale.
     */
    private static String getPlayerLocale(ServerPlayer player) {
        return CACHE.get().defaultLocale;
    }

    /**
     * Pairs the file's lower-cased default locale with its overrides map from key to template.
     * Overrides are not kept per locale, so one key has one override shared by all locales.
     */
    private record MessagesData(String defaultLocale, JsonObject overrides) {
        static MessagesData defaults(String locale) {
            String normalized = locale == null || locale.isBlank() ? "en_us" : locale.toLowerCase();
            return new MessagesData(normalized, new JsonObject());
        }

        /**
         * Accepts two layouts. One is an object with an optional defaultLocale and a "messages"
         * object of overrides, as ensureExists writes; the other is a flat object where every
         * other primitive entry is an override. Unreadable values are skipped rather than failing
         * the load.
         */
        static MessagesData fromJson(JsonObject root) {
            if (root == null) {
                return defaults("en_us");
            }

            String def = "en_us";
            if (root.has("defaultLocale") && root.get("defaultLocale").isJsonPrimitive()) {
                try {
                    // Lower-cased so "EN_US" matches the built-in locale names.
                    def = root.get("defaultLocale").getAsString().toLowerCase();
                } catch (Throwable ignored) {
                }
            }

            JsonObject overrides = new JsonObject();
            if (root.has("messages") && root.get("messages").isJsonObject()) {
                // The nested object is used as-is, including non-string values, which get ignores
                // when reading.
                overrides = root.getAsJsonObject("messages");
            } else {
                for (var e : root.entrySet()) {
                    if ("defaultLocale".equals(e.getKey())) {
                        continue;
                    }
                    // Nested objects, arrays and JSON null are skipped, while numbers and booleans
                    // are kept in their string form.
                    if (e.getValue() == null || !e.getValue().isJsonPrimitive()) {
                        continue;
                    }
                    try {
                        overrides.addProperty(e.getKey(), e.getValue().getAsString());
                    } catch (Throwable ignored) {
                    }
                }
            }

            return new MessagesData(def, overrides == null ? new JsonObject() : overrides);
        }

        /**
         * Lookup order is a file override by key, then built-in text for the requested or default
         * locale, then built-in English, and finally the key itself, so a missing message shows
         * its key instead of failing. An English template left as ensureExists wrote it is no
         * override for another locale, so that locale's built-in text shows.
         */
        String get(String locale, String key) {
            if (key == null) {
                return "";
            }

            JsonElement override = overrides == null ? null : overrides.get(key);
            // A null or blank locale means the file's default locale; otherwise the requested one
            // is used, lower-cased.
            String l = locale == null || locale.isBlank() ? defaultLocale : locale.toLowerCase();
            // A customised override, for example statusTemp set to "&cHot: {temperature}", does
            // not match the starter text, so it is returned for every locale. Each such check
            // builds a new default JSON object.
            if (!"en_us".equals(l) && override != null
                    && override.equals(defaults("en_us").toJson().getAsJsonObject("messages").get(key))) {
                override = null;
            }
            // Only primitive overrides count; an object or array under the key falls through to
            // built-in text.
            if (override != null && override.isJsonPrimitive()) {
                try {
                    return override.getAsString();
                } catch (Throwable ignored) {
                }
            }

            // builtInDefaults already maps an unknown locale to English, so the English lookup
            // below matters only for keys that English has and the locale's table lacks.
            Map<String, String> base = builtInDefaults(l);
            String v = base.get(key);
            if (v != null) {
                return v;
            }

            String en = builtInDefaults("en_us").get(key);
            if (en != null) {
                return en;
            }

            return key;
        }

        /**
         * Produces the layout ensureExists writes: defaultLocale plus a "messages" object with the
         * starter English templates, which fromJson reads back as overrides.
         */
        JsonObject toJson() {
            JsonObject root = new JsonObject();
            root.addProperty("defaultLocale", defaultLocale);
            JsonObject msg = new JsonObject();
            msg.addProperty("reloadSuccess", "&aReloaded CobbleTooHot config.");
            msg.addProperty("statusTemp", "&eTAN temperature: {temperature}");
            msg.addProperty("statusLocate", "&aNearby configured Pokémon: {count}");
            msg.addProperty("statusLocateLine", " - {species} x{count} ({temperature})");
            root.add("messages", msg);
            return root;
        }
    }

    /**
     * Only es_es and fr_fr have their own tables; any other locale, including null or blank, gets
     * English. Both reuse the English statusLocateLine, which holds only codes, symbols and
     * placeholders.
     */
    private static Map<String, String> builtInDefaults(String locale) {
        String l = locale == null || locale.isBlank() ? "en_us" : locale.toLowerCase();
        Map<String, String> en = Map.of(
                "reloadSuccess", "&aReloaded CobbleTooHot config.",
                "statusTemp", "&eTAN temperature:&r {temperature}",
                "statusLocate", "&eNearby configured Pokémon:&r {count}",
                "statusLocateLine", "&7 - &f{species} &7x{count} &8(&f{temperature}&8)"
        );

        if ("es_es".equals(l)) {
            return Map.of(
                    "reloadSuccess", "&aConfiguración de CobbleTooHot recargada.",
                    "statusTemp", "&eTemperatura TAN:&r {temperature}",
                    "statusLocate", "&ePokémon configurados cerca:&r {count}",
                    "statusLocateLine", en.get("statusLocateLine")
            );
        }

        if ("fr_fr".equals(l)) {
            return Map.of(
                    "reloadSuccess", "&aConfiguration CobbleTooHot rechargée.",
                    "statusTemp", "&eTempérature TAN :&r {temperature}",
                    "statusLocate", "&ePokémon configurés à proximité :&r {count}",
                    "statusLocateLine", en.get("statusLocateLine")
            );
        }

        return en;
    }

    /**
     * Turns text with '&' codes into a component of literal segments, each carrying the style in
     * effect when its text was read. '&&' is a literal '&', '&#RRGGBB' sets a hex colour,
     * '&0'-'&9' and '&a'-'&f' set colours, '&l', '&o', '&n', '&m' and '&k' add formats and '&r'
     * resets; an unknown code or a trailing '&' stays as text.
     */
    private static final class LegacyColors {
        static Component parse(String input) {
            if (input == null || input.isEmpty()) {
                return Component.empty();
            }

            MutableComponent out = Component.empty();
            Style style = Style.EMPTY;
            StringBuilder buf = new StringBuilder();

            for (int i = 0; i < input.length(); i++) {
                char c = input.charAt(i);
                if (c == '&' && i + 1 < input.length()) {
                    // '&&' yields one literal '&', consumes both characters and leaves the style
                    // as it is.
                    if (input.charAt(i + 1) == '&') {
                        buf.append('&');
                        i++;
                        continue;
                    }

                    // Buffered text is flushed with the old style before any code can change it,
                    // so earlier text keeps its colour.
                    if (buf.length() > 0) {
                        out.append(Component.literal(buf.toString()).withStyle(style));
                        buf.setLength(0);
                    }

                    // A hex color needs "&#" plus six more characters, so i + 7 must be a valid
                    // index; "&#12345" at the end of the input is too short and falls through to
                    // the legacy-code lookup, where '#' is unknown.
                    if (input.charAt(i + 1) == '#' && i + 7 < input.length()) {
                        String hex = input.substring(i + 2, i + 8);
                        int rgb = parseRgb(hex);
                        // An invalid run such as "&#GGGGGG" falls through, and since '#' is no
                        // legacy code the '&' is kept as text and '#' is read normally next.
                        if (rgb != -1) {
                            style = style.withColor(rgb);
                            // Seven here plus the loop's increment steps past '&', '#' and all six
                            // digits. Example: "&#FF8800Hi" colours "Hi" with 0xFF8800.
                            i += 7;
                            continue;
                        }
                    }

                    // Codes are case-insensitive, so '&A' acts as '&a'.
                    char code = Character.toLowerCase(input.charAt(i + 1));
                    Style next = applyLegacyCode(code);
                    if (next != null) {
                        // 'r' needs its own branch because merging its empty style onto the
                        // current one would change nothing.
                        if (code == 'r') {
                            style = Style.EMPTY;
                        } else {
                            style = mergeStyles(style, next);
                        }
                        i++;
                        continue;
                    }

                    // For an unknown code only the '&' is consumed, and the following character is
                    // read as ordinary text on the next pass.
                    buf.append('&');
                    continue;
                }

                buf.append(c);
            }

            if (buf.length() > 0) {
                out.append(Component.literal(buf.toString()).withStyle(style));
            }

            return out;
        }

        /**
         * Parses the same codes as parse, but replaces every exact occurrence of token with the
         * injected component; at each position the token check runs before code handling. The
         * component is appended unchanged, without the running style, and that style carries on to
         * the text after it. A missing token or component falls back to plain parse.
         */
        static Component parseWithToken(String input, String token, Component injected) {
            if (input == null || input.isEmpty()) {
                return Component.empty();
            }
            if (token == null || token.isEmpty() || injected == null) {
                return parse(input);
            }

            MutableComponent out = Component.empty();
            Style style = Style.EMPTY;
            StringBuilder buf = new StringBuilder();

            // This loop advances i itself, so each branch moves it by exactly what it consumed:
            // the token length for the token, 2 for a code or '&&', 8 for a hex colour, 1
            // otherwise.
            int i = 0;
            while (i < input.length()) {

                if (i + token.length() <= input.length() && input.regionMatches(i, token, 0, token.length())) {

                    if (buf.length() > 0) {
                        out.append(Component.literal(buf.toString()).withStyle(style));
                        buf.setLength(0);
                    }
                    out.append(injected);
                    i += token.length();
                    continue;
                }

                char c = input.charAt(i);
                if (c == '&' && i + 1 < input.length()) {
                    if (input.charAt(i + 1) == '&') {
                        buf.append('&');
                        i += 2;
                        continue;
                    }

                    if (buf.length() > 0) {
                        out.append(Component.literal(buf.toString()).withStyle(style));
                        buf.setLength(0);
                    }

                    if (input.charAt(i + 1) == '#' && i + 7 < input.length()) {
                        String hex = input.substring(i + 2, i + 8);
                        int rgb = parseRgb(hex);
                        if (rgb != -1) {
                            style = style.withColor(rgb);
                            i += 8;
                            continue;
                        }
                    }

                    char code = Character.toLowerCase(input.charAt(i + 1));
                    Style next = applyLegacyCode(code);
                    if (next != null) {
                        if (code == 'r') {
                            style = Style.EMPTY;
                        } else {
                            style = mergeStyles(style, next);
                        }
                        i += 2;
                        continue;
                    }

                    buf.append('&');
                    i++;
                    continue;
                }

                buf.append(c);
                i++;
            }

            if (buf.length() > 0) {
                out.append(Component.literal(buf.toString()).withStyle(style));
            }

            return out;
        }

        /**
         * Returns the 24-bit colour, or -1 for a wrong length or non-hex input. parseInt accepts a
         * leading sign, and the mask folds such a negative result into range, for example "-00001"
         * gives 0xFFFFFF, so -1 only ever signals failure.
         */
        private static int parseRgb(String hex) {
            if (hex == null || hex.length() != 6) {
                return -1;
            }
            try {
                return Integer.parseInt(hex, 16) & 0xFFFFFF;
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        /**
         * The colour replaces the base colour, while format flags can only be switched on, so
         * "&l&c" stays bold and turns red; only '&r' clears flags.
         */
        private static Style mergeStyles(Style base, Style delta) {
            Style s = base;
            if (delta.getColor() != null) {
                s = s.withColor(delta.getColor());
            }
            if (Boolean.TRUE.equals(delta.isBold())) {
                s = s.withBold(true);
            }
            if (Boolean.TRUE.equals(delta.isItalic())) {
                s = s.withItalic(true);
            }
            if (Boolean.TRUE.equals(delta.isUnderlined())) {
                s = s.withUnderlined(true);
            }
            if (Boolean.TRUE.equals(delta.isStrikethrough())) {
                s = s.withStrikethrough(true);
            }
            if (Boolean.TRUE.equals(delta.isObfuscated())) {
                s = s.withObfuscated(true);
            }
            return s;
        }

        /**
         * Maps a lower-cased code character to a one-attribute style, Style.EMPTY for 'r', or null
         * for an unknown character, which callers keep as literal text.
         */
        private static Style applyLegacyCode(char code) {
            return switch (code) {
                case '0' -> Style.EMPTY.withColor(ChatFormatting.BLACK);
                case '1' -> Style.EMPTY.withColor(ChatFormatting.DARK_BLUE);
                case '2' -> Style.EMPTY.withColor(ChatFormatting.DARK_GREEN);
                case '3' -> Style.EMPTY.withColor(ChatFormatting.DARK_AQUA);
                case '4' -> Style.EMPTY.withColor(ChatFormatting.DARK_RED);
                case '5' -> Style.EMPTY.withColor(ChatFormatting.DARK_PURPLE);
                case '6' -> Style.EMPTY.withColor(ChatFormatting.GOLD);
                case '7' -> Style.EMPTY.withColor(ChatFormatting.GRAY);
                case '8' -> Style.EMPTY.withColor(ChatFormatting.DARK_GRAY);
                case '9' -> Style.EMPTY.withColor(ChatFormatting.BLUE);
                case 'a' -> Style.EMPTY.withColor(ChatFormatting.GREEN);
                case 'b' -> Style.EMPTY.withColor(ChatFormatting.AQUA);
                case 'c' -> Style.EMPTY.withColor(ChatFormatting.RED);
                case 'd' -> Style.EMPTY.withColor(ChatFormatting.LIGHT_PURPLE);
                case 'e' -> Style.EMPTY.withColor(ChatFormatting.YELLOW);
                case 'f' -> Style.EMPTY.withColor(ChatFormatting.WHITE);
                case 'l' -> Style.EMPTY.withBold(true);
                case 'o' -> Style.EMPTY.withItalic(true);
                case 'n' -> Style.EMPTY.withUnderlined(true);
                case 'm' -> Style.EMPTY.withStrikethrough(true);
                case 'k' -> Style.EMPTY.withObfuscated(true);
                case 'r' -> Style.EMPTY;
                default -> null;
            };
        }
    }
}
