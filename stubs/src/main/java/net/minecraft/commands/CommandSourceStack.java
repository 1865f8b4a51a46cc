// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack (not served here): who runs a command (console
// or player), where, with which permission level; replies go to its CommandSource, and broadcast replies also
// reach the other operators and the server log as "[Name: message]".
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Collection;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class CommandSourceStack implements SharedSuggestionProvider {
    /**
     * This is a literal English message here, while Minecraft uses the translatable key
     * permissions.requires.player.
     */
    private static final SimpleCommandExceptionType ERROR_NOT_PLAYER = new SimpleCommandExceptionType(
            new LiteralMessage("A player is required to run this command here"));

    private final CommandSource source;
    private final Vec3 worldPosition;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    @Nullable
    private final Entity entity;

    public CommandSourceStack(CommandSource source, Vec3 worldPosition, ServerLevel level, int permissionLevel,
            String textName, Component displayName, MinecraftServer server, @Nullable Entity entity) {
        this.source = source;
        this.worldPosition = worldPosition;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public Vec3 getPosition() {
        return worldPosition;
    }

    /** The source's rotation: x is the pitch, y the yaw (the console's is zero). */
    public Vec2 getRotation() {
        return entity == null ? new Vec2(0.0F, 0.0F) : new Vec2(entity.getXRot(), entity.getYRot());
    }

    public ServerLevel getLevel() {
        return level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Component getDisplayName() {
        return displayName;
    }

    @Nullable
    public Entity getEntity() {
        return entity;
    }

    @Nullable
    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw ERROR_NOT_PLAYER.create();
    }

    public void sendSuccess(Supplier<Component> messageSupplier, boolean allowLogging) {
        // There is no silent flag here; Minecraft's sendSuccess sends nothing when the stack is
        // silent.
        boolean toSelf = source.acceptsSuccess();
        boolean toAdmins = allowLogging && source.shouldInformAdmins();
        if (!toSelf && !toAdmins) return;
        Component message = messageSupplier.get();
        if (toSelf) source.sendSystemMessage(message);
        if (toAdmins) broadcastToAdmins(message);
    }

    /**
     * Unlike Minecraft, no sendCommandFeedback or logAdminCommands game rule is checked, and
     * operators are found by permission level 2 rather than by the op list.
     */
    private void broadcastToAdmins(Component message) {
        Component line = Component.translatable("chat.type.admin", getDisplayName(), message)
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player != entity && player.createCommandSourceStack().hasPermission(2)) player.sendSystemMessage(line);
        }
        if (source != server) server.sendSystemMessage(line);
    }

    public void sendFailure(Component message) {
        if (source.acceptsFailure()) source.sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }

    @Override
    public Collection<String> getOnlinePlayerNames() {
        return server.getPlayerList().getPlayers().stream().map(player -> player.getName().getString()).toList();
    }
}
