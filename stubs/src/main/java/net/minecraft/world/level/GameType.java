// Stand-in for Minecraft's net.minecraft.world.level.GameType (not served here): the game modes and the abilities each grants.
package net.minecraft.world.level;

import net.minecraft.world.entity.player.Abilities;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    public boolean isSurvival() {
        return this == SURVIVAL || this == ADVENTURE;
    }

    public void updatePlayerAbilities(Abilities abilities) {
        abilities.instabuild = this == CREATIVE;
        abilities.invulnerable = this == CREATIVE || this == SPECTATOR;
        abilities.mayfly = abilities.invulnerable;
        // This also clears flying for creative, where Minecraft leaves flying unchanged.
        abilities.flying = this == SPECTATOR;
        abilities.mayBuild = this == SURVIVAL || this == CREATIVE;
    }
}
