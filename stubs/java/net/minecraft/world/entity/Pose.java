/* Stand-in for Minecraft (not served here): an entity's pose. */
package net.minecraft.world.entity;

public enum Pose {
    STANDING
}
