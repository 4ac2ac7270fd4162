/*
 * Decides which notice dialogs to show on the top activity, based on flags and contents stored
 * through PrefsUtils. showNotices handles the maintenance flag first, then stops unless
 * DialogQueue is idle. It then works through the warning, common and notify notices in turn, and
 * finally shows a pending home-page ad on MainActivity. Each dialog field holds the instance last
 * created, so repeated calls do not stack copies of a showing dialog. showMessageDialog separately
 * shows a plain message and, for a logged-in account, clears the account and resets the managers
 * that depend on it.
 */
package com.ixnetro.lot.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.base.utils.JsonUtils;
import com.ixnetro.base.utils.SpUtils;
import com.ixnetro.lot.component.ui.activity.MainActivity;
import com.ixnetro.lot.component.ui.dialog.AdDialog;
import com.ixnetro.lot.component.ui.dialog.MaintenanceDialog;
import com.ixnetro.lot.component.ui.dialog.SnippetDialog;
import com.ixnetro.lot.component.ui.dialog.WebDialog;
import com.ixnetro.lot.event.NoopEvent;
import com.ixnetro.lot.model.NoticeNotifyModel;
import com.ixnetro.lot.model.PlatformNoticeModel;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

public class NoticeDialogHelper {

    /**
     * Set once the notify dialog has been requested, and stays true until resetNotifyShown, so the
     * notify image is requested at most once per reset.
     */
    public boolean notifyShown = false;
    private SnippetDialog messageDialog;

    public static NoticeDialogHelper getInstance() {
        return Holder.instance;
    }

    /**
     * 公告提示
     */
    private SnippetDialog warnDialog;
    private SnippetDialog commonDialog;
    private WebDialog notifyDialog;
    private MaintenanceDialog maintenanceDialog;

    /**
     * Image and link for the home-page ad, kept until showNotices can show them on MainActivity
     * and cleared after that.
     */
    private PlatformNoticeModel pendingNotice;

    private NoticeDialogHelper() {
    }

    private static class Holder {
        static NoticeDialogHelper instance = new NoticeDialogHelper();
    }

    public void resetNotifyShown() {
        notifyShown = false;
    }

    public void setPendingNotice(PlatformNoticeModel pendingNotice) {
        this.pendingNotice = pendingNotice;
    }

    public void showNotices() {
        // With no top activity nothing happens; all dialogs attach to the activity pushed last.
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity != null) {
            // 展示系统维护公告
            if (PrefsUtils.getString(activity.getApplicationContext(), "MaintenanceKey", "undisplay").equals("display")) {
                String title = "title";
                String content = PrefsUtils.getString(activity.getApplicationContext(), "MainContentKey", "nothing");
                showMaintenanceDialog(title, content, activity);
            } else {
                // Turning the flag off closes an open maintenance dialog.
                dismissIfShowing(maintenanceDialog, activity);
            }
            // The maintenance dialog is handled even while the queue is busy, but everything after
            // this point waits until DialogQueue is idle.
            if (!DialogQueue.getInstance().isIdle()) {
                return;
            }
            // 展示警告公告
            if (PrefsUtils.getString(activity.getApplicationContext(), "Warn", "undisplay").equals("display")) {
                String content = PrefsUtils.getString(activity.getApplicationContext(), "WarnContent", "nothing");
                // The queue is checked again before each show, because a dialog shown earlier in
                // this call may have changed its state.
                if (DialogQueue.getInstance().isIdle()) {
                    showWarnDialog(content, activity);
                }
            } else {
                dismissIfShowing(warnDialog, activity);
            }
            // 展示普通公告
            if (PrefsUtils.getString(activity.getApplicationContext(), "Common", "undisplay").equals("display")) {
                String content = PrefsUtils.getString(activity.getApplicationContext(), "CommonContent", "nothing");
                if (DialogQueue.getInstance().isIdle()) {
                    showCommonDialog(content, activity);
                }
            } else {
                dismissIfShowing(commonDialog, activity);
            }
            // 展示通知弹窗
            if (PrefsUtils.getString(activity.getApplicationContext(), "Notify", "undisplay").equals("display")) {
                // Read with a null default, so a missing key skips the notify dialog through the
                // isEmpty check.
                String content = PrefsUtils.getString(activity.getApplicationContext(), "NotifyContent530", null);
                if (!notifyShown && !TextUtils.isEmpty(content) && DialogQueue.getInstance().isIdle()) {
                    NoticeNotifyModel model = null;
                    try {
                        // The stored JSON is parsed into NoticeNotifyModel. If parsing fails,
                        // model stays null, no dialog is requested and notifyShown stays false, so
                        // a later call tries again.
                        model = JsonUtils.fromJson(content, new TypeToken<NoticeNotifyModel>() {
                        }.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (model != null) {
                        showNotifyDialog(model, activity);
                        notifyShown = true;
                    }
                    // Returns whenever this branch is entered, even if parsing failed, so the ad
                    // waits for a later call.
                    return;
                }
            }
            // 首页才展示广告
            if (activity instanceof MainActivity && DialogQueue.getInstance().isIdle() && pendingNotice != null) {
                // The stored bitmap is copied into a mutable ARGB_8888 bitmap before it is passed
                // to the dialog.
                Bitmap bitmap = pendingNotice.resource.copy(Bitmap.Config.ARGB_8888, true);
                showAdDialog(activity, bitmap, pendingNotice.linkUrl, null, true);
                pendingNotice = null;
            }
        }
    }

    /**
     * homeShow is true when called for the pending home-page ad and false when called for the
     * notify image.
     */
    private void showAdDialog(Activity activity,
                              Bitmap resource,
                              String linkUrl,
                              String amount,
                              boolean homeShow) {

        AdDialog dialog = new AdDialog(activity, resource, linkUrl, homeShow);
        DialogQueue.getInstance().showDialog(dialog);
    }

    /**
     * 展示通知弹窗
     */
    private void showNotifyDialog(@NonNull NoticeNotifyModel notifyModel, Activity activity) {
        if (notifyDialog != null && notifyDialog.isShowing() || activity.isFinishing()) {
            return;
        }
        // Glide preloads the image as a bitmap, and an ad dialog is shown only on success, with a
        // mutable copy plus the model's link and award. A failed load is only logged, and since
        // the caller has already set notifyShown, it is not retried before resetNotifyShown.
        Glide.with(activity)
                .asBitmap()
                .load(notifyModel.imageUrl)
                .listener(new RequestListener<Bitmap>() {

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        LogFacade.logInfo("Glide RequestListener 加载失败: " + (e == null ? "" : e.getMessage()));
                        // Returning false lets Glide go on with its normal failure handling.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        LogFacade.logInfo("Glide RequestListener 加载成功");
                        Bitmap bitmap = resource.copy(Bitmap.Config.ARGB_8888, true);
                        showAdDialog(activity, bitmap, notifyModel.linkUrl, notifyModel.award, false);
                        return false;
                    }
                }).preload();
    }

