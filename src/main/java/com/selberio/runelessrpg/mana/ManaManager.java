package com.selberio.runelessrpg.mana;

import com.selberio.runelessrpg.RunelessRPG;
import com.selberio.runelessrpg.api.ManaChangeEvent;
import com.selberio.runelessrpg.api.ManaStorage;
import com.selberio.runelessrpg.attribute.RunelessAttributes;
import com.selberio.runelessrpg.client.ClientManaState;
import com.selberio.runelessrpg.network.ManaSyncPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Server-authoritative mana.
 *
 * <p>Client-side mana is only ever a cached copy fed by {@link ManaSyncPayload}.
 */
public final class ManaManager {

    /**
     * Minimum change in mana before a regeneration or external change is
     * synced to the client.
     */
    public static final double REGEN_SYNC_STEP = 0.05;

    /**
     * Where mana lives. The built-in storage unless a mod installs a
     * replacement.
     */
    private static volatile ManaStorage storage = BuiltinManaStorage.INSTANCE;

    /**
     * Set on the first storage failure and never reset. After that, failures of any storage, even
     * one installed later, are not logged.
     */
    private static boolean storageErrorLogged;

    private ManaManager() {
    }

    public static ManaStorage storage() {
        return storage;
    }

    /**
     * Identity check against the singleton. The field is volatile, so a swap is seen at once on
     * every thread.
     */
    public static boolean isForeignStorage() {
        return storage != BuiltinManaStorage.INSTANCE;
    }

    /**
     * True when the active storage takes on lifecycle itself, which tells
     * {@code ManaEvents} to step back.
     */
    static boolean storageHandlesLifecycle() {
        final ManaStorage active = storage;
        return active != BuiltinManaStorage.INSTANCE && active.handlesLifecycle();
    }

    /**
     * Switch the active storage, carrying each online player's mana over,
     * capped at the new storage's maximum. {@code null} restores the built-in
     * storage. Always runs on the server thread.
     */
    public static void setStorage(final ManaStorage next) {
        final ManaStorage target = next == null ? BuiltinManaStorage.INSTANCE : next;

        final MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Off-thread callers are re-queued onto the server thread with the resolved target. With
        // no server the swap happens on the calling thread and no player is migrated.
        if (server != null && !server.isSameThread()) {
            server.execute(() -> setStorage(target));
            return;
        }

        final ManaStorage old = storage;
        // Installing the active storage again does nothing: no log, no event, no sync.
        if (old == target) {
            return;
        }

        // Read every online player's mana through the old storage first.
        final List<ServerPlayer> players =
                server == null ? List.of() : new ArrayList<>(server.getPlayerList().getPlayers());
        // Captured before the swap, because getMana reads through whichever storage is active.
        final double[] values = new double[players.size()];
        for (int i = 0; i < players.size(); i++) {
            values[i] = getMana(players.get(i));
        }

        storage = target;
        RunelessRPG.LOGGER.info("Mana storage changed from {} to {}", old.id(), target.id());

        for (int i = 0; i < players.size(); i++) {
            final ServerPlayer sp = players.get(i);

            // A negative built-in reading is reset to zero when leaving it.
            if (old == BuiltinManaStorage.INSTANCE && sp.getData(ManaAttachments.MANA) < 0.0) {
                sp.setData(ManaAttachments.MANA, 0.0);
            }

            final ManaAttachments.ManaSyncState state = sp.getData(ManaAttachments.SYNC_STATE);
            // Drops any baseline left from an earlier storage. For a foreign target, store() below
            // sets a fresh one.
            state.lastKnown = Double.NaN;

            // Capped but not floored. With 80 read and a new maximum of 50, 50 is stored. A
            // reading of -10 passes through, and store() turns it into debt if the target cannot
            // go negative.
            final double reading = Math.min(values[i], Math.max(0.0, target.getMaxMana(sp)));
            final double stored = store(sp, reading);
            // Report the change if the new storage holds something else.
            if (stored != values[i]) {
                NeoForge.EVENT_BUS.post(new ManaChangeEvent(sp, values[i], stored, ManaChangeEvent.Reason.EXTERNAL));
            }
            // Not notable: a storage swap is a background sync.
            sync(sp, false);
        }
    }

