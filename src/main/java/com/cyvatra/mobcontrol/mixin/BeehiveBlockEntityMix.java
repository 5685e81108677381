/*
 * Stops a beehive from ticking in a server level when Util.isValidMob rejects the fixed entity
 * type class_1299.field_20346 at the hive's position for the class_3730.field_16459 spawn type.
 * Levels that are not class_3218 always tick normally.
 */
package com.cyvatra.mobcontrol.mixin;

import com.cyvatra.mobcontrol.Util;

import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3730;
import net.minecraft.class_4482;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4482.class)
public abstract class BeehiveBlockEntityMix {
    /** cancels the beehive tick when bees may not spawn from beehives */
    @Inject(at=@At("HEAD"), method = "serverTick", cancellable = true)
    private static void serverTick(class_1937 pLevel, class_2338 pPos, class_2680 pState, class_4482 pBlockEntity, CallbackInfo ci) {
        if (pLevel instanceof class_3218 world) {
            // Cancelling at the head skips the whole tick for this hive. The check runs again on
            // every tick, so the hive resumes once the mob is valid there.
            if (!Util.isValidMob(world, class_1299.method_5890(class_1299.field_20346), pPos, class_3730.field_16459.toString()))
                ci.cancel();
        }
    }
}
