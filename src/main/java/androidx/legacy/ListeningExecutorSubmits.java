/*
 * Static helpers that hand a task to a ListeningExecutorService and return the Future it gives
 * back. A Runnable goes through submit_3, a Runnable with a result object goes through submit_4,
 * and a Callable goes through submit_2.
 */
package androidx.legacy;

import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public abstract class ListeningExecutorSubmits {

    public static Future<?> submitRunnable(ListeningExecutorService executorService, Runnable task) {
        return executorService.submit_3(task);
    }

    public static Future<?> submitRunnableWithResult(ListeningExecutorService executorService, Runnable task, Object result) {
        return executorService.submit_4(task, result);
    }

    public static Future<?> submitCallable(ListeningExecutorService executorService, Callable<?> task) {
        return executorService.submit_2(task);
    }
}
