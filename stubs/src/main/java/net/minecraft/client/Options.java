// Stand-in for Minecraft's net.minecraft.client.Options (not served here): the client settings that are read
// (hide GUI, particles) and the key mappings, which RegisterKeyMappingsEvent extends.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Arrays;

public class Options {
    public boolean hideGui;
    public KeyMapping[] keyMappings = new KeyMapping[0];
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);

    public OptionInstance<ParticleStatus> particles() {
        return particles;
    }

    public void setKey(KeyMapping keyMapping, InputConstants.Key key) {
        keyMapping.setKey(key);
        KeyMapping.resetMapping();
    }

    /** The mapping with this translation key, or null. */
    public KeyMapping keyMapping(String name) {
        return Arrays.stream(keyMappings).filter(k -> k.getName().equals(name)).findFirst().orElse(null);
    }
}
