// Stand-in for NeoForge's net.neoforged.neoforge.server.ServerLifecycleHooks (not served here): the running server.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

public class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    /**
     * This stub only stores the server; NeoForge's hook also posts its server-about-to-start
     * event.
     */
    public static void handleServerAboutToStart(MinecraftServer server) {
        currentServer = server;
    }

    public static void handleServerStopped(MinecraftServer server) {
        if (currentServer == server) currentServer = null;
    }

    @Nullable
    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }
}
