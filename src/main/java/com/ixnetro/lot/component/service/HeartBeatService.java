/*
 * Sends a heartbeat while the service is started and stores the notices the server returns. A
 * Timer posts to the customer-service heartbeat endpoint every
 * AppConstants.Limits.HEARTBEAT_INTERVAL milliseconds, starting after 1500 ms. Each successful
 * response goes through handleResponse into handleAffiche, which writes display flags and content
 * for maintenance, notify, warn, common and promotion notices to preferences and then calls
 * NoticeDialogHelper.showNotices. The timer and its task are shared fields: startTimer replaces
 * them and stopTimer clears them, so a later start command reschedules rather than adding a second
 * timer.
 */
package com.ixnetro.lot.component.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixnetro.lot.component.ui.activity.LongDragonActivity;
import com.ixnetro.lot.model.NoticeCommonModel;
import com.ixnetro.lot.model.NoticeMaintenanceModel;
import com.ixnetro.lot.model.NoticeNotifyModel;
import com.ixnetro.lot.model.PromotionModel;
import com.ixnetro.lot.okhttp.HttpManager;
import com.ixnetro.lot.util.ActivityStack;
import com.ixnetro.lot.util.AppConstants;
import com.ixnetro.base.utils.JsonUtils;
import com.ixnetro.lot.util.LogFacade;
import com.ixnetro.lot.util.NoticeDialogHelper;
import com.ixnetro.lot.util.PrefsUtils;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客服心跳服务，定时发送心跳请求
 */
public class HeartBeatService extends Service {

    private Timer timer = null;
    private TimerTask timerTask = null;
    /**
     * Period the current timer was built with; sendHeartBeat compares it with the constant to
     * notice a changed interval.
     */
    private int heartBeatInterval = AppConstants.Limits.HEARTBEAT_INTERVAL;

