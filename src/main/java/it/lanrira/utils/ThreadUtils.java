/*
 * Runs a batch of Runnables in parallel, one new thread per task, and reports once all of them
 * have finished. Builder collects the tasks and callback; build creates an Executor whose
 * CountDownLatch counts one per task; execute starts the Executor thread, which starts every
 * Worker, waits on the latch and then calls onComplete on that same background thread.
 */
package it.lanrira.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class ThreadUtils {

    /**
     * Runs one task on its own thread and counts down the shared latch only after the task
     * returns or throws.
     */
    public static class Worker implements Runnable {

        private Runnable task;
        private Thread thread;
        private CountDownLatch latch;
        private AtomicBoolean started;

        public Worker(Runnable task, CountDownLatch latch) {
            this.latch = latch;
            this.task = task;
            started = new AtomicBoolean(false);
            thread = new Thread(this);
        }

        /**
         * The flag makes repeated calls start the thread at most once, since Thread.start throws
         * on a second call.
         */
        public void start() {
            if(!started.getAndSet(true)){
                thread.start();
            }
        }

        @Override
        public void run() {
            try {
                task.run();
            } finally {
                latch.countDown();
            }
        }
    }

    public static class Executor extends Thread {

        public interface Callback {
            void onComplete();
        }

        public static class Builder {

            private Executor.Callback callback;
            private List<Runnable> tasks;

            public Builder() {
                tasks = new ArrayList<>();
            }

            public Executor.Builder add(Runnable task) {
                tasks.add(task);
                return this;
            }

            public Executor.Builder callback(Executor.Callback callback) {
                this.callback = callback;
                return this;
            }

            public Executor build() {
                return new Executor(tasks, callback);
            }
        }

        private ConcurrentLinkedQueue<Worker> workers;
        private Callback callback;
        private CountDownLatch latch;

        /**
         * The Builder's list is read only here, so tasks added to the Builder afterwards do not
         * reach this Executor. With no tasks the latch starts at zero and the callback fires as
         * soon as run begins.
         */
        private Executor(List<Runnable> tasks, Callback callback) {
            this.callback = callback;
            workers = new ConcurrentLinkedQueue<>();
            latch = new CountDownLatch(tasks.size());
            for (Runnable task : tasks) {
                workers.add(new Worker(task, latch));
            }
        }

        public void execute() {
            this.start();
        }

        /**
         * An interrupt while waiting is printed and the callback still runs, even if some tasks
         * have not finished.
         */
        @Override
        public void run() {
            Worker worker;
            while ((worker = workers.poll()) != null) {
                worker.start();
            }
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (callback != null) {
                callback.onComplete();
            }
        }
    }



}
