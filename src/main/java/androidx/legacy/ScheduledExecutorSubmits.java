/*
 * Static helpers that forward a task to a ListeningScheduledExecutorService and return the
 * ScheduledFuture it gives. schedule_3 takes a Runnable and schedule_2 takes a Callable, each with
 * one delay. scheduleAtFixedRate_2 and scheduleWithFixedDelay_2 take an initial delay plus a
 * period or delay.
 */
package androidx.legacy;

import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.util.concurrent.ListeningScheduledExecutorService;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public abstract class ScheduledExecutorSubmits {

    public static ScheduledFuture<?> scheduleRunnable(ListeningScheduledExecutorService executorService, Runnable task, long delay, TimeUnit unit) {
        return executorService.schedule_3(task, delay, unit);
    }

    public static ScheduledFuture<?> scheduleCallable(ListeningScheduledExecutorService executorService, Callable<?> task, long delay, TimeUnit unit) {
        return executorService.schedule_2(task, delay, unit);
    }

    /**
     * Times pass through unchanged with their TimeUnit; nothing is checked here, so any validation
     * lies with the executor.
     */
    public static ScheduledFuture<?> scheduleAtFixedRate(ListeningScheduledExecutorService executorService, Runnable task, long initialDelay, long period, TimeUnit unit) {
        return executorService.scheduleAtFixedRate_2(task, initialDelay, period, unit);
    }

    public static ScheduledFuture<?> scheduleWithFixedDelay(ListeningScheduledExecutorService executorService, Runnable task, long initialDelay, long delay, TimeUnit unit) {
        return executorService.scheduleWithFixedDelay_2(task, initialDelay, delay, unit);
    }
}
