// Stand-in for Mojang's com.mojang.blaze3d.platform.InputConstants (not served here): key codes as Key objects,
// plus the held-key state that GLFW would report (fed by KeyboardHandler).
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class InputConstants {
    private static final Map<Integer, Key> KEYS = new HashMap<>();
    private static final Set<Integer> HELD = new HashSet<>();
    public static final Key UNKNOWN = getKey(-1, -1);

    private InputConstants() {
    }

    /**
     * scanCode is ignored here; Minecraft returns a scan-code key when keyCode is -1.
     */
    public static Key getKey(int keyCode, int scanCode) {
        return KEYS.computeIfAbsent(keyCode, Key::new);
    }

    /** A key by the name options.txt stores, e.g. key.keyboard.h, key.keyboard.left.shift or key.keyboard.unknown. */
    public static Key getKey(String name) {
        String key = name.startsWith("key.keyboard.") ? name.substring(13).toUpperCase(java.util.Locale.ROOT) : "";
        if (key.length() == 1 && Character.isLetterOrDigit(key.charAt(0))) return getKey(key.charAt(0), -1);
        try {
            return getKey(org.lwjgl.glfw.GLFW.class.getField("GLFW_KEY_" + key.replace('.', '_')).getInt(null), -1);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Unknown key name: " + name);
        }
    }

    /**
     * The window is ignored; Minecraft asks GLFW for the key state.
     */
    public static boolean isKeyDown(long window, int key) {
        return HELD.contains(key);
    }

    /** Records a press or release, as the window system does before calling the key callback. */
    public static void setKeyDown(int key, boolean down) {
        if (down) {
            HELD.add(key);
        } else {
            HELD.remove(key);
        }
    }

    public static final class Key {
        private final int value;

        private Key(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        @Override
        public String toString() {
            return "key " + value;
        }
    }
}
