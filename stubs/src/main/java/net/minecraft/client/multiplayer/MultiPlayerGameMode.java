// Stand-in for Minecraft's net.minecraft.client.multiplayer.MultiPlayerGameMode (not served here): the client's view
// of the local player's game mode, which the host sets from the server player.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.GameType;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    private GameType localPlayerMode = GameType.SURVIVAL;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * No previous mode is kept here, unlike Minecraft, which records the old mode whenever it
     * changes.
     */
    public void setLocalMode(GameType mode) {
        localPlayerMode = mode;
        if (minecraft.player != null) {
            mode.updatePlayerAbilities(minecraft.player.getAbilities());
        }
    }

    public GameType getPlayerMode() {
        return localPlayerMode;
    }

    public boolean canHurtPlayer() {
        return localPlayerMode.isSurvival();
    }
}
