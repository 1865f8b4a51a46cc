// Stand-in for NeoForge's net.neoforged.neoforge.network.PacketDistributor (not served here): sends server-to-client
// payloads; in this single process each one goes through its codec to the client handler.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** Only a logged-in player has a connection; fake players and players not in the list receive nothing. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (!player.server.getPlayerList().getPlayers().contains(player)) return;
        // NeoForge sends the payload over the player's connection; this stub instead encodes it,
        // decodes it and runs the client handler at once, inside this call.
        NetworkRegistry.deliverToClient(payload, player.level().registryAccess());
        for (CustomPacketPayload other : payloads) NetworkRegistry.deliverToClient(other, player.level().registryAccess());
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) sendToPlayer(player, payload, payloads);
    }
}
