// Stand-in for Minecraft's net.minecraft.world.effect.MobEffect (not served here): a status effect kind with tick
// behaviour, attribute modifiers scaled by amplifier (NeoForge curve form) and NeoForge cures.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import it.unimi.dsi.fastutil.ints.Int2DoubleFunction;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.neoforged.neoforge.common.EffectCure;
import net.neoforged.neoforge.common.EffectCures;

import org.jetbrains.annotations.Nullable;

public class MobEffect {
    private final Map<Holder<Attribute>, AttributeTemplate> attributeModifiers = new LinkedHashMap<>();
    private final MobEffectCategory category;
    private final int color;

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffectCategory getCategory() {
        return category;
    }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.MOB_EFFECT.getKey(this);
        return "effect." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public Component getDisplayName() {
        return Component.translatable(getDescriptionId());
    }

    /** Returns false to remove the effect. */
    public boolean applyEffectTick(LivingEntity livingEntity, int amplifier) {
        return true;
    }

    public void applyInstantenousEffect(@Nullable Entity source, @Nullable Entity indirectSource, LivingEntity livingEntity,
            int amplifier, double health) {
        applyEffectTick(livingEntity, amplifier);
    }

    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return false;
    }

    public boolean isInstantenous() {
        return false;
    }

    public MobEffect addAttributeModifier(Holder<Attribute> attribute, ResourceLocation id,
            AttributeModifier.Operation operation, Int2DoubleFunction curve) {
        attributeModifiers.put(attribute, new AttributeTemplate(id, operation, curve));
        return this;
    }

    public void addAttributeModifiers(AttributeMap attributeMap, int amplifier) {
        attributeModifiers.forEach((attribute, template) -> {
            AttributeInstance instance = attributeMap.getInstance(attribute);
            if (instance != null) {
                instance.removeModifier(template.id());
                instance.addTransientModifier(new AttributeModifier(template.id(), template.curve().get(amplifier),
                        template.operation()));
            }
        });
    }

    public void removeAttributeModifiers(AttributeMap attributeMap) {
        attributeModifiers.forEach((attribute, template) -> {
            AttributeInstance instance = attributeMap.getInstance(attribute);
            if (instance != null) {
                instance.removeModifier(template.id());
            }
        });
    }

    /**
     * Adds only milk, whereas NeoForge's default adds both default cures, milk and the totem, plus
     * honey for poison.
     */
    public void fillEffectCures(Set<EffectCure> cures, MobEffectInstance effectInstance) {
        cures.add(EffectCures.MILK);
    }

    private record AttributeTemplate(ResourceLocation id, AttributeModifier.Operation operation, Int2DoubleFunction curve) {
    }
}
