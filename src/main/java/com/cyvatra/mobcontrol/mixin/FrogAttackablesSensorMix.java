/*
 * Overrides the target check of the FrogAttackablesSensor sensor for IMob attackers whose rule sets onHurt or
 * attack. Attackers with no rule or neither setting are left to the original check.
 */
package com.cyvatra.mobcontrol.mixin;

import com.cyvatra.mobcontrol.iface.IMob;
import com.cyvatra.mobcontrol.rule.MobExRule;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.sensing.Sensor;
import net.minecraft.world.entity.ai.sensing.FrogAttackablesSensor;
import net.minecraft.core.registries.BuiltInRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(FrogAttackablesSensor.class)
public abstract class FrogAttackablesSensorMix {
    @Shadow protected abstract boolean isUnreachableAttackTarget(LivingEntity attacker, LivingEntity target);

    /**
     * Decides whether an attacker may target an entity, following the rule's onHurt and attack settings.
     * */
    @Inject(at=@At("HEAD"), method="isMatchingEntity", cancellable = true)
    protected void isMatchingEntity(LivingEntity pAttacker, LivingEntity pTarget, CallbackInfoReturnable<Boolean> ci) {
        if (pAttacker instanceof IMob) {
            MobExRule rule = ((IMob)pAttacker).mobControl$getRule();
            if (rule != null && (rule.set.onHurt != null || rule.set.attack != null)) {
                // Mirrors the original conditions so the rule can only narrow them, with
                // closerThan checked within 10 blocks.
                boolean defaultAttack =
                        !pAttacker.getBrain().hasMemoryValue(MemoryModuleType.HAS_HUNTING_COOLDOWN) &&
                                Sensor.isEntityAttackable(pAttacker, pTarget) &&
                                !this.isUnreachableAttackTarget(pAttacker, pTarget) &&
                                pTarget.closerThan(pAttacker, 10.0D);
                // `onHurt` property: target the last attacker
                if (rule.set.onHurt != null && pAttacker.getLastHurtByMob() != null && pAttacker.getLastHurtByMob().getUUID() == pTarget.getUUID()) {
                    ci.setReturnValue(true);
                } else {
                    // `attack` property customization
                    boolean attack = defaultAttack;
                    // attack is true only if the default allows it and the target's registry id
                    // string is in the list.
                    if (defaultAttack && rule.set.attack != null)
                        attack = rule.set.attack.contains(BuiltInRegistries.ENTITY_TYPE.getKey(pTarget.getType()).toString());
                    ci.setReturnValue(attack);
                }
            }
        }
    }
}
