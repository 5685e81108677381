/*
 * Drops the stored spawner count for a position when a server-side block change replaces a
 * field_10260 block with anything else.
 */
package com.cyvatra.mobcontrol.mixin;

import com.cyvatra.mobcontrol.Constants;
import com.cyvatra.mobcontrol.Util;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** level logic for MobControl */
@Mixin(class_1937.class)
public abstract class LevelMix {
    @Shadow @Final private boolean field_9236;
    @Shadow public abstract class_2680 method_8320(class_2338 pPos);

    /** removes spawner cache from MobControl's data if it's being removed */
    @Inject(method = "setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;II)Z", at=@At("HEAD"))
    private void setBlock(class_2338 pPos, class_2680 pState, int pFlags, int pRecursionLeft, CallbackInfoReturnable<Boolean> cir) {
        class_2680 old = method_8320(pPos);
        if (!field_9236 && (old.method_27852(class_2246.field_10260) && !pState.method_27852(class_2246.field_10260)))
            Constants.SERVER_DATA.deleteSpawnerCount(Util.getSpawnerKey((class_1937)(Object)this, pPos));
    }
}
