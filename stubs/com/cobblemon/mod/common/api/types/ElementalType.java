// Stand-in for Cobblemon's elemental type, such as fire or ice.
package com.cobblemon.mod.common.api.types;

public class ElementalType {
    private final String name;

    public ElementalType(String name) {
        this.name = name;
    }

    public String showdownId() {
        return name.toLowerCase();
    }
}
