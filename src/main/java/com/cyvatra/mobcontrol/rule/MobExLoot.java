/*
 * Plain data holder for one loot entry: a name, a weight and a quantity range.
 */
package com.cyvatra.mobcontrol.rule;

import java.io.Serializable;

public class MobExLoot implements Serializable {
    public String name;
    public Integer weight;
    public Integer quantityFrom;
    public Integer quantityTo;
}
