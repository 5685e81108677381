/* Stand-in for Minecraft (not served here): what a component holds. */
package net.minecraft.network.chat;

public interface ComponentContents {
    String text();
}
