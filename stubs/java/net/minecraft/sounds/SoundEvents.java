/* Stand-in for Minecraft (not served here): the sounds the code plays. */
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public class SoundEvents {
    public static final SoundEvent DRAGON_FIREBALL_EXPLODE = SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("entity.dragon_fireball.explode"));
    public static final SoundEvent TRIAL_SPAWNER_BREAK = SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("block.trial_spawner.break"));
}
