/* Stand-in for Minecraft (not served here): data shared by a group spawned together. */
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
