// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource (not served here): one cause of damage: its
// type and the entities behind it.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

public class DamageSource {
    private final Holder<DamageType> type;
    @Nullable
    private final Entity causingEntity;

    public DamageSource(Holder<DamageType> type, @Nullable Entity entity) {
        this.type = type;
        this.causingEntity = entity;
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null);
    }

    @Nullable
    public Entity getEntity() {
        return causingEntity;
    }

    /** "death.attack.<message id>" with the victim, and the attacker (or, with none, ".player" and the kill credit). */
    public Component getLocalizedDeathMessage(LivingEntity victim) {
        String key = "death.attack." + type.value().msgId();
        if (causingEntity != null) {
            // Never uses the .item key, which vanilla picks when the attacker holds a custom-named
            // item.
            return Component.translatable(key, victim.getDisplayName(), causingEntity.getDisplayName());
        }
        LivingEntity credit = victim.getKillCredit();
        return credit != null ? Component.translatable(key + ".player", victim.getDisplayName(), credit.getDisplayName())
                : Component.translatable(key, victim.getDisplayName());
    }

    public boolean is(TagKey<DamageType> tag) {
        return type.is(tag);
    }

    public boolean is(ResourceKey<DamageType> key) {
        return type.is(key);
    }
}
