/*
 * Static accessors on a relocated Guava SortedMapDifference that return its key partitions, typed
 * as plain Map.
 */
package androidx.legacy;

import java.util.Map;

public abstract class SortedMapDiffs {

	/**
	 * Keys in both maps whose values are unequal, each mapped to its pair of left and right
	 * values.
	 */
	public static Map entriesDiffering(com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.SortedMapDifference difference) {
		return difference.entriesDiffering();
	}

	/**
	 * Keys present in both maps with equal values.
	 */
	public static Map entriesInCommon(com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.SortedMapDifference difference) {
		return difference.entriesInCommon();
	}

	/**
	 * Keys present only in the left map, with their values.
	 */
	public static Map entriesOnlyOnLeft(com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.SortedMapDifference difference) {
		return difference.entriesOnlyOnLeft();
	}

	/**
	 * Keys present only in the right map, with their values.
	 */
	public static Map entriesOnlyOnRight(com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.SortedMapDifference difference) {
		return difference.entriesOnlyOnRight();
	}
}
