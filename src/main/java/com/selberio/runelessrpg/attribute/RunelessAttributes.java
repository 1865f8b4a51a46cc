/*
 * Registers six mana-related player attributes in the "runelessrpg" namespace and attaches them to
 * the player entity type. register must be given the mod event bus: it hooks the deferred register
 * so the attributes enter the game registry, then adds the listener that grants them to players
 * when the attribute-modification event fires. Each attribute's display name comes from key, and
 * most are marked syncable so clients receive their values.
 */
package com.selberio.runelessrpg.attribute;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.PercentageAttribute;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The player attributes RunelessRPG adds. They are registered here and granted to
 * players via {@link EntityAttributeModificationEvent}.
 */
public final class RunelessAttributes {

    private RunelessAttributes() {}

    /**
     * Holders created from this register resolve only after it is attached to the mod bus in
     * register and the attribute registry has been filled.
     */
    private static final DeferredRegister<Attribute> ATTRIBUTES =
            DeferredRegister.create(Registries.ATTRIBUTE, "runelessrpg");

    /** Max mana (non-negative). */
    public static final DeferredHolder<Attribute, Attribute> MAX_MANA = ATTRIBUTES.register("max_mana",
            () -> new ManaAmountAttribute(key("max_mana"), 20, 0, 100_000)
                    .setSyncable(true)
                    .setSentiment(Attribute.Sentiment.POSITIVE));

    /** Mana regenerated per second. */
    public static final DeferredHolder<Attribute, Attribute> MANA_REGEN = ATTRIBUTES.register("mana_regen",
            () -> new PerSecondAttribute(key("mana_regen"), 0.5, -1000, 1000)
                    .setSyncable(true)
                    .setSentiment(Attribute.Sentiment.POSITIVE));

    /** Multiplier to spell mana cost (1.0 = base). */
    public static final DeferredHolder<Attribute, Attribute> MANA_COST = ATTRIBUTES.register("mana_cost",
            () -> new PercentageAttribute(key("mana_cost"), 1, 0, 10)
                    .setSyncable(true)
                    .setSentiment(Attribute.Sentiment.NEGATIVE));

    /** Overcharge bonus to spell damage/healing. */
    public static final DeferredHolder<Attribute, Attribute> OVERCHARGE = ATTRIBUTES.register("overcharge",
            () -> new PercentageAttribute(key("overcharge"), 0, 0, 10)
                    .setSyncable(true)
                    .setSentiment(Attribute.Sentiment.NEUTRAL));

    /** Fraction of damage dealt that is restored as mana. */
    public static final DeferredHolder<Attribute, Attribute> MANA_LEECH = ATTRIBUTES.register("mana_leech",
            () -> new PercentageAttribute(key("mana_leech"), 0, 0, 1)
                    .setSyncable(true)
                    .setSentiment(Attribute.Sentiment.POSITIVE));

    /** Fraction of spell damage dealt that is restored as mana. */
    public static final DeferredHolder<Attribute, Attribute> SPELL_MANA_LEECH = ATTRIBUTES.register("spell_mana_leech",
            () -> new PercentageAttribute(key("spell_mana_leech"), 0, 0, 1)
                    .setSyncable(true)
                    .setSentiment(Attribute.Sentiment.POSITIVE));

    /**
     * Builds the translation key for an attribute name; for example, key("max_mana") yields
     * "attribute.name.runelessrpg.max_mana".
     */
    private static String key(String name) {
        return "attribute.name.runelessrpg." + name;
    }

    /**
     * Both steps are needed. Without the first, the holders never bind. Without the listener, the
     * attributes would exist in the registry but players would not carry them.
     */
    public static void register(IEventBus modEventBus) {
        ATTRIBUTES.register(modEventBus);
        modEventBus.addListener(RunelessAttributes::onAttributeModification);
    }

    /**
     * Adds each attribute to the player type with its registered default. The six calls match the
     * six holders above, so a new attribute also needs its own add call here.
     */
    private static void onAttributeModification(EntityAttributeModificationEvent event) {
        event.add(EntityType.PLAYER, MAX_MANA);
        event.add(EntityType.PLAYER, MANA_REGEN);
        event.add(EntityType.PLAYER, MANA_COST);
        event.add(EntityType.PLAYER, OVERCHARGE);
        event.add(EntityType.PLAYER, MANA_LEECH);
        event.add(EntityType.PLAYER, SPELL_MANA_LEECH);
    }
}
