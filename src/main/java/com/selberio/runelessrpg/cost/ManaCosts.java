package com.selberio.runelessrpg.cost;

import com.selberio.runelessrpg.api.ManaCategory;
import com.selberio.runelessrpg.api.ManaCostEvent;
import com.selberio.runelessrpg.attribute.RunelessAttributes;
import com.selberio.runelessrpg.config.RunelessServerConfig;
import com.selberio.runelessrpg.mana.ManaManager;
import com.selberio.runelessrpg.potion.BorrowedPower;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.internals.SpellParameters;

/**
 * Mana cost of Spell Engine spells.
 *
 * <p>A cast's base cost is resolved per spell: either an exact cost named in the
 * {@code runelessrpg/spell_costs} datapack, or {@code tierCost * factor * multiplier},
 * where {@code factor} may come from that datapack and {@code multiplier} belongs to
 * the spell's category (spells, weapon skills, class skills or item abilities).
 *
 * <p>At cast time the base cost is scaled by the {@code mana_cost} attribute (with
 * {@code min_mana_cost_percent} as its floor) and by overcharge, and may be adjusted
 * by listeners of {@link ManaCostEvent}.
 *
 * <p>Whether a cost can be paid depends on {@code mana_mode} (debt rules) and, for
 * channeled spells, on {@code channel_cost_mode}.
 */
public final class ManaCosts {
    private ManaCosts() {}

    // Tolerance for floating point comparisons of mana amounts.
    private static final double EPSILON = 1.0e-9;

    // Spell Engine's Spell Infinity enchantment.
    private static final ResourceLocation SPELL_INFINITY =
            ResourceLocation.fromNamespaceAndPath("spell_engine", "spell_infinity");

    // -------------------------------------------------------------------------------------
    // Resolution
    // -------------------------------------------------------------------------------------

    /**
     * Resolves the category, source and base cost of a spell. Only active spells are
     * handled; a fixed datapack cost wins over the tier based cost.
     *
     * @param spell       a resolved spell.
     */
    public static SpellCostInfo resolve(Level level, Holder<Spell> spell) {
        var data = spell.value();
        // Worked out before the early returns, so even a no-cost result still carries the rune,
        // channeled and tier flags.
        var rune = isRuneCost(data);
        var channeled = SpellParameters.isChanneled(data);
        var tier = data.tier;

        // Passive spells, and spells without an active section, never cost mana.
        if (data.type != Spell.Type.ACTIVE || data.active == null) {
            return SpellCostInfo.noCost(ManaCategory.NONE, SpellCostInfo.Source.NONE, rune, channeled, tier);
        }
        // The free tag is checked before overrides and category settings, so it beats even a fixed
        // datapack cost.
        if (spell.is(CostTags.FREE)) {
            return SpellCostInfo.noCost(ManaCategory.FREE, SpellCostInfo.Source.FREE, rune, channeled, tier);
        }
        var isClient = level.isClientSide();
        // Each side reads its own settings and overrides, so client previews follow whatever
        // values the client holds.
        var costSettings = CostSettings.forSide(isClient);

        var category = taggedCategory(spell);
        // A tag decides the category. An untagged spell with a rune cost falls back to SPELL. An
        // untagged non-rune spell stays NONE and costs nothing unless a fixed override names it.
        var effectiveCategory = category != ManaCategory.NONE ? category : rune ? ManaCategory.SPELL : ManaCategory.NONE;
        var id = spell.unwrapKey().map(ResourceKey::location);
        // A spell holder without a registry key can never match an override.
        var override = id.flatMap(location -> SpellCostOverrides.get(isClient, location));
        var source = override
                .map(v -> v.builtin() ? SpellCostInfo.Source.BUILTIN : SpellCostInfo.Source.DATAPACK)
                .orElse(null);

        // A fixed cost override applies regardless of category settings
        if (override.isPresent() && !override.get().factor()) {
            // The fixed amount is used as is. Tier, factor, category multiplier and category
            // toggles do not apply to it.
            var baseCost = override.get().amount();
            // An untagged non-rune spell is costed as SPELL, so costsMana() holds for it.
            var fixedCategory = effectiveCategory == ManaCategory.NONE ? ManaCategory.SPELL : effectiveCategory;
            return new SpellCostInfo(fixedCategory, source, baseCost, rune, channeled, tier,
                    true, 0, 1, 0);
        }

        // A disabled or missing category drops the cost completely, including any factor override.
        if (effectiveCategory == ManaCategory.NONE || !isEnabled(costSettings, effectiveCategory)) {
            return SpellCostInfo.noCost(ManaCategory.NONE, SpellCostInfo.Source.NONE, rune, channeled, tier);
        }
        // For a factor override the amount is the factor. Without an override the factor is 1.
        var factor = override.map(SpellCostOverrides.Value::amount).orElse(1.0);
        var tierCost = costSettings.tierCost(tier);
        var multiplier = multiplier(costSettings, effectiveCategory);

        // For example, tier cost 10, factor 1.5 and multiplier 0.5 give 7.5.
        var baseCost = tierCost * factor * multiplier;
        // Datapack entries take precedence, then tags, then rune costs.
        var displaySource = source != null ? source
                : (category != ManaCategory.NONE ? SpellCostInfo.Source.TAG : SpellCostInfo.Source.RUNE);

        return new SpellCostInfo(effectiveCategory, displaySource, baseCost, rune, channeled, tier,
                false, tierCost, factor, multiplier);
    }

