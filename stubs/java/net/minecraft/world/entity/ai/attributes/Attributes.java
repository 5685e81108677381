/* Stand-in for Minecraft (not served here): the attributes the code reads. */
package net.minecraft.world.entity.ai.attributes;

/**
 * Defaults match Minecraft's, but no minimum or maximum is kept here, so nothing is clamped.
 */
public class Attributes {
    public static final Attribute MAX_HEALTH = new Attribute("minecraft:max_health", 20);
    public static final Attribute ATTACK_DAMAGE = new Attribute("minecraft:attack_damage", 2);
    public static final Attribute ATTACK_KNOCKBACK = new Attribute("minecraft:attack_knockback", 0);
    public static final Attribute MOVEMENT_SPEED = new Attribute("minecraft:movement_speed", 0.7);
    public static final Attribute FLYING_SPEED = new Attribute("minecraft:flying_speed", 0.4);
    public static final Attribute FOLLOW_RANGE = new Attribute("minecraft:follow_range", 32);
    public static final Attribute SCALE = new Attribute("minecraft:scale", 1);
}