    /**
     * The mana a player has <em>spendable</em>.
     *
     * <p>Through a foreign store the spendable amount is its reading less the
     * debt the player carries.
     *
     * <p>On the client the synced value is used.
     */
    public static double getMana(final Player player) {
        if (player instanceof ServerPlayer sp) {
            final ManaStorage active = storage;
            if (active == BuiltinManaStorage.INSTANCE) {
                // The built-in path is the attachment verbatim.
                return BuiltinManaStorage.INSTANCE.getMana(sp);
            }
            // Example: a store holding 0 with 7 owed reports -7, so spending and regeneration see
            // the deficit.
            return active.getMana(sp) - debt(sp);
        }
        final double mana = player.getData(ManaAttachments.MANA);
        if (Double.isNaN(mana)) {
            // Not yet initialised (e.g. first client frame before any packet);
            // report a full bar rather than an empty one.
            return getMaxMana(player);
        }
        return mana;
    }

    /**
     * The maximum for this player - through the storage's own capacity when a
     * foreign store is active, the synced storage maximum on the local client,
     * and otherwise the attribute.
     */
    public static double getMaxMana(final Player player) {
        if (player instanceof ServerPlayer sp) {
            final ManaStorage active = storage;
            if (active != BuiltinManaStorage.INSTANCE) {
                // Never report a negative maximum.
                return Math.max(0.0, active.getMaxMana(sp));
            }
        } else if (player.isLocalPlayer()) {
            // Only foreign storages send a real maximum. NaN falls through to the attribute.
            final double stored = ClientManaState.getStorageMax();
            if (!Double.isNaN(stored)) {
                return stored;
            }
        }
        return attributeMax(player);
    }

    /**
     * The maximum from the max mana attribute, never from the storage.
     */
    public static double attributeMax(final Player player) {
        final AttributeInstance maxMana = player.getAttribute(RunelessAttributes.MAX_MANA);
        // A missing attribute counts as 0, and a negative attribute value is floored to 0.
        return maxMana == null ? 0.0 : Math.max(0.0, maxMana.getValue());
    }

    public static double getManaRegen(final Player player) {
        final AttributeInstance regen = player.getAttribute(RunelessAttributes.MANA_REGEN);
        // Not floored: negative regen drains mana each tick down to zero.
        return regen == null ? 0.0 : regen.getValue();
    }

    /**
     * How far the regen attribute sits above its configured base value;
     * negative when below it.
     */
    public static double regenAboveBase(final Player player) {
        final AttributeInstance regen = player.getAttribute(RunelessAttributes.MANA_REGEN);
        return regen == null ? 0.0 : regen.getValue() - regen.getBaseValue();
    }

    /**
     * Mana this player owes - 0 when none is recorded.
     */
    public static double debt(final ServerPlayer sp) {
        // hasData avoids creating the attachment just to read its default.
        return sp.hasData(ManaAttachments.DEBT) ? sp.getData(ManaAttachments.DEBT) : 0.0;
    }

    /**
     * Write a spendable reading, expressing whatever the backend cannot hold as a
     * debt. Returns the reading actually stored.
     *
     * <p>A backend that can go negative always takes it in full. One that cannot
     * takes zero instead and the remainder is recorded as debt:
     *
     * <ul>
     *   <li>{@link #getMana} subtracts the recorded debt;
     *   <li>{@link #tickStorage} pays that debt off as mana returns, through the
     *       backend's own {@code setMana}.
     * </ul>
     */
    private static double store(final ServerPlayer sp, final double spendable) {
        final ManaStorage active = storage;
        if (active == BuiltinManaStorage.INSTANCE) {
            // The built-in storage keeps no debt.
            sp.setData(ManaAttachments.MANA, spendable);
            if (sp.hasData(ManaAttachments.DEBT)) {
                sp.removeData(ManaAttachments.DEBT);
            }
            return spendable;
        }

        // A storage that cannot go negative takes 0 and the rest becomes debt. Writing -12 stores
        // 0 with debt 12, and getMana then reads -12.
        if (active.canGoNegative() || spendable >= 0.0) {
            active.setMana(sp, spendable);
            if (sp.hasData(ManaAttachments.DEBT)) {
                sp.removeData(ManaAttachments.DEBT);
            }
        } else {
            active.setMana(sp, 0.0);
            sp.setData(ManaAttachments.DEBT, -spendable);
        }

        // Read back what the storage actually holds.
        final double stored = getMana(sp);
        // Set at write time so the detector does not report this tick's own write.
        sp.getData(ManaAttachments.SYNC_STATE).lastKnown = stored;
        return stored;
    }

