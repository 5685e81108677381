/* Stand-in for Minecraft (not served here): a kind of damage. */
package net.minecraft.world.damagesource;

public record DamageType(String msgId) {
}
