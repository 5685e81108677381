/* Stand-in for Minecraft (not served here): an effect on an entity, counting down its ticks. */
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance {
    private final Holder<MobEffect> effect;
    private int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean visible;

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
    }

    public Holder<MobEffect> getEffect() {
        return effect;
    }

    /** Counts one tick down; a negative duration lasts forever. False once it has run out. */
    public boolean tick() {
        if (duration < 0) return true;
        return --duration > 0;
    }

    @Override
    public String toString() {
        return effect.unwrapKey().map(key -> key.identifier().toString()).orElse("?") + "(" + duration + "," + amplifier + (ambient ? ",ambient" : "") + (visible ? "" : ",hidden") + ")";
    }
}
