package androidx.legacy;

import com.google.common.graph.ValueGraph;

/** Provides uniform access to the adjacency properties of a {@link ValueGraph}. */
public abstract class ValueGraphAdjacency {

  /**
   * Guava throws IllegalArgumentException if node is not in the graph.
   */
  public static Iterable predecessorsOf(ValueGraph graph, Object node) {
    return graph.predecessors(node);
  }

  /**
   * The same precondition on node applies.
   */
  public static Iterable successorsOf(ValueGraph graph, Object node) {
    return graph.successors(node);
  }
}
