// Stand-in for Minecraft's net.minecraft.client.KeyMapping (not served here): a named key binding that counts
// clicks (consumeClick), looked up by its bound key as the keyboard handler does.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private static final Map<InputConstants.Key, KeyMapping> MAP = new HashMap<>();
    private final String name;
    private final String category;
    private InputConstants.Key key;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.key = InputConstants.getKey(keyCode, -1);
        ALL.add(this);
        MAP.put(key, this);
    }

    public static void click(InputConstants.Key key) {
        KeyMapping mapping = MAP.get(key);
        if (mapping != null) {
            mapping.clickCount++;
        }
    }

    public static void resetMapping() {
        MAP.clear();
        for (KeyMapping mapping : ALL) {
            MAP.put(mapping.key, mapping);
        }
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /**
     * Compares only the key value, ignoring scanCode and key type; Minecraft matches scan-code
     * keys when keyCode is -1.
     */
    public boolean matches(int keyCode, int scanCode) {
        return key.getValue() == keyCode;
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }
}
