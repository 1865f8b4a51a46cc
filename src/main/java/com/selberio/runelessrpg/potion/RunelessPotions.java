/*
 * Declares the mod's effects, potions and backlash damage key through deferred registers in the
 * runelessrpg namespace, and builds brewing recipes whose ingredients are item ids read from the
 * common config. The register method must receive the mod bus to attach both registers. It also
 * installs the brewing listener on the game bus and the BorrowedPower and ManaSickness listeners.
 * Recipes branch out from awkward potions to mana and then to stability, borrowed power and
 * harvest variants. Any recipe whose configured ingredient cannot be resolved is skipped alone,
 * with a warning when the value is not blank.
 */
package com.selberio.runelessrpg.potion;

import com.selberio.runelessrpg.RunelessRPG;
import com.selberio.runelessrpg.attribute.RunelessAttributes;
import com.selberio.runelessrpg.config.RunelessCommonConfig;
import com.selberio.runelessrpg.cost.CostSettings;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.alchemy.Potions;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.brewing.RegisterBrewingRecipesEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class RunelessPotions {

    private static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(Registries.MOB_EFFECT, "runelessrpg");

    private static final DeferredRegister<Potion> POTIONS = DeferredRegister.create(Registries.POTION, "runelessrpg");

    public static final DeferredHolder<MobEffect, MobEffect> MANA_RESTORE =
            EFFECTS.register("mana_restore", () -> new ManaRestoreEffect(0x2E6BFF));

    public static final DeferredHolder<MobEffect, MobEffect> MANA_SICKNESS =
            EFFECTS.register("mana_sickness", () -> new ManaSickness.Effect(0x7C8C3A));

    /**
     * The modifier amount is a function of amplifier that reads CostSettings.current() each time
     * it is computed; at amplifier 1 with a configured value of 5, ADD_VALUE applies -10 to mana
     * cost.
     */
    public static final DeferredHolder<MobEffect, MobEffect> MAGICAL_STABILITY =
            EFFECTS.register("magical_stability", () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0x46D7E6) {
            }.addAttributeModifier(RunelessAttributes.MANA_COST, id("effect.magical_stability"),
                    AttributeModifier.Operation.ADD_VALUE,
                    amplifier -> -(amplifier + 1) * CostSettings.current().magicalStabilityManaCost()));

    /**
     * No tick or attribute logic of its own; BorrowedPower checks for its presence and reacts when
     * it ends.
     */
    public static final DeferredHolder<MobEffect, MobEffect> BORROWED_POWER =
            EFFECTS.register("borrowed_power", () -> new MobEffect(MobEffectCategory.NEUTRAL, 0x6B4BE0) {
            });

    /**
     * Plain effect with no tick or attribute logic defined here.
     */
    public static final DeferredHolder<MobEffect, MobEffect> MANA_HARVEST =
            EFFECTS.register("mana_harvest", () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0xE0B040) {
            });

    /**
     * One-tick duration with an instant effect; amplifier 0 here and 1 in STRONG_MANA select one
     * or two levels of restore.
     */
    public static final DeferredHolder<Potion, Potion> MANA =
            POTIONS.register("mana", () -> new Potion(name("mana"),
                    new MobEffectInstance(MANA_RESTORE, 1, 0)));

    /**
     * Uses the same name as MANA; only the amplifier differs.
     */
    public static final DeferredHolder<Potion, Potion> STRONG_MANA =
            POTIONS.register("strong_mana", () -> new Potion(name("mana"),
                    new MobEffectInstance(MANA_RESTORE, 1, 1)));

    public static final DeferredHolder<Potion, Potion> MAGICAL_STABILITY_POTION =
            POTIONS.register("magical_stability", () -> new ConfiguredPotion(name("magical_stability"),
                    MAGICAL_STABILITY, 0, CostSettings::magicalStabilityDurationSeconds));

    /**
     * Same effect and amplifier as the base stability potion, with the duration read through a
     * different settings getter.
     */
    public static final DeferredHolder<Potion, Potion> LONG_MAGICAL_STABILITY_POTION =
            POTIONS.register("long_magical_stability", () -> new ConfiguredPotion(name("magical_stability"),
                    MAGICAL_STABILITY, 0, CostSettings::longMagicalStabilityDurationSeconds));

    public static final DeferredHolder<Potion, Potion> BORROWED_POWER_POTION =
            POTIONS.register("borrowed_power", () -> new ConfiguredPotion(name("borrowed_power"),
                    BORROWED_POWER, 0, CostSettings::borrowedPowerDurationSeconds));

    public static final DeferredHolder<Potion, Potion> MANA_HARVEST_POTION =
            POTIONS.register("mana_harvest", () -> new ConfiguredPotion(name("mana_harvest"),
                    MANA_HARVEST, 0, CostSettings::manaHarvestDurationSeconds));

    public static final DeferredHolder<Potion, Potion> LONG_MANA_HARVEST_POTION =
            POTIONS.register("long_mana_harvest", () -> new ConfiguredPotion(name("mana_harvest"),
                    MANA_HARVEST, 0, CostSettings::longManaHarvestDurationSeconds));

    /**
     * Strong harvest raises the amplifier to 1 rather than changing only the duration.
     */
    public static final DeferredHolder<Potion, Potion> STRONG_MANA_HARVEST_POTION =
            POTIONS.register("strong_mana_harvest", () -> new ConfiguredPotion(name("mana_harvest"),
                    MANA_HARVEST, 1, CostSettings::strongManaHarvestDurationSeconds));

    /**
     * Only a key; BorrowedPower resolves it against the damage type registry and throws if it is
     * absent.
     */
    public static final ResourceKey<DamageType> MANA_BACKLASH =
            ResourceKey.create(Registries.DAMAGE_TYPE, id("mana_backlash"));

    private RunelessPotions() {
    }

    /**
     * Deferred registers must be attached to the mod bus before registration runs, or their
     * holders never resolve.
     */
    public static void register(IEventBus modBus) {
        EFFECTS.register(modBus);
        POTIONS.register(modBus);
        // Brewing recipes are registered on the game bus, not the mod bus.
        NeoForge.EVENT_BUS.addListener(RunelessPotions::onRegisterBrewing);
        BorrowedPower.register();
        ManaSickness.register();
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("runelessrpg", path);
    }

    private static String name(String base) {
        return "runelessrpg." + base;
    }

    private static void onRegisterBrewing(RegisterBrewingRecipesEvent event) {
        PotionBrewing.Builder builder = event.getBuilder();
        // Every later recipe takes MANA or one of its products as input, so this base recipe must
        // resolve for the rest to be reachable in survival.
        mix(builder, Potions.AWKWARD, RunelessCommonConfig.MANA_INGREDIENT, MANA);
        mix(builder, MANA, RunelessCommonConfig.STRONG_MANA_INGREDIENT, STRONG_MANA);
        mix(builder, MANA, RunelessCommonConfig.MAGICAL_STABILITY_INGREDIENT, MAGICAL_STABILITY_POTION);
        mix(builder, MAGICAL_STABILITY_POTION, RunelessCommonConfig.LONG_MAGICAL_STABILITY_INGREDIENT,
                LONG_MAGICAL_STABILITY_POTION);
        mix(builder, MANA, RunelessCommonConfig.BORROWED_POWER_INGREDIENT, BORROWED_POWER_POTION);
        mix(builder, MANA, RunelessCommonConfig.MANA_HARVEST_INGREDIENT, MANA_HARVEST_POTION);
        mix(builder, MANA_HARVEST_POTION, RunelessCommonConfig.LONG_MANA_HARVEST_INGREDIENT, LONG_MANA_HARVEST_POTION);
        mix(builder, MANA_HARVEST_POTION, RunelessCommonConfig.STRONG_MANA_HARVEST_INGREDIENT,
                STRONG_MANA_HARVEST_POTION);
    }

    private static void mix(PotionBrewing.Builder builder, Holder<Potion> input,
            ModConfigSpec.ConfigValue<String> ingredient, Holder<Potion> output) {
        // An empty ingredient leaves this one mix out and leaves the other recipes untouched.
        ingredientItem(ingredient).ifPresent(item -> builder.addMix(input, item, output));
    }

    /** Reads an item id from the common config; an invalid id disables the single recipe, not the world. */
    private static Optional<Item> ingredientItem(ModConfigSpec.ConfigValue<String> config) {
        // Surrounding spaces are ignored, and a blank value disables the recipe without any
        // warning.
        String value = config.get().trim();
        // Dotted config path, used only in the warning message.
        String key = String.join(".", config.getPath());
        if (value.isEmpty()) {
            return Optional.empty();
        }
        // Returns null for a malformed id, which is treated the same as an unknown item.
        ResourceLocation itemId = ResourceLocation.tryParse(value);
        Optional<Item> item = itemId == null
                ? Optional.empty()
                : BuiltInRegistries.ITEM.getOptional(itemId).filter(i -> i != Items.AIR);
        if (item.isEmpty()) {
            // Logged on each brewing registration while the config value stays invalid.
            RunelessRPG.LOGGER.warn("runelessrpg-common.toml: {} = \"{}\" is not a valid item id, the brewing recipe is disabled", key, value);
        }
        return item;
    }
}
