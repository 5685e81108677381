/*
 * Declares extra per-mob state: spawn data, an extended rule, a list of linked mobs, added death
 * loot and a flag for cancelling the boss fight.
 */
package com.cyvatra.mobcontrol.iface;

import com.cyvatra.mobcontrol.data.MobSpawn;
import com.cyvatra.mobcontrol.data.WeightedItem;
import com.cyvatra.mobcontrol.rule.MobExRule;

import java.util.List;

import net.minecraft.world.entity.Mob;

public interface IMob {
    MobSpawn mobControl$getMobSpawn();
    void mobControl$setMobSpawn(final MobSpawn mobSpawn);
    MobExRule mobControl$getRule();
    void mobControl$setRule(final MobExRule rule);
    void mobControl$addMob(Mob mob);
    List<Mob> mobControl$getMobs();
    void mobControl$addDeathLoot(final WeightedItem item);
    boolean mobControl$getCancelBossFight();
    void mobControl$setCancelBossFight(final boolean v);
}
