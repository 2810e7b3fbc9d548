// Stand-in for Cobblemon's Pokémon: a species with one or two types.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.types.ElementalType;

public class Pokemon {
    private final Species species;
    private final ElementalType primaryType;
    private final ElementalType secondaryType;

    /**
     * Types are kept as given, whereas Cobblemon derives them from the species form.
     */
    public Pokemon(Species species, ElementalType primaryType, ElementalType secondaryType) {
        this.species = species;
        this.primaryType = primaryType;
        this.secondaryType = secondaryType;
    }

    public Species getSpecies() {
        return species;
    }

    public ElementalType getPrimaryType() {
        return primaryType;
    }

    public ElementalType getSecondaryType() {
        return secondaryType;
    }
}
