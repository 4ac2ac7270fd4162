/*
 * Shows the app's home screen: a five-tab bottom bar over a ViewPager of fragments, with startup
 * work (service config, heartbeat service, platform notice, notification check) kicked off from
 * initData. The shared preference "key_show_chat_room" decides the tab layout; initViews,
 * initFragments, updateTabColors, resetNavIcons and the middle-tab click all read it. When
 * loadServiceConfig sees the server value differ, it stores the new value and calls refreshTabs,
 * which rewrites titles and icons and rebuilds the fragments. Tab clicks, onNewIntent and the
 * StatusEvent subscriber go through switchTab. Page changes go through PageChangeListener, which
 * keeps text colours, icon tints and the home fragment in step with the selected page.
 */
package com.ixnetro.lot.component.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ixnetro.base.listener.ClickListener;
import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.base.ui.BaseActivity;
import com.ixnetro.base.utils.NetworkUtils;
import com.ixnetro.base.utils.SpUtils;
import com.ixnetro.lot.R;
import com.ixnetro.lot.adapter.BuyPagerAdapter;
import com.ixnetro.lot.component.service.HeartBeatService;
import com.ixnetro.lot.component.ui.dialog.SnippetDialog;
import com.ixnetro.lot.component.ui.home.BuyHallFragment;
import com.ixnetro.lot.component.ui.home.DiscountFragment;
import com.ixnetro.lot.component.ui.home.HomeFragment;
import com.ixnetro.lot.component.ui.home.LotteryHallFragment;
import com.ixnetro.lot.component.ui.home.OwnFragment;
import com.ixnetro.lot.event.CountEvent;
import com.ixnetro.lot.event.FlagEvent;
import com.ixnetro.lot.event.NoopEvent;
import com.ixnetro.lot.event.StatusEvent;
import com.ixnetro.lot.model.PlatformNoticeModel;
import com.ixnetro.lot.model.ServiceConfig;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.util.ChatSocketManager;
import com.ixnetro.lot.util.DialogQueue;
import com.ixnetro.lot.util.ImageUtils;
import com.ixnetro.lot.util.LhcConfigLoader;
import com.ixnetro.lot.util.LogFacade;
import com.ixnetro.lot.util.LotteryRefreshManager;
import com.ixnetro.lot.util.LotteryUtils;
import com.ixnetro.lot.util.NoticeDialogHelper;
import com.ixnetro.lot.util.PrefsUtils;
import com.ixnetro.lot.util.ToastUtils;
import com.ixnetro.lot.util.UpgradeHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

@Route(path = "/wwc/homePage")
public class MainActivity extends BaseActivity {

