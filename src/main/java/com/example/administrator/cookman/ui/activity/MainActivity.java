/*
 * Hosts the home screen. After LitePal is initialized, initView asks a CategoryPresenter to load
 * categories, and its showCategories callback puts a new MainFragment into the content container.
 * Back presses go to that fragment first. If it does not handle them, a first press shows a toast
 * and a second press within 2000 ms exits. reloadHome rebuilds the fragment the same way, and a
 * matching activity result asks the current fragment to refresh.
 */
package com.example.administrator.cookman.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.example.administrator.cookman.R;
import com.example.administrator.cookman.CategoryCallback;
import com.example.administrator.cookman.presenter.BasePresenter;
import com.example.administrator.cookman.presenter.CategoryPresenter;
import com.example.administrator.cookman.util.ToastUtil;
import com.example.administrator.cookman.ui.fragment.MainFragment;

import org.litepal.LitePalApplication;

public class MainActivity extends BaseActivity implements CategoryCallback
{
    /**
     * True during the 2000 ms after a first unhandled back press; a second press in that window
     * exits.
     */
    private boolean exitPending=false;
    private FragmentManager fragmentManager;
    private MainFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //初始化LitePal数据库
        LitePalApplication.initialize(this);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_main_cook;
    }

    @Override
    protected BasePresenter createPresenter()
    {
        return null;
    }

    @Override
    protected void initView(Bundle savedInstanceState)
    {
        // The presenter is held only in this local variable; it reports back through
        // showCategories.
        CategoryPresenter categoryPresenter = new CategoryPresenter(this,this);
        categoryPresenter.loadCategories();
    }

    @Override
    public void onBackPressed()
    {
        // A null fragment means showCategories has not run yet, so back goes straight to the exit
        // check.
        if(fragment == null || !fragment.handleBackPressed())
        {
            if (exitPending)
            {
                super.onBackPressed();
            }
            else
            {
                exitPending = true;
                ToastUtil.show(this,R.string.toast_msg_oncemore_exit);

                // The Handler posts to the current thread's looper and clears the flag after 2000
                // ms, so two presses further apart each only show the toast again.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        exitPending = false;
                    }
                }, 2000);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        //单独刷新首页
        if (requestCode == 30456
                && resultCode == 30457)
        {
            // Reached only when both codes above match; with no fragment yet there is nothing to
            // refresh.
            if(fragment != null){
                fragment.refreshData();
            }
        }
    }

    @Override
    public void showCategories()
    {
        showMainFragment();
    }

    private void showMainFragment()
    {
        // 每次都new出一个Fragment来
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The field tracks only the newest instance; an earlier one is replaced, and back
        // handling and refresh go to the latest.
        fragment = new MainFragment();
        // replace removes whatever fragment the container held, and commit is scheduled
        // asynchronously, so the new fragment is attached after this method returns.
        transaction.replace(R.id.fragment_main_content, fragment).show(fragment).commit();
    }

    @Override
    public void reloadHome()
    {
        // Rebuilding the home screen puts a fresh MainFragment in place through the same path.
        showMainFragment();
    }
}
