/* Stand-in for Minecraft (not served here): a component's style (only the click event here). */
package net.minecraft.network.chat;

public record Style(ClickEvent clickEvent) {
    public static final Style EMPTY = new Style(null);

    public Style withClickEvent(ClickEvent event) {
        return new Style(event);
    }
}