    /**
     * Set mana directly, clamped between zero and the player's maximum.
     */
    public static void setMana(final ServerPlayer player, final double mana, final ManaChangeEvent.Reason reason) {
        final double oldValue = getMana(player);
        // Clamped to zero and the maximum, so setMana never creates debt. Only spendForSpell,
        // tickRegeneration and setStorage pass negative values to store().
        final double newValue = clamp(mana, getMaxMana(player));
        // An unchanged value skips the write, the event and the sync.
        if (newValue == oldValue) {
            return;
        }

        final double stored = store(player, newValue);
        NeoForge.EVENT_BUS.post(new ManaChangeEvent(player, oldValue, stored, reason));
        // Regeneration changes are never synced as notable.
        sync(player, reason != ManaChangeEvent.Reason.REGEN);
    }

    public static void addMana(final ServerPlayer player, final double amount, final ManaChangeEvent.Reason reason) {
        // setMana clamps, so a large negative amount stops at zero.
        setMana(player, getMana(player) + amount, reason);
    }

    /**
     * Try to spend mana. Returns false and does nothing if insufficient.
     */
    public static boolean trySpend(final ServerPlayer player, final double amount, final ManaChangeEvent.Reason reason) {
        // A zero or negative cost always succeeds and changes nothing.
        if (amount <= 0d) {
            return true;
        }
        final double current = getMana(player);
        // A player at or below zero can never pay a positive cost.
        if (current < amount) {
            return false;
        }
        setMana(player, current - amount, reason);
        return true;
    }

    /**
     * Give mana back, up to the player's maximum. Does nothing at or above
     * the maximum.
     */
    public static void restoreMana(final ServerPlayer player, final double amount, final ManaChangeEvent.Reason reason) {
        if (amount <= 0d) {
            return;
        }
        final double oldValue = getMana(player);
        final double max = getMaxMana(player);
        // A value above the maximum is left as it is here; clampToMax lowers it.
        if (oldValue >= max) {
            return;
        }
        // There is no zero floor: from -5, restoring 3 gives -2, so the deficit shrinks rather
        // than being forgiven.
        final double newValue = Math.min(oldValue + amount, max);
        final double stored = store(player, newValue);
        NeoForge.EVENT_BUS.post(new ManaChangeEvent(player, oldValue, stored, reason));
        sync(player, true);
    }

    /**
     * Take mana, floored at zero and capped at the player's maximum.
     */
    public static void drainMana(final ServerPlayer player, final double amount, final ManaChangeEvent.Reason reason) {
        if (amount <= 0d) {
            return;
        }
        final double oldValue = getMana(player);
        if (oldValue <= 0d) {
            // Drain never creates debt.
            return;
        }
        // This also lowers a value above the maximum. With 120 mana, a maximum of 100 and a drain
        // of 5, the result is 100, not 115.
        final double newValue = Math.max(0d, Math.min(oldValue - amount, getMaxMana(player)));
        if (newValue == oldValue) {
            return;
        }
        final double stored = store(player, newValue);
        NeoForge.EVENT_BUS.post(new ManaChangeEvent(player, oldValue, stored, reason));
        sync(player, true);
    }

    /**
     * Spend a spell's cost: capped at the player's maximum, floored at zero
     * unless {@code canGoNegative}, synced as notable.
     */
    public static void spendForSpell(final ServerPlayer player, final double net, final boolean canGoNegative) {
        spendForSpell(player, net, canGoNegative, true);
    }

    /**
     * As the three-argument form, with control over whether the sync is notable.
     */
    public static void spendForSpell(final ServerPlayer player, final double net, final boolean canGoNegative,
                                     final boolean notable) {
        spendForSpell(player, net, canGoNegative, notable, ManaChangeEvent.Reason.SPELL);
    }

