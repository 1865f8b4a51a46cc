// Stand-in for Minecraft's net.minecraft.world.item.alchemy.Potion (not served here): a named set of effect instances.
package net.minecraft.world.item.alchemy;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffectInstance;
import org.jetbrains.annotations.Nullable;

public class Potion {
    @Nullable
    private final String name;
    private final List<MobEffectInstance> effects;

    public Potion(@Nullable String name, MobEffectInstance... effects) {
        this.name = name;
        this.effects = List.of(effects);
    }

    /** The translation key of a potion item: the item's prefix plus the potion's name. */
    public static String getName(Optional<Holder<Potion>> potion, String descriptionId) {
        // A null name gives the "empty" suffix here; Minecraft uses the potion's registry path.
        return descriptionId + potion.map(holder -> holder.value().name).orElse("empty");
    }

    public List<MobEffectInstance> getEffects() {
        return effects;
    }
}
