// Stand-in for Minecraft's net.minecraft.server.players.PlayerList (not served here): the online players; it logs
// players in (loading their saved data) and out (saving it) and respawns them as fresh player objects, posting the
// NeoForge events the game posts there.
package net.minecraft.server.players;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    /** The world's "Allow Cheats": the host player is an operator (level 4) only while it is on. */
    private boolean allowCommands = true;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public boolean isAllowCommandsForAllPlayers() {
        return allowCommands;
    }

    public void setAllowCommandsForAllPlayers(boolean allowCommands) {
        this.allowCommands = allowCommands;
    }

    @Nullable
    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    /** Stand-in for placeNewPlayer(Connection, ServerPlayer, cookie): an offline-mode player joins the overworld. */
    public ServerPlayer placeNewPlayer(String name) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        // The player always starts in the overworld here, while Minecraft moves a returning player
        // to the dimension saved in its data.
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(uuid, name));
        load(player);
        players.add(player);
        server.overworld().addNewPlayer(player);
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(this, player));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Reads the player's saved data (world/playerdata/<uuid>.dat in the server directory) onto the player. */
    public Optional<CompoundTag> load(ServerPlayer player) {
        try {
            Optional<CompoundTag> tag = Optional.ofNullable(NbtIo.read(playerFile(player)));
            tag.ifPresent(player::load);
            return tag;
        } catch (IOException e) {
            LOGGER.warn("Failed to load player data for {}", player.getName().getString(), e);
            return Optional.empty();
        }
    }

    protected void save(ServerPlayer player) {
        try {
            Path file = playerFile(player);
            Files.createDirectories(file.getParent());
            // Written straight over the .dat file, while Minecraft's PlayerDataStorage writes a
            // temporary file first and keeps the previous save as a backup.
            NbtIo.write(player.saveWithoutId(new CompoundTag()), file);
        } catch (IOException e) {
            LOGGER.error("Failed to save player data for {}", player.getName().getString(), e);
        }
    }

    private Path playerFile(ServerPlayer player) {
        return server.getServerDirectory().resolve("world/playerdata/" + player.getUUID() + ".dat");
    }

    /** Saves the player's data, then logs the player out. */
    public void remove(ServerPlayer player) {
        // Only the player data is saved, while Minecraft's remove also saves stats and
        // advancements and removes the player's vehicle.
        save(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.serverLevel().removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
    }

    /**
     * Replaces the player by a fresh object at the overworld spawn, as after death (keepAllPlayerData false) or
     * leaving the End (true), and posts PlayerRespawnEvent.
     */
    public ServerPlayer respawn(ServerPlayer player, boolean keepAllPlayerData, Entity.RemovalReason reason) {
        players.remove(player);
        player.serverLevel().removePlayerImmediately(player, reason);
        // Always the overworld here, while Minecraft respawns at the player's set respawn point
        // and its dimension when there is one.
        ServerLevel level = server.overworld();
        ServerPlayer fresh = new ServerPlayer(server, level, player.getGameProfile());
        fresh.restoreFrom(player, keepAllPlayerData);
        players.add(fresh);
        level.addNewPlayer(fresh);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, keepAllPlayerData));
        return fresh;
    }
}
