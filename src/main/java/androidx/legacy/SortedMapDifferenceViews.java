/*
 * Four static getters each forward to the matching suffixed method of a SortedMapDifference and
 * return its result as a raw Map; a null argument throws NullPointerException.
 */
package androidx.legacy;

import com.google.common.collect.SortedMapDifference;

import java.util.Map;

public abstract class SortedMapDifferenceViews {

  public static Map getEntriesDiffering(SortedMapDifference differenceMap){
    return differenceMap.entriesDiffering_2();
  }
  public static Map getEntriesInCommon(SortedMapDifference differenceMap){
    return differenceMap.entriesInCommon_2();
  }
  public static Map getEntriesOnlyOnLeft(SortedMapDifference differenceMap){
    return differenceMap.entriesOnlyOnLeft_2();
  }
  public static Map getEntriesOnlyOnRight(SortedMapDifference differenceMap){
    return differenceMap.entriesOnlyOnRight_2();
  }

}
