/*
 * Sends the whole table of per-spell cost overrides from server to client, as a map from spell id
 * to SpellCostOverrides.Value.
 */
package com.selberio.runelessrpg.network;

import com.selberio.runelessrpg.cost.SpellCostOverrides;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server to client: spell cost overrides, keyed by spell ID. */
public record SpellCostOverridesPayload(Map<ResourceLocation, SpellCostOverrides.Value> costs)
        implements CustomPacketPayload {
    public static final Type<SpellCostOverridesPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("runelessrpg", "spell_costs"));

    /**
     * Written as the entry count followed by id/value pairs. Decoding always builds a HashMap
     * sized from that count, so the received map is mutable and does not keep the sender's entry
     * order. The explicit type arguments fix the map type for the outer map step.
     */
    public static final StreamCodec<ByteBuf, SpellCostOverridesPayload> STREAM_CODEC =
            ByteBufCodecs.<ByteBuf, ResourceLocation, SpellCostOverrides.Value, Map<ResourceLocation, SpellCostOverrides.Value>>map(
                    HashMap::new, ResourceLocation.STREAM_CODEC, SpellCostOverrides.Value.STREAM_CODEC)
                    .map(SpellCostOverridesPayload::new, SpellCostOverridesPayload::costs);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
