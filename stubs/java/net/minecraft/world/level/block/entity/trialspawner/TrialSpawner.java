/* Stand-in for Minecraft (not served here): a trial spawner's logic (no trial spawner block here). */
package net.minecraft.world.level.block.entity.trialspawner;

public class TrialSpawner {
}
