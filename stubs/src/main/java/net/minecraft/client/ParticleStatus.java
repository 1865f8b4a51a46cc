// Stand-in for Minecraft's net.minecraft.client.ParticleStatus (not served here): the particles video setting.
package net.minecraft.client;

public enum ParticleStatus {
    ALL,
    DECREASED,
    MINIMAL
}
