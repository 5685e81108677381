package com.cyvatra.mobcontrol.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.trialspawner.TrialSpawner;
import net.minecraft.world.level.block.entity.trialspawner.TrialSpawnerState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The hook never cancels and never sets a return value. The trial spawner's state transition
 * always proceeds unchanged.
 */
@Mixin(TrialSpawnerState.class)
public abstract class TrialSpawnerStateMix {
    /**
     * Hook at the start of the {@link TrialSpawnerState} tick.
     * @param pos The {@link BlockPos} of the current Trial Spawner
     * @param spawner The {@link TrialSpawner} being ticked
     * @param level The {@link ServerLevel} of the spawner
     * @param cir The {@link CallbackInfoReturnable} of the injection
     */
    @Inject(
            method = "tickAndGetNext",
            at = @At("HEAD")
    )
    private void tickAndGetNext(BlockPos pos, TrialSpawner spawner, ServerLevel level, CallbackInfoReturnable<TrialSpawnerState> cir) {
        // Currently does nothing
    }
}
