/*
 * Makes a mob whose rule's onHurt equals "all" target the attacker when it is alerted.
 */
package com.cyvatra.mobcontrol.mixin;

import com.cyvatra.mobcontrol.iface.IMob;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(HurtByTargetGoal.class)
public abstract class HurtByTargetGoalMix {
    /**
     * makes an alerted mob target the attacker when its rule's onHurt is 'all'
     * */
    @Inject(at = @At("HEAD"), method = "alertOther")
    private void alertOther(Mob mob, LivingEntity target, CallbackInfo ci) {
        if (mob instanceof IMob iMob && (iMob.mobControl$getRule() != null && iMob.mobControl$getRule().set.onHurt != null && iMob.mobControl$getRule().set.onHurt.equals("all")))
            mob.setLastHurtByMob(target);
    }
}