    /**
     * 显示维护公告
     */
    private void showMaintenanceDialog(String title, String content, Activity activity) {
        // A showing maintenance dialog blocks a new one; otherwise a fresh dialog replaces the
        // field.
        if (maintenanceDialog != null && (maintenanceDialog.isShowing() || activity.isFinishing())) {
            return;
        }
        maintenanceDialog = new MaintenanceDialog(activity, content);
        // Needed because the early return covers a finishing activity only when an earlier dialog
        // exists; a first dialog on a finishing activity is built but not queued.
        if (!activity.isFinishing()) {
            DialogQueue.getInstance().showDialog(maintenanceDialog);
        }
    }

    /**
     * 显示普通公告
     */
    private void showCommonDialog(String content, Activity activity) {
        if (commonDialog != null && (commonDialog.isShowing() || activity.isFinishing())) {
            return;
        }
        commonDialog = new SnippetDialog(activity, true);
        commonDialog.setTitle("通知")
                .setUrlListener(() -> {
                    PrefsUtils.putString(activity, "Common", "undisplay");
                    commonDialog.release();
                    commonDialog.dismiss();
                    commonDialog = null;
                })
                .setShowCloseIcon(true)
                .setWebContent(content);
        if (!activity.isFinishing()) {
            DialogQueue.getInstance().showDialog(commonDialog);
        }
    }

    /**
     * 显示警告公告
     */
    private void showWarnDialog(String content, Activity activity) {
        if (warnDialog != null && (warnDialog.isShowing() || activity.isFinishing())) {
            return;
        }
        warnDialog = new SnippetDialog(activity, true);
        warnDialog.setTitle("提示")
                .setConfirmText("确定")
                .setActionListener(new SnippetDialog.OnSnippetActionListener() {
                    @Override
                    public void onConfirm() {
                    // Confirming stores "undisplay" under "Warn", so the warning is not shown
                    // again until the flag is set back to "display".
                    PrefsUtils.putString(activity, "Warn", "undisplay");
                    warnDialog.release();
                    warnDialog.dismiss();
                    warnDialog = null;
                    }

                    @Override
                    public void onCancel() {
                    }
                })
                .setShowCloseIcon(true)
                .setWebContent(content);
        if (!activity.isFinishing()) {
            DialogQueue.getInstance().showDialog(warnDialog);
        }
    }

    /**
     * Dismisses only a showing dialog whose activity is not finishing; dialogs of a finishing
     * activity are left alone.
     */
    private void dismissIfShowing(Dialog dialog, Activity activity) {
        if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
            dialog.dismiss();
        }
    }

    /**
     * Shown directly, not through DialogQueue, and only when no earlier message dialog is still
     * showing; a second call while one is open keeps the first text.
     */
    public void showMessageDialog(Activity activity, String text) {
        if (messageDialog == null || !messageDialog.isShowing()) {
            if (activity != null && !activity.isFinishing()) {
                messageDialog = new SnippetDialog(activity, false);
                messageDialog.setContent(text)
                        .setConfirmText("确定")
                        .setActionListener(new SnippetDialog.OnSnippetActionListener() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onConfirm() {
                                messageDialog.release();
                                messageDialog.dismiss();
                                messageDialog = null;
                            }
                        });
                if (!activity.isFinishing()) {
                    messageDialog.show();
                }
            }
        }

        // Runs on every call, whether or not a dialog was shown. A logged-in account is cleared,
        // the config request is stopped and lotteries are fetched again. Chat state is reset when
        // key_show_chat_room is true, and a NoopEvent is posted on the default EventBus.
        if (AccountProvider.getInstance().isLoggedIn()) {
            AccountProvider.getInstance().clear();
            LotteryRefreshManager.getInstance().stopConfigRequest();
            LotteryRefreshManager.getInstance().fetchLotteries();
            boolean isShowChatRoom = SpUtils.getBoolean("key_show_chat_room", false);
            if (isShowChatRoom) {
                ChatManager.getInstance().resetState();
                ChatSocketManager.getInstance().destroy();
            }
            EventBus.getDefault().post(new NoopEvent());
        }
    }
}
