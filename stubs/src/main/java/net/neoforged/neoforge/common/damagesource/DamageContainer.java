// Stand-in for NeoForge's net.neoforged.neoforge.common.damagesource.DamageContainer (not served here): the damage of
// one hit while it is applied, with the amounts each reduction took off.
package net.neoforged.neoforge.common.damagesource;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.damagesource.DamageSource;

public class DamageContainer {
    private final Map<Reduction, Float> reductions = new EnumMap<>(Reduction.class);
    private final DamageSource source;
    private float newDamage;

    public DamageContainer(DamageSource source, float originalDamage) {
        this.source = source;
        this.newDamage = originalDamage;
    }

    public DamageSource getSource() {
        return source;
    }

    public float getNewDamage() {
        return newDamage;
    }

    public void setNewDamage(float damage) {
        this.newDamage = damage;
    }

    public float getReduction(Reduction type) {
        return reductions.getOrDefault(type, 0f);
    }

    public void setReduction(Reduction type, float reduction) {
        reductions.put(type, reduction);
        newDamage -= Math.max(0, reduction);
    }

    public enum Reduction {
        ARMOR,
        ENCHANTMENTS,
        MOB_EFFECTS,
        ABSORPTION
    }
}
