/*
 * Stops a beehive from ticking in a server level when Util.isValidMob rejects the fixed entity
 * type EntityType.BEE at the hive's position for the EntitySpawnReason.NATURAL spawn type.
 * Levels that are not ServerLevel always tick normally.
 */
package com.cyvatra.mobcontrol.mixin;

import com.cyvatra.mobcontrol.Util;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.block.entity.BeehiveBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BeehiveBlockEntity.class)
public abstract class BeehiveBlockEntityMix {
    /** cancels the beehive tick when bees may not spawn from beehives */
    @Inject(at=@At("HEAD"), method = "serverTick", cancellable = true)
    private static void serverTick(Level pLevel, BlockPos pPos, BlockState pState, BeehiveBlockEntity pBlockEntity, CallbackInfo ci) {
        if (pLevel instanceof ServerLevel world) {
            // Cancelling at the head skips the whole tick for this hive. The check runs again on
            // every tick, so the hive resumes once the mob is valid there.
            if (!Util.isValidMob(world, EntityType.getKey(EntityType.BEE), pPos, EntitySpawnReason.NATURAL.toString()))
                ci.cancel();
        }
    }
}
