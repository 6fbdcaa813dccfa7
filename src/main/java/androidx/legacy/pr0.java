/*
 * Returns a node's predecessors from a ValueGraph through a and its successors through b, both
 * typed as a raw Iterable.
 */
package androidx.legacy;

import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.graph.ValueGraph;

public abstract class pr0 {
    public static Iterable a(ValueGraph valueGraph, Object node) {
        return valueGraph.predecessors(node);
    }

    public static Iterable b(ValueGraph valueGraph, Object node) {
        return valueGraph.successors(node);
    }
}
