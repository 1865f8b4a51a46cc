/*
 * Holds the mana-cost configuration as one immutable record and carries it between the server
 * config and the client. server() builds a fresh snapshot from RunelessServerConfig on every call,
 * STREAM_CODEC sends it across the network, and the client stores the decoded copy through
 * setClient. current() picks the server snapshot only when it runs on the server thread with the
 * spec loaded, and otherwise returns the client copy. forSide picks the source from an explicit
 * flag instead. Until the first sync, the client copy is DEFAULTS.
 */
package com.selberio.runelessrpg.cost;

import com.selberio.runelessrpg.config.RunelessServerConfig;
import com.selberio.runelessrpg.config.RunelessServerConfig.BacklashMode;
import com.selberio.runelessrpg.config.RunelessServerConfig.ChannelCostMode;
import com.selberio.runelessrpg.config.RunelessServerConfig.ManaMode;
import com.selberio.runelessrpg.config.RunelessServerConfig.SpellInfinityMode;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Immutable snapshot of the mana-costs configuration, used for reading config values and syncing them to the client.
 * {@link #current()} prefers the loaded server config on the server thread and falls back to the synced client values
 * otherwise.
 */
public record CostSettings(
        ManaMode manaMode,
        double maxDebtPercent,
        boolean creativeFreeCasting,

        // mana costs
        double minManaCostPercent,
        List<Double> tierCosts,

        // ability-category multipliers
        boolean spellsEnabled,
        double spellsMultiplier,
        boolean classSkillsEnabled,
        double classSkillsMultiplier,
        boolean weaponSkillsEnabled,
        double weaponSkillsMultiplier,
        boolean itemAbilitiesEnabled,
        double itemAbilitiesMultiplier,

        // channeled spells
        ChannelCostMode channelCostMode,
        double channelStartPercent,
        double overchargeDamageFactor,
        boolean overchargeAffectsHealing,

        // spell infinity
        SpellInfinityMode spellInfinityMode,
        double spellInfinityCostReduction,
        double spellInfinityFloorReduction,

        // mana potions
        double manaPotionPercentPerLevel,

        // magical stability / borrowed power
        double magicalStabilityManaCost,
        int magicalStabilityDurationSeconds,
        int longMagicalStabilityDurationSeconds,
        int borrowedPowerDurationSeconds,
        double borrowedPowerDebtPercent,

        // mana leech
        boolean manaLeechEnchantmentEnabled,
        boolean spellManaLeechEnchantmentEnabled,

        // mana sickness
        int manaSicknessSeconds,
        double manaSicknessRestorePercent,

        // spell backlash
        BacklashMode backlashMode,
        double backlashHealthPercentPer10Percent,
        double backlashMaxHealthPercent,
        double backlashDamagePer10Percent,
        double backlashMaxDamage,

        // lingering mana / mana harvest
        double lingeringManaPercentPerLevel,
        int manaHarvestDurationSeconds,
        int longManaHarvestDurationSeconds,
        int strongManaHarvestDurationSeconds,

        // mana orbs
        boolean manaOrbsEnabled,
        double orbManaPercent,
        double killBaseChancePercent,
        double killChancePercentPerLevel,
        double bossHitBaseChancePercent,
        double bossHitChancePercentPerLevel,
        double bossHitCooldownSeconds,
        int maxOrbsPerStack) {

    /** Default values, used on the client before the server provides real ones. */
    public static final CostSettings DEFAULTS = new CostSettings(
            ManaMode.FULL_COST, 50.0, true,
            50.0, List.of(4.0, 5.0, 7.0, 10.0, 14.0, 18.0),
            true, 1.0,
            true, 0.75,
            true, 0.5,
            false, 1.0,
            ChannelCostMode.DRAIN, 0.0, 0.5, true,
            SpellInfinityMode.REDUCE_COST, 20.0, 20.0,
            25.0,
            0.15, 180, 480, 30, 50.0,
            true, true,
            20, 25.0,
            BacklashMode.PERCENT_MAX_HEALTH, 10.0, 50.0, 2.0, 10.0,
            5.0, 180, 480, 90,
            true, 3.0, 0.0, 50.0, 0.0, 10.0, 3.0, 5);

    // The wire format sends no field names and no field count, only values in a fixed order.
    // Adding or moving a record component therefore means changing write and read at the same
    // position. A mismatch shifts every value that follows it.
    public static final StreamCodec<FriendlyByteBuf, CostSettings> STREAM_CODEC = StreamCodec.of(CostSettings::write, CostSettings::read);

    /** The client's live copy of the synced server settings. */
    private static volatile CostSettings clientSettings = DEFAULTS;

    /** Settings for the given logical side: the synced copy on the client, the config snapshot on the server. */
    public static CostSettings forSide(boolean clientSide) {
        // Unlike current(), forSide(false) reads the config directly, with no thread check and no
        // check that the spec is loaded.
        return clientSide ? client() : server();
    }

    /** The settings synced from the server (or the defaults before the first sync). */
    public static CostSettings client() {
        // This returns whatever setClient stored last, or DEFAULTS if setClient has never been
        // called.
        return clientSettings;
    }

    /**
     * Settings for runtime logic that runs on either side.
     * <p>
     * On the server thread with a loaded config the server values are used, otherwise the synced client copy.
     */
    public static CostSettings current() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // All three conditions are required. On an integrated server the client thread sees a
        // non-null server but fails isSameThread, so it falls back to the synced copy. The
        // isLoaded check keeps the config values from being read before the spec has loaded.
        if (server != null && server.isSameThread() && RunelessServerConfig.SPEC.isLoaded()) {
            return server();
        }
        // This branch covers having no server, being off the server thread, or having an unloaded
        // spec.
        return clientSettings;
    }

    /** Updates the client's live copy. */
    public static void setClient(CostSettings settings) {
        // Because the field is volatile, a snapshot stored by one thread is visible to readers on
        // other threads. The record is replaced as a whole, so a reader never sees a mix of old
        // and new fields.
        clientSettings = settings;
    }

    /** Snapshot of the current {@link RunelessServerConfig} values. Only meaningful on the server side. */
    public static CostSettings server() {
        List<Double> tiers = new ArrayList<>();
        // The config list holds Number elements, so whole-number entries such as 4 are widened to
        // 4.0 before they are stored.
        for (Number value : RunelessServerConfig.TIER_COSTS.get()) {
            tiers.add(value.doubleValue());
        }
        // Each call builds a new snapshot, so a config change appears on the next call.
        // List.copyOf makes the tier list unmodifiable. The arguments must follow the record's
        // component order exactly.
        return new CostSettings(
                RunelessServerConfig.MANA_MODE.get(),
                RunelessServerConfig.MAX_DEBT_PERCENT.get(),
                RunelessServerConfig.CREATIVE_FREE_CASTING.get(),
                RunelessServerConfig.MIN_MANA_COST_PERCENT.get(),
                List.copyOf(tiers),
                RunelessServerConfig.SPELLS_ENABLED.get(),
                RunelessServerConfig.SPELLS_MULTIPLIER.get(),
                RunelessServerConfig.CLASS_SKILLS_ENABLED.get(),
                RunelessServerConfig.CLASS_SKILLS_MULTIPLIER.get(),
                RunelessServerConfig.WEAPON_SKILLS_ENABLED.get(),
                RunelessServerConfig.WEAPON_SKILLS_MULTIPLIER.get(),
                RunelessServerConfig.ITEM_ABILITIES_ENABLED.get(),
                RunelessServerConfig.ITEM_ABILITIES_MULTIPLIER.get(),
                RunelessServerConfig.CHANNEL_COST_MODE.get(),
                RunelessServerConfig.CHANNEL_START_PERCENT.get(),
                RunelessServerConfig.OVERCHARGE_DAMAGE_FACTOR.get(),
                RunelessServerConfig.OVERCHARGE_AFFECTS_HEALING.get(),
                RunelessServerConfig.SPELL_INFINITY_MODE.get(),
                RunelessServerConfig.SPELL_INFINITY_COST_REDUCTION.get(),
                RunelessServerConfig.SPELL_INFINITY_FLOOR_REDUCTION.get(),
                RunelessServerConfig.MANA_POTION_PERCENT_PER_LEVEL.get(),
                RunelessServerConfig.MAGICAL_STABILITY_MANA_COST.get(),
                RunelessServerConfig.MAGICAL_STABILITY_DURATION.get(),
                RunelessServerConfig.LONG_MAGICAL_STABILITY_DURATION.get(),
                RunelessServerConfig.BORROWED_POWER_DURATION.get(),
                RunelessServerConfig.BORROWED_POWER_DEBT_PERCENT.get(),
                RunelessServerConfig.MANA_LEECH_ENCHANTMENT_ENABLED.get(),
                RunelessServerConfig.SPELL_MANA_LEECH_ENCHANTMENT_ENABLED.get(),
                RunelessServerConfig.MANA_SICKNESS_SECONDS.get(),
                RunelessServerConfig.MANA_SICKNESS_RESTORE_PERCENT.get(),
                RunelessServerConfig.BACKLASH_MODE.get(),
                RunelessServerConfig.BACKLASH_HEALTH_PERCENT_PER_10_PERCENT.get(),
                RunelessServerConfig.BACKLASH_MAX_HEALTH_PERCENT.get(),
                RunelessServerConfig.BACKLASH_DAMAGE_PER_10_PERCENT.get(),
                RunelessServerConfig.BACKLASH_MAX_DAMAGE.get(),
                RunelessServerConfig.LINGERING_MANA_PERCENT_PER_LEVEL.get(),
                RunelessServerConfig.MANA_HARVEST_DURATION.get(),
                RunelessServerConfig.LONG_MANA_HARVEST_DURATION.get(),
                RunelessServerConfig.STRONG_MANA_HARVEST_DURATION.get(),
                RunelessServerConfig.MANA_ORBS_ENABLED.get(),
                RunelessServerConfig.ORB_MANA_PERCENT.get(),
                RunelessServerConfig.KILL_BASE_CHANCE_PERCENT.get(),
                RunelessServerConfig.KILL_CHANCE_PERCENT_PER_LEVEL.get(),
                RunelessServerConfig.BOSS_HIT_BASE_CHANCE_PERCENT.get(),
                RunelessServerConfig.BOSS_HIT_CHANCE_PERCENT_PER_LEVEL.get(),
                RunelessServerConfig.BOSS_HIT_COOLDOWN_SECONDS.get(),
                RunelessServerConfig.MAX_ORBS_PER_STACK.get());
    }

    /** The flat mana cost for the given spell tier, clamped to the configured tier range. */
    public double tierCost(int tier) {
        // With no tiers configured, every tier costs 0.0 instead of failing on the index.
        if (tierCosts.isEmpty()) {
            return 0.0;
        }
        // Out-of-range tiers are clamped to the nearest end of the list. With the six default
        // entries, tier -1 maps to index 0 (4.0), tier 2 gives 7.0, and tier 9 maps to index 5
        // (18.0).
        int index = Math.max(0, Math.min(tier, tierCosts.size() - 1));
        return tierCosts.get(index);
    }

    // The order of writes is the wire format. read must consume the same types in the same
    // sequence.
    private static void write(FriendlyByteBuf buf, CostSettings s) {
        // writeEnum encodes the constant's ordinal. If the enum constants are reordered, a value
        // written on one side decodes as a different mode on the other.
        buf.writeEnum(s.manaMode);
        buf.writeDouble(s.maxDebtPercent);
        buf.writeBoolean(s.creativeFreeCasting);

        buf.writeDouble(s.minManaCostPercent);
        // The list length comes first as a varint because the tier count varies. This tells read
        // how many doubles follow.
        buf.writeVarInt(s.tierCosts.size());
        for (double tierCost : s.tierCosts) {
            buf.writeDouble(tierCost);
        }

        // Each ability category is sent as an enabled flag followed by its multiplier, and read
        // pairs readBoolean with readDouble in the same way.
        buf.writeBoolean(s.spellsEnabled);
        buf.writeDouble(s.spellsMultiplier);
        buf.writeBoolean(s.classSkillsEnabled);
        buf.writeDouble(s.classSkillsMultiplier);
        buf.writeBoolean(s.weaponSkillsEnabled);
        buf.writeDouble(s.weaponSkillsMultiplier);
        buf.writeBoolean(s.itemAbilitiesEnabled);
        buf.writeDouble(s.itemAbilitiesMultiplier);

        buf.writeEnum(s.channelCostMode);
        buf.writeDouble(s.channelStartPercent);
        buf.writeDouble(s.overchargeDamageFactor);
        buf.writeBoolean(s.overchargeAffectsHealing);

        buf.writeEnum(s.spellInfinityMode);
        buf.writeDouble(s.spellInfinityCostReduction);
        buf.writeDouble(s.spellInfinityFloorReduction);

        buf.writeDouble(s.manaPotionPercentPerLevel);

        buf.writeDouble(s.magicalStabilityManaCost);
        // Duration fields are ints sent as varints. They must stay paired with readVarInt in read,
        // not readDouble.
        buf.writeVarInt(s.magicalStabilityDurationSeconds);
        buf.writeVarInt(s.longMagicalStabilityDurationSeconds);
        buf.writeVarInt(s.borrowedPowerDurationSeconds);
        buf.writeDouble(s.borrowedPowerDebtPercent);

        buf.writeBoolean(s.manaLeechEnchantmentEnabled);
        buf.writeBoolean(s.spellManaLeechEnchantmentEnabled);

        buf.writeVarInt(s.manaSicknessSeconds);
        buf.writeDouble(s.manaSicknessRestorePercent);

        // The backlash mode is sent before its four numeric limits, matching the readEnum that
        // begins the backlash group in read.
        buf.writeEnum(s.backlashMode);
        buf.writeDouble(s.backlashHealthPercentPer10Percent);
        buf.writeDouble(s.backlashMaxHealthPercent);
        buf.writeDouble(s.backlashDamagePer10Percent);
        buf.writeDouble(s.backlashMaxDamage);

        buf.writeDouble(s.lingeringManaPercentPerLevel);
        buf.writeVarInt(s.manaHarvestDurationSeconds);
        buf.writeVarInt(s.longManaHarvestDurationSeconds);
        buf.writeVarInt(s.strongManaHarvestDurationSeconds);

        // The orb group ends with the one varint in the group, maxOrbsPerStack. It is the last
        // value on the wire.
        buf.writeBoolean(s.manaOrbsEnabled);
        buf.writeDouble(s.orbManaPercent);
        buf.writeDouble(s.killBaseChancePercent);
        buf.writeDouble(s.killChancePercentPerLevel);
        buf.writeDouble(s.bossHitBaseChancePercent);
        buf.writeDouble(s.bossHitChancePercentPerLevel);
        buf.writeDouble(s.bossHitCooldownSeconds);
        buf.writeVarInt(s.maxOrbsPerStack);
    }

    // The fields before the tier list are read into locals, because the variable-length loop
    // cannot sit inside the constructor's argument list.
    private static CostSettings read(FriendlyByteBuf buf) {
        ManaMode manaMode = buf.readEnum(ManaMode.class);
        double maxDebtPercent = buf.readDouble();
        boolean creativeFreeCasting = buf.readBoolean();

        double minManaCostPercent = buf.readDouble();
        // With the defaults, this reads the varint 6 and then six doubles (4.0 through 18.0)
        // before moving on to the category flags.
        int tierCount = buf.readVarInt();
        List<Double> tierCosts = new ArrayList<>(tierCount);
        for (int i = 0; i < tierCount; i++) {
            tierCosts.add(buf.readDouble());
        }

        // Java evaluates constructor arguments left to right, so the inline buf reads consume the
        // buffer in exactly the order write produced. Each read must still have the type of the
        // component in that position.
        return new CostSettings(
                manaMode, maxDebtPercent, creativeFreeCasting,
                minManaCostPercent, List.copyOf(tierCosts),
                buf.readBoolean(), buf.readDouble(),
                buf.readBoolean(), buf.readDouble(),
                buf.readBoolean(), buf.readDouble(),
                buf.readBoolean(), buf.readDouble(),
                buf.readEnum(ChannelCostMode.class), buf.readDouble(), buf.readDouble(),
                buf.readBoolean(),
                buf.readEnum(SpellInfinityMode.class), buf.readDouble(), buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(), buf.readVarInt(), buf.readVarInt(),
                buf.readVarInt(), buf.readDouble(),
                buf.readBoolean(), buf.readBoolean(),
                buf.readVarInt(), buf.readDouble(),
                buf.readEnum(BacklashMode.class), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(),
                buf.readDouble(),
                buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                buf.readBoolean(), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readDouble(),
                buf.readVarInt()
        );
    }
}
