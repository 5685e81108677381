/* Stand-in for Minecraft (not served here): what clicking a component does. */
package net.minecraft.network.chat;

public interface ClickEvent {
    record CopyToClipboard(String value) implements ClickEvent {
    }
}
