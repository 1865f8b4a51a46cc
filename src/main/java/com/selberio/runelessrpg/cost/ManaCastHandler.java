package com.selberio.runelessrpg.cost;

import com.selberio.runelessrpg.RunelessRPG;
import com.selberio.runelessrpg.config.RunelessServerConfig;
import com.selberio.runelessrpg.mana.ManaManager;
import com.selberio.runelessrpg.network.ManaInsufficientPayload;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.event.SpellEvents;
import net.spell_engine.api.spell.registry.SpellRegistry;
import net.spell_engine.internals.casting.SpellCast;
import net.spell_engine.internals.casting.SpellCaster;

/**
 * Server-side mana deduction for casts, driven by Spell Engine's {@code SpellEvents.COST_CONSUME} event, cast starts
 * and channel ticks. Also ends channels that can no longer be paid for and notifies the player about missing mana.
 */
public final class ManaCastHandler {
    /**
     * Holds at most one spell id per player: the spell whose full START-mode cost was charged at
     * cast start. It is cleared on cost consume, when that spell is no longer the running process,
     * and on logout.
     */
    private static final Map<UUID, ResourceLocation> START_PAID = new HashMap<>();
    /**
     * One pending end request per player; a newer request overwrites an older one.
     */
    private static final Map<UUID, ResourceLocation> PENDING_END = new HashMap<>();
    /** Last game-tick at which each player received a {@link ManaInsufficientPayload}, for throttling. */
    private static final java.util.Map<UUID, Long> LAST_NOTIFY = new java.util.HashMap<>();
    /** Minimum ticks between {@link ManaInsufficientPayload} resends per player. */
    private static final long NOTIFY_INTERVAL = 10L;

    private ManaCastHandler() {
    }

    /** Registers the {@code SpellEvents.COST_CONSUME} listener. */
    public static void registerSpellEngineEvents() {
        // Exceptions are caught here so a deduction failure is logged without leaving the
        // listener.
        SpellEvents.COST_CONSUME.register(args -> {
            try {
                if (args.caster() instanceof ServerPlayer player) {
                    onCostConsume(player, args.spell());
                }
            } catch (Throwable e) {
                RunelessRPG.LOGGER.error("Mana cost deduction failed", e);
            }
        });
    }

    // core: deduct mana for a successful cast
    private static void onCostConsume(ServerPlayer player, Holder<Spell> holder) {
        // Passive spells are never charged on cost consume.
        if (holder.value().type == Spell.Type.PASSIVE) {
            return;
        }
        var info = ManaCosts.resolve(player.level(), holder);
        if (!info.costsMana() || ManaCosts.isCreativeFree(player)) {
            return; // only mana casts are charged here; creative casting may be free
        }
        CostSettings settings = CostSettings.server();
        if (info.channeled()) {
            var id = id(holder);
            if (settings.channelCostMode() == RunelessServerConfig.ChannelCostMode.START) {
                // cost was paid at cast start; clear the recorded flag
                START_PAID.remove(player.getUUID(), id);
                return;
            }
            if (settings.channelCostMode() == RunelessServerConfig.ChannelCostMode.DRAIN) {
                // DRAIN charges through onChannelTick, so charging here would double-deduct
                return;
            }
        }
        // instant casts and other channel modes pay the full cost here
        spend(player, ManaCosts.cost(player, holder, info), settings);
    }

    /** Drains the per-tick share of a DRAIN-mode channel's cost. */
    public static void onChannelTick(ServerPlayer player, Holder<Spell> holder) {
        var info = ManaCosts.resolve(player.level(), holder);
        var settings = CostSettings.server();
        if (!info.costsMana() || !info.channeled() || ManaCosts.isCreativeFree(player)) {
            return;
        }
        if (settings.channelCostMode() != RunelessServerConfig.ChannelCostMode.DRAIN) {
            return;
        }
        double total = ManaCosts.cost(player, holder, info);
        // Used only in DRAIN mode; nothing is spent when the per-tick share is zero or negative.
        double perTick = ManaCosts.costPerChannelTick(player, holder, total);
        if (perTick > 0) {
            ManaManager.spendForSpell(player, perTick, ManaCosts.allowsDebt(player, settings), false);
        }
    }

