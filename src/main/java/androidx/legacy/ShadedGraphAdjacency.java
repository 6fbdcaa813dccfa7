package androidx.legacy;

import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.graph.Graph;

/** Provides uniform access to the adjacency properties of a {@link Graph}. */
public abstract class ShadedGraphAdjacency {

  /**
   * This is the relocated Guava graph; a node not in the graph throws IllegalArgumentException.
   */
  public static Iterable predecessorsOf(Graph graph, Object node) {
    return graph.predecessors(node);
  }

  public static Iterable successorsOf(Graph graph, Object node) {
    return graph.successors(node);
  }
}
