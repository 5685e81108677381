/*
 * Overrides the target check of the class_7100 sensor for IMob attackers whose rule sets onHurt or
 * attack. Attackers with neither setting are left to the original check.
 */
package com.cyvatra.mobcontrol.mixin;

import com.cyvatra.mobcontrol.iface.IMob;
import com.cyvatra.mobcontrol.rule.MobExRule;

import net.minecraft.class_1309;
import net.minecraft.class_4140;
import net.minecraft.class_4148;
import net.minecraft.class_7100;
import net.minecraft.class_7923;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_7100.class)
public abstract class FrogAttackablesSensorMix {
    @Shadow protected abstract boolean method_44331(class_1309 attacker, class_1309 target);

    /**
     * Decides whether an attacker may target an entity, following the rule's onHurt and attack settings.
     * */
    @Inject(at=@At("HEAD"), method="isMatchingEntity", cancellable = true)
    protected void isMatchingEntity(class_1309 pAttacker, class_1309 pTarget, CallbackInfoReturnable<Boolean> ci) {
        if (pAttacker instanceof IMob) {
            MobExRule rule = ((IMob)pAttacker).mobControl$getRule();
            if (rule.set.onHurt != null || rule.set.attack != null) {
                // Mirrors the original conditions so the rule can only narrow them, with
                // method_24516 checked within 10 blocks.
                boolean defaultAttack =
                        !pAttacker.method_18868().method_18896(class_4140.field_30246) &&
                                class_4148.method_36982(pAttacker, pTarget) &&
                                !this.method_44331(pAttacker, pTarget) &&
                                pTarget.method_24516(pAttacker, 10.0D);
                // `onHurt` property: target the last attacker
                if (rule.set.onHurt != null && pAttacker.method_6065() != null && pAttacker.method_6065().method_5667() == pTarget.method_5667()) {
                    ci.setReturnValue(true);
                } else {
                    // `attack` property customization
                    boolean attack = defaultAttack;
                    // attack is true only if the default allows it and the target's registry id
                    // string is in the list.
                    if (defaultAttack && rule.set.attack != null)
                        attack = rule.set.attack.contains(class_7923.field_41177.method_10221(pTarget.method_5864()).toString());
                    ci.setReturnValue(attack);
                }
            }
        }
    }
}
