/*
 * Wraps the main thread's message queue as an RxJava Scheduler. RxJavaExecuter can then observeOn
 * it, so subscribers get onNext, onError and onCompleted on the main thread.
 */
package com.example.administrator.cookman.model.executer;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * The main thread as an RxJava scheduler, where the presenters hear their results.
 */
public class UIThread {
    private static final UIThread INSTANCE = new UIThread();

    /**
     * Bound to the main looper, so it posts to the main thread whichever thread created this
     * singleton.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Scheduler scheduler = Schedulers.from(new Executor() {
        @Override
        public void execute(Runnable command) {
            // Each task is queued behind earlier posts and runs in posting order on the main
            // thread.
            handler.post(command);
        }
    });

    public static UIThread instance() {
        return INSTANCE;
    }

    public Scheduler getScheduler() {
        return scheduler;
    }
}