    /** The category a spell's cost tags assign. {@code NONE} if it is untagged. */
    private static ManaCategory taggedCategory(Holder<Spell> spell) {
        // The first matching tag wins, so a spell in several tags counts as an item ability first
        // and a plain spell last.
        if (spell.is(CostTags.ITEM_ABILITIES)) return ManaCategory.ITEM_ABILITY;
        if (spell.is(CostTags.WEAPON_SKILLS)) return ManaCategory.WEAPON_SKILL;
        if (spell.is(CostTags.CLASS_SKILLS)) return ManaCategory.CLASS_SKILL;
        if (spell.is(CostTags.SPELLS)) return ManaCategory.SPELL;
        return ManaCategory.NONE;
    }

    private static boolean isEnabled(CostSettings settings, ManaCategory manaCategory) {
        return switch (manaCategory) {
            case SPELL -> settings.spellsEnabled();
            case WEAPON_SKILL -> settings.weaponSkillsEnabled();
            case CLASS_SKILL -> settings.classSkillsEnabled();
            case ITEM_ABILITY -> settings.itemAbilitiesEnabled();
            // FREE and NONE are never enabled as paying categories.
            default -> false;
        };
    }

    private static double multiplier(CostSettings settings, ManaCategory manaCategory) {
        return switch (manaCategory) {
            case SPELL -> settings.spellsMultiplier();
            case WEAPON_SKILL -> settings.weaponSkillsMultiplier();
            case CLASS_SKILL -> settings.classSkillsMultiplier();
            case ITEM_ABILITY -> settings.itemAbilitiesMultiplier();
            default -> 0.0D;
        };
    }

    // -------------------------------------------------------------------------------------
    // Costing
    // -------------------------------------------------------------------------------------

    /** Whether the spell's cost item is a rune, or a tag that is or contains runes. */
    public static boolean isRuneCost(Spell data) {
        // Without a named cost item there is nothing that could be a rune.
        if (data.cost == null || data.cost.item == null || data.cost.item.id == null || data.cost.item.id.isEmpty()) {
            return false;
        }
        // The cost item is either a tag (prefixed with '#') or a single item.
        var id = data.cost.item.id;
        if (id.startsWith("#")) {
            // A malformed id yields false rather than an exception.
            var tagId = ResourceLocation.tryParse(id.substring(1));
            if (tagId == null) return false;
            // Naming the runes tag itself counts without a lookup.
            if (tagId.equals(CostTags.RUNES.location())) return true;
            // Any rune inside the named tag makes the cost a rune cost. An unknown tag gives
            // false.
            return BuiltInRegistries.ITEM.getTag(TagKey.create(Registries.ITEM, tagId))
                    .map(set -> set.stream().anyMatch(holder -> holder.is(CostTags.RUNES)))
                    .orElse(false);
        }
        var itemId = ResourceLocation.tryParse(id);
        if (itemId == null) return false;
        // The defaulted item registry returns air for unknown ids, so air is treated as no item.
        var item = BuiltInRegistries.ITEM.get(itemId);
        return item != Items.AIR && item.builtInRegistryHolder().is(CostTags.RUNES);
    }

    /** The (side scoped) free cast setting for creative players. */
    public static boolean isCreativeFree(Player player) {
        // Needs both creative building abilities and the free casting setting for this side.
        return player.getAbilities().instabuild
                && CostSettings.forSide(player.level().isClientSide()).creativeFreeCasting();
    }

