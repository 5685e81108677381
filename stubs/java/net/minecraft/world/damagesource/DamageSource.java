/* Stand-in for Minecraft (not served here): what caused damage, and who. */
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public record DamageSource(DamageType type, Entity getEntity) {
    public static DamageSource genericKill() {
        return new DamageSource(new DamageType("genericKill"), null);
    }

    public static DamageSource mobAttack(LivingEntity attacker) {
        return new DamageSource(new DamageType("mob"), attacker);
    }

    /** A damage type by name, such as player_attack, dealt by the given entity (or nobody). */
    public static DamageSource of(String type, Entity attacker) {
        return new DamageSource(new DamageType(type), attacker);
    }
}
