/*
 * Static forwarders to a ListeningScheduledExecutorService's scheduling methods, each returning
 * the executor's future typed as a plain ScheduledFuture.
 */
package androidx.legacy;

import com.google.common.util.concurrent.ListeningScheduledExecutorService;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public abstract class ScheduledExecutorHelper {

    public static ScheduledFuture scheduleRunnable(ListeningScheduledExecutorService ses, Runnable command, long delay, TimeUnit unit) {
        return ses.schedule(command, delay, unit);
    }

    public static ScheduledFuture scheduleCallable(ListeningScheduledExecutorService ses, Callable callable, long delay, TimeUnit unit) {
        return ses.schedule(callable, delay, unit);
    }

    /**
     * Runs start every period after initialDelay, measured from one start to the next.
     */
    public static ScheduledFuture scheduleAtFixedRate(ListeningScheduledExecutorService ses, Runnable command, long initialDelay, long period, TimeUnit unit) {
        return ses.scheduleAtFixedRate(command, initialDelay, period, unit);
    }

    /**
     * Waits the delay after each run finishes before starting the next run.
     */
    public static ScheduledFuture scheduleWithFixedDelay(ListeningScheduledExecutorService ses, Runnable command, long initialDelay, long delay, TimeUnit unit) {
        return ses.scheduleWithFixedDelay(command, initialDelay, delay, unit);
    }

}
