/*
 * Integer range whose bounds are normalized when it is built.
 */
package com.cyvatra.mobcontrol.data;

import java.util.Comparator;

public class Range {
	Integer min;
	Integer max;



	public Range(Integer fromInclusive, Integer toInclusive) {
		// Nulls count as 0 and the order is fixed: Range(5, 2) gives 2..5, and Range(null, -3)
		// gives -3..0.
		min = Math.min(fromInclusive != null ? fromInclusive : 0, toInclusive != null ? toInclusive : 0);
		max = Math.max(fromInclusive != null ? fromInclusive : 0, toInclusive != null ? toInclusive : 0);
	}
	public static Range of(Integer fromInclusive, Integer toInclusive) {
		return of(fromInclusive,toInclusive,null);
	}
	public static Range of(Integer fromInclusive, Integer toInclusive, Comparator<Integer> comparator) {
		return new Range(fromInclusive,toInclusive);
	}

	public Integer getMaximum() {
		return max;
	}

	public Integer getMinimum() {
		return min;
	}
}
