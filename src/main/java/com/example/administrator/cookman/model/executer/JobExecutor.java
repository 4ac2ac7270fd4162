/*
 * One shared pool of three worker threads that runs the repository work handed to it through
 * Schedulers.from. At most three jobs run at once, and the rest wait in the pool's queue.
 */
package com.example.administrator.cookman.model.executer;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background threads for the repository jobs.
 */
public class JobExecutor implements Executor {
    private static final JobExecutor INSTANCE = new JobExecutor();

    /**
     * With a fixed pool of three, a fourth job queues until a thread is free.
     */
    private final ExecutorService pool = Executors.newFixedThreadPool(3);

    public static JobExecutor instance() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable command) {
        pool.execute(command);
    }
}
