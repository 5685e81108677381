/*
 * Goal that lets a monster with a target dig through blocks in its way. canUse scans a 3x3x3
 * box one step toward the target, and isBreakable records the first qualifying block in
 * targetBlock. start then reads that block's destroyTime, and tick adds 0.1 per call
 * until progress reaches it and the block is removed. targetBlock is the shared state: setting it
 * to null ends the work, and canContinueToUse keeps the goal running only while canReach holds.
 */
package com.cyvatra.mobcontrol.ai;

import com.cyvatra.mobcontrol.Util;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.block.state.BlockState;

public class BreakBlocksGoal<T extends Monster> extends Goal {
	final T monster;
	final Level level;
	
	final int[] patternY = { 0, 1, 2 };
	final int patternYSize = patternY.length;
	
	final int[] patternXZ = { 0, -1, 1 };
	final int patternXZSize = patternXZ.length;
		
	BlockPos targetBlock;
	double progress = 0;
	double destroyTime = Double.MAX_VALUE;

	public BreakBlocksGoal(T monster) {
		this.monster = monster;
		this.level = monster.level();
	}

	@Override
	public boolean requiresUpdateEveryTick() {
		return true;
	}
	
	@Override
	public void start() {
		progress = 0;
		// Relies on targetBlock having been set by isBreakable during canUse.
		destroyTime = level.getBlockState(targetBlock).getBlock().defaultDestroyTime();
	}
	
	@Override
	public void stop() {
		if (targetBlock != null) {
			// Sends -1 for the block, the same value used after a break, which is outside the 0 to
			// 10 values sent while working.
			level.destroyBlockProgress(monster.getId(), targetBlock, -1);
			targetBlock = null;
		}
        monster.getNavigation().recomputePath();
	}
	
	@Override
	public void tick() {
		if (targetBlock != null && monster.getTarget() != null) {
			double distance = monster.distanceToSqr(monster.getTarget());
			// Work continues only while the distanceToSqr value to the target is above 0.3 and below
			// 50. Otherwise the block is abandoned, and canContinueToUse then fails on the null.
			if (distance > 0.3f && distance < 50) {
				monster.swing(InteractionHand.MAIN_HAND);
				progress += 0.1;
				// A destroyTime of 1.5 takes 15 calls at 0.1 each; a destroyTime of 0 finishes on
				// the first call.
				if (progress >= destroyTime) { // Finished Breaking Block
					level.destroyBlock(targetBlock, true, monster);
					level.destroyBlockProgress(monster.getId(), targetBlock, -1);
					monster.getNavigation().recomputePath();
					targetBlock = null;
				} else { // Continue with block mining process.
		            monster.getNavigation().stop();
		            monster.setXxa(0);
		            monster.setYya(0);
		            monster.setSpeed(0);
		            monster.getLookControl().setLookAt(targetBlock.getX() ,targetBlock.getY() , targetBlock.getZ()); // Don't look at player
		            // Scales progress to 0 to 10; for example, progress 0.6 against destroyTime
		            // 1.5 sends 4.
		            level.destroyBlockProgress(monster.getId(), targetBlock, (int) ((progress / destroyTime) * 10));
				}
			} else {
				targetBlock = null;
			}
		}
	}

	@Override
	public boolean canContinueToUse() {
		return canReach(targetBlock);
	}
	
	private boolean canReach(BlockPos blockPos) {
		// A null position is never reachable; otherwise the block center's distanceToSqr value must
		// be at most 9.
		return blockPos != null && monster.distanceToSqr(blockPos.getCenter()) <= 9;
	}
	
	@Override
	public boolean canUse() {
		if (targetBlock == null) {
			if (monster.getTarget() != null && monster.isAlive() && !monster.isNoAi()) {
				if (monster.getNavigation().isDone() || monster.getNavigation().isStuck()) {
					Vec3 toTargetVector = monster.getTarget().blockPosition().getCenter().subtract(monster.blockPosition().getCenter());
					// Double.compare reduces each axis to -1, 0 or 1, so a target at higher x,
					// lower y and equal z gives an offset of (1, -1, 0) from the monster.
					BlockPos offset = monster.blockPosition().offset(Double.compare(toTargetVector.x, 0), Double.compare(toTargetVector.y, 0), Double.compare(toTargetVector.z, 0));
					
					for (int i = 0; i < patternXZSize; i++) {
						for (int j = 0; j < patternXZSize; j++) {
							for (int k = 0; k < patternYSize; k++) {
								// The first hit wins, because isBreakable stores it in
								// targetBlock.
								if (isBreakable(offset.offset(patternXZ[i], patternY[k], patternXZ[j]))) {
									// Starts about 75% of the time. targetBlock is already set
									// either way, so after a false result the next call returns
									// true through the else branch.
									return Util.random.nextDouble() > 0.25;
								}
							}
						}
					}
				}
			}
		} else {
			return true;
		}
		return false;
	}
	
	/**
	 * Is the block breakable and within reach; if so it becomes the target block.
	 * @param blockPos Position
	 * @return is Breakable
	 */
	boolean isBreakable(BlockPos blockPos) {
		final BlockState blockState = level.getBlockState(blockPos);
		
		if (blockState != Blocks.AIR.defaultBlockState() && blockState != Blocks.BARRIER.defaultBlockState() && blockState != Blocks.BEDROCK.defaultBlockState()) {
			final float destroyTime = blockState.getBlock().defaultDestroyTime();
			// Negative destroy times and those above 50 are skipped, as are blocks that fail
			// canReach.
			if (destroyTime >= 0 && destroyTime <= 50 && canReach(blockPos)) {
				targetBlock = blockPos;
				return true;
			}
		}
		return false;
	}
}
