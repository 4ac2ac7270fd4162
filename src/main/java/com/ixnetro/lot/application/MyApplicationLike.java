/*
 * Runs app-wide startup inside Tinker's application delegate. MultiDex and Tinker are installed
 * when the base context is attached. onCreate then sets up base URLs, the file downloader,
 * upgrades, Bugly crash reporting, Umeng push, a crash handler, Timber, ARouter, shared
 * preferences and the database. As the activity lifecycle callback, it keeps ActivityStack in step
 * with created and destroyed activities and counts started activities in mCount. The Umeng message
 * handler reads mCount so that push notifications show, and the screen briefly wakes, only while
 * no activity is started.
 */
package com.ixnetro.lot.application;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ixnetro.base.model.BaseUrlModel;
import com.ixnetro.base.utils.DomainConfig;
import com.ixnetro.base.utils.SpUtils;
import com.ixnetro.lot.component.ui.activity.BuyHallActivity;
import com.ixnetro.lot.component.ui.activity.PrivateChatActivity;
import com.ixnetro.lot.crash.CrashHandler;
import com.ixnetro.lot.db.DatabaseRepository;
import com.ixnetro.lot.entity.Role;
import com.ixnetro.lot.okhttp.FileDownloader;
import com.ixnetro.lot.util.ActivityStack;
import com.ixnetro.lot.util.ChatManager;
import com.ixnetro.lot.util.ChatSocketManager;
import com.ixnetro.lot.util.LogFacade;
import com.ixnetro.lot.util.LotteryUtils;
import com.ixnetro.lot.util.LotteryRefreshManager;
import com.ixnetro.lot.util.UpgradeHelper;
import com.squareup.leakcanary.LeakCanary;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.tinker.entry.DefaultApplicationLike;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import io.reactivex.plugins.RxJavaPlugins;
import timber.log.Timber;

public class MyApplicationLike extends DefaultApplicationLike implements Application.ActivityLifecycleCallbacks {

    //this is for thinker tag
    public static final String TAG = "Tinker.MyApp";

    /**
     * Number of activities started and not yet stopped, where 0 means none is in the foreground.
     * It is a plain int updated by the lifecycle callbacks and read by messageHandler.
     */
    public int mCount = 0;

    public MyApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                             long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // 初始化base Url
        initBaseUrl();

        // 下载
        initFileDownloader();

        // 升级配置
        UpgradeHelper.init(getApplication());

        // The last argument, false, turns off Bugly's debug mode.
        CrashReport.initCrashReport(getApplication(), "YOUR_BUGLY_APP_ID", false);

        initUMengPushService();

