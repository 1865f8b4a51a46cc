package com.selberio.runelessrpg.api;

import com.selberio.runelessrpg.attribute.RunelessAttributes;
import com.selberio.runelessrpg.config.RunelessServerConfig;
import com.selberio.runelessrpg.cost.CostSettings;
import com.selberio.runelessrpg.cost.ManaCastHandler;
import com.selberio.runelessrpg.cost.ManaCosts;
import com.selberio.runelessrpg.cost.SpellCostInfo;
import com.selberio.runelessrpg.impact.ForeignSpellHits;
import com.selberio.runelessrpg.impact.Overcharge;
import com.selberio.runelessrpg.mana.ManaManager;
import com.selberio.runelessrpg.potion.BorrowedPower;
import com.selberio.runelessrpg.util.DisplayUnit;
import com.selberio.runelessrpg.util.ExternalManaDisplay;

import java.util.OptionalDouble;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.internals.SpellParameters;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nullable;

/**
 * Public addon API for reading and spending mana and for querying spell costs.
 * <pre>{@code
 * if (RunelessApi.trySpend(player, 15)) { ... }
 * double perTick = RunelessApi.getCostPerChannelTick(player, spellHolder).orElse(0);
 * }</pre>
 */
public final class RunelessApi {
    /**
     * Holds only static methods and is never instantiated.
     */
    private RunelessApi() {}

    // == Mana access ==

    /** Current mana. */
    public static double getMana(Player player) {
        return ManaManager.getMana(player);
    }

    /** Maximum mana. */
    public static double getMaxMana(Player player) {
        return ManaManager.getMaxMana(player);
    }

    /** Current mana regeneration. */
    public static double getManaRegen(Player player) {
        return ManaManager.getManaRegen(player);
    }

    /** Sets mana. Fires {@link ManaChangeEvent} with reason API. */
    public static void setMana(ServerPlayer player, double mana) {
        // The mutating calls take ServerPlayer, so only server code can change mana through this
        // API. The readers accept any Player.
        ManaManager.setMana(player, mana, ManaChangeEvent.Reason.API);
    }

    /** Adds mana with reason API, like {@link #setMana}. */
    public static void addMana(ServerPlayer player, double amount) {
        ManaManager.addMana(player, amount, ManaChangeEvent.Reason.API);
    }

    /** Spends the amount if possible, with reason API. */
    public static boolean trySpend(ServerPlayer player, double amount) {
        // Unlike spend, this skips the creative-free and debt handling done in this class.
        return ManaManager.trySpend(player, amount, ManaChangeEvent.Reason.API);
    }

    // == Cost queries ==

    /** Classification the cost rules assign to this spell. */
    public static ManaCategory getCategory(Player player, Holder<Spell> spell) {
        // Every cost query resolves the spell's cost info again from the level; nothing is cached
        // here.
        return ManaCosts.resolve(player.level(), spell).category();
    }

    /** Configured base cost; empty if the spell costs no mana at all. */
    public static OptionalDouble getBaseCost(Player player, Holder<Spell> spell) {
        SpellCostInfo info = ManaCosts.resolve(player.level(), spell);
        // Empty rather than 0 when costsMana is false, so callers can tell a free spell from a
        // priced one.
        return info.costsMana() ? OptionalDouble.of(info.baseCost()) : OptionalDouble.empty();
    }

    /** Effective cost for this player; empty if the spell costs no mana at all. */
    public static OptionalDouble getCost(Player player, Holder<Spell> spell) {
        SpellCostInfo info = ManaCosts.resolve(player.level(), spell);
        // Unlike getBaseCost, this applies the player's cost modifiers through ManaCosts.cost.
        return info.costsMana() ? OptionalDouble.of(ManaCosts.cost(player, spell, info)) : OptionalDouble.empty();
    }

    /** Overcharge bonus for this player and spell. */
    public static double getOverchargeBonus(Player player, Holder<Spell> spell) {
        return ManaCosts.overchargeBonus(player, spell);
    }

    // == Channeling ==

    /** Whether the spell is channeled. */
    public static boolean isChanneled(Holder<Spell> spell) {
        return SpellParameters.isChanneled(spell.value());
    }

    /**
     * Mana consumed per channel tick, built from the effective cast cost.
     * Empty if the spell costs no mana or is not channeled.
     */
    public static OptionalDouble getCostPerChannelTick(Player player, Holder<Spell> spell) {
        SpellCostInfo info = ManaCosts.resolve(player.level(), spell);
        // Both conditions are required: a spell that costs mana but is not channeled still yields
        // empty.
        if (!info.costsMana() || !info.channeled()) return OptionalDouble.empty();
        // The per-tick cost is derived from the player's effective cast cost, not from the base
        // cost.
        return OptionalDouble.of(ManaCosts.costPerChannelTick(player, spell, ManaCosts.cost(player, spell, info)));
    }

