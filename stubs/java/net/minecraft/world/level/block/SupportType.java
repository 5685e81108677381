/* Stand-in for Minecraft (not served here): how a block face supports what is placed on it. */
package net.minecraft.world.level.block;

public enum SupportType {
    FULL, CENTER, RIGID
}
