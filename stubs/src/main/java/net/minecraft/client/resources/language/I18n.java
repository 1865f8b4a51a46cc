// Stand-in for Minecraft's net.minecraft.client.resources.language.I18n (not served here): translates a key with
// arguments through the loaded language files (the same translation Component uses).
package net.minecraft.client.resources.language;

import net.minecraft.network.chat.Component;

public final class I18n {
    private I18n() {
    }

    public static String get(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }
}