    /**
     * @param notable whether the resulting sync is marked notable for the client.
     */
    public static void spendForSpell(final ServerPlayer player, final double net, final boolean canGoNegative,
                                     final boolean notable, final ManaChangeEvent.Reason reason) {
        final double oldValue = getMana(player);
        // Example: 10 mana and a net cost of 15 gives -5 with canGoNegative, otherwise 0. A
        // negative net adds mana, still capped at the maximum.
        double newValue = Math.min(oldValue - net, getMaxMana(player));
        if (!canGoNegative) {
            newValue = Math.max(0, newValue);
        }
        // snap values within rounding error of zero to zero
        if (Math.abs(newValue) < 1.0e-9) {
            newValue = 0;
        }
        if (newValue == oldValue) {
            return;
        }
        final double stored = store(player, newValue);
        NeoForge.EVENT_BUS.post(new ManaChangeEvent(player, oldValue, stored, reason));
        sync(player, notable);
    }

    /**
     * Seed mana if the attachment has never been set. Returns whether it did.
     */
    static boolean initializeIfMissing(final ServerPlayer player) {
        // Reads the raw attachment, so checking never seeds as a side effect.
        final double current = player.getData(ManaAttachments.MANA);
        if (!Double.isNaN(current)) {
            return false;
        }
        initialize(player);
        return true;
    }

    /**
     * Apply the base values and seed mana with the attribute maximum.
     * Returns the seeded value.
     */
    static double initialize(final ServerPlayer player) {
        // Base values come first so that attributeMax sees the configured maximum.
        ManaEvents.applyBaseValues(player);
        final double max = attributeMax(player);
        player.setData(ManaAttachments.MANA, max);
        return max;
    }

    /**
     * Move recorded debt into the storage when it can hold negative values.
     */
    static void foldDebt(final ServerPlayer player) {
        // Writes through the storage directly, with no event or sync; the login handler syncs
        // afterwards.
        final double debt = debt(player);
        final ManaStorage active = storage;
        if (debt > 0.0 && (active == BuiltinManaStorage.INSTANCE || active.canGoNegative())) {
            final double mana = active.getMana(player);
            player.removeData(ManaAttachments.DEBT);
            // Example: 30 held and 12 owed gives 18 stored and no debt left.
            active.setMana(player, mana - debt);
        }
    }

    /**
     * Bring mana down to the maximum, unless the storage handles lifecycle itself.
     */
    static void clampToMax(final ServerPlayer player) {
        if (storageHandlesLifecycle()) {
            return;
        }
        final double max = getMaxMana(player);
        if (getMana(player) > max) {
            setMana(player, max, ManaChangeEvent.Reason.CLAMP);
        }
    }

    /**
     * Per-tick upkeep for a foreign storage: pays off recorded debt and syncs
     * changes the storage made on its own.
     */
    static void tickStorage(final ServerPlayer player) {
        final ManaStorage active = storage;
        if (active == BuiltinManaStorage.INSTANCE) {
            return; // store() records no debt here
        }
        try {
            // A storage that cannot go negative: pay the debt off from
            // whatever it now holds.
            if (!active.canGoNegative()) {
                final double debt = debt(player);
                if (debt > 0.0) {
                    final double held = active.getMana(player);
                    // While the store is empty the debt stays as it is.
                    if (held > 0.0) {
                        final double paying = Math.min(held, debt);
                        // Example: 5 held and 8 owed sets the store to 0 with 3 left owing. A
                        // later tick with 10 held sets 7 and clears the debt.
                        active.setMana(player, held - paying);
                        final double remaining = debt - paying;
                        // Remainders under 1e-9 count as rounding error and clear the debt.
                        if (remaining > 1.0e-9) {
                            player.setData(ManaAttachments.DEBT, remaining);
                        } else {
                            player.removeData(ManaAttachments.DEBT);
                        }
                    }
                }
            }

            // Detect changes the storage made on its own.
            final ManaAttachments.ManaSyncState state = player.getData(ManaAttachments.SYNC_STATE);
            // Repayment lowers the held value and the debt equally, so spendable mana is unchanged
            // and the repayment is not reported as a change.
            final double mana = getMana(player);
            final double max = getMaxMana(player);
            // First tick under this storage: the current reading becomes the baseline, synced
            // without an event.
            if (Double.isNaN(state.lastKnown)) {
                state.lastKnown = mana;
                sync(player, false);

                return;
            }
            if (mana != state.lastKnown) {
                final double old = state.lastKnown;
                state.lastKnown = mana;

                // Synced on change, but throttled. A reading landing on 0 or
                // max always goes out.
                final double lastSynced = state.lastSynced;
                final boolean significant = mana == max || mana == 0.0;
                if (Double.isNaN(lastSynced)
                        || Math.abs(mana - lastSynced) >= REGEN_SYNC_STEP
                        || (significant && mana != lastSynced)) {
                    // The event's old value is what the client last saw, so several throttled
                    // steps are reported as one change.
                    NeoForge.EVENT_BUS.post(new ManaChangeEvent(player, Double.isNaN(lastSynced) ? old : lastSynced, mana, ManaChangeEvent.Reason.EXTERNAL));
                    sync(player, false);

                    return;
                }
            }

            // Sync when the maximum changed since the last sync.
            if (Double.compare(max, state.lastSyncedMax) != 0) {
                sync(player, false);
            }
        } catch (RuntimeException e) {
            // Log only once: a storage may fail every tick.
            if (!storageErrorLogged) {
                storageErrorLogged = true;
                RunelessRPG.LOGGER.error("Mana storage {} failed", active.id(), e);
            }
        }
    }

