/* Stand-in for Minecraft (not served here): something that happened which creatures may sense. */
package net.minecraft.world.level.gameevent;

public record GameEvent(String name) {
    public static final GameEvent ENTITY_PLACE = new GameEvent("entity_place");
}
