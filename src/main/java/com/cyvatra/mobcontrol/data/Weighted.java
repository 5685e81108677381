/*
 * Groups records by their group name and draws one record per group at random, in proportion to
 * weight. add keeps groupMax as the running weight sum of each group, alongside that group's
 * record list.
 */
package com.cyvatra.mobcontrol.data;

import com.cyvatra.mobcontrol.iface.IWeightedGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Weighted<T extends IWeightedGroup> implements Serializable {
	HashMap<String, Integer> groupMax;
	HashMap<String, ArrayList<T>> groupRecords;

	public Weighted() {
		groupMax = new HashMap<>();
		groupRecords = new HashMap<>();
	}

	public boolean any() {
		return !groupRecords.isEmpty();
	}
	
	public void clear() {
		groupMax.clear();
		groupRecords.clear();
	}
	
	public boolean add(T record) {
		groupMax.put(record.group(), groupMax.getOrDefault(record.group(), 0) + record.weight());
		groupRecords.computeIfAbsent(record.group(), k -> new ArrayList<>());
		return groupRecords.get(record.group()).add(record);
	}
	
	public T getWeighted(String group) {
		ArrayList<T> weightedRecords = groupRecords.getOrDefault(group, new ArrayList<T>());
		// An unknown or empty group yields null.
		if (weightedRecords.isEmpty()) return null;
		
		int index = 0;
		// Draws a value in [0, total) and subtracts weights in order. With weights 1 and 3, a draw
		// of 2.5 becomes 1.5 and the loop stops at the last index, picking the second record; a
		// draw of 0.5 picks the first.
		double random = Math.random() * groupMax.get(group);
		for (; index < weightedRecords.size() - 1; ++index) {
			random -= weightedRecords.get(index).weight();
			if (random <= 0)
				break;
		}
		return weightedRecords.get(index);
	}
	
	public T getWeighted() {
		if (groupMax.isEmpty()) return null;
		// Uses whichever group the HashMap iteration yields first.
		return getWeighted(groupMax.keySet().stream().findFirst().get());
	}
	
	public ArrayList<T> getWeightedGroupRecords() {
		ArrayList<T> records = new ArrayList<>();
		for(String group : groupMax.keySet()) {
			// Makes one independent draw per group, in HashMap order.
			records.add(getWeighted(group));
		}
		return records;
	}
}
