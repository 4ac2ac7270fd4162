/*
 * Base for presenters: keeps the Context and builds an RxJavaExecuter from the shared JobExecutor
 * and UIThread instances, which subclasses use to run repository queries and must release in
 * unsubscribe.
 */
package com.example.administrator.cookman.presenter;

import android.content.Context;

import com.example.administrator.cookman.model.executer.JobExecutor;
import com.example.administrator.cookman.model.executer.RxJavaExecuter;
import com.example.administrator.cookman.model.executer.UIThread;

public abstract class BasePresenter{
    protected Context context;

    protected RxJavaExecuter executor;

    public BasePresenter(Context context){
        this.context=context;
        executor=new RxJavaExecuter(JobExecutor.instance(),UIThread.instance());
    }

    public abstract void unsubscribe();
}
