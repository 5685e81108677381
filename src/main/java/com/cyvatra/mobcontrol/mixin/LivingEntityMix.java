/*
 * Runs at the start of setLastHurtByMob and cancels it when the entity's rule forbids same-type
 * targeting and the attacker has the same type, so that attacker is never recorded.
 */
package com.cyvatra.mobcontrol.mixin;

import com.cyvatra.mobcontrol.iface.IMob;
import com.cyvatra.mobcontrol.rule.MobExRule;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class LivingEntityMix {
    @Inject(method = "setLastHurtByMob", at = @At(value = "HEAD"), cancellable = true)
    private void setTarget(LivingEntity livingEntityHurtBy, CallbackInfo ci) {
        LivingEntity livingEntity = (LivingEntity)(Object)this;
        if (livingEntity instanceof IMob iMob) {
            MobExRule mobExRule = iMob.mobControl$getRule();
            // A null setting counts as allowed, e.g. a zombie hit by a zombie under a false
            // setting keeps its previous attacker.
            if (mobExRule != null && mobExRule.set.allowSameTypeTarget != null && !mobExRule.set.allowSameTypeTarget && livingEntityHurtBy != null && livingEntityHurtBy.getType().equals(livingEntity.getType()))
                ci.cancel();
        }
    }
}
