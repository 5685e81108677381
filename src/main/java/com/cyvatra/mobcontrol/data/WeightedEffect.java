/*
 * Effect entry that Weighted draws by group and weight, carrying duration and amplifier bounds
 * plus two flags.
 */
package com.cyvatra.mobcontrol.data;

import com.cyvatra.mobcontrol.iface.IWeightedGroup;

import java.io.Serializable;

public record WeightedEffect(
	String key,
	String group,
	int weight,
	int durationFrom,
	int durationTo,
	int amplifierFrom,
	int amplifierTo,
	boolean ambient,
	boolean particles
) implements Serializable, IWeightedGroup {}
