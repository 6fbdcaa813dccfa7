package androidx.legacy;

import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.Range;
import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.RangeSet;

public abstract class wd0 {
  /**
   * Returns whether {@code rangeSet} encloses every range in {@code ranges}.
   */
  public static boolean b(RangeSet rangeSet, Iterable ranges) {
    // An empty ranges iterable gives true. A non-Range element fails here with ClassCastException,
    // as in a and c.
    for (Range range : (Iterable<Range>) ranges) {
      if (!rangeSet.encloses(range)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Inserts all {@code ranges} into {@code rangeSet}.
   */
  public static void a(RangeSet rangeSet, Iterable ranges) {
    // RangeSet.add ignores empty ranges and merges connected ones, so the order of ranges does not
    // change the result.
    for (Range range : (Iterable<Range>) ranges) {
      rangeSet.add(range);
    }
  }

  /**
   * Removes all {@code ranges} from {@code rangeSet}.
   */
  public static void c(RangeSet rangeSet, Iterable ranges) {
    for (Range range : (Iterable<Range>) ranges) {
      rangeSet.remove(range);
    }
  }
}