    private ViewPager viewPager;
    private final PageChangeListener pageChangeListener = new PageChangeListener();
    private List<ImageView> navIcons = new ArrayList<>();
    private List<TextView> navTexts = new ArrayList<>();
    /**
     * Titles by tab position, in the same order as navTexts. Entries 2 and 3 are rewritten in
     * place when chat-room visibility changes, so this array is per-instance state, not a
     * constant.
     */
    private String[] tabTitles = {"首页", "彩种", "开奖", "活动", "我的"};
    private View redDot;
    /**
     * Remembers whether the red dot should show. Sticky CountEvent and NoopEvent can change it
     * while redDot is still null, and initViews applies it once the view exists.
     */
    private boolean showRedDot = false;
    /**
     * Icon resources by tab position, parallel to tabTitles and navIcons. Entries 2 and 3 are
     * swapped together with the titles.
     */
    private int[] tabIcons = {
            R.drawable.bot_home,
            R.drawable.bot_bet,
            R.drawable.icon_buy_n,
            R.drawable.tab_con_unsel,
            R.drawable.bot_own};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Order matters: initViews must assign viewPager before initFragments sets its adapter,
        // and initListeners wires click handlers that call into viewPager.
        initViews();
        initFragments();
        initListeners();
        UpgradeHelper.checkUpgrade();
        loadServiceConfig();
        startHeartBeat();
        loadPlatformNotice();
        checkNotificationPermission();
        // The refresh manager's init only runs for a logged-in account, while fetchLotteries runs
        // either way.
        if (AccountProvider.getInstance().isLoggedIn()) {
            LotteryRefreshManager.getInstance().init();
        }
        LotteryRefreshManager.getInstance().fetchLotteries();
        Glide.with(getApplicationContext()).asBitmap();
        LhcConfigLoader.getInstance().loadConfig();
    }

    protected void initViews() {
        viewPager = findViewById(R.id.fg_container);
        // The five icons and five texts are added in the same fixed order (home, buy, med, msg,
        // own). updateTabColors and resetNavIcons index tabTitles and tabIcons by these list
        // positions, so all four must keep five entries.
        navIcons.add(findViewById(R.id.imv_nav_home));
        navIcons.add(findViewById(R.id.imv_nav_buy));
        navIcons.add(findViewById(R.id.imv_nav_med));
        navIcons.add(findViewById(R.id.imv_nav_msg));
        navIcons.add(findViewById(R.id.imv_nav_own));
        navTexts.add(findViewById(R.id.tv_nav_home));
        navTexts.add(findViewById(R.id.tv_nav_buy));
        navTexts.add(findViewById(R.id.tv_nav_med));
        navTexts.add(findViewById(R.id.tv_nav_msg));
        navTexts.add(findViewById(R.id.tv_nav_own));
        redDot = findViewById(R.id.tv_nav_red);
        if (showRedDot) {
            redDot.setVisibility(View.VISIBLE);
        }else {
            redDot.setVisibility(View.GONE);
        }
        final boolean chatRoomVisible = SpUtils.getBoolean("key_show_chat_room", false);
        // Only the chat-room layout is applied here because the array initializers already hold
        // the default layout. refreshTabs handles both directions when the setting changes later.
        if (chatRoomVisible){
            tabTitles[2] = "聊天室";
            tabIcons[2] = R.drawable.bot_chat;
            tabTitles[3] = "开奖";
            tabIcons[3] = R.drawable.tab_open_unsel;
        }
        for (int i = 0; i < navIcons.size(); i++) {
            navIcons.get(i).setImageResource(tabIcons[i]);
        }
        // Page 0 is shown first, so tab 0 starts out highlighted.
        updateTabColors(0);
        updateNavIcon(0);
    }

    private void initListeners() {
        findViewById(R.id.rl_nav_home).setOnClickListener(v -> switchTab(0));
        findViewById(R.id.rl_nav_buy).setOnClickListener(v -> switchTab(1));
        // The middle tab behaves differently from the others. With the chat room hidden it pages
        // to index 2. With it shown, it leaves the pager alone and opens BuyHallActivity, which is
        // why page 2 is a blank placeholder in that layout.
        findViewById(R.id.rl_nav_med).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                if (! SpUtils.getBoolean("key_show_chat_room", false)){
                    viewPager.setCurrentItem(2);
                }else {
                    // The activity is opened only when the network is both available and stable;
                    // otherwise a network error toast is shown and nothing opens.
                    if (NetworkUtils.isNetworkAvailable(MainActivity.this) && NetworkUtils.isNetworkStable(MainActivity.this)){
                        Intent intent = new Intent(MainActivity.this, BuyHallActivity.class);
                        intent.putExtra("position",1);
                        // The first cached lottery is passed along only when the shared list is
                        // non-null and non-empty, so the extra may be absent.
                        if (LotteryUtils.lotteries != null && !LotteryUtils.lotteries.isEmpty()){
                            intent.putExtra("data", LotteryUtils.lotteries.get(0));
                        }
                        startActivity(intent);
                    }else {
                        ToastUtils.showToast(MainActivity.this,getResources().getString(R.string.network_error));
                    }

                }

            }
        });
        findViewById(R.id.rl_nav_msg).setOnClickListener(v -> switchTab(3));
        findViewById(R.id.rl_nav_own).setOnClickListener(v -> switchTab(4));
    }

    private void initFragments() {
        List<Fragment> fragmentList = new ArrayList<>();
        final boolean chatRoomVisible = SpUtils.getBoolean("key_show_chat_room", false);
        // Both layouts build exactly five pages to match the five tabs. With the chat room shown,
        // index 2 is a plain Fragment placeholder, because that tab opens a separate activity
        // rather than this page.
        if (chatRoomVisible){
            fragmentList.add(new HomeFragment());
            fragmentList.add(new BuyHallFragment());
            fragmentList.add(new Fragment());
            fragmentList.add(new LotteryHallFragment());
            fragmentList.add(new OwnFragment());
        }else {
            fragmentList.add(new HomeFragment());
            fragmentList.add(new BuyHallFragment());
            fragmentList.add(new LotteryHallFragment());
            fragmentList.add(new DiscountFragment());
            fragmentList.add(new OwnFragment());
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Fragments already held by the manager, from restored state or an earlier call through
        // refreshTabs, are removed so the new adapter builds fresh pages. commitNowAllowingStateLoss
        // keeps this from throwing after state has been saved.
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null && !fragments.isEmpty()){
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (Fragment fragment : fragments) {
                transaction.remove(fragment);
            }
            transaction.commitNowAllowingStateLoss();
        }
        BuyPagerAdapter adapter = new BuyPagerAdapter(fragmentManager, fragmentList);
        viewPager.setAdapter(adapter);
        // The pager returns to page 0 and the listener is removed before it is added, so repeated
        // calls from refreshTabs never register it twice.
        viewPager.setCurrentItem(0);
        viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Also sets each tab's text from tabTitles, so a call after a title swap refreshes the labels
     * as well as the colours.
     */
    private void updateTabColors(int selectedIndex) {
        for (int i = 0; i < navTexts.size(); i++) {
            navTexts.get(i).setText(tabTitles[i]);
            if (i == selectedIndex) {
                navTexts.get(i).setTextColor(getResources().getColor(R.color.theme_color));
            } else {
                navTexts.get(i).setTextColor(getResources().getColor(R.color.tv_gray));
            }
            // With the chat room shown, tab 2 is always drawn in ball_blue, overriding both the
            // selected and the unselected colour.
            if (i == 2 && SpUtils.getBoolean("key_show_chat_room",false)){
                navTexts.get(i).setTextColor(getResources().getColor(R.color.ball_blue));
            }
        }
    }

    /**
     * Looks up the fragment at this position in the manager's current list and returns null when
     * the index is out of range.
     */
    private Fragment getFragment(int index) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        return index >= 0 && index < fragments.size() ? fragments.get(index) : null;
    }

    /**
     * Only a HomeFragment gets refreshed, via openLongDragon. Any other page, or a missing one, is
     * left alone.
     */
    private void refreshFragment(int index) {
        if (getFragment(index) != null) {
            if (getFragment(index) instanceof HomeFragment) {
                ((HomeFragment) getFragment(index)).openLongDragon();
            }
        }
    }

    /**
     * Called whether the page changes by swipe or by setCurrentItem, so clicks and swipes share
     * one path for recolouring tabs and refreshing the page.
     */
    private final class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // No implementation needed
        }

        @Override
        public void onPageSelected(int position) {
            updateTabColors(position);
            updateNavIcon(position);
            refreshFragment(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // No implementation needed
        }
    }

    /**
     * Kept so startHeartBeat and onDestroy refer to the same service intent.
     */
    private Intent heartBeatIntent;

    public final void switchTab(int index) {
        // The "my" tab (index 4) needs a logged-in account. Otherwise the login screen opens for a
        // result with request code 2 and the pager stays where it is.
        if (index == 4 && !AccountProvider.getInstance().isLoggedIn()) {
            startActivityForResult(new Intent(this, LoginActivity2.class), 2);
            return;
        }
        viewPager.setCurrentItem(index);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) return;
        // An intent carrying "position" is routed through switchTab, so a request for tab 4 still
        // goes through the login check. A missing value can't occur here because hasExtra guards
        // the read.
        if (intent.hasExtra("position")){
            switchTab(intent.getIntExtra("position",0));
        }
    }

    /**
     * Static, so the last back-press time is shared by every instance of this activity and
     * survives recreation.
     */
    private static long lastBackPressed = 0;
    private boolean heartBeatStarted = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled entirely by handleBackPress. super is not called for it, so the default
        // back handling does not also close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    /**
     * With priority 1 this runs before default-priority subscribers of the same event. It leaves
     * the "my" tab for home, hides the red dot, and resets the stored notify state so notices can
     * show again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    public void onEvent(NoopEvent event) {
        if (viewPager.getCurrentItem() == 4) {
            viewPager.setCurrentItem(0);
        }
        if (redDot != null){
            showRedDot =false;
            redDot.setVisibility(View.GONE);
        }

        PrefsUtils.putLong(getApplicationContext(), "NotifyClick", -1L);
        PrefsUtils.putString(getApplicationContext(), "Notify", "undisplay");
        NoticeDialogHelper.getInstance().resetNotifyShown();
    }

    /**
     * Sticky, so a count posted before this activity registered is still delivered on
     * registration. Any positive count shows the dot; zero or negative hides it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onStickyEvent(CountEvent event) {
        if (event.count > 0){
            showRedDot = true;
        }else {
            showRedDot = false;
        }
        if (redDot != null){
            redDot.setVisibility(event.count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Subscribe
    public void showIdentifyEvent(StatusEvent event){
        // Only the action "UseBottomNavWidgetIndex1" reacts; any other action is ignored.
        if ("UseBottomNavWidgetIndex1".equals(event.action)){
            switchTab(1);
        }

    }

    private void handleBackPress() {
        // Two presses are needed to leave the app. Example: a press at 10000 ms with the last at 0
        // differs by more than 2000, so the time is stored and the exit toast appears. A second
        // press at 11500 differs by 1500, so the exit path runs.
        if (System.currentTimeMillis() - lastBackPressed > 2000) {
            lastBackPressed = System.currentTimeMillis();
            ToastUtils.showToast(this, R.string.exit_prompt);
            return;
        }

        // Before leaving, the chat state, the notice-shown flag and the red-dot flag are cleared.
        // FixLeakActivity is then started before this activity finishes.
        ChatSocketManager.getInstance().clearChatState();
        NoticeDialogHelper.getInstance().resetNotifyShown();
        showRedDot = false;

        startActivity(new Intent(this, FixLeakActivity.class));
        finish();
        getApplication().onTerminate();
    }

    private void loadServiceConfig() {
        LotteryApi.getInstance().getServiceConfig()
                .compose(RxSchedulers.ioMain())
                .compose(bindToLifecycle())
                .subscribe(new BaseObserver<ServiceConfig>() {
                    @Override
                    protected void onSuccess(long systemTime, ServiceConfig data) {
                        // Only the exact string "open" counts as open; any other value, including
                        // null, means closed.
                        boolean chatRoomOpen = "open".equals(data.chatRoomOpenStatus);
                        // An open chat room whose socket is not connected triggers refreshSession,
                        // which destroys the chat socket manager off the main thread.
                        if (chatRoomOpen && !ChatSocketManager.getInstance().getSocketClient().isConnected()) {
                            refreshSession();
                        }
                        // The tabs are rebuilt only when the server value differs from the stored
                        // one, so an unchanged config does not recreate the fragments.
                        if (chatRoomOpen != SpUtils.getBoolean("key_show_chat_room", false)) {
                            SpUtils.putBoolean("key_show_chat_room", chatRoomOpen);
                            refreshTabs(null);
                        }
                        boolean dragonOpen = "open".equals(data.dragonStatus);
                        if (SpUtils.getBoolean("key_show_long_dragon", false) != dragonOpen) {
                            SpUtils.putBoolean("key_show_long_dragon", dragonOpen);
                            // The change is pushed straight to the first adapter page when that
                            // page is a HomeFragment, rather than waiting for the page to be
                            // selected again.
                            BuyPagerAdapter adapter = (BuyPagerAdapter) viewPager.getAdapter();
                            if (adapter != null) {
                                Fragment item = adapter.getItem(0);
                                if (item instanceof HomeFragment) {
                                    ((HomeFragment) item).setLongDragonVisible(dragonOpen);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Unlike initViews, this sets both layouts explicitly, because the arrays may hold the
     * chat-room values from an earlier state. It then reselects tab 0 and rebuilds the fragments
     * through initFragments.
     */
    private void refreshTabs(FlagEvent event) {
        final boolean chatRoomVisible = SpUtils.getBoolean("key_show_chat_room", false);
        if (chatRoomVisible) {
            tabTitles[2] = "聊天室";
            tabIcons[2] = R.drawable.bot_chat;
            tabTitles[3] = "开奖";
            tabIcons[3] = R.drawable.tab_open_unsel;
        } else {
            tabTitles[2] = "开奖";
            tabIcons[2] = R.drawable.tab_open_unsel;
            tabTitles[3] = "活动";
            tabIcons[3] = R.drawable.tab_con_unsel;
        }
        for (int i = 0; i < navIcons.size(); i++) {
            navIcons.get(i).setImageResource(tabIcons[i]);
        }
        updateTabColors(0);
        updateNavIcon(0);
        initFragments();
    }

    private void refreshSession() {
        // The emitted value is ignored; Single.just(1) only serves to run destroy() on an io
        // thread. Errors are printed and not rethrown.
        Single.just(1).subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Integer integer) {
                        onResult(integer);
                    }

                    public void onResult(Integer integer) {
                        ChatSocketManager.getInstance().destroy();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    private void loadPlatformNotice() {
        LotteryApi.getInstance().getPlatformNotice().compose(RxSchedulers.ioMain())
                .compose(bindToLifecycle())
                .subscribe(new BaseObserver<PlatformNoticeModel>() {
                    @Override
                    protected void onSuccess(long systemTime, @Nullable PlatformNoticeModel data) {
                        // A notice without an image URL is not shown at all.
                        if (data != null && !TextUtils.isEmpty(data.imageUrl)) {
                            showNoticeImage(data);
                        }
                    }

                    @Override
                    protected void onFailure(int code, String errorMsg) {
                        LogFacade.logDebug("getPlatformNotice onFailure: code=" + code + " errorMsg=" + errorMsg);
                    }
                });
    }

    private void showNoticeImage(final PlatformNoticeModel data) {
        // Skipped while the activity is finishing, since Glide.with(this) is tied to this
        // activity.
        if (isFinishing()) return;
        Glide.with(this).asBitmap().load(data.imageUrl).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                LogFacade.logInfo("Glide RequestListener 加载失败: " + (e == null ? "" : e.getMessage()));
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                LogFacade.logInfo("Glide RequestListener 加载成功");
                // The notice keeps its own mutable ARGB_8888 copy rather than the bitmap Glide
                // manages, and only then is it handed to the notice helper to queue and show.
                // Returning false lets Glide finish its normal handling.
                data.resource = resource.copy(Bitmap.Config.ARGB_8888, true);
                NoticeDialogHelper.getInstance().setPendingNotice(data);
                NoticeDialogHelper.getInstance().showNotices();
                return false;
            }
        }).preload();
    }

    private void startHeartBeat() {
        // The flag and the null check together mean the service is started at most once per
        // activity instance. onDestroy stops it with the same intent.
        if (!heartBeatStarted) {
            heartBeatStarted = true;
            if (heartBeatIntent == null) {
                heartBeatIntent = new Intent(this, HeartBeatService.class);
                startService(heartBeatIntent);
            }
        }
    }

    /**
     * Greys every tab's icon first, then reapplies and tints only the selected one with the theme
     * colour.
     */
    private void updateNavIcon(int index) {
        resetNavIcons();
        navIcons.get(index).setImageResource(tabIcons[index]);
        ImageUtils.tintImage(this, navIcons.get(index), R.color.theme_color, tabIcons[index]);
    }

    private void resetNavIcons() {
        for (int i = 0; i < navIcons.size(); i++) {
            // With the chat room shown, icon 2 is left untinted, so the chat icon keeps its own
            // colours.
            if (i == 2 && SpUtils.getBoolean("key_show_chat_room",false)) {
                continue;
            } else {
                ImageUtils.tintImage(this, navIcons.get(i), R.color.tv_gray, tabIcons[i]);
            }
        }
    }

    private SnippetDialog dialog;

    private void checkNotificationPermission() {
        NotificationManagerCompat compat = NotificationManagerCompat.from(this);
        boolean isOpened = compat.areNotificationsEnabled();
        if (!isOpened) {
            // The dialog is shown only when notifications are disabled for the app. Each of its
            // callbacks dismisses and releases it and clears the field, so onDestroy won't dismiss
            // it a second time.
            dialog = new SnippetDialog(this, true);
            dialog.setTitle("温馨提示")
                    .setContent("检测到您没有打开通知权限，是否去打开")
                    .setShowCloseIcon(true)
                    .setCancelText("取消")
                    .setConfirmText("确定").setUrlListener(new SnippetDialog.UrlHandledListener() {
                @Override
                public void onUrlHandled() {
                    dialog.dismiss();
                    dialog.release();
                    dialog = null;
                }
            }).setActionListener(new SnippetDialog.OnSnippetActionListener() {
                @Override
                public void onCancel() {
                    dialog.dismiss();
                    dialog.release();
                    dialog = null;
                }

                @Override
                public void onConfirm() {
                    dialog.dismiss();
                    dialog.release();
                    Intent localIntent = new Intent();
                    localIntent.addFlags(268435456);
                    // Opens this app's own details page in system settings, built from
                    // getPackageName().
                    localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(localIntent);
                    dialog = null;
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        // The service, the permission dialog and the queued dialogs are all cleaned up before
        // super.onDestroy.
        if (heartBeatIntent != null) {
            stopService(heartBeatIntent);
            heartBeatIntent = null;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        DialogQueue.getInstance().dismissAll();
        super.onDestroy();
    }
}
