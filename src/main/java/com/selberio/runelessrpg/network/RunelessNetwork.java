/*
 * Adds a listener to the mod event bus, and when payload registration fires, registers the four
 * play-phase server-to-client payloads. Each one is registered with its codec and a handler that
 * passes only the payload to ClientPayloadHandler and ignores the context. register has to run
 * before that event fires, or none of these payloads can be sent or received.
 */
package com.selberio.runelessrpg.network;

import com.selberio.runelessrpg.client.ClientPayloadHandler;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers the custom server-to-client payloads: mana, cost settings, spell cost overrides
 * and insufficient-mana feedback.
 */
public final class RunelessNetwork {
    /**
     * NeoForge compares this version between the two sides, so a change to any payload codec here
     * goes with a new value.
     */
    private static final String PROTOCOL_VERSION = "11";

    private RunelessNetwork() {
    }

    /**
     * This only adds the listener and registers nothing itself.
     */
    public static void register(IEventBus modBus) {
        modBus.addListener(RunelessNetwork::onRegisterPayloads);
    }

    private static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(PROTOCOL_VERSION);

        registrar.playToClient(ManaSyncPayload.TYPE, ManaSyncPayload.STREAM_CODEC,
                (payload, context) -> ClientPayloadHandler.handleManaSync(payload));
        registrar.playToClient(CostSettingsPayload.TYPE, CostSettingsPayload.STREAM_CODEC,
                (payload, context) -> ClientPayloadHandler.handleCostSettings(payload));
        registrar.playToClient(SpellCostOverridesPayload.TYPE, SpellCostOverridesPayload.STREAM_CODEC,
                (payload, context) -> ClientPayloadHandler.handleSpellCosts(payload));
        registrar.playToClient(ManaInsufficientPayload.TYPE, ManaInsufficientPayload.STREAM_CODEC,
                (payload, context) -> ClientPayloadHandler.handleManaInsufficient(payload));
    }
}
