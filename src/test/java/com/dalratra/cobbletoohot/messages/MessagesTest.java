/*
 * Tests the message file: & codes turned into styled sibling components, a ready component
 * injected for a placeholder, flat and nested files with defaultLocale and per-key fallback, and
 * the default file written only once. load writes the JSON straight to the message path and
 * reloads it.
 */
package com.dalratra.cobbletoohot.messages;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MessagesTest {
    @TempDir
    Path configDir;

    private void load(String json) throws Exception {
        Files.createDirectories(Messages.path(configDir).getParent());
        Files.writeString(Messages.path(configDir), json);
        Messages.reload(configDir);
    }

    private static void assertPart(Component part, String text, Integer rgb, boolean bold) {
        assertEquals(text, part.getString());
        Style style = part.getStyle();
        assertEquals(rgb, style.getColor() == null ? null : style.getColor().getValue());
        assertEquals(bold, style.isBold());
    }

    @Test
    void colourCodesEscapesUnknownCodesResetAndHexColours() throws Exception {
        // Traced: &l then &c make A bold red, and && gives a literal &. The unknown &z stays as
        // text but starts a new sibling in the same style. &r clears all styling for D, &#00ff00
        // colours E, and the five-digit &#12345 stays as text in green.
        load("{\"line\": \"&l&cA&&B&zC&rD&#00ff00E&#12345\"}");
        List<Component> parts = Messages.component(null, "line").getSiblings();
        assertEquals(5, parts.size());
        int red = ChatFormatting.RED.getColor();
        assertPart(parts.get(0), "A&B", red, true);
        assertPart(parts.get(1), "&zC", red, true);
        assertPart(parts.get(2), "D", null, false);
        assertPart(parts.get(3), "E", 0x00ff00, false);
        assertPart(parts.get(4), "&#12345", 0x00ff00, false);
    }

    @Test
    void anInjectedComponentKeepsItsOwnStyle() throws Exception {
        load("{\"hello\": \"&aHi {who}, {name}!\"}");
        // The injected {name} text is not expanded, and the map's who value is unused because the
        // component replaces that placeholder.
        Component who = Component.literal("{name}");
        List<Component> parts = Messages.componentWithInjected(null, "hello", Map.of("who", "x", "name", "Ash"),
                "who", who).getSiblings();
        assertEquals(3, parts.size());
        assertPart(parts.get(0), "Hi ", ChatFormatting.GREEN.getColor(), false);
        assertEquals(who, parts.get(1));
        assertPart(parts.get(2), ", Ash!", ChatFormatting.GREEN.getColor(), false);
    }

    @Test
    void flatNestedAndBrokenFilesAndLocaleFallback() throws Exception {
        load("{\"statusTemp\": \"flat\", \"nested\": {\"statusTemp\": \"no\"}}");
        assertEquals("flat", Messages.get(null, "statusTemp"));

        // Keys under messages win over the top-level ones. Missing keys fall back to the defaults
        // of defaultLocale, matched from FR_FR regardless of case, while de_de, which has no such
        // defaults, gets English.
        load("{\"defaultLocale\": \"FR_FR\", \"messages\": {\"statusTemp\": \"nested\"}, \"reloadSuccess\": \"no\"}");
        assertEquals("nested", Messages.get(null, "statusTemp"));
        assertEquals("&aConfiguration CobbleTooHot rechargée.", Messages.get(null, "reloadSuccess"));
        assertEquals("&aReloaded CobbleTooHot config.", Messages.get("de_de", "reloadSuccess"));
        assertEquals("&7 - &f{species} &7x{count} &8(&f{temperature}&8)", Messages.get(null, "statusLocateLine"));
        // An unknown key returns itself.
        assertEquals("missingKey", Messages.get(null, "missingKey"));

        // Unparsable JSON gives the built-in English text for every key.
        load("{\"statusTemp\": ");
        assertEquals("&eTAN temperature:&r {temperature}", Messages.get(null, "statusTemp"));
    }

    @Test
    void ensureExistsWritesDefaultsOnceAndNeverOverwrites() throws Exception {
        Messages.ensureExists(configDir);
        Messages.reload(configDir);
        assertEquals("&eTAN temperature: {temperature}", Messages.get(null, "statusTemp"));

        Path path = Messages.path(configDir);
        // Turning each quoted en_us in the written file into es_es makes the Spanish text apply.
        Files.writeString(path, Files.readString(path).replace("\"en_us\"", "\"es_es\""));
        Messages.reload(configDir);
        assertEquals("&eTemperatura TAN:&r {temperature}", Messages.get(null, "statusTemp"));

        Files.writeString(Messages.path(configDir), "{\"statusTemp\": \"mine\"}");
        // The file exists, so ensureExists leaves the edited content in place.
        Messages.ensureExists(configDir);
        Messages.reload(configDir);
        assertEquals("mine", Messages.get(null, "statusTemp"));
    }
}
