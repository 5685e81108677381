/*
 * Ends the dragon fight early when no dragon is given or the dragon's mob is flagged to cancel the
 * boss fight.
 */
package com.cyvatra.mobcontrol.mixin;

import com.cyvatra.mobcontrol.iface.IMob;

import net.minecraft.class_1510;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2881;
import net.minecraft.class_2902;
import net.minecraft.class_3033;
import net.minecraft.class_3213;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2881.class)
public abstract class EndDragonFightMix {
    @Shadow @Final private class_3213 field_13119;
    @Shadow private boolean field_13114;
    @Shadow @Final private class_3218 field_13108;
    @Shadow @Final private class_2338 field_44877;
    @Shadow private boolean field_13115;

    @Shadow protected abstract void method_12518(boolean pDragonKilled);

    @Shadow protected abstract void method_12519();

    /**
     * if the ender dragon is missing or configured as cancel boss fight, ends the fight and sets the defeated state.
     * */
    @Inject(at = @At("HEAD"), method = "setDragonKilled")
    protected void setDragonKilled(class_1510 pEnderDragon, CallbackInfo ci) {
        if (pEnderDragon == null || (pEnderDragon instanceof IMob mob && mob.mobControl$getCancelBossFight())) {
            // Progress 0 and flag false are applied to the fight's bar field_13119 before the two
            // fight methods run, with true passed to method_12518.
            this.field_13119.method_5408(0.0F);
            this.field_13119.method_14091(false);
            this.method_12518(true);
            this.method_12519();
            // field_13114 guards the block placement so the field_10081 block is set only once. It
            // goes at the heightmap position derived from field_44877.
            if (!this.field_13114) {
                this.field_13108.method_8501(this.field_13108.method_8598(class_2902.class_2903.field_13197, class_3033.method_51862(this.field_44877)), class_2246.field_10081.method_9564());
                this.field_13114 = true;
            }

            this.field_13115 = true;
        }

    }
}