    // -------------------------------------------------------------------------------------
    // Costing pipeline
    // -------------------------------------------------------------------------------------

    public static double manaCostFactor(Player player, Holder<Spell> spell) {
        return manaCostFactor(player);
    }

    /**
     * The {@code mana_cost} attribute, never below {@code min_mana_cost_percent}.
     * Spell Infinity lowers both the attribute and the floor.
     */
    public static double manaCostFactor(Player player) {
        // Example: attribute 0.3 and floor 20 give 0.3. With Spell Infinity reductions of 10
        // (floor) and 25 (cost) this becomes max(0.10, 0.05) = 0.10.
        var settings = CostSettings.forSide(player.level().isClientSide());
        var floorPercent = settings.minManaCostPercent();
        var costFactor = player.getAttributeValue(RunelessAttributes.MANA_COST);
        if (hasSpellInfinity(player, settings)) {
            floorPercent = Math.max(0.0, floorPercent - settings.spellInfinityFloorReduction());
            // The cost reduction is in percentage points: 25 subtracts 0.25 from the attribute.
            costFactor = costFactor - settings.spellInfinityCostReduction() / 100.0;
        }
        // The floor also keeps the result from going negative, because floorPercent is at least 0.
        return Math.max(floorPercent / 100.0, costFactor);
    }

    /**
     * Whether Spell Infinity is in play to reduce the mana cost. That is the case
     * when the server chose {@code REDUCE_COST} and the main hand item carries the
     * enchantment.
     */
    public static boolean hasSpellInfinity(Player player, CostSettings settings) {
        // In any other mode the enchantment never lowers the mana cost here.
        if (settings.spellInfinityMode() != RunelessServerConfig.SpellInfinityMode.REDUCE_COST) {
            return false;
        }
        // Gives false when the enchantment registry or the Spell Infinity entry is absent. Only
        // the main hand item is checked.
        return player.level().registryAccess().registry(Registries.ENCHANTMENT)
                .flatMap(registry -> registry.getHolder(ResourceKey.create(Registries.ENCHANTMENT, SPELL_INFINITY)))
                .map(enchantment -> EnchantmentHelper.getItemEnchantmentLevel(enchantment, player.getMainHandItem()) > 0)
                .orElse(false);
    }

    /** The mana cost floor, in percent, reduced by Spell Infinity when it counts. */
    public static double manaCostFloorPercent(Player player) {
        // Repeats the floor arithmetic of manaCostFactor, so change the two together.
        var settings = CostSettings.forSide(player.level().isClientSide());
        var floorPercent = settings.minManaCostPercent();
        return hasSpellInfinity(player, settings)
                ? Math.max(0.0, floorPercent - settings.spellInfinityFloorReduction())
                : floorPercent;
    }

    /** Damage multiplier from overcharge for spells that cost mana, 1 otherwise. */
    public static double overchargeBonus(Player player, Holder<Spell> spell) {
        // Resolves the cost anew on each call, so free and uncosted spells get no bonus.
        var cost = resolve(player.level(), spell);
        if (!cost.costsMana()) {
            return 1.0D;
        }
        return overchargeBonus(player);
    }

    /** The damage multiplier of {@code overcharge}, read from the attribute. */
    public static double overchargeBonus(Player player) {
        var settings = CostSettings.forSide(player.level().isClientSide());
        var overcharge = player.getAttributeValue(RunelessAttributes.OVERCHARGE);
        // Negative overcharge adds nothing. For example, overcharge 0.5 with a factor of 0.4 gives
        // 1.2.
        return 1.0 + Math.max(0.0, overcharge) * settings.overchargeDamageFactor();
    }

    public static double overchargeCostFactor(Player player) {
        var overcharge = player.getAttributeValue(RunelessAttributes.OVERCHARGE);
        // For example, overcharge 0.5 gives 1.5.
        return 1.0 + overcharge;
    }

    // -------------------------------------------------------------------------------------
    // Costs
    // -------------------------------------------------------------------------------------

