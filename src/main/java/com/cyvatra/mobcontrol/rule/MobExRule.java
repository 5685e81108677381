/*
 * Describes one named rule of a MobEx, loaded from configuration and serializable, with spawn
 * conditions, limits, equipment, loot and effects. Boxed fields stay null when they are unset. The
 * nested set and spawn objects and every weighted equipment list start out non-null, so callers
 * can read their fields without a null check on the holder.
 */
package com.cyvatra.mobcontrol.rule;

import com.cyvatra.mobcontrol.data.Weighted;
import com.cyvatra.mobcontrol.data.WeightedEffect;
import com.cyvatra.mobcontrol.data.WeightedItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MobExRule implements Serializable {
    public boolean hasLoadedOnce = false;
    /**
     * A HashSet, so duplicate type names collapse and iteration order is not kept.
     */
    public Set<String> ignoredTypes = new HashSet<>();
    // The parent mobEx name
    public String mobExName = "";
    // Rule name, duplicates within a mobEx are skipped
    public String name = "";
    public String copy = "";
    public String commandOverride = "";
    public Integer mainHandDropChance = null;

    public String spawnerId = "";
    /**
     * The two transient flags are not written by Java serialization and come back false after
     * deserialization, unlike hasLoadedOnce.
     */
    public transient boolean hasLoaded = false;
    public transient boolean converting = false;

    /**
     * A Long, so null stays distinct from tick 0.
     */
    public Long coolDownNextSpawnTick;

    public ArrayList<String> type;
    public Integer run;
    public Integer coolDownFrom;
    public Integer coolDownTo;
    public Integer repeatFrom;
    public Integer repeatTo;
    public ArrayList<String> dimension;
    public ArrayList<String> biome;
    public ArrayList<String> biomeTag;
    public ArrayList<String> structure;
    public ArrayList<String> weather;
    public ArrayList<String> season;
    public Integer dayFrom;
    public Integer dayTo;
    public Integer timeOfDayFrom;
    public Integer timeOfDayTo;
    public Integer moonPhaseFrom;
    public Integer moonPhaseTo;
    public Integer lightSkyFrom;
    public Integer lightSkyTo;
    public Integer lightBlockFrom;
    public Integer lightBlockTo;
    public Boolean canSeeSky;
    public Integer maxPerMob;
    public Integer maxPerPlayer;
    public Integer maxNearby;
    public Integer maxNearbyRange;
    public Integer maxSpawner;
    public ArrayList<String> maxSpawnerBlock;
    /**
     * Primitive floats default to 0 rather than null, unlike the boxed fields around them.
     */
    public float maxHealth;
    public float currentHealth;

    public Boolean isBaby;

    /**
     * Never null by default, which ZoglinMix relies on when it reads set.attack and
     * set.allowAttack.
     */
    public MobExSet set = new MobExSet();
    /**
     * Never null by default, which addRule relies on when it reads spawn.group.
     */
    public MobExSpawn spawn = new MobExSpawn();

    public Weighted<WeightedItem> head = new Weighted<>();
    public Weighted<WeightedItem> chest = new Weighted<>();
    public Weighted<WeightedItem> legs = new Weighted<>();
    public Weighted<WeightedItem> feet = new Weighted<>();
    public Weighted<WeightedItem> mainhand = new Weighted<>();
    public Weighted<WeightedItem> offhand = new Weighted<>();
    public Weighted<WeightedItem> loot = new Weighted<>();
    public Weighted<WeightedEffect> effect = new Weighted<>();
}
