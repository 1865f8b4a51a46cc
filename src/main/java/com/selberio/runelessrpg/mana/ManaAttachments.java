package com.selberio.runelessrpg.mana;

import com.selberio.runelessrpg.impact.ImpactOrigin;
import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Per-player attachment types for mana state. The registered names key the saved data, so renaming
 * one drops what players have stored. IMPACT_ORIGIN is saved by enum constant name, so renaming or
 * removing an ImpactOrigin constant breaks valueOf when old data loads. SYNC_STATE has no
 * serializer, so its fields start from their defaults for each new player object.
 */
public final class ManaAttachments {

    /**
     * The holders below are bound only after register(IEventBus) has run on the mod bus.
     */
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "runelessrpg");

    /**
     * Current mana. Initialised lazily to the player's max mana attribute value
     * - see {@link ManaManager#initialize}.
     *
     * <p>NaN is the "never read" sentinel; it is excluded from serialization.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Double>> MANA =
            ATTACHMENTS.register("mana", () -> AttachmentType.builder(() -> Double.NaN)
                    .serialize(Codec.DOUBLE, mana -> !Double.isNaN(mana))
                    .build());

    /**
     * Mana owed while a foreign storage that cannot go negative is attached.
     * Paid off in {@link ManaManager#tickStorage}; persisted only while positive.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Double>> DEBT =
            ATTACHMENTS.register("mana_debt", () -> AttachmentType.builder(() -> 0.0)
                    .serialize(Codec.DOUBLE, debt -> debt > 0.0)
                    .build());

    /**
     * Per-player sync bookkeeping. Not part of the save file.
     */
    public static final Supplier<AttachmentType<ManaSyncState>> SYNC_STATE =
            ATTACHMENTS.register("mana_sync_state", () -> AttachmentType.builder(ManaSyncState::new).build());

    /**
     * Overcharge snapshot value, persisted with the player. Defaults to 1.0.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Double>> OVERCHARGE_SNAPSHOT =
            ATTACHMENTS.register("overcharge_snapshot",
                    () -> AttachmentType.builder(() -> 1.0d)
                            .serialize(Codec.DOUBLE)
                            .build());

    /**
     * Where the most recent harmful hit came from. DIRECT by default.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<ImpactOrigin>> IMPACT_ORIGIN =
            ATTACHMENTS.register("impact_origin",
                    () -> AttachmentType.builder(() -> ImpactOrigin.DIRECT)
                            .serialize(Codec.STRING.xmap(ImpactOrigin::valueOf, Enum::name))
                            .build());

    private ManaAttachments() {
    }

    /**
     * Call once with the mod event bus. Without it none of the attachment types above exist.
     */
    public static void register(IEventBus modEventBus) {
        ATTACHMENTS.register(modEventBus);
    }

    /**
     * Bookkeeping for keeping the mana bar in sync with the client. Plain
     * mutable fields, updated in place.
     */
    public static final class ManaSyncState {
        /**
         * True after a respawn until the first tick following it; the refill
         * is deferred to that tick.
         */
        public boolean refillPending;

        /**
         * Last mana value actually sent to the client. NaN until the first sync.
         */
        public double lastSynced = Double.NaN;

        /**
         * Last max value actually sent to the client - also NaN until the first
         * sync. Only a real value while a foreign storage is attached; the
         * built-in storage sends and records NaN.
         */
        public double lastSyncedMax = Double.NaN;

        /**
         * Mana across all paths, for detecting changes outside {@code store()}
         * (external backends mutate the player directly).
         */
        public double lastKnown = Double.NaN;
    }
}