    /**
     * What a full cast of this spell costs right now: the base cost scaled by the
     * mana cost factor and overcharge, posted as a {@link ManaCostEvent} so
     * listeners can adjust it.
     */
    public static double cost(Player player, Holder<Spell> spell, SpellCostInfo info) {
        if (!info.costsMana()) {
            return 0.0;
        }
        var overcharge = player.getAttributeValue(RunelessAttributes.OVERCHARGE);
        // Example: base 9, cost factor 0.8 and overcharge 0.25 give 9 × 0.8 × 1.25 = 9.
        var scaledCost = info.baseCost() * manaCostFactor(player, spell) * (1.0 + overcharge);
        // Listeners see both the unscaled base and the scaled cost. The value returned is whatever
        // they leave, and it may be zero or negative.
        var event = NeoForge.EVENT_BUS.post(
                new ManaCostEvent(player, spell, info.category(), info.baseCost(), scaledCost));
        return event.getCost();
    }

    /** How many ticks this spell's channel lasts, minimum one. */
    public static int channelTicks(Player player, Holder<Spell> spell) {
        // The minimum of one keeps costPerChannelTick from dividing by zero.
        return Math.max(1, SpellParameters.channelTicks(player, spell));
    }

    /** One tick's slice of a channeled cost. */
    public static double costPerChannelTick(Player player, Holder<Spell> spell, double cost) {
        // For example, a cost of 20 over 40 ticks is 0.5 per tick.
        return cost / channelTicks(player, spell);
    }

    // -------------------------------------------------------------------------------------
    // Affordability
    // -------------------------------------------------------------------------------------

    /**
     * Whether {@code player} can pay for {@code spell} at this {@code stage}. How channeled
     * spells are checked depends on the channel cost mode.
     */
    public static boolean canPay(Player player, Holder<Spell> spell, SpellCostInfo cost, CastContext.Stage stage) {
        // Runs before cost(), so no ManaCostEvent is posted for free spells or creative free
        // casting.
        if (!cost.costsMana() || isCreativeFree(player)) {
            return true;
        }
        var settings = CostSettings.forSide(player.level().isClientSide());
        var fullCost = cost(player, spell, cost);
        // When listeners bring the cost to zero or below, the cast is free.
        if (fullCost <= 0) {
            return true;
        }
        var mana = ManaManager.getMana(player);
        if (!cost.channeled()) {
            // The reference is always the full cast cost, so debt limits are sized on the whole
            // cast, even for a single tick.
            return affordable(player, settings, mana, fullCost, fullCost);
        }
        var perTick = costPerChannelTick(player, spell, fullCost);
        return switch (settings.channelCostMode()) {
            // Only the start stage is checked, and it must cover the whole cost.
            case START -> stage != CastContext.Stage.START
                    || affordable(player, settings, mana, fullCost, fullCost);
            // The whole cost is checked at every stage.
            case END -> affordable(player, settings, mana, fullCost, fullCost);
            case DRAIN -> switch (stage) {
                // The start payment plus the first tick must be affordable.
                case START -> affordable(player, settings, mana,
                        fullCost * settings.channelStartPercent() / 100.0 + perTick, fullCost);
                // Example: full cost 40, start at 25 percent and 20 ticks need 12 mana at the
                // start, then 2 per tick.
                case CHANNEL_TICK -> affordable(player, settings, mana, perTick, fullCost);
                // Other stages never block a draining channel.
                default -> true;
            };
        };
    }

    /**
     * The mana a pending cast can not currently afford. Zero when it is
     * affordable or costs nothing.
     */
    public static double shortfall(Player player, Holder<Spell> spell, SpellCostInfo cost, CastContext.Stage stage) {
        // Mirrors canPay branch for branch, so change the two together.
        if (!cost.costsMana() || isCreativeFree(player)) {
            return 0.0;
        }
        var settings = CostSettings.forSide(player.level().isClientSide());
        var fullCost = cost(player, spell, cost);
        if (fullCost <= 0) {
            return 0.0;
        }
        var mana = ManaManager.getMana(player);
        if (!cost.channeled()) {
            return shortfall(player, settings, mana, fullCost, fullCost);
        }
        var perTick = costPerChannelTick(player, spell, fullCost);
        return switch (settings.channelCostMode()) {
            case START -> stage != CastContext.Stage.START
                    ? 0.0 : shortfall(player, settings, mana, fullCost, fullCost);
            case END -> shortfall(player, settings, mana, fullCost, fullCost);
            case DRAIN -> switch (stage) {
                case START -> shortfall(player, settings, mana,
                        fullCost * settings.channelStartPercent() / 100.0 + perTick, fullCost);
                case CHANNEL_TICK -> shortfall(player, settings, mana, perTick, fullCost);
                default -> 0.0;
            };
        };
    }

