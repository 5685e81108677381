/*
 * Takes over a spawner's server tick when the next spawn's mob type has a MobEx rule, and
 * otherwise lets the original tick run. Each tick finds the highest whole day count among
 * qualifying players within requiredPlayerRange blocks. It then reads the next spawn data's tag and entity
 * type and spawns one mob carrying a MobSpawn with that day count and tag. The MobEx lookup is
 * cached per spawner and redone only when Config.lastReloadedId or the next spawn's type changes,
 * so a config reload or a new spawn type refreshes each spawner on its next tick.
 */
package com.cyvatra.mobcontrol.mixin;

import com.cyvatra.mobcontrol.Config;
import com.cyvatra.mobcontrol.Util;
import com.cyvatra.mobcontrol.data.MobSpawn;
import com.cyvatra.mobcontrol.iface.IMob;
import com.cyvatra.mobcontrol.iface.IPlayer;
import com.cyvatra.mobcontrol.iface.ISpawner;
import com.cyvatra.mobcontrol.rule.MobEx;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BaseSpawner;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.SpawnData;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.util.RandomSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces the vanilla spawner tick with a rule based spawn when the spawned mob type has a rule
 * */
@Mixin(BaseSpawner.class)
public abstract class BaseSpawnerMix implements ISpawner {
    @Shadow protected abstract boolean isNearPlayer(Level level, BlockPos pos);
    /**
     * Used as a radius: it is squared and compared with the squared distance from the block
     * center, so 16 admits players under 16 blocks away.
     */
    @Shadow private int requiredPlayerRange;

    /** gets or creates the next spawn data of the spawner, holding its compound tag and mob type */
    @Shadow
    protected abstract SpawnData getOrCreateNextSpawnData(Level level, RandomSource random, BlockPos pos);

    @Unique private MobEx mobControl$mobEx;
    /**
     * Reload id the cached MobEx was computed for; it is compared with Config.lastReloadedId by
     * reference.
     */
    @Unique private UUID mobControl$lastReloadedId;
    /** The entity type the cached MobEx was computed for. */
    @Unique private EntityType<?> mobControl$lastEntityType;
    /** Util.getSpawnerKey of the level and position of the last tick. */
    @Unique private String mobControl$id;

    @Override
    public Object mobControl$getId() {
        return mobControl$id;
    }

    @Inject(at=@At("HEAD"), method = "serverTick", cancellable = true)
    private void serverTick(ServerLevel pServerLevel, BlockPos pPos, CallbackInfo ci) {
        mobControl$id = Util.getSpawnerKey(pServerLevel, pPos);
        if (!this.isNearPlayer(pServerLevel, pPos)) { return; }

        // -1 means no player qualified; any qualifying player yields at least 0, since fewer than
        // 24000 ticks divide to 0 days.
        long days = -1;
        for (Player plr : pServerLevel.players()) {
            if (EntitySelector.NO_SPECTATORS.test(plr) && EntitySelector.LIVING_ENTITY_STILL_ALIVE.test(plr)) {
                double distanceToSqr = plr.distanceToSqr(pPos.getX() + 0.5D, pPos.getY() + 0.5D, pPos.getZ() + 0.5D);
                if (distanceToSqr < this.requiredPlayerRange * this.requiredPlayerRange) {
                    // Whole 24000-tick days, e.g. 50000 ticks gives 2; the max keeps the player in
                    // range with the most ticks.
                    days = Math.max(((IPlayer) plr).mobControl$ticks() / 24000L, days);
                }
            }
        }

        // Returning without cancelling leaves the original tick to run.
        if (days == -1) return;
        SpawnData nextSpawnData = getOrCreateNextSpawnData(pServerLevel, pServerLevel.getRandom(), pPos);
        CompoundTag tag = nextSpawnData.getEntityToSpawn();

        var entityType = EntityType.by(tag);
        if (entityType.isPresent() && Config.lastReloadedId != null && (mobControl$lastReloadedId != Config.lastReloadedId || mobControl$lastEntityType != entityType.get())) {
            mobControl$lastReloadedId = Config.lastReloadedId;
            mobControl$lastEntityType = entityType.get();
            // This entity is created only to look up the MobEx and is never added to the level.
            Entity entity = entityType.get().create(pServerLevel);
            if (entity instanceof Mob mob) {
                mobControl$mobEx = Util.getMobEx(mob, EntityType.getKey(entityType.get()));
            }
        }
        // A fresh entity is created on every tick that gets here; a type that yields no Mob
        // instance falls through to the original tick.
        if (mobControl$mobEx != null && entityType.isPresent()) {
            Entity entity = entityType.get().create(pServerLevel);
            if (entity instanceof Mob mob) {
                MobSpawn spawn = new MobSpawn(EntitySpawnReason.SPAWNER.toString());
                spawn.dayCheck = days;
                spawn.compoundTag = tag;
                ((IMob) mob).mobControl$setMobSpawn(spawn);

                // Placed at the block's integer coordinates with a random yaw from 0 to 360.
                entity.moveTo(pPos.getX(), pPos.getY(), pPos.getZ(), Util.random.nextFloat() * 360.0f, 0.0f);
                // only spawn if alive
                if (!mob.isDeadOrDying()) {
                    pServerLevel.addFreshEntity(mob);
                    // the rule can enable a spawner flame burst (level event 2004)
                    if (MobEx.can(((IMob) mob).mobControl$getRule().spawn.flameBurst))
                        pServerLevel.levelEvent(2004, pPos, 0);
                }

                // Cancels the whole original tick once a Mob was built, even when the mob
                // was dead and nothing was added.
                ci.cancel();
            }
        }
    }
}
