/*
 * Declares the server-side mana rules as one NeoForge ModConfigSpec: base mana, casting rules,
 * category costs, channeling, overcharge, mana leech, spell infinity, potions and mana orbs. A
 * single static initializer runs one Builder through nine push/pop sections in order. It assigns
 * every public static handle exactly once, then builds SPEC from that builder. The four enums give
 * the allowed values of the enum-typed options. The spec itself only stores, validates and
 * corrects values; the arithmetic described in the option comments happens wherever these handles
 * are read.
 */
package com.selberio.runelessrpg.config;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class RunelessServerConfig {

    /**
     * Allowed values of casting.manaMode; the constant names are the exact strings the config file
     * holds, so renaming a constant makes saved values of that name invalid.
     */
    public enum ManaMode {
        FULL_COST, DEBT, DEBT_LIMIT
    }

    /**
     * Allowed values of channel.channelCostMode; channelStartPercent is described as mattering
     * only for DRAIN.
     */
    public enum ChannelCostMode {
        DRAIN, START, END
    }

    /**
     * Allowed values of spell_infinity.mode; costReductionPercent and floorReductionPercent are
     * described as applying under REDUCE_COST.
     */
    public enum SpellInfinityMode {
        REDUCE_COST, NONE
    }

    /**
     * Allowed values of potions.backlashMode; each mode has its own pair of amount and cap options
     * further down, and the other mode's pair is described as unused.
     */
    public enum BacklashMode {
        PERCENT_MAX_HEALTH, FLAT
    }

    /**
     * Built last in the static block from the same Builder that created every handle below, so
     * each handle belongs to this spec and reads the values loaded into it.
     */
    public static final ModConfigSpec SPEC;

    // --- Basiswerte aller Spieler ---
    public static final ModConfigSpec.DoubleValue BASE_MAX_MANA;
    /**
     * The range reaches down to -1000, so a negative regeneration value passes validation.
     */
    public static final ModConfigSpec.DoubleValue BASE_MANA_REGEN;

    // --- Zaubermodus ---
    public static final ModConfigSpec.EnumValue<ManaMode> MANA_MODE;
    /**
     * Worked number with the default 50: under DEBT_LIMIT a spell costing 10 may leave the caster
     * at -5 at most; the upper bound 10000 allows a debt of a hundred times the spell's cost.
     */
    public static final ModConfigSpec.DoubleValue MAX_DEBT_PERCENT;
    public static final ModConfigSpec.BooleanValue CREATIVE_FREE_CASTING;
    /**
     * With the defaults, Spell Infinity lowers this 50 percent floor by 20 points to 30 percent
     * (see SPELL_INFINITY_FLOOR_REDUCTION).
     */
    public static final ModConfigSpec.DoubleValue MIN_MANA_COST_PERCENT;

    // --- Stufen-Kosten und Kategorien ---
    public static final ModConfigSpec.ConfigValue<List<? extends Number>> TIER_COSTS;
    public static final ModConfigSpec.BooleanValue SPELLS_ENABLED;
    public static final ModConfigSpec.DoubleValue SPELLS_MULTIPLIER;
    public static final ModConfigSpec.BooleanValue CLASS_SKILLS_ENABLED;
    public static final ModConfigSpec.DoubleValue CLASS_SKILLS_MULTIPLIER;
    public static final ModConfigSpec.BooleanValue WEAPON_SKILLS_ENABLED;
    public static final ModConfigSpec.DoubleValue WEAPON_SKILLS_MULTIPLIER;
    public static final ModConfigSpec.BooleanValue ITEM_ABILITIES_ENABLED;
    public static final ModConfigSpec.DoubleValue ITEM_ABILITIES_MULTIPLIER;

    // --- Kanalisierung ---
    public static final ModConfigSpec.EnumValue<ChannelCostMode> CHANNEL_COST_MODE;
    public static final ModConfigSpec.DoubleValue CHANNEL_START_PERCENT;
    public static final ModConfigSpec.BooleanValue COOLDOWN_ON_CHANNEL_ABORT;

    // --- Fokussierter Angriff (Overcharge) ---
    public static final ModConfigSpec.DoubleValue OVERCHARGE_DAMAGE_FACTOR;
    public static final ModConfigSpec.BooleanValue OVERCHARGE_AFFECTS_HEALING;
    public static final ModConfigSpec.BooleanValue OVERCHARGE_AFFECTS_SUMMONS;

    // --- Mana-Leech ---
    public static final ModConfigSpec.DoubleValue MANA_LEECH_EXTRA_TARGET_PERCENT;
    public static final ModConfigSpec.DoubleValue MANA_LEECH_MAX_PER_SECOND;
    public static final ModConfigSpec.DoubleValue SPELL_MANA_LEECH_EXTRA_TARGET_PERCENT;
    public static final ModConfigSpec.BooleanValue LEECH_CAP_AT_TARGET_HEALTH;
    public static final ModConfigSpec.BooleanValue MANA_LEECH_ENCHANTMENT_ENABLED;
    public static final ModConfigSpec.BooleanValue SPELL_MANA_LEECH_ENCHANTMENT_ENABLED;

    // --- Zauber-Unendlichkeit ---
    public static final ModConfigSpec.EnumValue<SpellInfinityMode> SPELL_INFINITY_MODE;
    public static final ModConfigSpec.DoubleValue SPELL_INFINITY_COST_REDUCTION;
    public static final ModConfigSpec.DoubleValue SPELL_INFINITY_FLOOR_REDUCTION;

    // --- Tränke ---
    public static final ModConfigSpec.DoubleValue MANA_POTION_PERCENT_PER_LEVEL;
    public static final ModConfigSpec.DoubleValue LINGERING_MANA_PERCENT_PER_LEVEL;
    public static final ModConfigSpec.IntValue MANA_SICKNESS_SECONDS;
    public static final ModConfigSpec.DoubleValue MANA_SICKNESS_RESTORE_PERCENT;
    public static final ModConfigSpec.DoubleValue MAGICAL_STABILITY_MANA_COST;
    public static final ModConfigSpec.IntValue MAGICAL_STABILITY_DURATION;
    public static final ModConfigSpec.IntValue LONG_MAGICAL_STABILITY_DURATION;
    public static final ModConfigSpec.IntValue BORROWED_POWER_DURATION;
    public static final ModConfigSpec.DoubleValue BORROWED_POWER_DEBT_PERCENT;
    public static final ModConfigSpec.EnumValue<BacklashMode> BACKLASH_MODE;
    public static final ModConfigSpec.DoubleValue BACKLASH_HEALTH_PERCENT_PER_10_PERCENT;
    public static final ModConfigSpec.DoubleValue BACKLASH_MAX_HEALTH_PERCENT;
    public static final ModConfigSpec.DoubleValue BACKLASH_DAMAGE_PER_10_PERCENT;
    public static final ModConfigSpec.DoubleValue BACKLASH_MAX_DAMAGE;
    public static final ModConfigSpec.IntValue MANA_HARVEST_DURATION;
    public static final ModConfigSpec.IntValue LONG_MANA_HARVEST_DURATION;
    public static final ModConfigSpec.IntValue STRONG_MANA_HARVEST_DURATION;

    // --- Manakugeln (Mana Harvest) ---
    public static final ModConfigSpec.BooleanValue MANA_ORBS_ENABLED;
    public static final ModConfigSpec.DoubleValue ORB_MANA_PERCENT;
    public static final ModConfigSpec.IntValue ORB_LIFETIME_SECONDS;
    public static final ModConfigSpec.IntValue MAX_ORBS_PER_STACK;
    public static final ModConfigSpec.DoubleValue KILL_BASE_CHANCE_PERCENT;
    public static final ModConfigSpec.DoubleValue KILL_CHANCE_PERCENT_PER_LEVEL;
    public static final ModConfigSpec.DoubleValue EXTRA_KILL_PERCENT;
    public static final ModConfigSpec.DoubleValue KILL_COOLDOWN_SECONDS;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> KILL_MOB_CATEGORIES;
    public static final ModConfigSpec.IntValue BOSS_KILL_ORBS;
    public static final ModConfigSpec.DoubleValue BOSS_HIT_BASE_CHANCE_PERCENT;
    public static final ModConfigSpec.DoubleValue BOSS_HIT_CHANCE_PERCENT_PER_LEVEL;
    public static final ModConfigSpec.DoubleValue BOSS_HIT_COOLDOWN_SECONDS;
    public static final ModConfigSpec.DoubleValue BOSS_ORB_MIN_DISTANCE;
    public static final ModConfigSpec.DoubleValue BOSS_ORB_MAX_DISTANCE;

    static {
        // One builder serves every value. Each push opens a TOML table and its matching pop closes
        // it, so keys defined in between live under that table, for example mana.baseMaxMana or
        // mana_orbs.enabled. Keys only need to be unique inside their table, which is why short
        // names like "mode" and "enabled" are fine.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        b.comment("Base mana values of every player").push("mana");
        // defineInRange makes the spec correct a loaded value outside [min, max], so an
        // out-of-range entry in the file is not used as written.
        BASE_MAX_MANA = b.comment("Base value of runelessrpg:max_mana for every player")
                .defineInRange("baseMaxMana", 20.0, 0.0, 100000.0);
        BASE_MANA_REGEN = b.comment("Base value of runelessrpg:mana_regen (mana per second)")
                .defineInRange("baseManaRegen", 0.5, -1000.0, 1000.0);
        b.pop();

        b.comment("Casting rules").push("casting");
        // Each string passed to comment() becomes its own comment line in the file. A value that
        // names no ManaMode constant is corrected to the default FULL_COST.
        MANA_MODE = b.comment(
                        "FULL_COST  = cast only if the mana covers the whole cost",
                        "DEBT       = cast while mana is above 0, the rest goes below 0",
                        "DEBT_LIMIT = debt allowed, at most maxDebtPercent of the spell's cost")
                .defineEnum("manaMode", ManaMode.FULL_COST);
        MAX_DEBT_PERCENT = b.comment("DEBT_LIMIT: maximum negative mana after a cast, in percent of that spell's cost")
                .defineInRange("maxDebtPercent", 50.0, 0.0, 10000.0);
        // Defined with a plain boolean, so the file accepts only true or false here.
        CREATIVE_FREE_CASTING = b.comment(
                        "true  = players in creative mode cast for free and are never blocked",
                        "false = creative players pay like survival players")
                .define("creativeFreeCasting", true);
        MIN_MANA_COST_PERCENT = b.comment("Lower limit for the runelessrpg:mana_cost attribute when calculating costs (in percent)")
                .defineInRange("minManaCostPercent", 50.0, 0.0, 1000.0);
        b.pop();

        b.comment("Base costs and categories").push("costs");
        // The supplier () -> 4 gives the value for a new list element, and the validator rejects
        // non-numbers and negatives. Worked numbers with the defaults: tier 3 costs 10, so a class
        // skill of tier 3 comes to 10 x 0.75 = 7.5, and a weapon skill of tier 2 comes to 7 x 0.5
        // = 3.5.
        TIER_COSTS = b.comment("Base mana cost per spell tier (index = tier). Higher tiers use the last value, negative tiers the first.")
                .defineList("tierCosts", List.of(4, 5, 7, 10, 14, 18),
                        () -> 4, v -> v instanceof Number n && n.doubleValue() >= 0);
        SPELLS_ENABLED = b.comment("Spells that cost runes, plus everything in #runelessrpg:cost/spells")
                .define("spellsEnabled", true);
        SPELLS_MULTIPLIER = b.comment("Multiplier for the tier cost of spells")
                .defineInRange("spellsMultiplier", 1.0, 0.0, 1000.0);
        CLASS_SKILLS_ENABLED = b.comment("Class skills in #runelessrpg:cost/class_skills")
                .define("classSkillsEnabled", true);
        CLASS_SKILLS_MULTIPLIER = b.comment("Multiplier for the tier cost of class skills")
                .defineInRange("classSkillsMultiplier", 0.75, 0.0, 1000.0);
        WEAPON_SKILLS_ENABLED = b.comment("Weapon skills in #runelessrpg:cost/weapon_skills")
                .define("weaponSkillsEnabled", true);
        WEAPON_SKILLS_MULTIPLIER = b.comment("Multiplier for the tier cost of weapon skills")
                .defineInRange("weaponSkillsMultiplier", 0.5, 0.0, 1000.0);
        // The only category that defaults to disabled; the other three are on.
        ITEM_ABILITIES_ENABLED = b.comment("Item abilities in #runelessrpg:cost/item_abilities")
                .define("itemAbilitiesEnabled", false);
        ITEM_ABILITIES_MULTIPLIER = b.comment("Multiplier for the tier cost of item abilities")
                .defineInRange("itemAbilitiesMultiplier", 1.0, 0.0, 1000.0);
        b.pop();

        b.comment("Channeled spells").push("channel");
        // The default DRAIN is the only mode in which channelStartPercent is described as having
        // an effect.
        CHANNEL_COST_MODE = b.comment(
                        "DRAIN = the cost is spread over the channel ticks (stopping early is cheaper)",
                        "START = the full cost is paid when the channel starts",
                        "END   = Spell Engine behavior: paid once when the channel ends")
                .defineEnum("channelCostMode", ChannelCostMode.DRAIN);
        // Worked number: with 20 here and a total channel cost of 10, 2 mana is due at the start
        // and the remaining 8 is spread over the channel ticks.
        CHANNEL_START_PERCENT = b.comment("DRAIN: this percentage of the total cost is paid immediately when the channel starts")
                .defineInRange("channelStartPercent", 0.0, 0.0, 100.0);
        COOLDOWN_ON_CHANNEL_ABORT = b.comment(
                        "Prevents skipping a channeled spell's cooldown by interrupting it.",
                        "An interrupted channel (item switch, new spell, death, logout) gets the cooldown of releasing it at that point.")
                .define("cooldownOnChannelAbort", true);
        b.pop();

        b.comment("Overcharge: spells cost more and deal more damage / healing")
                .push("overcharge");
        // Worked number beyond the one in the description: a factor of 1.0 turns +20% cost into
        // +20% damage, and the cap of 10 would turn it into +200%.
        OVERCHARGE_DAMAGE_FACTOR = b.comment("Damage / healing bonus = overcharge x this factor (0.5: +20% cost = +10% damage)")
                .defineInRange("overchargeDamageFactor", 0.5, 0.0, 10.0);
        OVERCHARGE_AFFECTS_HEALING = b.comment("Overcharge also increases spell healing")
                .define("overchargeAffectsHealing", true);
        OVERCHARGE_AFFECTS_SUMMONS = b.comment("Summons and spell clouds keep the overcharge bonus their spell was paid with (snapshot when created)")
                .define("overchargeAffectsSummons", true);
        b.pop();

        b.comment("Mana leech (weapon damage) and spell mana leech (direct spell hits)")
                .push("mana_leech");
        // Worked number: if a hit leeches 4 mana from its first target, each further target hit in
        // that same tick gives 4 x 25% = 1.
        MANA_LEECH_EXTRA_TARGET_PERCENT = b.comment("Weapon mana leech: every further target hit in the same game tick gives only this percentage (0 = first target only)")
                .defineInRange("manaLeechExtraTargetPercent", 25.0, 0.0, 100.0);
        // With the default 2.5 per second and 20 ticks per second, the allowance grows by 2.5 / 20
        // = 0.125 mana per tick, and at most one second's worth, 2.5, can be stored for a single
        // hit.
        MANA_LEECH_MAX_PER_SECOND = b.comment(
                        "Weapon mana leech: at most this much mana per second from all sources of runelessrpg:mana_leech together",
                        "(affixes, enchantment, gear). Up to one second of it can be stored for a single big hit. 0 = no limit.",
                        "Counted in game ticks (20 per second). Spell mana leech has no such limit")
                .defineInRange("manaLeechMaxPerSecond", 2.5, 0.0, 100000.0);
        SPELL_MANA_LEECH_EXTRA_TARGET_PERCENT = b.comment("Spell mana leech: every further target hit in the same game tick gives only this percentage (0 = first target only)")
                .defineInRange("spellManaLeechExtraTargetPercent", 25.0, 0.0, 100.0);
        // Worked number: with this on, a hit of 30 damage on a target with 6 health and no
        // absorption counts as 6 for leeching.
        LEECH_CAP_AT_TARGET_HEALTH = b.comment("Count at most the health + absorption the target had before the hit (no mana from overkill damage)")
                .define("leechCapAtTargetHealth", true);
        MANA_LEECH_ENCHANTMENT_ENABLED = b.comment(
                        "Enchantment runelessrpg:mana_leech (melee and ranged weapons, loot only).",
                        "false = no effect, also on items that already have it, and it is removed from newly generated loot.",
                        "The enchantment stays on existing items and works again when turned back on. Applies immediately")
                .define("manaLeechEnchantmentEnabled", true);
        SPELL_MANA_LEECH_ENCHANTMENT_ENABLED = b.comment("Enchantment runelessrpg:spell_mana_leech (spell weapons, loot only). Same rules as manaLeechEnchantmentEnabled")
                .define("spellManaLeechEnchantmentEnabled", true);
        b.pop();

        b.comment("Enchantment spell_engine:spell_infinity").push("spell_infinity");
        // The key is just "mode" because it sits in the spell_infinity table, giving
        // spell_infinity.mode in the file.
        SPELL_INFINITY_MODE = b.comment(
                        "REDUCE_COST = reduces the mana cost and lowers the floor of mana_cost",
                        "NONE        = no effect on mana costs (a pack may disable it by emptying #spell_engine:enchantable/spell_infinity)",
                        "Spells that cost runes (category disabled) keep Spell Engine's behavior: no runes are consumed")
                .defineEnum("mode", SpellInfinityMode.REDUCE_COST);
        // Worked number: with the default 20, a player whose mana_cost would be 100% counts as
        // 80%, still subject to the floor from minManaCostPercent lowered by
        // floorReductionPercent.
        SPELL_INFINITY_COST_REDUCTION = b.comment("Counts as this many percent less runelessrpg:mana_cost")
                .defineInRange("costReductionPercent", 20.0, 0.0, 100.0);
        SPELL_INFINITY_FLOOR_REDUCTION = b.comment("Lowers minManaCostPercent by this many points (never below 0)")
                .defineInRange("floorReductionPercent", 20.0, 0.0, 100.0);
        b.pop();

        b.comment(
                        "Potions. Durations also apply to potions that already exist (they are read when a potion takes effect).",
                        "Brewing ingredients are in config/runelessrpg-common.toml")
                .push("potions");
        // Worked number: during Mana Sickness with the default 25 percent, a Potion of Mana II
        // restores 50% x 25% = 12.5% of max mana instead of 50%.
        MANA_POTION_PERCENT_PER_LEVEL = b.comment(
                        "Mana restoration: (level) x this percentage of max mana (Potion of Mana I = 25%, II = 50%)",
                        "Pays debt back first, never above max mana. Splash potions restore less at the edge of the splash, like Instant Health")
                .defineInRange("manaPotionPercentPerLevel", 25.0, 0.0, 1000.0);
        LINGERING_MANA_PERCENT_PER_LEVEL = b.comment(
                        "Lingering Potion of Mana: each application of the cloud (once per second per player) restores (level) x this",
                        "percentage of max mana (I = 5%, II = 10%). Pays debt back first. Lingering clouds neither cause Mana Sickness",
                        "nor are they weakened by it. The cloud shrinks with every application, so one player gets about five")
                .defineInRange("lingeringManaPercentPerLevel", 5.0, 0.0, 1000.0);
        // The upper bound 86400 is one day in seconds; 0 is allowed and disables the effect.
        MANA_SICKNESS_SECONDS = b.comment(
                        "Every mana restoration (drunk, splash, tipped arrow; not lingering clouds) gives the effect runelessrpg:mana_sickness",
                        "for this many seconds, or renews it. Milk and totems do not remove it, death does. 0 = no Mana Sickness")
                .defineInRange("manaSicknessSeconds", 20, 0, 86400);
        MANA_SICKNESS_RESTORE_PERCENT = b.comment("During Mana Sickness a mana restoration gives only this percentage of its normal amount (0 = nothing)")
                .defineInRange("manaSicknessRestorePercent", 25.0, 0.0, 100.0);
        // Worked number: at level II the default 0.15 gives -0.30, so a mana_cost of 100% would
        // become 70%, unless minManaCostPercent sets a higher floor.
        MAGICAL_STABILITY_MANA_COST = b.comment("Magical Stability: runelessrpg:mana_cost -this value per level (0.15 = -15%). The floor minManaCostPercent still applies")
                .defineInRange("magicalStabilityManaCost", 0.15, 0.0, 10.0);
        // The potion duration options below all share the range 1 to 86400 seconds, so a duration
        // of 0 is rejected by the spec.
        MAGICAL_STABILITY_DURATION = b.comment("Potion of Magical Stability: duration in seconds")
                .defineInRange("magicalStabilityDurationSeconds", 180, 1, 86400);
        LONG_MAGICAL_STABILITY_DURATION = b.comment("Long Potion of Magical Stability (redstone): duration in seconds")
                .defineInRange("longMagicalStabilityDurationSeconds", 480, 1, 86400);
        BORROWED_POWER_DURATION = b.comment("Potion of Borrowed Power: duration in seconds")
                .defineInRange("borrowedPowerDurationSeconds", 30, 1, 86400);
        // Worked number with defaults: a player at the base max mana of 20 may go down to 50% x 20
        // = -10 while the effect lasts.
        BORROWED_POWER_DEBT_PERCENT = b.comment(
                        "Borrowed Power: spells may take mana down to -(this percentage of max mana), also in manaMode FULL_COST.",
                        "If the mana mode itself allows more (DEBT, or a larger DEBT_LIMIT), the more generous rule applies")
                .defineInRange("borrowedPowerDebtPercent", 50.0, 0.0, 1000.0);
        // A value that names no BacklashMode constant is corrected to PERCENT_MAX_HEALTH.
        BACKLASH_MODE = b.comment(
                        "Backlash when Borrowed Power ends (runs out, milk, /effect clear) with mana below 0.",
                        "PERCENT_MAX_HEALTH = damage in percent of the player's max health (backlashHealthPercentPer10Percent, backlashMaxHealthPercent)",
                        "FLAT               = fixed damage (backlashDamagePer10Percent, backlashMaxDamage)",
                        "Damage type runelessrpg:mana_backlash ignores armor and enchantments. The debt stays, regeneration pays it back")
                .defineEnum("backlashMode", BacklashMode.PERCENT_MAX_HEALTH);
        // Worked number: a debt of 30% of max mana is three steps of 10%, giving 3 x 10 = 30% of
        // max health, below the cap of 50%.
        BACKLASH_HEALTH_PERCENT_PER_10_PERCENT = b.comment("PERCENT_MAX_HEALTH: damage in percent of max health per 10% of max mana in debt")
                .defineInRange("backlashHealthPercentPer10Percent", 10.0, 0.0, 1000.0);
        BACKLASH_MAX_HEALTH_PERCENT = b.comment("PERCENT_MAX_HEALTH: maximum backlash damage in percent of max health")
                .defineInRange("backlashMaxHealthPercent", 50.0, 0.0, 10000.0);
        // Worked number: in FLAT mode a debt of 30% of max mana gives 3 x 2 = 6 damage; a debt of
        // 60% would give 12, which the default cap cuts to 10.
        BACKLASH_DAMAGE_PER_10_PERCENT = b.comment("FLAT: damage per 10% of max mana in debt")
                .defineInRange("backlashDamagePer10Percent", 2.0, 0.0, 1000.0);
        BACKLASH_MAX_DAMAGE = b.comment("FLAT: maximum backlash damage")
                .defineInRange("backlashMaxDamage", 10.0, 0.0, 100000.0);
        MANA_HARVEST_DURATION = b.comment("Potion of Mana Harvest: duration in seconds")
                .defineInRange("manaHarvestDurationSeconds", 180, 1, 86400);
        LONG_MANA_HARVEST_DURATION = b.comment("Long Potion of Mana Harvest (redstone): duration in seconds")
                .defineInRange("longManaHarvestDurationSeconds", 480, 1, 86400);
        // The glowstone variant defaults to 90 seconds, half of the 180 for the base potion.
        STRONG_MANA_HARVEST_DURATION = b.comment("Potion of Mana Harvest II (glowstone): duration in seconds")
                .defineInRange("strongManaHarvestDurationSeconds", 90, 1, 86400);
        b.pop();

        b.comment(
                        "Mana orbs (entity runelessrpg:mana_orb): dropped by monsters a player kills, mostly with the potion of Mana Harvest.",
                        "Orbs stay on the ground (they do not fly to players); any player picks them up on touch, also with full mana.",
                        "Per-mob chances and counts: data/<ns>/runelessrpg/mana_orbs/*.json. Tags: #runelessrpg:no_mana_orbs (never),",
                        "#runelessrpg:mana_orb_bosses (boss rules, contains #c:bosses), damage type tag #runelessrpg:mana_orbs/ignored_damage")
                .push("mana_orbs");
        // The key is "enabled" inside the mana_orbs table, so it appears as mana_orbs.enabled.
        MANA_ORBS_ENABLED = b.comment("Mana orbs on/off. Off = no new orbs, orbs on the ground disappear")
                .define("enabled", true);
        // Worked number: a player with 20 max mana gains 3% x 20 = 0.6 mana per single orb.
        ORB_MANA_PERCENT = b.comment(
                        "Mana per orb in percent of the max mana of the player who picks it up. Pays debt back first.",
                        "Orbs neither cause Mana Sickness nor are they weakened by it")
                .defineInRange("orbManaPercent", 3.0, 0.0, 100.0);
        ORB_LIFETIME_SECONDS = b.comment("How long an orb lies on the ground, in seconds")
                .defineInRange("orbLifetimeSeconds", 30, 1, 3600);
        // Worked number at the limits: a full orb at the maximum of 100 orbs, with the default 3%
        // each, would be worth 300% of max mana in one touch.
        MAX_ORBS_PER_STACK = b.comment(
                        "At most this many orbs merge into one big orb (1 = no merging). A touch takes the whole orb at once:",
                        "count x orbManaPercent (5 x 3% = 15%). Full orbs sparkle on the client. Lowering the value keeps bigger orbs",
                        "on the ground as they are; they take no more orbs")
                .defineInRange("maxOrbsPerStack", 5, 1, 100);
        KILL_BASE_CHANCE_PERCENT = b.comment(
                        "Chance per kill in percent without Mana Harvest (0 = orbs only with the potion).",
                        "Only kills that would drop experience count (a real player hit the mob, doMobLoot on); fake players never count")
                .defineInRange("killBaseChancePercent", 0.0, 0.0, 100.0);
        KILL_CHANCE_PERCENT_PER_LEVEL = b.comment("Added to the kill chance per level of Mana Harvest of the killing player (I = 50%, II = 100%)")
                .defineInRange("killChancePercentPerLevel", 50.0, 0.0, 100.0);
        EXTRA_KILL_PERCENT = b.comment("Further kills by the same player in the same game tick (area spells) get this percentage of the chance")
                .defineInRange("extraKillPercent", 25.0, 0.0, 100.0);
        KILL_COOLDOWN_SECONDS = b.comment("After a kill dropped orbs, further kills of this player drop none for this many seconds (0 = off)")
                .defineInRange("killCooldownSeconds", 0.0, 0.0, 3600.0);
        // defineListAllowEmpty accepts an empty list, which leaves only mobs with a mana_orbs data
        // entry able to drop orbs. The validator checks only that each entry is a String, so a
        // name that matches no category still passes here.
        KILL_MOB_CATEGORIES = b.comment(
                        "Mob categories that can drop orbs (MONSTER, CREATURE, AMBIENT, AXOLOTLS, UNDERGROUND_WATER_CREATURE,",
                        "WATER_CREATURE, WATER_AMBIENT, MISC). Mobs with an entry in a mana_orbs data file can always drop orbs")
                .defineListAllowEmpty("killMobCategories", List.of("MONSTER"),
                        () -> "MONSTER", v -> v instanceof String);
        // The range 0 to 64 includes 0, the default, meaning a boss kill drops no orbs unless
        // changed.
        BOSS_KILL_ORBS = b.comment("Orbs dropped when a boss (#runelessrpg:mana_orb_bosses) is killed by a player. The kill chance does not apply to bosses")
                .defineInRange("bossKillOrbs", 0, 0, 64);
        BOSS_HIT_BASE_CHANCE_PERCENT = b.comment(
                        "Chance per hit on a boss in percent without Mana Harvest (0 = only with the potion).",
                        "Every hit the player causes counts (melee, projectiles, spells, channel ticks, clouds, summons), except",
                        "damage types in #runelessrpg:mana_orbs/ignored_damage (thorns)")
                .defineInRange("bossHitBaseChancePercent", 0.0, 0.0, 100.0);
        // Worked number: with the defaults, Mana Harvest II gives 0 + 2 x 10 = 20% per hit,
        // limited to one orb per bossHitCooldownSeconds per player.
        BOSS_HIT_CHANCE_PERCENT_PER_LEVEL = b.comment("Added to the boss hit chance per level of Mana Harvest (I = 10%, II = 20%)")
                .defineInRange("bossHitChancePercentPerLevel", 10.0, 0.0, 100.0);
        BOSS_HIT_COOLDOWN_SECONDS = b.comment("At most one orb from boss hits per player in this many seconds (0 = no limit)")
                .defineInRange("bossHitCooldownSeconds", 3.0, 0.0, 3600.0);
        // Both distance bounds are validated separately within 0 to 16 blocks; the defaults give a
        // ring from 2 to 4 blocks around the player.
        BOSS_ORB_MIN_DISTANCE = b.comment("An orb from a boss hit appears on free ground this many blocks around the player (minimum)")
                .defineInRange("bossOrbMinDistance", 2.0, 0.0, 16.0);
        BOSS_ORB_MAX_DISTANCE = b.comment("Maximum distance of an orb from a boss hit")
                .defineInRange("bossOrbMaxDistance", 4.0, 0.0, 16.0);
        b.pop();

        // Must come after the last pop and after every define, since values defined on the builder
        // later would not be part of this spec.
        SPEC = b.build();
    }

    /**
     * The private constructor keeps the class from being instantiated; all of its state is static
     * and set once in the static initializer.
     */
    private RunelessServerConfig() {}
}
