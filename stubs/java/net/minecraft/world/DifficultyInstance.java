/* Stand-in for Minecraft (not served here): the local difficulty (always normal here). */
package net.minecraft.world;

public class DifficultyInstance {
}
