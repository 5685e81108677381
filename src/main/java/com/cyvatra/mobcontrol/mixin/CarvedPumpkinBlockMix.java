/*
 * Tags each golem built from a carved pumpkin as a triggered spawn, by hooking the block's
 * golem-spawn routine and storing a MobSpawn record on entities that implement IMob.
 */
package com.cyvatra.mobcontrol.mixin;

import com.cyvatra.mobcontrol.data.MobSpawn;
import com.cyvatra.mobcontrol.iface.IMob;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.CarvedPumpkinBlock;
import net.minecraft.world.level.block.state.pattern.BlockPattern;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CarvedPumpkinBlock.class)
public abstract class CarvedPumpkinBlockMix {
    /**
     * HEAD runs this before any of the original method body, so the tag is set before that body
     * uses the entity.
     */
    @Inject(method = "spawnGolemInWorld", at = @At(value = "HEAD"))
    private static void spawnGolemInWorld(Level level, BlockPattern.BlockPatternMatch blockPatternMatch, Entity entity, BlockPos blockPos, CallbackInfo ci) {
        // Entities not implementing IMob are left untouched.
        if (entity instanceof IMob curIMob) {
            // Stores the reason as the enum constant's toString text.
            curIMob.mobControl$setMobSpawn(new MobSpawn(EntitySpawnReason.TRIGGERED.toString()));
        }
    }
}