    /** Cast start of a channeled spell: charges the start share (DRAIN) or the full cost (START). */
    public static void onCastStarted(ServerPlayer player, Holder<Spell> holder) {
        var info = ManaCosts.resolve(player.level(), holder);
        if (!info.costsMana() || !info.channeled() || ManaCosts.isCreativeFree(player)) {
            return; // only channeled mana spells are charged at start
        }
        var settings = CostSettings.server();
        double total = ManaCosts.cost(player, holder, info);
        switch (settings.channelCostMode()) {
            case DRAIN -> {
                // The start share is a percentage of the total. A total of 20 at 25 percent
                // charges 5 on start. The default of 0 charges nothing on start.
                if (settings.channelStartPercent() > 0) {
                    spend(player, total * settings.channelStartPercent() / 100.0, settings);
                }
            }
            case START -> {
                spend(player, total, settings);
                // Recorded after charging, so that onCostConsume skips the second deduction for
                // this spell.
                START_PAID.put(player.getUUID(), id(holder));
            }
            default -> {
            }
        }
    }

    /** Records that the player's channel of this spell should be ended on the next {@link #tick}. */
    public static void requestChannelEnd(ServerPlayer player, Holder<Spell> holder) {
        PENDING_END.put(player.getUUID(), id(holder));
    }

    /** Per-player server tick: ends channels with a pending end request and clears stale START_PAID flags. */
    public static void tick(ServerPlayer player) {
        SpellCaster.Player casterPlayer = (SpellCaster.Player) player;
        var process = casterPlayer.getInteractor().process();
        // end the channel only if the pending request still matches the running process
        ResourceLocation deferred = PENDING_END.remove(player.getUUID());
        if (deferred != null && process != null && process.id().equals(deferred)) {
            var snapshot = casterPlayer.getInteractor().latestSnapshot(deferred);
            // Falls back to an empty target snapshot when none was recorded for the spell.
            casterPlayer.getInteractor().requestEnd(deferred, snapshot != null ? snapshot : SpellCast.TargetSnapshot.EMPTY);
            // Re-read after ending, so the START_PAID check below sees the process as it stands
            // after the end request.
            process = casterPlayer.getInteractor().process();
            notifyInsufficientMana(player);
        }
        // drop the START_PAID flag once its spell is no longer the running process
        var paidStart = START_PAID.get(player.getUUID());
        if (paidStart != null && (process == null || !process.id().equals(paidStart))) {
            START_PAID.remove(player.getUUID());
        }
    }

    /** Clears all per-player state on logout. */
    public static void onLogout(ServerPlayer player) {
        START_PAID.remove(player.getUUID());
        PENDING_END.remove(player.getUUID());
        LAST_NOTIFY.remove(player.getUUID());
        ManaShortfall.forget(player);
    }

    /**
     * Sends the player a {@link ManaInsufficientPayload} carrying the recorded shortfall, throttled to once every
     * {@link #NOTIFY_INTERVAL} ticks.
     */
    public static void notifyInsufficientMana(ServerPlayer player) {
        long now = player.level().getGameTime();
        Long last = LAST_NOTIFY.get(player.getUUID());
        // Throttled when fewer than NOTIFY_INTERVAL ticks have passed. With the last send at tick
        // 100, tick 105 is suppressed and tick 110 sends. If game time is below the stored tick,
        // the now >= last test fails, so it sends and stores the new time.
        if (last != null && now - last < NOTIFY_INTERVAL && now >= last) {
            return;
        }
        LAST_NOTIFY.put(player.getUUID(), now);
        PacketDistributor.sendToPlayer(player,
            new ManaInsufficientPayload(ManaShortfall.server(player), true));
    }

    /** Sends the player an unthrottled {@link ManaInsufficientPayload} with the given missing amount. */
    public static void signalInsufficientMana(ServerPlayer player, double missing) {
        // Negative amounts are sent as 0.
        PacketDistributor.sendToPlayer(player, new ManaInsufficientPayload(Math.max(0, missing), false));
    }

    // spend a positive amount, going into debt where the settings allow it
    private static void spend(ServerPlayer player, double amount, CostSettings settings) {
        if (amount > 0) {
            ManaManager.spendForSpell(player, amount, ManaCosts.allowsDebt(player, settings));
        }
    }

    /** The spell's registry id from its registry key, or {@link SpellRegistry#ID} for a holder without a key. */
    private static ResourceLocation id(Holder<Spell> holder) {
        // Every keyless holder maps to the same SpellRegistry.ID, so such spells are not told
        // apart in START_PAID or PENDING_END.
        return holder.unwrapKey().map(ResourceKey::location).orElse(SpellRegistry.ID);
    }
}
