package com.example.administrator.cookman.model.executer;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Runs a repository observable on the job executor and delivers it on the main thread.
 */
public class RxJavaExecuter {
    private final JobExecutor jobExecutor;
    private final UIThread uiThread;

    public RxJavaExecuter(JobExecutor jobExecutor, UIThread uiThread) {
        this.jobExecutor = jobExecutor;
        this.uiThread = uiThread;
    }

    public void execute(Observable observable, Subscriber subscriber) {
        observable.subscribeOn(Schedulers.from(jobExecutor))
                .observeOn(uiThread.getScheduler())
                .subscribe(subscriber);
    }
}
