/* Stand-in for Minecraft (not served here): the states a trial spawner steps through. */
package net.minecraft.world.level.block.entity.trialspawner;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public enum TrialSpawnerState {
    INACTIVE, WAITING_FOR_PLAYERS, ACTIVE, WAITING_FOR_REWARD_EJECTION, EJECTING_REWARD, COOLDOWN;

    public TrialSpawnerState tickAndGetNext(BlockPos pos, TrialSpawner spawner, ServerLevel level) {
        return this;
    }
}
