package com.selberio.runelessrpg.cost;

import com.selberio.runelessrpg.config.RunelessServerConfig;
import com.selberio.runelessrpg.enchantment.LeechEnchantments;
import com.selberio.runelessrpg.network.CostSettingsPayload;
import com.selberio.runelessrpg.network.SpellCostOverridesPayload;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** Wires the mana cost system: config reloads, sync payloads, and player events. */
public final class CostEvents {
    private CostEvents() {
    }

    public static void register(IEventBus modBus) {
        // Spell-engine hooks are registered once, here, when the mod registers its listeners.
        ManaCastHandler.registerSpellEngineEvents();

        // Config reload events fire on the mod bus, not on NeoForge.EVENT_BUS.
        modBus.addListener(CostEvents::onConfigReloading);

        NeoForge.EVENT_BUS.addListener(CostEvents::onAddReloadListener);
        NeoForge.EVENT_BUS.addListener(CostEvents::onDatapackSync);
        NeoForge.EVENT_BUS.addListener(CostEvents::onLogin);
        NeoForge.EVENT_BUS.addListener(CostEvents::onLogout);
        NeoForge.EVENT_BUS.addListener(CostEvents::onServerStarted);
        NeoForge.EVENT_BUS.addListener(CostEvents::onPlayerTick);
        // Safety net against a cast stage pushed without a matching pop.
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Pre.class, event -> CastContext.clear());
    }

    private static void onAddReloadListener(AddReloadListenerEvent event) {
        event.addListener(new SpellCostOverrides.Loader(event.getRegistryAccess()));
    }

    /** Player is null on full syncs (e.g. after /reload) and set when syncing a single player. */
    private static void onDatapackSync(OnDatapackSyncEvent event) {
        SpellCostOverridesPayload payload =
                new SpellCostOverridesPayload(SpellCostOverrides.serverValues());
        event.getRelevantPlayers().forEach(player ->
                PacketDistributor.sendToPlayer(player, payload, new CustomPacketPayload[0]));
        // Refresh the report on full syncs so it tracks the reloaded data;
        // skipped on per-player syncs.
        if (event.getPlayer() == null) {
            // Only full syncs rewrite the report, so joining players do not trigger a rewrite.
            SpellCostReport.write(event.getPlayerList().getServer());
        }
    }

    /** Push the authoritative cost settings to joining players. */
    private static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PacketDistributor.sendToPlayer(player, new CostSettingsPayload(CostSettings.server()),
                    new CustomPacketPayload[0]);
        }
    }

    /** Imposes a cooldown if the player logged out while channeling. */
    private static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The cooldown goes first, so it reads the interactor's process before ManaCastHandler
            // handles the logout.
            ChannelAbortCooldown.onLogout(player);
            ManaCastHandler.onLogout(player);
        }
    }

    /** Once per server start. */
    private static void onServerStarted(ServerStartedEvent event) {
        SpellCostReport.write(event.getServer());
    }

    /** Once per player per tick. */
    private static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ManaCastHandler.tick(player);
        }
    }

    /**
     * Server config changed: push fresh values to online clients and refresh
     * leech enchantment equipment.
     */
    private static void onConfigReloading(ModConfigEvent.Reloading event) {
        // Reloading fires for every config of this mod, including the common one. Only the server
        // spec should resend cost settings.
        if (event.getConfig().getSpec() != RunelessServerConfig.SPEC) {
            return;
        }
        // This is null when no server is running, in which case there is nobody to notify.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            // The reload event may arrive off the server thread. The packet send and the equipment
            // refresh are queued onto the server thread.
            server.execute(() -> {
                PacketDistributor.sendToAllPlayers(new CostSettingsPayload(CostSettings.server()),
                        new CustomPacketPayload[0]);
                LeechEnchantments.refreshEquipment(server);
            });
        }
    }
}
