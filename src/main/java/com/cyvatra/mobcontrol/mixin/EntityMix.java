/*
 * Gives every mob a rule check when it is positioned and an optional per-mob boss bar driven by
 * that rule. The moveTo hook assigns a rule through Util.setMob and kills the mob when setMob
 * returns false. startSeenByPlayer builds the bar from the rule's set.bossBar text and adds
 * watchers; stopSeenByPlayer drops them, baseTick keeps progress at the health fraction, and
 * remove discards the bar. mobControl$bossBar is null until the first watcher sees a living mob
 * whose rule has a bar, and null again after removal.
 */
package com.cyvatra.mobcontrol.mixin;

import com.cyvatra.mobcontrol.Util;
import com.cyvatra.mobcontrol.iface.IMob;
import com.cyvatra.mobcontrol.rule.MobExRule;

import net.minecraft.class_1259;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Inject entity logic for mob control such as rule setting and boss bar configuration
 * */
@Mixin(class_1297.class)
public abstract class EntityMix {
    @Shadow public abstract class_1299<?> method_5864();
    @Unique private class_3213 mobControl$bossBar = null;
    @Shadow private class_1937 field_6002;

    @Inject(method = "moveTo(DDDFF)V", at = @At("RETURN"))
    private void moveTo(double pX, double pY, double pZ, float pYRot, float pXRot, CallbackInfo ci) {
        // Util.isGenerating is set by LoggerChunkProgressListenerMix. While it is set, no rule
        // check runs, and such mobs keep a null rule until a later move.
        if (Util.isGenerating) return;
        if (((Object)this) instanceof class_1308) {
            class_1308 mob = (class_1308) (Object) this;
            if (this.field_6002 instanceof class_3218) {
                class_3218 world = (class_3218) field_6002;
                // Only a mob without a rule is checked, so after setMob succeeds later moves skip
                // this. A rejected mob is checked again on each move.
                if (((IMob) mob).mobControl$getRule() == null) {
                    // cancel spawn of invalid mobs
                    if (!Util.setMob(world, mob)) {
                        // Health 0 is what the spawner's alive check in BaseSpawnerMix reads.
                        mob.method_31472();
                        mob.method_6033(0.0F);
                    }
                }
            }
        }
    }

    @Inject(method = "baseTick", at = @At("HEAD"))
    private void baseTick(CallbackInfo ci) {
        if (((Object)this) instanceof class_1308) {
            class_1308 mob = (class_1308) (Object) this;
            if (!this.field_6002.field_9236 && mobControl$bossBar != null) {
                // Health over max health, e.g. 15 of 20 gives 0.75, clamped to the range 0 to 1.
                float progress =  mob.method_6032() / mob.method_6063();
                mobControl$bossBar.method_5408(class_3532.method_15363(progress, 0.0F, 1.0F));
            }
        }
    }

    /** splits the boss bar configuration by colon and pad remaining parameters, verifies at least one argument present */
    @Unique
    private String[] mobControl$bossBarAttributes(String bossBar) {
        // A limit of 3 keeps further colons in the last part, e.g. "Boss:blue:a:b" gives "Boss",
        // "blue", "a:b". Missing parts are filled with "red" and "progress".
        String[] parts = bossBar.split(":", 3);
        if (parts.length == 3) return parts;
        if (parts.length == 2) return new String[] {parts[0], parts[1], "progress"};
        if (parts.length == 1) return new String[] {parts[0], "red", "progress"};
        return null;
    }

    /** translates a string to a boss bar color */
    @Unique
    private class_1259.class_1260 mobControl$bossBarColorFromString(String color) {
        for(class_1259.class_1260 bc : class_1259.class_1260.values())
            if (bc.method_5421().equalsIgnoreCase(color)) return bc;
        // No case-insensitive match on method_5421 falls back to field_5784.
        return class_1259.class_1260.field_5784;
    }

    /** translates a string to a boss bar overlay */
    @Unique
    private class_1259.class_1261 mobControl$bossBarOverlayFromString(String overlay) {
        for(class_1259.class_1261 bo : class_1259.class_1261.values())
            if (bo.method_5425().equalsIgnoreCase(overlay)) return bo;
        // No case-insensitive match on method_5425 falls back to field_5795.
        return class_1259.class_1261.field_5795;
    }

    @Inject(method = "startSeenByPlayer", at=@At("TAIL"))
    private void startSeenByPlayer(class_3222 pPlayer, CallbackInfo ci) {
        if (((Object)this) instanceof class_1308) {
            class_1308 mob = (class_1308) (Object) this;
            if (!this.field_6002.field_9236) {
                MobExRule mobExRule = ((IMob) mob).mobControl$getRule();
                // The bar is built only once, on the first watcher that sees the mob alive with a
                // non-blank set.bossBar. Later watchers reuse it.
                if (mobControl$bossBar == null && !mob.method_29504() && mobExRule != null && mobExRule.set.bossBar != null && !mobExRule.set.bossBar.isBlank()) {
                    String[] attributes = mobControl$bossBarAttributes(mobExRule.set.bossBar);
                    if (attributes != null)
                        mobControl$bossBar = new class_3213(class_2561.method_43470(attributes[0]), mobControl$bossBarColorFromString(attributes[1]), mobControl$bossBarOverlayFromString(attributes[2]));
                }
                // Runs for every watcher, including the one that caused the bar's creation.
                if (mobControl$bossBar != null) mobControl$bossBar.method_14088(pPlayer);
            }
        }
    }

    // remove player from boss bar
    @Inject(method = "stopSeenByPlayer", at=@At("TAIL"))
    private void stopSeenByPlayer(class_3222 pPlayer, CallbackInfo ci) {
        if (mobControl$bossBar != null && !this.field_6002.field_9236)
            mobControl$bossBar.method_14089(pPlayer);
    }

    // remove boss bar
    @Inject(at=@At("HEAD"), method="remove")
    private void remove(class_1297.class_5529 pReason, CallbackInfo ci) {
        if (mobControl$bossBar != null) {
            // Clearing the field also stops baseTick from updating it.
            mobControl$bossBar.method_14094();
            mobControl$bossBar = null;
        }
    }
}
