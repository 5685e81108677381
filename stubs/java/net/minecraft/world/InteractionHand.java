/* Stand-in for Minecraft (not served here): a hand. */
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
