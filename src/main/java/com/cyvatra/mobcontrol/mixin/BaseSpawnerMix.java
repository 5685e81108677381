/*
 * Takes over a spawner's server tick when the next spawn's mob type has a MobEx rule, and
 * otherwise lets the original tick run. Each tick finds the highest whole day count among
 * qualifying players within field_9158 blocks. It then reads the next spawn data's tag and entity
 * type and spawns one mob carrying a MobSpawn with that day count and tag. The MobEx lookup is
 * cached per spawner and redone only when Config.lastReloadedId changes, so a config reload
 * refreshes each spawner on its next tick.
 */
package com.cyvatra.mobcontrol.mixin;

import com.cyvatra.mobcontrol.Config;
import com.cyvatra.mobcontrol.Util;
import com.cyvatra.mobcontrol.data.MobSpawn;
import com.cyvatra.mobcontrol.iface.IMob;
import com.cyvatra.mobcontrol.iface.IPlayer;
import com.cyvatra.mobcontrol.rule.MobEx;

import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1301;
import net.minecraft.class_1308;
import net.minecraft.class_1657;
import net.minecraft.class_1917;
import net.minecraft.class_1937;
import net.minecraft.class_1952;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_3730;
import net.minecraft.class_5819;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces the vanilla spawner tick with a rule based spawn when the spawned mob type has a rule
 * */
@Mixin(class_1917.class)
public abstract class BaseSpawnerMix {
    @Shadow protected abstract boolean method_8284(class_1937 level, class_2338 pos);
    /**
     * Used as a radius: it is squared and compared with the squared distance from the block
     * center, so 16 admits players under 16 blocks away.
     */
    @Shadow private int field_9158;

    /** gets or creates the next spawn data of the spawner, holding its compound tag and mob type */
    @Shadow
    protected abstract class_1952 method_46404(class_1937 level, class_5819 random, class_2338 pos);

    @Unique private MobEx mobControl$mobEx;
    /**
     * Reload id the cached MobEx was computed for; it is compared with Config.lastReloadedId by
     * reference.
     */
    @Unique private UUID mobControl$lastReloadedId;

    @Inject(at=@At("HEAD"), method = "serverTick", cancellable = true)
    private void serverTick(class_3218 pServerLevel, class_2338 pPos, CallbackInfo ci) {
        if (!this.method_8284(pServerLevel, pPos)) { return; }

        // -1 means no player qualified; any qualifying player yields at least 0, since fewer than
        // 24000 ticks divide to 0 days.
        long days = -1;
        for (class_1657 plr : pServerLevel.method_18456()) {
            if (class_1301.field_6155.test(plr) && class_1301.field_6157.test(plr)) {
                double distanceToSqr = plr.method_5649((double)pPos.method_10263() + 0.5D, (double)pPos.method_10264() + 0.5D, (double)pPos.method_10260() + 0.5D);
                if (distanceToSqr < (double)(this.field_9158 * this.field_9158)) {
                    // Whole 24000-tick days, e.g. 50000 ticks gives 2; the max keeps the player in
                    // range with the most ticks.
                    days = Math.max(((IPlayer) plr).mobControl$ticks() / 24000L, days);
                }
            }
        }

        // Returning without cancelling leaves the original tick to run.
        if (days == -1) return;
        class_1952 nextSpawnData = method_46404(pServerLevel, pServerLevel.method_8409(), pPos);
        class_2487 tag = nextSpawnData.method_38093();

        var entityType = class_1299.method_17684(tag);
        if (entityType.isPresent() && Config.lastReloadedId != null && mobControl$lastReloadedId != Config.lastReloadedId) {
            mobControl$lastReloadedId = Config.lastReloadedId;
            // This entity is created only to look up the MobEx and is never added to the level.
            class_1297 entity = entityType.get().method_5883(pServerLevel);
            if (entity instanceof class_1308) {
                mobControl$mobEx = Util.getMobEx((class_1308) entity, class_1299.method_5890(entityType.get()));
            }
        }
        // A fresh entity is created on every tick that gets here; a type that yields no class_1308
        // instance falls through to the original tick.
        if (mobControl$mobEx != null && entityType.isPresent()) {
            class_1297 entity = entityType.get().method_5883(pServerLevel);
            if (entity instanceof class_1308) {
                MobSpawn spawn = new MobSpawn(class_3730.field_16469.toString());
                spawn.dayCheck = days;
                spawn.compoundTag = tag;
                ((IMob) entity).mobControl$setMobSpawn(spawn);

                // Placed at the block's integer coordinates with a random yaw from 0 to 360.
                entity.method_5808(pPos.method_10263(), pPos.method_10264(), pPos.method_10260(), Util.random.nextFloat() * 360.0f, 0.0f);
                // only spawn if alive
                if (!((class_1308) entity).method_29504()) {
                    pServerLevel.method_8649((class_1308) entity);
                    // the rule can enable a spawner flame burst (level event 2004)
                    if (MobEx.can(((IMob)entity).mobControl$getRule().spawn.flameBurst))
                        pServerLevel.method_20290(2004, pPos, 0);
                }

                // Cancels the whole original tick once a class_1308 was built, even when the mob
                // was dead and nothing was added.
                ci.cancel();
            }
        }
    }
}