    static void tickRegeneration(final ServerPlayer player) {
        final ManaStorage active = storage;
        // A storage that regenerates itself only receives its bonus regen here.
        final double perSecond = active != BuiltinManaStorage.INSTANCE && active.regeneratesItself()
                ? active.bonusRegenPerSecond(player)
                : getManaRegen(player);
        // Per second spread over 20 ticks: 2.0 per second adds 0.1 each tick.
        final double regen = perSecond / 20.0;
        if (regen == 0d) {
            return;
        }

        final double max = getMaxMana(player);
        final double current = getMana(player);
        final double newValue;
        if (current < 0) {
            // Below zero, positive regen climbs out of debt without the zero floor.
            newValue = regen > 0 ? Math.min(current + regen, max) : current;
        } else {
            // From zero or above, negative regen stops at 0 and never creates debt.
            newValue = clamp(current + regen, max);
        }
        if (newValue == current) {
            return;
        }

        // Compare and sync against what the storage actually kept.
        final double stored = store(player, newValue);
        final ManaAttachments.ManaSyncState state = player.getData(ManaAttachments.SYNC_STATE);
        final double lastSynced = state.lastSynced;
        // Throttled. With 4.00 last synced and 0.01 per tick, the event and sync fire after about
        // five ticks, or at once on reaching 0 or the maximum.
        final boolean significant = stored == max || stored == 0.0;
        if (Double.isNaN(lastSynced)
                || Math.abs(stored - lastSynced) >= REGEN_SYNC_STEP
                || (significant && stored != lastSynced)) {
            NeoForge.EVENT_BUS.post(new ManaChangeEvent(player, Double.isNaN(lastSynced) ? current : lastSynced, stored, ManaChangeEvent.Reason.REGEN));
            sync(player, false);
        }
    }


    /**
     * Always non-notable; notable syncs go through the private overload.
     */
    public static void sync(final ServerPlayer player) {
        sync(player, false);
    }

    /**
     * @param notable whether the change is marked notable for the client;
     *     false for regeneration and background syncs.
     */
    private static void sync(final ServerPlayer player, final boolean notable) {
        final double mana = getMana(player);
        // NaN unless a foreign storage is active.
        final double max = ManaManager.isForeignStorage() ? getMaxMana(player) : Double.NaN;

        // Recorded as what the client was sent.
        final ManaAttachments.ManaSyncState state = player.getData(ManaAttachments.SYNC_STATE);
        // Recorded before sending. The throttles in tickRegeneration and tickStorage measure from
        // these values.
        state.lastSynced = mana;
        state.lastSyncedMax = max;

        PacketDistributor.sendToPlayer(player, new ManaSyncPayload(mana, notable, max));
    }

    private static double clamp(final double value, final double max) {
        // Example: clamp(-3, 50) is 0 and clamp(70, 50) is 50. On the server getMaxMana floors the
        // maximum at 0, so the range is never empty.
        return Math.max(0, Math.min(value, max));
    }
}
