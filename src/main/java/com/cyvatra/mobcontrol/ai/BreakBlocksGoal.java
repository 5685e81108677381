/*
 * Goal that lets a monster with a target dig through blocks in its way. method_6264 scans a 3x3x3
 * box one step toward the target, and isBreakable records the first qualifying block in
 * targetBlock. method_6269 then reads that block's destroyTime, and method_6268 adds 0.1 per call
 * until progress reaches it and the block is removed. targetBlock is the shared state: setting it
 * to null ends the work, and method_6266 keeps the goal running only while canReach holds.
 */
package com.cyvatra.mobcontrol.ai;

import com.cyvatra.mobcontrol.Util;

import net.minecraft.class_1268;
import net.minecraft.class_1352;
import net.minecraft.class_1588;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;

public class BreakBlocksGoal<T extends class_1588> extends class_1352 {
	final T monster;
	final class_1937 level;
	
	final int[] patternY = { 0, 1, 2 };
	final int patternYSize = patternY.length;
	
	final int[] patternXZ = { 0, -1, 1 };
	final int patternXZSize = patternXZ.length;
		
	class_2338 targetBlock;
	double progress = 0;
	double destroyTime = Double.MAX_VALUE;

	public BreakBlocksGoal(T monster) {
		this.monster = monster;
		this.level = monster.method_37908();
	}

	@Override
	public boolean method_38846() {
		return true;
	}
	
	@Override
	public void method_6269() {
		progress = 0;
		// Relies on targetBlock having been set by isBreakable during method_6264.
		destroyTime = level.method_8320(targetBlock).method_26204().method_36555();
	}
	
	@Override
	public void method_6270() {
		if (targetBlock != null) {
			// Sends -1 for the block, the same value used after a break, which is outside the 0 to
			// 10 values sent while working.
			level.method_8517(monster.method_5628(), targetBlock, -1);
			targetBlock = null;
		}
        monster.method_5942().method_6356();
	}
	
	@Override
	public void method_6268() {
		if (targetBlock != null && monster.method_5968() != null) {
			double distance = monster.method_5858(monster.method_5968());
			// Work continues only while the method_5858 value to the target is above 0.3 and below
			// 50. Otherwise the block is abandoned, and method_6266 then fails on the null.
			if (distance > 0.3f && distance < 50) {
				monster.method_6104(class_1268.field_5808);
				progress += 0.1;
				// A destroyTime of 1.5 takes 15 calls at 0.1 each; a destroyTime of 0 finishes on
				// the first call.
				if (progress >= destroyTime) { // Finished Breaking Block
					level.method_8651(targetBlock, true, monster);
					level.method_8517(monster.method_5628(), targetBlock, -1);
					monster.method_5942().method_6356();
					targetBlock = null;
				} else { // Continue with block mining process.
		            monster.method_5942().method_6340();
		            monster.method_5938(0);
		            monster.method_5976(0);
		            monster.method_6125(0);
		            monster.method_5988().method_20248(targetBlock.method_10263() ,targetBlock.method_10264() , targetBlock.method_10260()); // Don't look at player
		            // Scales progress to 0 to 10; for example, progress 0.6 against destroyTime
		            // 1.5 sends 4.
		            level.method_8517(monster.method_5628(), targetBlock, (int) ((progress / destroyTime) * 10));
				}
			} else {
				targetBlock = null;
			}
		}
	}

	@Override
	public boolean method_6266() {
		return canReach(targetBlock);
	}
	
	private boolean canReach(class_2338 blockPos) {
		// A null position is never reachable; otherwise the block center's method_5707 value must
		// be at most 9.
		return blockPos != null && monster.method_5707(blockPos.method_46558()) <= 9;
	}
	
	@Override
	public boolean method_6264() {
		if (targetBlock == null) {
			if (monster.method_5968() != null && monster.method_5805() && !monster.method_5987()) {
				if (monster.method_5942().method_6357() || monster.method_5942().method_31267()) {
					class_243 toPlayerVector = monster.method_5968().method_24515().method_46558().method_1020(monster.method_24515().method_46558());
					// Double.compare reduces each axis to -1, 0 or 1, so a target at higher x,
					// lower y and equal z gives an offset of (1, -1, 0) from the monster.
					class_2338 offset = monster.method_24515().method_10069(Double.compare(toPlayerVector.field_1352, 0), Double.compare(toPlayerVector.field_1351, 0), Double.compare(toPlayerVector.field_1350, 0));
					
					for (int i = 0; i < patternXZSize; i++) {
						for (int j = 0; j < patternXZSize; j++) {
							for (int k = 0; k < patternYSize; k++) {
								// The first hit wins, because isBreakable stores it in
								// targetBlock.
								if (isBreakable(offset.method_10069(patternXZ[i], patternY[k], patternXZ[j]))) {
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
	boolean isBreakable(class_2338 blockPos) {
		final class_2680 blockState = level.method_8320(blockPos);
		
		if (blockState != class_2246.field_10124.method_9564() && blockState != class_2246.field_10499.method_9564() && blockState != class_2246.field_9987.method_9564()) {
			final float destroyTime = blockState.method_26204().method_36555();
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