    // == Experimental: custom storage ==

    /** Replaces the mana store. See {@link ManaStorage}. */
    @ApiStatus.Experimental
    public static void setStorage(ManaStorage storage) {
        ManaManager.setStorage(storage);
    }

    /** Back to the builtin store. */
    @ApiStatus.Experimental
    public static void resetStorage() {
        // Passing null to setStorage selects the builtin store.
        ManaManager.setStorage(null);
    }

    /** The active store. */
    @ApiStatus.Experimental
    public static ManaStorage getStorage() {
        return ManaManager.storage();
    }

    // == Experimental: economy hooks ==

    /** Current debt of the player. */
    @ApiStatus.Experimental
    public static double getDebt(ServerPlayer player) {
        return ManaManager.debt(player);
    }

    /** Combined cost multiplier for this player, overcharge excluded. */
    @ApiStatus.Experimental
    public static double getCostMultiplier(Player player) {
        return ManaCosts.manaCostFactor(player);
    }

    /** Whether the player could pay the amount right now. */
    @ApiStatus.Experimental
    public static boolean canAfford(Player player, double amount, boolean allowDebt) {
        return ManaCosts.canAffordExternal(player, amount, allowDebt);
    }

    /** Mana the player still lacks for the amount. */
    @ApiStatus.Experimental
    public static double getMissingMana(Player player, double amount, boolean allowDebt) {
        return ManaCosts.shortfallExternal(player, amount, allowDebt);
    }

    /**
     * Spends the amount if {@link #canAfford} allows it; creative-free players pay nothing.
     * Returns false when the player cannot afford it.
     */
    @ApiStatus.Experimental
    public static boolean spend(ServerPlayer player, double amount, boolean allowDebt) {
        // Affordability is checked first, so a false return means nothing was spent.
        if (!ManaCosts.canAffordExternal(player, amount, allowDebt)) return false;
        // Zero or negative amounts, and creative-free players, return true without touching the
        // mana store.
        if (amount > 0 && !ManaCosts.isCreativeFree(player)) {
            // Debt only when the caller allows it and the server's rules do too.
            boolean debt = allowDebt && ManaCosts.allowsDebt(player, CostSettings.server());
            ManaManager.spendForSpell(player, amount, debt, true, ManaChangeEvent.Reason.EXTERNAL);
        }
        return true;
    }

    /** Restores mana with the given reason. */
    @ApiStatus.Experimental
    public static void giveMana(ServerPlayer player, double amount, ManaChangeEvent.Reason reason) {
        ManaManager.restoreMana(player, amount, reason);
    }

    /** Drains mana with the given reason. */
    @ApiStatus.Experimental
    public static void takeMana(ServerPlayer player, double amount, ManaChangeEvent.Reason reason) {
        ManaManager.drainMana(player, amount, reason);
    }

    // == Experimental: attribute readout ==

    /**
     * The bonus from the modifiers on the mana attributes, skipping modifiers whose id
     * namespace is excluded.
     *
     * @param excludedNamespaces modifier id namespaces to skip
     */
    @ApiStatus.Experimental
    public static ManaBonus getManaBonus(Player player, String... excludedNamespaces) {
        // Set.of throws on a duplicate or null namespace. With no arguments, nothing is excluded.
        Set<String> excluded = Set.of(excludedNamespaces);
        return new ManaBonus(
                bonusPart(player, RunelessAttributes.MAX_MANA, excluded),
                bonusPart(player, RunelessAttributes.MANA_REGEN, excluded));
    }

    private static ManaBonus.Part bonusPart(Player player, Holder<Attribute> attribute,
                                            Set<String> excluded) {
        AttributeInstance instance = player.getAttribute(attribute);
        // Without the attribute instance, the identity part is returned, so applyTo leaves any
        // base unchanged.
        if (instance == null) return ManaBonus.Part.NONE;
        double add = 0;
        double base = 0;
        double total = 1;
        for (AttributeModifier modifier : instance.getModifiers()) {
            // Only the namespace of the modifier's id is compared, so one entry skips every
            // modifier from that namespace.
            if (excluded.contains(modifier.id().getNamespace())) continue;
            switch (modifier.operation()) {
                case ADD_VALUE -> add += modifier.amount();
                // Base multipliers add: 0.1 and 0.2 give 0.3.
                case ADD_MULTIPLIED_BASE -> base += modifier.amount();
                // Total multipliers compound: 0.1 and 0.2 give 1.1 × 1.2 = 1.32, not 1.3.
                case ADD_MULTIPLIED_TOTAL -> total *= 1 + modifier.amount();
            }
        }
        return new ManaBonus.Part(add, base, total);
    }

    // == Experimental: spell-hit bookkeeping ==

