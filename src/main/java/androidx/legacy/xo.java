/*
 * Each call returns a new CompletableFuture that is not yet completed.
 */
package androidx.legacy;

import java.util.concurrent.CompletableFuture;

public abstract class xo {
    public static CompletableFuture a() {
        return new CompletableFuture<>();
    }
}