    /**
     * Binding throws, so the service is used only through start and stop.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command rebuilds the schedule, so the next heartbeat comes 1500 ms after it.
        startTimer();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here means no further heartbeat is scheduled once the service is gone.
        stopTimer();
    }

    private void stopTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 开启心跳timer
     */
    private void startTimer() {
        // Any earlier timer and task are cancelled before the fields are replaced, keeping a
        // single schedule alive.
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                sendHeartBeat();
            }
        };
        timer.schedule(timerTask, 1500, AppConstants.Limits.HEARTBEAT_INTERVAL);
    }

    /**
     * 发送心跳数据
     */
    private void sendHeartBeat() {
        // When the constant no longer matches the recorded period, this tick sends nothing and
        // rebuilds the timer so the new period takes effect.
        if (heartBeatInterval != AppConstants.Limits.HEARTBEAT_INTERVAL) {
            //心跳时间间隔发生变化时，更新timer和timerTask的time值
            heartBeatInterval = AppConstants.Limits.HEARTBEAT_INTERVAL;
            timer.cancel();
            timer = null;
            timerTask.cancel();
            timerTask = null;
            //重新开启timer
            startTimer();
        } else {
            // Posts with an empty body; only a successful response reaches handleResponse, and
            // HeartBeatCallback drops failures.
            HttpManager.getInstance().post("/im/customer_service/customer_heartbeat.do"
                    , "", new HeartBeatCallback());
        }
    }

    private void handleResponse(String responseStr) {
        LogFacade.logInfo("HeartBeatService-------->handleOkHttpCallBackResult--->" + responseStr);
        // A body that isn't a JSON object is only logged, so one bad response leaves every stored
        // notice flag unchanged.
        try {
            JSONObject actualJson = new JSONObject(responseStr);
            handleAffiche(actualJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理心跳接口返回的公告信息
     */
    private void handleAffiche(JSONObject jsonObject) {
        try {
            // A missing affiche, code or system_time throws here, and the outer catch skips the
            // whole response.
            JSONObject affiche = jsonObject.getJSONObject("affiche");
            int code = jsonObject.getInt("code");
            long systemTime = jsonObject.getLong("system_time");

            // Only codes 0, 101 and 10001 go on to update notices.
            if (code != 0 && code != 101 && code != 10001) return;

            // Each notice type has its own try, so a malformed section is skipped without blocking
            // the sections after it.
            try {
                /*
                 * maintenance：  系统维护信息
                 */
                if (affiche.has("maintenance")) {
                    String maintenanceJson = affiche.getJSONObject("maintenance").toString();
                    NoticeMaintenanceModel maintenanceModel = JsonUtils.fromJson(maintenanceJson
                            , new TypeToken<NoticeMaintenanceModel>() {
                            }.getType());
                    // Maintenance shows only for code 103 with isLoca 1 while the server time
                    // hasn't passed activeTime. For example, system_time 1000 with activeTime 1200
                    // stores display plus the content, while 1300 stores undisplay.
                    if (103 == maintenanceModel.code && maintenanceModel.isLoca == 1) {
                        //维护状态
                        if (systemTime <= maintenanceModel.activeTime) {
                            PrefsUtils.putString(this.getBaseContext(), "MaintenanceKey", "display");
                            PrefsUtils.putString(this.getBaseContext(), "MainContentKey", maintenanceModel.content);
                        } else {
                            PrefsUtils.putString(this.getBaseContext(), "MaintenanceKey", "undisplay");
                        }
                    } else {
                        PrefsUtils.putString(this.getBaseContext(), "MaintenanceKey", "undisplay");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // With LongDragonActivity on top, processing stops after maintenance, so notify, warn,
            // common, promotion and showNotices are skipped for this heartbeat.
            if (ActivityStack.getInstance().getTopActivity() instanceof LongDragonActivity) return;

            /*
             * notify：  通知
             */
            try {
                if (affiche.has("notify")) {
                    String notifyJson = affiche.getJSONObject("notify").toString();
                    NoticeNotifyModel notifyModel = JsonUtils.fromJson(notifyJson
                            , new TypeToken<NoticeNotifyModel>() {
                            }.getType());
                    long notify = PrefsUtils.getLong(this.getBaseContext(), "NotifyClick", -1);
                    // A notify counts as new when its id differs from the stored NotifyClick
                    // (default -1). The id is stored at once, so the same notify raises the flag
                    // only once, and the helper's shown state is reset so it can appear again.
                    if (notifyModel != null && notify != notifyModel.notifyId) {
                        NoticeDialogHelper.getInstance().resetNotifyShown();
                        PrefsUtils.putLong(getApplicationContext(), "NotifyClick", notifyModel.notifyId);
                        PrefsUtils.putString(getApplicationContext(), "NotifyContent530", notifyJson);
                        PrefsUtils.putString(getApplicationContext(), "Notify", "display");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (affiche.has("warn")) {
                    String warnJson = affiche.getJSONObject("warn").toString();
                    NoticeCommonModel warnModel = JsonUtils.fromJson(warnJson
                            , new TypeToken<NoticeCommonModel>() {
                            }.getType());
                    //code == 107 , CreateTime 与已存的不同时显示
                    if (warnModel.code == 107
                            && PrefsUtils.getLong(this.getBaseContext(), "WarnClick", 1L) != warnModel.createTime) {
                        PrefsUtils.putLong(getApplicationContext(), "WarnClick", warnModel.createTime);
                        PrefsUtils.putString(this.getBaseContext(), "Warn", "display");
                        PrefsUtils.putString(this.getBaseContext(), "WarnContent", warnModel.content);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (affiche.has("common")) {
                    String commonJson = affiche.getJSONObject("common").toString();
                    NoticeCommonModel commonModel = JsonUtils.fromJson(commonJson
                            , new TypeToken<NoticeCommonModel>() {
                            }.getType());
                    if (commonModel.code == 105) {
                        long commonClick = PrefsUtils.getLong(this.getBaseContext(), "CommonClick", 1L);
                        // Common needs code 105, an unexpired activeTime and a createTime strictly
                        // above the stored one. For example, with stored 500 and createTime 600 it
                        // is shown and 600 is stored, so the same notice isn't flagged again.
                        if (systemTime <= commonModel.activeTime &&
                                commonClick < commonModel.createTime) {
                            PrefsUtils.putLong(getApplicationContext(), "CommonClick", commonModel.createTime);
                            PrefsUtils.putString(this.getBaseContext(), "Common", "display");
                            PrefsUtils.putString(this.getBaseContext(), "CommonContent", commonModel.content);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            /*
             * promotion：  晋升通知
             */
            try {
                if (affiche.has("promotion")) {
                    String promotionJson = affiche.getJSONObject("promotion").toString();
                    PromotionModel promotionModel = JsonUtils.fromJson(promotionJson
                            , new TypeToken<PromotionModel>() {
                            }.getType());
                    // The stored level defaults to 0 and isn't written here. While it stays below
                    // levelId, a type-1 promotion is flagged on every heartbeat; any other case
                    // clears the flag.
                    long promotionId = PrefsUtils.getLong(this.getBaseContext(), "PromotionClickKey", 0);
                    if (promotionModel.type == 1 && promotionId < promotionModel.levelId) {
                        PrefsUtils.putString(this.getBaseContext(), "Promotion", "display");
                    } else {
                        PrefsUtils.putString(this.getBaseContext(), "Promotion", "undisplay");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Called after the flags from this response are stored.
            NoticeDialogHelper.getInstance().showNotices();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private final class HeartBeatCallback implements HttpManager.ResponseListener {

        @Override
        public void onFailure(Request request, IOException e) {
            //ignored
        }

        @Override
        public void onSuccess(Request request, String response) {
            handleResponse(response);
        }
    }
}
