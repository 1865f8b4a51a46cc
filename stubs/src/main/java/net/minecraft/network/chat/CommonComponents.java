// Stand-in for Minecraft's net.minecraft.network.chat.CommonComponents (not served here): shared button and
// option texts.
package net.minecraft.network.chat;

public class CommonComponents {
    public static final Component OPTION_ON = Component.translatable("options.on");
    public static final Component OPTION_OFF = Component.translatable("options.off");
    public static final Component GUI_DONE = Component.translatable("gui.done");

    public static MutableComponent optionNameValue(Component name, Component value) {
        return Component.translatable("options.generic_value", name, value);
    }

    public static MutableComponent optionStatus(Component name, boolean on) {
        return optionNameValue(name, on ? OPTION_ON : OPTION_OFF);
    }
}
