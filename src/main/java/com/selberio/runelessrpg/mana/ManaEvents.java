package com.selberio.runelessrpg.mana;

import com.selberio.runelessrpg.api.ManaChangeEvent;
import com.selberio.runelessrpg.attribute.RunelessAttributes;
import com.selberio.runelessrpg.config.RunelessServerConfig;

import net.minecraft.core.Holder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Wires mana into the lifecycle of the player, and keeps the player's base
 * attribute values in sync with the config.
 */
public final class ManaEvents {

    private ManaEvents() {
    }

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(ManaEvents::onConfigReloading);

        NeoForge.EVENT_BUS.addListener(ManaEvents::onLogin);
        NeoForge.EVENT_BUS.addListener(ManaEvents::onClone);
        NeoForge.EVENT_BUS.addListener(ManaEvents::onRespawn);
        NeoForge.EVENT_BUS.addListener(ManaEvents::onChangedDimension);
        NeoForge.EVENT_BUS.addListener(ManaEvents::onPlayerTick);
    }

    /**
     * Push the configured base values onto the player's attribute instances.
     *
     * <p>Re-applied from each lifecycle event. It is idempotent, so applying it
     * more often than strictly necessary is harmless.
     */
    public static void applyBaseValues(final ServerPlayer sp) {
        setBase(sp, RunelessAttributes.MAX_MANA, RunelessServerConfig.BASE_MAX_MANA.get());
        setBase(sp, RunelessAttributes.MANA_REGEN, RunelessServerConfig.BASE_MANA_REGEN.get());
    }

    private static void setBase(final ServerPlayer sp, final Holder<Attribute> attribute, final double value) {
        final AttributeInstance instance = sp.getAttribute(attribute);
        // Writes only when the value differs, so repeated calls from every lifecycle event leave
        // the instance untouched. A player without the attribute is skipped.
        if (instance != null && instance.getBaseValue() != value) {
            instance.setBaseValue(value);
        }
    }

    private static void onLogin(final PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) {
            return;
        }
        // Apply base values before anything reads the maximum.
        applyBaseValues(sp);
        // An external store owns its own fill level.
        if (!ManaManager.isForeignStorage()) {
            ManaManager.initializeIfMissing(sp);
        }
        // Runs whatever the storage. Debt recorded while the storage could not go negative moves
        // into a storage that now can.
        ManaManager.foldDebt(sp);
        ManaManager.sync(sp);
    }

    private static void onClone(final PlayerEvent.Clone event) {
        // Only death clones copy mana here. With a foreign storage the attachment is left as it
        // is.
        if (!event.isWasDeath()
                || !(event.getEntity() instanceof ServerPlayer sp)
                || ManaManager.isForeignStorage()) {
            return;
        }
        // Carry the mana value over to the respawned player.
        sp.setData(ManaAttachments.MANA, ManaManager.getMana(event.getOriginal()));
    }

    private static void onRespawn(final PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) {
            return;
        }
        // Runs before the tick event that will clamp or refill, so re-apply here.
        applyBaseValues(sp);

        // Refill on the next player tick rather than here.
        if (!event.isEndConquered() && !ManaManager.storageHandlesLifecycle()) {
            // Leaving the End is not a death and gets no refill. A storage that handles lifecycle
            // refills itself.
            sp.getData(ManaAttachments.SYNC_STATE).refillPending = true;
        }
        ManaManager.sync(sp);
    }

    private static void onChangedDimension(final PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) {
            return;
        }
        // Re-apply base values before clamping against the maximum.
        applyBaseValues(sp);
        ManaManager.clampToMax(sp);
        ManaManager.sync(sp);
    }

    private static void onPlayerTick(final PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer sp) || !sp.isAlive()) {
            return;
        }

        // Storage upkeep and the pending refill happen before the clamp and
        // before regeneration reads the value.
        ManaManager.tickStorage(sp);

        final ManaAttachments.ManaSyncState state = sp.getData(ManaAttachments.SYNC_STATE);
        if (state.refillPending) {
            state.refillPending = false;
            // Refills to the full maximum, reported as RESPAWN. setMana skips the event and sync
            // if the player is already full.
            ManaManager.setMana(sp, ManaManager.getMaxMana(sp), ManaChangeEvent.Reason.RESPAWN);
        }

        // Runs every tick, so a lowered maximum takes effect within one tick.
        ManaManager.clampToMax(sp);

        // Spectators keep their value but do not regenerate.
        if (!sp.isSpectator()) {
            ManaManager.tickRegeneration(sp);
        }
    }

    private static void onConfigReloading(final ModConfigEvent.Reloading event) {
        if (event.getConfig().getSpec() != RunelessServerConfig.SPEC) {
            return;
        }
        final MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no running server there are no players to update.
        if (server == null) {
            return;
        }
        // Config reloads fire off the server thread; attribute and attachment
        // access is not thread-safe, so hand the work back to it.
        server.execute(() -> {
            for (final ServerPlayer sp : server.getPlayerList().getPlayers()) {
                applyBaseValues(sp);
                // clampToMax only syncs when it lowers mana.
                ManaManager.clampToMax(sp);
            }
        });
    }
}
