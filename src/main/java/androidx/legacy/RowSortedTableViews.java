package androidx.legacy;

import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.RowSortedTable;

import java.util.Map;
import java.util.Set;

/** Static accessors for the row views of a {@link RowSortedTable}. */
public abstract class RowSortedTableViews {
  /**
   * These use the relocated Guava copy bundled with Crashlytics build tools, not
   * com.google.common.
   */
  public static Set rowKeySet(RowSortedTable table) {
    return table.rowKeySet_2();
  }

  public static Map rowMap(RowSortedTable table) {
    return table.rowMap_2();
  }
}
