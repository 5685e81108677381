/* Stand-in for Minecraft (not served here): where a type of mob may be placed. */
package net.minecraft.world.entity;

public interface SpawnPlacementType {
}
