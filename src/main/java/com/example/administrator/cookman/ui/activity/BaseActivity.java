package com.example.administrator.cookman.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.example.administrator.cookman.model.respository.CookRespository;
import com.example.administrator.cookman.presenter.BasePresenter;

/**
 * Cookbook screen: sets the layout, then asks for the presenter, then lets the screen set up its
 * views. The presenter, if any, is unsubscribed when the screen goes.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private BasePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CookRespository.init(this);
        setContentView(getLayoutId());
        presenter = createPresenter();
        initView(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.unsubscribe();
        }
        super.onDestroy();
    }

    protected abstract int getLayoutId();

    protected abstract BasePresenter createPresenter();

    protected abstract void initView(Bundle savedInstanceState);
}
