/* Stand-in for Minecraft (not served here): a set of enabled features. */
package net.minecraft.world.flag;

public class FeatureFlagSet {
}