    /**
     * The {@linkplain #shortfall shortfall} of a lump of {@code amount} mana,
     * with {@code reference} sizing the debt limit.
     */
    public static double shortfall(Player player, CostSettings settings, double mana, double amount, double reference) {
        if (affordable(player, settings, mana, amount, reference)) {
            return 0.0;
        }
        // Example: amount 30, mana 10 and debt limit 5 leave a shortfall of 15.
        var shortfall = amount - mana - debtLimit(player, settings, reference);
        // In debt mode the mana only has to become positive again.
        if (settings.manaMode() == RunelessServerConfig.ManaMode.DEBT) {
            // Mana of -4 gives at most 4, because any mana above zero then pays for everything. At
            // zero mana no less than EPSILON is missing.
            shortfall = Math.min(shortfall, Math.max(-mana, EPSILON));
        }
        return Math.max(0.0, shortfall);
    }

    /** Whether the player can pay {@code amount} for another mod's cost. Creative free casting always can. */
    public static boolean canAffordExternal(Player player, double amount, boolean allowDebt) {
        // A non-positive amount is always payable.
        if (amount <= 0.0 || isCreativeFree(player)) {
            return true;
        }
        var mana = ManaManager.getMana(player);
        if (allowDebt) {
            // With debt allowed the server's mana mode and Borrowed Power apply, sized on this
            // amount.
            return affordable(player, CostSettings.forSide(player.level().isClientSide()), mana, amount, amount);
        }
        // Without debt the full amount must be held. EPSILON absorbs rounding.
        return mana + EPSILON >= amount;
    }

    /** The mana by which a lump payment of {@code amount} would fall short. */
    public static double shortfallExternal(Player player, double amount, boolean allowDebt) {
        if (amount <= 0.0 || isCreativeFree(player)) {
            return 0.0;
        }
        var mana = ManaManager.getMana(player);
        if (allowDebt) {
            return shortfall(player, CostSettings.forSide(player.level().isClientSide()), mana, amount, amount);
        }
        // For example, 7 mana against 10 falls short by 3.
        return mana + EPSILON >= amount ? 0.0 : amount - mana;
    }

    /**
     * Whether spending {@code amount} starting from {@code mana} stays affordable.
     * {@code reference} sizes the debt limit.
     */
    public static boolean affordable(Player player, CostSettings settings, double mana, double amount, double reference) {
        // Zero or negative amounts are affordable even from negative mana.
        if (amount <= 0) {
            return true;
        }
        // In debt mode any positive mana pays for the whole cost.
        if (settings.manaMode() == RunelessServerConfig.ManaMode.DEBT && mana > EPSILON) {
            return true;
        }
        // Example: mana 5, amount 12 and limit 10 give -7 ≥ -10, which is affordable. In DEBT mode
        // with mana at or below zero only Borrowed Power's limit can make this pass.
        return mana - amount + EPSILON >= -debtLimit(player, settings, reference);
    }

    /**
     * The debt a payment may run into: {@code maxDebtPercent} of {@code reference} in
     * {@code DEBT_LIMIT} mode, or Borrowed Power's limit if that is larger.
     */
    public static double debtLimit(Player player, CostSettings settings, double reference) {
        // Example: maxDebtPercent 50 and reference 40 give 20.
        var modeLimit = settings.manaMode() == RunelessServerConfig.ManaMode.DEBT_LIMIT
                ? settings.maxDebtPercent() / 100.0 * reference : 0.0;
        // The larger of the two limits applies. They are not added.
        return Math.max(modeLimit, BorrowedPower.debtLimit(player, settings));
    }

    /** The debt limit apart from any payment: Borrowed Power's while active, unlimited in debt mode, none otherwise. */
    public static double debtLimit(Player player, CostSettings settings) {
        // Borrowed Power replaces the mode's limit while active, even unlimited debt.
        if (BorrowedPower.isActive(player)) {
            return BorrowedPower.debtLimit(player, settings);
        }
        // DEBT_LIMIT gives 0 here because its limit only exists relative to a payment, through the
        // overload that takes a reference.
        return settings.manaMode() == RunelessServerConfig.ManaMode.DEBT
                ? Double.POSITIVE_INFINITY : 0.0;
    }

    /** Whether the player may go into debt to pay a cast. */
    public static boolean allowsDebt(Player player, CostSettings settings) {
        // Every mode other than FULL_COST allows debt.
        return settings.manaMode() != RunelessServerConfig.ManaMode.FULL_COST
                || BorrowedPower.isActive(player);
    }
}
