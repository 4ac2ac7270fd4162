/*
 * Dialog base class that builds its window in onCreate from a set of overridable hooks: layout,
 * background, animation, dimming, size and gravity. Subclasses must supply the layout and the
 * three init steps, and may override the defaults. The defaults give a cancelable, dimmed,
 * transparent, full-width, wrap-height dialog, centred and without animation. After configuring
 * the window, onCreate calls initViews, initData and initListeners in that order, so views exist
 * before data or listeners touch them.
 */
package com.example.administrator.cookman.ui.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public abstract class BaseBottomDialog extends Dialog {

    /**
     * Assigned in onCreate; null before the dialog has been created.
     */
    public Window window;

    public BaseBottomDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(isCancelable());
        //点击Dialog外部消失
        setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        //设置Content前设定
        setContentView(getLayoutId());

        window = getWindow();
        //设置Dialog背景
        window.setBackgroundDrawableResource(getBackgroundResId());
        //设置Dialog动画
        if (getAnimationStyle() != -1)
            window.setWindowAnimations(getAnimationStyle());

        //设置Dialog背景是否变暗
        if (isDimBehind()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        //设置Dialog大小和显示位置
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width  = getWindowWidth();
        layoutParams.height = getWindowHeight();
        layoutParams.gravity = getGravity();
        onWindowAttributesChanged(layoutParams);


        // These run after setContentView, so findViewById in initViews can find the layout's
        // views.
        initViews();
        initData();
        initListeners();
    }

    //***** 常用设置抽象方法 ******//
    /**
     * 布局ID
     */
    public abstract int getLayoutId();
    /**
     * 初始化view
     */
    public abstract void initViews();
    /**
     * 初始化数据
     */
    public abstract void initData();
    /**
     * 初始化监听器
     */
    public abstract void initListeners();

    //***** 常用设置 ******//
    /**
     * 设置dialog能否通过外部触摸取消
     */
    public boolean isCanceledOnTouchOutside(){
        return true;
    }
    /**
     * 设置Dialog能否通过按返回键Cancel
     */
    public boolean isCancelable(){
        return true;
    }
    /**
     * 设置背景是否变暗
     */
    public boolean isDimBehind(){
        return true;
    }
    /**
     * 设置背景资源ID
     */
    public int getBackgroundResId(){
        return android.R.color.transparent;
    }
    /**
     * 设置出现和隐藏风格动画资源ID-1表示无动画
     */
    public int getAnimationStyle(){
        return -1;
    };
    /**
     * 设置宽度
     */
    public int getWindowWidth(){
        return WindowManager.LayoutParams.MATCH_PARENT;
    }
    /**
     * 设置高度
     */
    public int getWindowHeight(){
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }
    /**
     * 设置位置
     */
    public int getGravity() {
        return Gravity.CENTER;
    }
}
