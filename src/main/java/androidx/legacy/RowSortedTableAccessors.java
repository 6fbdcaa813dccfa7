package androidx.legacy;

import com.google.common.collect.RowSortedTable;

import java.util.Map;
import java.util.Set;

/** Static accessors for the row views of a {@link RowSortedTable}. */
public abstract class RowSortedTableAccessors {
  /**
   * These mirror RowSortedTableViews but take unrelocated com.google.common tables, a distinct
   * type.
   */
  public static Set rowKeySet(RowSortedTable receiver) {
    return receiver.rowKeySet_2();
  }

  public static Map rowMap(RowSortedTable receiver) {
    return receiver.rowMap_2();
  }
}
