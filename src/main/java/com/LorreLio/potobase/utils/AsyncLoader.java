package com.LorreLio.potobase.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Computes jobs one at a time on a worker thread and delivers on the main thread. Only the latest
 * job is worth delivering: a job that a newer submit overtook is skipped or its result dropped.
 */
public class AsyncLoader {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile AsyncJob<?, ?> latest;

    public <I, O> void submit(final AsyncJob<I, O> job) {
        latest = job;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (latest != job) {
                    return;
                }
                final O result = job.worker.compute(job.input);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (latest == job) {
                            job.worker.deliver(result);
                        }
                    }
                });
            }
        });
    }

    public static class AsyncJob<I, O> {
        public I input;
        public Worker<I, O> worker;
    }

    public interface Worker<I, O> {
        /**
         * Runs on the worker thread.
         */
        O compute(I input);

        /**
         * Runs on the main thread.
         */
        void deliver(O result);
    }
}
