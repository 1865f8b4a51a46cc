// Stand-in for Minecraft's net.minecraft.world.entity.player.Abilities (not served here): what a player's game mode
// allows (creative building, invulnerability, flight).
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
    public boolean mayBuild = true;
}
