/*
 * Adds two longs as a LongBinaryOperator; the sum wraps on overflow, following Java long
 * arithmetic.
 */
package androidx.legacy;

import java.util.function.LongBinaryOperator;

public final class o9 implements LongBinaryOperator {
    @Override // java.util.function.LongBinaryOperator
    public final long applyAsLong(long left, long right) {
        return left + right;
    }
}