    /** Registers a predicate that recognizes direct spell hits. */
    @ApiStatus.Experimental
    public static void registerSpellHitPredicate(SpellHitPredicate predicate) {
        ForeignSpellHits.register(predicate);
    }

    /** Removes an earlier registration. */
    @ApiStatus.Experimental
    public static void unregisterSpellHitPredicate(SpellHitPredicate predicate) {
        ForeignSpellHits.unregister(predicate);
    }

    /** Signals that the player lacks the given amount of mana. */
    @ApiStatus.Experimental
    public static void signalInsufficientMana(ServerPlayer player, double missing) {
        ManaCastHandler.signalInsufficientMana(player, missing);
    }

    // == Experimental: numeric display ==

    /** Factor applied to displayed mana values; the stored data stays untouched. */
    @ApiStatus.Experimental
    public static void setDisplayFactor(double factor) {
        // The factor is passed on unchecked here. It changes only how mana is displayed, never the
        // stored values.
        DisplayUnit.setFactor(factor);
    }

    /** The current display factor. */
    @ApiStatus.Experimental
    public static double getDisplayFactor() {
        return DisplayUnit.factor();
    }

    // == Experimental: overcharge tuning ==

    /** Overcharge cost factor for this player. */
    @ApiStatus.Experimental
    public static double getOverchargeCostFactor(Player player) {
        return ManaCosts.overchargeCostFactor(player);
    }

    /** {@link #getCostMultiplier} times {@link #getOverchargeCostFactor}. */
    @ApiStatus.Experimental
    public static double getCostMultiplierWithOvercharge(Player player) {
        // Example: a cost multiplier of 0.8 and an overcharge cost factor of 1.5 give 1.2.
        return ManaCosts.manaCostFactor(player) * ManaCosts.overchargeCostFactor(player);
    }

    /** Overcharge bonus for this player. */
    @ApiStatus.Experimental
    public static double getOverchargeBonus(Player player) {
        return ManaCosts.overchargeBonus(player);
    }

    /** Overcharge damage factor from the settings for the level's side. */
    @ApiStatus.Experimental
    public static double getOverchargeDamageFactor(Level level) {
        // level.isClientSide picks whether the client-side or the server-side cost settings are
        // read.
        return CostSettings.forSide(level.isClientSide()).overchargeDamageFactor();
    }

    /** Whether overcharge affects healing, per the settings for the level's side. */
    @ApiStatus.Experimental
    public static boolean overchargeAffectsHealing(Level level) {
        return CostSettings.forSide(level.isClientSide()).overchargeAffectsHealing();
    }

    /** Whether overcharge affects summons; true while the server config is not loaded. */
    @ApiStatus.Experimental
    public static boolean overchargeAffectsSummons() {
        // isLoaded is checked first so get() is never called on an unloaded spec. Until the config
        // loads, the answer is true.
        return !RunelessServerConfig.SPEC.isLoaded()
            || RunelessServerConfig.OVERCHARGE_AFFECTS_SUMMONS.get();
    }

    // == Experimental: overcharge snapshots ==

    /** The overcharge snapshot stored on the entity, if any. */
    @ApiStatus.Experimental
    public static OptionalDouble getOverchargeSnapshot(Entity entity) {
        return Overcharge.storedSnapshot(entity);
    }

    /** Stores an overcharge snapshot on the entity. */
    @ApiStatus.Experimental
    public static void setOverchargeSnapshot(Entity entity, double bonus) {
        Overcharge.storeSnapshot(entity, bonus);
    }

    // == Experimental: HUD ==

    /** Sets the mod id of an external mana display; null clears it. */
    @ApiStatus.Experimental
    public static void setExternalManaDisplay(@Nullable String modId) {
        ExternalManaDisplay.set(modId);
    }

    /**
     * May return null, as the annotation states; this is the counterpart of
     * setExternalManaDisplay.
     */
    @ApiStatus.Experimental
    public static @Nullable String getExternalManaDisplay() {
        return ExternalManaDisplay.modId();
    }

    /** Whether Borrowed Power is active on the player. */
    @ApiStatus.Experimental
    public static boolean isBorrowedPowerActive(Player player) {
        return BorrowedPower.isActive(player);
    }

    // == Experimental: cost authority ==

    /** Whether this player may go into debt under the settings for their side. */
    @ApiStatus.Experimental
    public static boolean allowsDebt(Player player) {
        // On a client level this reads the client-side settings, not the server's.
        return ManaCosts.allowsDebt(player, CostSettings.forSide(player.level().isClientSide()));
    }

    /** How far this player may go into debt under the settings for their side. */
    @ApiStatus.Experimental
    public static double getDebtLimit(Player player) {
        return ManaCosts.debtLimit(player, CostSettings.forSide(player.level().isClientSide()));
    }
}