        //程序crash监控
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getApplication()));

        // 日志
        initTimber();

        ARouter.init(getApplication());

        // init sp
        SpUtils.init(getApplication());

        DatabaseRepository.getInstance().register(getApplication());

        Timber.d("MyApplicationLike onCreate!");
        // Without a global handler, RxJava 2 rethrows errors it cannot deliver, which ends the
        // process. Here they are only logged by message.
        RxJavaPlugins.setErrorHandler(throwable -> Timber.e(throwable.getMessage()));
        // Registers on the real Application so that the callbacks below run for every activity of
        // the app.
        registerActivityLifecycleCallback(this);
    }

    /**
     * Pairs with onActivityDestroyed, so ActivityStack holds each activity from its creation until
     * its destruction.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ActivityStack.getInstance().push(activity);
    }

    /**
     * Start and stop come in pairs for each activity, so mCount stays above 0 while any activity
     * is visible. When one activity opens another, the new one starts before the old one stops, so
     * the count does not dip to 0 during the switch.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        mCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        mCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityStack.getInstance().remove(activity);
    }

    /**
     * Fills one BaseUrlModel with the official site, the chat HTTP and WebSocket addresses, and
     * the file address, then passes it to DomainConfig once for the whole app.
     */
    private void initBaseUrl() {
        BaseUrlModel baseUrlModel = new BaseUrlModel();
        // 设置产品的官网：可以直接访问的url
        baseUrlModel.setOfficial("http://official.example/");
        // 设置聊天消息地址：交易所域名
        baseUrlModel.setMessage("http://chat.example");
        // 设置聊天socket地址：交易所socket地址
        baseUrlModel.setMessageWs("ws://chat.example/websocket/");
        // 设置文件访问URL：公告/专贴/资讯/系统头像访问URL
        baseUrlModel.setFile("http://files.example");
        DomainConfig.getInstance().init(getApplication(), baseUrlModel);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        //you must install multiDex whatever tinker is installed!
        MultiDex.install(base);
        // 安装tinker
        Beta.installTinker(this);
    }

    /**
     * Registers on getApplication(), since this delegate is not itself the Application.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleCallback(Application.ActivityLifecycleCallbacks callbacks) {
        getApplication().registerActivityLifecycleCallbacks(callbacks);
    }

    private void initLeakCanary() {
        // This process is dedicated to LeakCanary for heap analysis.
        // You should not init your app in this process.
        if (LeakCanary.isInAnalyzerProcess((Context) getApplication())) {
            return;
        }
        LeakCanary.install(getApplication());
    }

    /**
     * Releases the Bugly upgrade module, then stops LotteryRefreshManager's timers and its pending
     * config request.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        Beta.unInit();
        LotteryRefreshManager.getInstance().stopTimers();
        LotteryRefreshManager.getInstance().stopConfigRequest();
    }

    /**
     * The local tree ignores the tag and priority it receives and asks only whether the "MyTag"
     * tag is loggable at DEBUG. All Timber output is therefore switched on or off together by that
     * system log property.
     */
    private void initTimber() {
        class LogPrinter extends Timber.DebugTree {
            @Override
            protected boolean isLoggable(String tag, int priority) {
                return Log.isLoggable("MyTag", Log.DEBUG);
            }
        }
        Timber.plant(new LogPrinter());
    }

    private void initFileDownloader() {
        FileDownloader.init(getApplication());
    }

    /**
     * A dismissal goes to the default dismiss handling. A tap first tears down the chat socket and
     * then routes by a substring of the message URL: "chatMessageList" opens BuyHallActivity with
     * position 1 and the selected lottery, and "privateChat" opens PrivateChatActivity. Any other
     * URL, or none, only closes the socket. It is an inner class so it can call getApplication().
     */
    public class NotificationClickHandler extends UmengNotificationClickHandler {
        @Override
        public void handleMessage(Context context, UMessage uMessage) {
            if (!uMessage.clickOrDismiss) {
                super.dismissNotification(context, uMessage);
            } else {// 点击通知
                LogFacade.logInfo("NewHandler");
                ChatSocketManager.getInstance().destroy();
                if (!TextUtils.isEmpty(uMessage.url) && uMessage.url.contains("chatMessageList")) {
                    Intent intent = new Intent(getApplication(), BuyHallActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                    // Application context, not from an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("position", 1);
                    intent.putExtra("data", LotteryUtils.getSelectedLottery());
                    intent.putExtra("to", true);
                    getApplication().startActivity(intent);

                } else if (!TextUtils.isEmpty(uMessage.url) && uMessage.url.contains("privateChat")) {
                    // Reads receiver, sender and chatId from the URL query, where a missing
                    // parameter gives null. The sender becomes the current user and the receiver
                    // the service side, whose nickname is the notification title. Both are stored
                    // in ChatManager before PrivateChatActivity starts.
                    String receiver = Uri.parse(uMessage.url).getQueryParameter("receiver");
                    String sender = Uri.parse(uMessage.url).getQueryParameter("sender");
                    String chatId = Uri.parse(uMessage.url).getQueryParameter("chatId");

                    Role currentRole = new Role();// 当前登陆用户
                    currentRole.setOpenid(sender);
                    Role serviceRole = new Role();
                    serviceRole.setNickname(uMessage.title);
                    serviceRole.setOpenid(receiver);
                    ChatManager.getInstance().currentRole = currentRole;
                    ChatManager.getInstance().serviceRole = serviceRole;


                    Intent intent = new Intent(getApplication(), PrivateChatActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("chatId", chatId);
                    intent.putExtra("from", true);
                    getApplication().startActivity(intent);
                }
            }
        }
    }

    /**
     * Created by a field initializer, so it already exists when initUMengPushService hands it to
     * the PushAgent during onCreate.
     */
    UmengMessageHandler messageHandler = new UmengMessageHandler() {// 展示通知
        @Override
        public void dealWithCustomMessage(final Context context, final UMessage msg) {
        }

        @Override
        public void dealWithNotificationMessage(Context context, UMessage msg) {
            // Shows the notification and wakes the screen only when mCount is 0. While any
            // activity is started, the message produces no notification here.
            if (mCount == 0) {
                super.dealWithNotificationMessage(context, msg);
                wakeUpStreen();
            }
        }

        // Logs, then keeps the library's default notification flags.
        @Override
        public int getNotificationDefaults(Context context, UMessage msg) {
            LogFacade.logWarn("msg");
            return super.getNotificationDefaults(context, msg);
        }
    };

    /**
     * 点亮屏幕
     */
    private void wakeUpStreen() {
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, and
        // SCREEN_DIM_WAKE_LOCK keeps it at least dimmed. A Handler on the current thread's looper
        // releases the lock 5000 ms later.
        PowerManager pm = (PowerManager) getApplication().getSystemService(Context.POWER_SERVICE);
        @SuppressLint("InvalidWakeLockTag") PowerManager.WakeLock mWakelock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "TAG");
        mWakelock.acquire();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mWakelock.release();
            }
        }, 5000);
    }

    /**
     * Reads the UMENG_MESSAGE_SECRET entry from this package's manifest meta-data, and returns an
     * empty string if the package lookup fails.
     */
    private String getMessageSecretFromMani() {
        String messageSecret = "";
        try {
            ApplicationInfo appInfo = getApplication().getPackageManager().getApplicationInfo(getApplication().getPackageName(), PackageManager.GET_META_DATA);
            messageSecret = appInfo.metaData.getString("UMENG_MESSAGE_SECRET");
            LogFacade.logInfo("UMENG_MESSAGE_SECRET loaded");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            messageSecret = "";
        }
        return messageSecret;
    }

    private void initUMengPushService() {
        // Initializes Umeng with the phone device type and the manifest secret, then configures
        // PushAgent. Registration results are only logged; the device token is not stored here.
        UMConfigure.init(getApplication(),
                UMConfigure.DEVICE_TYPE_PHONE,     //设备类型
                getMessageSecretFromMani());
        PushAgent pushAgent = PushAgent.getInstance(getApplication());
        String pack_name = "com.ixnetro.lot";   //此处填写你应用的包名
        pushAgent.setResourcePackageName(pack_name);//要在register之前先注册
        pushAgent.onAppStart();
        //注册推送服务，每次调用register方法都会回调该接口
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                LogFacade.logInfo("GlobalApplication--->onSuccess-->deviceToken->" + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                LogFacade.logInfo("GlobalApplication--->onFailure->" + s + "," + s1);
            }
        });
        // Sends notification display through messageHandler, which suppresses notifications while
        // an activity is started.
        pushAgent.setMessageHandler(messageHandler);
        pushAgent.setMuteDurationSeconds(1);// Push消息在该时间内只通知用户一次，防止用户一直收到新消息提醒
        pushAgent.setDisplayNotificationNumber(1);
        pushAgent.setNotificationPlaySound(1);// 声音
        pushAgent.setNotificationPlayLights(1);// 灯光
        // Clicks and dismissals go to a new NotificationClickHandler, which routes taps by the
        // message URL.
        pushAgent.setNotificationClickHandler(new NotificationClickHandler());

    }
}
