/*
 * Static helpers that pass a node to a Network and return its successors_2 or predecessors_2
 * result unchanged.
 */
package androidx.legacy;

import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.graph.Network;

public abstract class u80 {

  public static Iterable b(Network network, Object node) {
    return network.successors_2(node);
  }

  public static Iterable a(Network network, Object node) {
    return network.predecessors_2(node);
  }
}
