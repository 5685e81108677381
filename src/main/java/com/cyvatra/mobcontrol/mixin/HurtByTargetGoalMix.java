/*
 * Makes a mob whose rule's onHurt equals "all" target the attacker when it is alerted.
 */
package com.cyvatra.mobcontrol.mixin;

import com.cyvatra.mobcontrol.iface.IMob;

import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1399;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1399.class)
public abstract class HurtByTargetGoalMix {
    /**
     * makes an alerted mob target the attacker when its rule's onHurt is 'all'
     * */
    @Inject(at = @At("HEAD"), method = "alertOther")
    private void alertOther(class_1308 mob, class_1309 target, CallbackInfo ci) {
        if (mob instanceof IMob && (((IMob)mob).mobControl$getRule() != null && ((IMob)mob).mobControl$getRule().set.onHurt != null && ((IMob)mob).mobControl$getRule().set.onHurt.equals("all")))
            mob.method_6015(target);
    }
}
