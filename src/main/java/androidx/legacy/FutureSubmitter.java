/*
 * Static forwarders to the submit overloads of a ListeningExecutorService, returning each task's
 * Future untyped, so callers cast what get returns.
 */
package androidx.legacy;

import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public abstract class FutureSubmitter {
    public static Future submitRunnable(ListeningExecutorService executorService, Runnable task) {
        return executorService.submit(task);
    }

    /**
     * The returned future yields the given result once the runnable finishes normally.
     */
    public static Future submitRunnableWithResult(ListeningExecutorService executorService, Runnable task, Object result) {
        return executorService.submit(task, result);
    }

    public static Future submitCallable(ListeningExecutorService executorService, Callable task) {
        return executorService.submit(task);
    }
}
