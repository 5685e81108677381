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

import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Inject entity logic for mob control such as rule setting and boss bar configuration
 * */
@Mixin(Entity.class)
public abstract class EntityMix {
    @Shadow public abstract EntityType<?> getType();
    @Unique private ServerBossEvent mobControl$bossBar = null;
    @Shadow private Level level;

    @Inject(method = "moveTo(DDDFF)V", at = @At("RETURN"))
    private void moveTo(double pX, double pY, double pZ, float pYRot, float pXRot, CallbackInfo ci) {
        // Util.isGenerating is set by LoggerChunkProgressListenerMix. While it is set, no rule
        // check runs, and such mobs keep a null rule until a later move.
        if (Util.isGenerating) return;
        if (((Object)this) instanceof Mob mob) {
            if (this.level instanceof ServerLevel world) {
                // Only a mob without a rule is checked, so after setMob succeeds later moves skip
                // this. A rejected mob is checked again on each move.
                if (((IMob) mob).mobControl$getRule() == null) {
                    // cancel spawn of invalid mobs
                    if (!Util.setMob(world, mob)) {
                        // Health 0 is what the spawner's alive check in BaseSpawnerMix reads.
                        mob.discard();
                        mob.setHealth(0.0F);
                    }
                }
            }
        }
    }

    @Inject(method = "baseTick", at = @At("HEAD"))
    private void baseTick(CallbackInfo ci) {
        if (((Object)this) instanceof Mob mob) {
            if (!this.level.isClientSide && mobControl$bossBar != null) {
                // Health over max health, e.g. 15 of 20 gives 0.75, clamped to the range 0 to 1.
                float progress =  mob.getHealth() / mob.getMaxHealth();
                mobControl$bossBar.setProgress(Mth.clamp(progress, 0.0F, 1.0F));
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
    private BossEvent.BossBarColor mobControl$bossBarColorFromString(String color) {
        for(BossEvent.BossBarColor bc : BossEvent.BossBarColor.values())
            if (bc.getName().equalsIgnoreCase(color)) return bc;
        // No case-insensitive match on getName falls back to RED.
        return BossEvent.BossBarColor.RED;
    }

    /** translates a string to a boss bar overlay */
    @Unique
    private BossEvent.BossBarOverlay mobControl$bossBarOverlayFromString(String overlay) {
        for(BossEvent.BossBarOverlay bo : BossEvent.BossBarOverlay.values())
            if (bo.getName().equalsIgnoreCase(overlay)) return bo;
        // No case-insensitive match on getName falls back to PROGRESS.
        return BossEvent.BossBarOverlay.PROGRESS;
    }

    @Inject(method = "startSeenByPlayer", at=@At("TAIL"))
    private void startSeenByPlayer(ServerPlayer pPlayer, CallbackInfo ci) {
        if (((Object)this) instanceof Mob mob) {
            if (!this.level.isClientSide) {
                MobExRule mobExRule = ((IMob) mob).mobControl$getRule();
                // The bar is built only once, on the first watcher that sees the mob alive with a
                // non-blank set.bossBar. Later watchers reuse it.
                if (mobControl$bossBar == null && !mob.isDeadOrDying() && mobExRule != null && mobExRule.set.bossBar != null && !mobExRule.set.bossBar.isBlank()) {
                    String[] attributes = mobControl$bossBarAttributes(mobExRule.set.bossBar);
                    if (attributes != null)
                        mobControl$bossBar = new ServerBossEvent(Component.literal(attributes[0]), mobControl$bossBarColorFromString(attributes[1]), mobControl$bossBarOverlayFromString(attributes[2]));
                }
                // Runs for every watcher, including the one that caused the bar's creation.
                if (mobControl$bossBar != null) mobControl$bossBar.addPlayer(pPlayer);
            }
        }
    }

    // remove player from boss bar
    @Inject(method = "stopSeenByPlayer", at=@At("TAIL"))
    private void stopSeenByPlayer(ServerPlayer pPlayer, CallbackInfo ci) {
        if (mobControl$bossBar != null && !this.level.isClientSide)
            mobControl$bossBar.removePlayer(pPlayer);
    }

    // remove boss bar
    @Inject(at=@At("HEAD"), method="remove")
    private void remove(Entity.RemovalReason pReason, CallbackInfo ci) {
        if (mobControl$bossBar != null) {
            // Clearing the field also stops baseTick from updating it.
            mobControl$bossBar.removeAllPlayers();
            mobControl$bossBar = null;
        }
    }
}
