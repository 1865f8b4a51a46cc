/*
 * Carries the cost settings from server to client in a one-field record, with a wire format that
 * is entirely CostSettings' own codec.
 */
package com.selberio.runelessrpg.network;

import com.selberio.runelessrpg.cost.CostSettings;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server to client: the cost settings. */
public record CostSettingsPayload(CostSettings settings) implements CustomPacketPayload {
    /**
     * The channel id. RunelessNetwork registers the payload under this type, so client and server
     * must agree on it.
     */
    public static final Type<CostSettingsPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("runelessrpg", "cost_settings"));

    /**
     * Decoding builds the record from the decoded settings, and encoding unwraps it with
     * settings().
     */
    public static final StreamCodec<FriendlyByteBuf, CostSettingsPayload> STREAM_CODEC =
            CostSettings.STREAM_CODEC.map(CostSettingsPayload::new, CostSettingsPayload::settings);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
