// Stand-in for Minecraft's net.minecraft.network.chat.ComponentContents (not served here): the own text of a
// component (literal or translated), without its siblings.
package net.minecraft.network.chat;

public interface ComponentContents {
    String text();
}
