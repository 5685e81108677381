/*
 * Item entry that Weighted draws by group and weight, carrying quantity bounds and a drop value.
 */
package com.cyvatra.mobcontrol.data;

import com.cyvatra.mobcontrol.iface.IWeightedGroup;

import java.io.Serializable;

public record WeightedItem(
	String key,
	String group,
	int weight,
	int quantityFrom,
	int quantityTo,
	int drop
) implements Serializable, IWeightedGroup {}
