// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeMap (not served here): a living entity's
// attribute instances, created from its type's supplier.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

import org.jetbrains.annotations.Nullable;

public class AttributeMap {
    // Keyed by the attribute itself, so a DeferredHolder and a registry holder find the same instance.
    private final Map<Attribute, AttributeInstance> instances = new IdentityHashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        supplier.baseValues.forEach((holder, base) -> instances.put(holder.value(), new AttributeInstance(holder, base)));
    }

    @Nullable
    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        return instances.get(attribute.value());
    }

    /** The instances of attributes the server sends to the client. */
    public Collection<AttributeInstance> getSyncableAttributes() {
        return instances.values().stream().filter(i -> i.getAttribute().value().isClientSyncable()).toList();
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return instances.containsKey(attribute.value());
    }

    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getInstance(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute.value().getDescriptionId());
        }
        return instance.getValue();
    }
}
