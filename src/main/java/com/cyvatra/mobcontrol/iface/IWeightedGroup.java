/*
 * Pairs a group name with an integer weight for grouped entries.
 */
package com.cyvatra.mobcontrol.iface;

public interface IWeightedGroup {
    /** group name */
    String group();
    /** group weight */
    int weight();
}
