// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent (not served here):
// mod-bus event collecting attributes to add to entity types; the poster merges the builders into the defaults.
package net.neoforged.neoforge.event.entity;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.neoforged.bus.api.Event;

public class EntityAttributeModificationEvent extends Event {
    private final Map<EntityType<? extends LivingEntity>, AttributeSupplier.Builder> entityAttributes;

    public EntityAttributeModificationEvent(Map<EntityType<? extends LivingEntity>, AttributeSupplier.Builder> entityTypes) {
        this.entityAttributes = entityTypes;
    }

    public void add(EntityType<? extends LivingEntity> entityType, Holder<Attribute> attribute, double value) {
        entityAttributes.computeIfAbsent(entityType, type -> new AttributeSupplier.Builder()).add(attribute, value);
    }

    public void add(EntityType<? extends LivingEntity> entityType, Holder<Attribute> attribute) {
        add(entityType, attribute, attribute.value().getDefaultValue());
    }
}
