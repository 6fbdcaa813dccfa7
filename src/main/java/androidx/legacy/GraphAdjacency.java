package androidx.legacy;

import com.google.common.graph.Graph;

/** Provides uniform access to the adjacency properties of a {@link Graph}. */
public abstract class GraphAdjacency {

  /**
   * Guava throws IllegalArgumentException if node is not in the graph.
   */
  public static Iterable predecessorsOf(Graph graph, Object node) {
    return graph.predecessors(node);
  }

  public static Iterable successorsOf(Graph graph, Object node) {
    return graph.successors(node);
  }
}
