// Stand-in for Minecraft's net.minecraft.client.Options (not served here): the client settings that are read
// (hide GUI, particles) and the key mappings (the game's inventory key, which RegisterKeyMappingsEvent extends);
// load() reads the key bindings from options.txt in the game directory (lines like
// key_key.runelessrpg.edit_hud:key.keyboard.h).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.lwjgl.glfw.GLFW;

public class Options {
    public boolean hideGui;
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", GLFW.GLFW_KEY_E, "key.categories.inventory");
    public KeyMapping[] keyMappings = {keyInventory};
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);
    private final File optionsFile;

    /**
     * Unlike Minecraft's, this constructor reads nothing, so load() must be called.
     */
    public Options(Minecraft minecraft, File gameDirectory) {
        this.optionsFile = new File(gameDirectory, "options.txt");
    }

    public void load() {
        if (!optionsFile.exists()) return;
        try {
            for (String line : Files.readAllLines(optionsFile.toPath())) {
                int colon = line.indexOf(':');
                KeyMapping mapping = colon < 0 || !line.startsWith("key_") ? null : keyMapping(line.substring(4, colon));
                if (mapping != null) mapping.setKey(InputConstants.getKey(line.substring(colon + 1).strip()));
            }
        } catch (IOException | IllegalArgumentException e) {
            System.out.println("Failed to load options: " + e.getMessage());
        }
        KeyMapping.resetMapping();
    }

    public OptionInstance<ParticleStatus> particles() {
        return particles;
    }

    /**
     * Saves nothing, whereas Minecraft's setKey writes options.txt.
     */
    public void setKey(KeyMapping keyMapping, InputConstants.Key key) {
        keyMapping.setKey(key);
        KeyMapping.resetMapping();
    }

    /** The mapping with this translation key, or null. */
    public KeyMapping keyMapping(String name) {
        return Arrays.stream(keyMappings).filter(k -> k.getName().equals(name)).findFirst().orElse(null);
    }
}
