// Stand-in for NeoForge's net.neoforged.neoforge.common.util.FakePlayer (not served here): a server player that no
// real client controls (machines, automation); it is never in the player list.
package net.neoforged.neoforge.common.util;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Nothing is overridden here, so unlike NeoForge's FakePlayer this one takes damage and ticks like
 * any player.
 */
public class FakePlayer extends ServerPlayer {
    public FakePlayer(ServerLevel level, GameProfile name) {
        super(level.getServer(), level, name);
    }
}
