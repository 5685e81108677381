/*
 * Holds the properties a rule applies to a mob. A null field means no override. ZoglinMix shows
 * this for the two target lists, which change Zoglin targeting only when they are non-null.
 */
package com.cyvatra.mobcontrol.rule;

import java.io.Serializable;
import java.util.ArrayList;

public class MobExSet implements Serializable {
    public String bossBar;
    public Boolean nameAlwaysShown;
    public Boolean allowSameTypeTarget;
    /**
     * When set, a Zoglin's target search returns the closest visible entity whose type id is
     * listed; players match only the plain entry "player".
     */
    public ArrayList<String> attack;
    /**
     * When set, a Zoglin refuses any attack target not listed; players match either
     * "minecraft:player" or "player", and an empty list blocks every target.
     */
    public ArrayList<String> allowAttack;

    public String snbt;
    public String mount;
    public String onHurt;
    public String name;
    public Integer baby;
    public Integer sunburn;
    public Integer knockbackFrom;
    public Integer knockbackTo;
    public Integer xpFrom;
    public Integer xpTo;
    public Integer healthFrom;
    public Integer healthTo;
    public Integer followRangeFrom;
    public Integer followRangeTo;
    public Integer movementSpeedFrom;
    public Integer movementSpeedTo;
    public Integer flyingSpeedFrom;
    public Integer flyingSpeedTo;
    public Integer damageFrom;
    public Integer damageTo;
    public Integer sizeFrom;
    public Integer sizeTo;
    public Integer canLead;
    public Integer breakBlock;
    public Integer cutGrass;
    public Integer spreadFire;
    public Integer plantFlowers;
    public Integer plantTrees;
    public Integer eatPlants;
    public Integer eatPlantsHeals;
    public Integer placeBlock;
    public Integer climb;
    public Integer climbFallTicks;
}
