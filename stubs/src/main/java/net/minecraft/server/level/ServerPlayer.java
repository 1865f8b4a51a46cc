// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer (not served here): the server's player, with no
// network connection; it has a game mode and can move between the server's levels.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player implements CommandSource {
    public final MinecraftServer server;
    private GameType gameMode = GameType.SURVIVAL;

    /** Stands for the (MinecraftServer, ServerLevel, GameProfile, ClientInformation) constructor; spawns at 0, 0. */
    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, BlockPos.ZERO, 0.0f, profile);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    /**
     * Only swaps the mode and abilities; the game also posts NeoForge's cancelable game-mode
     * change event and sends the change to the client.
     */
    public boolean setGameMode(GameType gameMode) {
        if (gameMode == this.gameMode) {
            return false;
        }
        this.gameMode = gameMode;
        gameMode.updatePlayerAbilities(getAbilities());
        return true;
    }

    /** The player hosts the integrated server: an operator (level 4) while cheats are allowed, else level 0. */
    public CommandSourceStack createCommandSourceStack() {
        int level = server.getPlayerList().isAllowCommandsForAllPlayers() ? 4 : 0;
        return new CommandSourceStack(this, position(), serverLevel(), level, getName().getString(), getDisplayName(),
                server, this);
    }

    /** Dying broadcasts the death message to every player. */
    @Override
    public void die(DamageSource source) {
        super.die(source);
        // Broadcasts every death, where the game does so only while the showDeathMessages rule is
        // on.
        if (isDeadOrDying()) {
            Component message = source.getLocalizedDeathMessage(this);
            server.getPlayerList().getPlayers().forEach(player -> player.sendSystemMessage(message));
        }
    }

    /** A chat line to this player: printed, as the game shows it. */
    @Override
    public void sendSystemMessage(Component message) {
        System.out.println(message.getString());
    }

    /**
     * Copies what a respawned player keeps (the game mode; leaving the End also every saved attachment, as NeoForge
     * copies them), then posts NeoForge's PlayerEvent.Clone.
     */
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        setGameMode(that.gameMode);
        CompoundTag attachments = that.serializeAttachments();
        if (keepEverything && attachments != null) deserializeAttachments(attachments);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(this, that, !keepEverything));
    }

    @Override
    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    /** Moves the player, into another level if needed, posting PlayerChangedDimensionEvent on a level change. */
    public void teleportTo(ServerLevel newLevel, double x, double y, double z, float yRot, float xRot) {
        ServerLevel oldLevel = serverLevel();
        if (newLevel != oldLevel) {
            oldLevel.removePlayer(this);
            setLevel(newLevel);
            newLevel.addNewPlayer(this);
        }
        moveTo(x, y, z, yRot, xRot);
        if (newLevel != oldLevel) {
            ResourceKey<Level> from = oldLevel.dimension();
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from, newLevel.dimension()));
        }
    }
}
