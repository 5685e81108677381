/*
 * Drops the stored spawner count for a position when a server-side block change replaces a
 * SPAWNER block with anything else.
 */
package com.cyvatra.mobcontrol.mixin;

import com.cyvatra.mobcontrol.Constants;
import com.cyvatra.mobcontrol.Util;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** level logic for MobControl */
@Mixin(Level.class)
public abstract class LevelMix {
    @Shadow @Final private boolean isClientSide;
    @Shadow public abstract BlockState getBlockState(BlockPos pPos);

    /** removes spawner cache from MobControl's data if it's being removed */
    @Inject(method = "setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;II)Z", at=@At("HEAD"))
    private void setBlock(BlockPos pPos, BlockState pState, int pFlags, int pRecursionLeft, CallbackInfoReturnable<Boolean> cir) {
        BlockState old = getBlockState(pPos);
        if (!isClientSide && (old.is(Blocks.SPAWNER) && !pState.is(Blocks.SPAWNER)))
            Constants.SERVER_DATA.deleteSpawnerCount(Util.getSpawnerKey((Level)(Object)this, pPos));
    }
}
