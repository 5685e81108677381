/*
 * Holds the spawn settings of a rule; every field is nullable and starts out null.
 */
package com.cyvatra.mobcontrol.rule;

import java.io.Serializable;
import java.util.ArrayList;

public class MobExSpawn implements Serializable {
    /**
     * addRule files the rule under each name listed here, so a name listed twice adds the rule to
     * that group twice.
     */
    public ArrayList<String> group;
    public ArrayList<String> point;

    public Integer tries;
    public ArrayList<String> convert;
    public Integer atYFrom;
    public Integer atYTo;
    public Integer distanceFrom;
    public Integer distanceTo;
    public Integer distanceUpFrom;
    public Integer distanceUpTo;
    public Integer distanceDownFrom;
    public Integer distanceDownTo;
    public Integer countFrom;
    public Integer countTo;
    public Boolean countSpread;
    public Integer poof;
    public Integer flameBurst;
    public String sound;
    public Boolean finalize;
    public Boolean additionalChecks;
}
