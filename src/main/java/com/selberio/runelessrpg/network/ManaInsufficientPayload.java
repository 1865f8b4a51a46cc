/*
 * Tells the client that the player is short of mana, with the shortfall and whether a message
 * should be shown. RunelessNetwork routes it to ClientPayloadHandler.handleManaInsufficient.
 */
package com.selberio.runelessrpg.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server to client: the player lacks mana, by how much, and whether to show a message. */
public record ManaInsufficientPayload(double missing, boolean message) implements CustomPacketPayload {
    public static final Type<ManaInsufficientPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("runelessrpg", "mana_insufficient"));

    /**
     * Fields go on the wire in this order, a double then a boolean. ManaInsufficientPayload::new
     * receives the decoded values by position, so this order must match the record's components.
     */
    public static final StreamCodec<ByteBuf, ManaInsufficientPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.DOUBLE, ManaInsufficientPayload::missing,
            ByteBufCodecs.BOOL, ManaInsufficientPayload::message,
            ManaInsufficientPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
