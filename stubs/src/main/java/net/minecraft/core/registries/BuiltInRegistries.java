// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries (not served here): the static game registries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class BuiltInRegistries {
    /** Every static registry; the host posts one RegisterEvent per entry. */
    public static final Registry<Registry<?>> REGISTRY =
            new Registry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("root")));
    public static final Registry<Attribute> ATTRIBUTE = registerSimple(Registries.ATTRIBUTE, null);
    /**
     * No default key is given here, while the game's entity type registry is a defaulted one whose
     * default is pig.
     */
    public static final Registry<EntityType<?>> ENTITY_TYPE = registerSimple(Registries.ENTITY_TYPE, null);
    public static final Registry<Item> ITEM = registerSimple(Registries.ITEM, ResourceLocation.withDefaultNamespace("air"));
    public static final Registry<MobEffect> MOB_EFFECT = registerSimple(Registries.MOB_EFFECT, null);
    public static final Registry<Potion> POTION = registerSimple(Registries.POTION, null);

    static {
        try {
            // NeoForge's own registries join REGISTRY when their holder class initialises.
            Class.forName(NeoForgeRegistries.class.getName());
        } catch (ClassNotFoundException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private BuiltInRegistries() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> Registry<T> registerSimple(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultKey) {
        Registry<T> registry = new Registry<>(key, defaultKey);
        Registry.register(REGISTRY, (ResourceKey) key, registry);
        return registry;
    }
}
