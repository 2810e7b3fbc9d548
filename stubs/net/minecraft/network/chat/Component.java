// Stand-in for Minecraft's Component: chat text with a style and sibling components.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    Style getStyle();

    List<Component> getSiblings();

    /** The text of this component followed by that of its siblings, without styles. */
    String getString();
}
