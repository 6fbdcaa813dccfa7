/*
 * Static factory creating a raw-typed PriorityQueue ordered by the given comparator.
 */
package androidx.legacy;

import java.util.Comparator;
import java.util.PriorityQueue;

public abstract class PriorityQueues {
    public static PriorityQueue newPriorityQueue(Comparator comparator) {
        return new PriorityQueue(comparator);
    }
}
