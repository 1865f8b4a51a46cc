/*
 * Sends the player's current mana, a notable flag and the maximum mana from server to client. It
 * is handled by ClientPayloadHandler.handleManaSync.
 */
package com.selberio.runelessrpg.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server to client: how much mana the player has, a notable flag, and the max. */
public record ManaSyncPayload(double mana, boolean notable, double maxMana) implements CustomPacketPayload {
    public static final Type<ManaSyncPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("runelessrpg", "mana_sync"));

    /**
     * Fields are written as double, boolean, double. The constructor receives them by position, so
     * the codec pairs must stay in component order, or mana and maxMana would swap silently.
     */
    public static final StreamCodec<ByteBuf, ManaSyncPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.DOUBLE, ManaSyncPayload::mana,
            ByteBufCodecs.BOOL, ManaSyncPayload::notable,
            ByteBufCodecs.DOUBLE, ManaSyncPayload::maxMana,
            ManaSyncPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
