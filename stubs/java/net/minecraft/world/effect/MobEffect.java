/* Stand-in for Minecraft (not served here): a status effect type. */
package net.minecraft.world.effect;

public class MobEffect {
}
