// Stand-in for NeoForge's net.neoforged.neoforge.event.brewing.RegisterBrewingRecipesEvent (not served here): posted on
// the game bus while the brewing recipes are built, so mods can add their mixes.
package net.neoforged.neoforge.event.brewing;

import net.minecraft.world.item.alchemy.PotionBrewing;
import net.neoforged.bus.api.Event;

public class RegisterBrewingRecipesEvent extends Event {
    private final PotionBrewing.Builder builder;

    public RegisterBrewingRecipesEvent(PotionBrewing.Builder builder) {
        this.builder = builder;
    }

    public PotionBrewing.Builder getBuilder() {
        return builder;
    }
}
