/*
 * Shows the settings screen: the current user's avatar and account, the cache size and app
 * version, and one click handler that sends every row to its action. The avatar source depends on
 * the chat room preference, and the user row reloads this info when the profile screen returns.
 * Clearing the cache refreshes the shown size after a delay. Exit removes the push alias, clears
 * account and chat state, then opens login. aliasCallback is the one piece of state, set by a push
 * callback and cleared in onDestroy.
 */
package com.ixnetro.lot.component.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixnetro.base.model.UserModel;
import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.base.ui.BaseActivity;
import com.ixnetro.base.utils.SpUtils;
import com.ixnetro.base.widget.TitleBarView;
import com.ixnetro.lot.R;
import com.ixnetro.lot.event.NoopEvent;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.util.ActivityResultHelper;
import com.ixnetro.lot.util.AppUtils;
import com.ixnetro.lot.util.CacheUtil;
import com.ixnetro.lot.util.ChatManager;
import com.ixnetro.lot.util.ChatSocketManager;
import com.ixnetro.lot.util.LogFacade;
import com.ixnetro.lot.util.LotteryRefreshManager;
import com.tencent.bugly.beta.Beta;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.TimeUnit;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private ImageView avatarImage;
    private TextView accountText, cacheSizeText;

    /**
     * Holds the alias-removal callback once it has reported; onDestroy drops it.
     */
    private UTrack.ICallBack aliasCallback;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        TitleBarView titleBarView = findViewById(R.id.title_bar);
        avatarImage = (ImageView) findViewById(R.id.iv_avatar);
        accountText = (TextView) findViewById(R.id.tv_account);
        cacheSizeText = (TextView) findViewById(R.id.tv_cache_size);
        TextView version = (TextView) findViewById(R.id.tv_version);

        titleBarView.setOnLeftTextClickListener(v -> onBackPressed());
        this.findViewById(R.id.rl_user).setOnClickListener(this);
        this.findViewById(R.id.rl_security).setOnClickListener(this);
        this.findViewById(R.id.rl_clear_cache).setOnClickListener(this);
        this.findViewById(R.id.rl_alert_setting).setOnClickListener(this);
        this.findViewById(R.id.rl_about_us).setOnClickListener(this);
        this.findViewById(R.id.rl_check_update).setOnClickListener(this);
        this.findViewById(R.id.tv_exit).setOnClickListener(this);
        this.findViewById(R.id.rl_common_setting).setOnClickListener(this);

        loadUserInfo();
        // The size is read once here and again only after a cache clear.
        cacheSizeText.setText(CacheUtil.getCacheSize(getApplicationContext()));
        version.setText(String.format("V%s", AppUtils.getVersionName(this)));
    }

    private void loadUserInfo() {
        // Nothing is shown when no user is stored, so the views keep their layout defaults.
        UserModel userModel = AccountProvider.getInstance().getUser();
        if (userModel != null) {
            String url = null;
            // With the chat room preference on, the avatar comes from the chat account's headImg,
            // otherwise from the user model; a missing chat account leaves url null.
            if (SpUtils.getBoolean("key_show_chat_room", false)) {
                if (ChatManager.getInstance().account != null) {
                    url = ChatManager.getInstance().account.headImg;
                }
            } else {
                url = userModel.avatar;
            }

            // The default avatar is the placeholder while loading and the error image if loading
            // fails, so a null url still ends on the default picture.
            Glide.with(this)
                    .load(url)
                    .apply(new RequestOptions().placeholder(R.drawable.default_avatar)
                            .error(R.drawable.default_avatar))
                    .into(avatarImage);

            if (!TextUtils.isEmpty(userModel.account)) {
                accountText.setText(userModel.account);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_user:
                // The profile opens only for a logged-in user, and the result callback reloads
                // user info whatever the result code, so edits show on return.
                AccountProvider.getInstance().runIfLoggedIn(() -> {
                    Intent intent = new Intent(this, PersonInfoActivity.class);
                    new ActivityResultHelper(this).startForResult(intent, (resultCode, data) -> {
                        loadUserInfo();
                    });
                });
                break;
            case R.id.rl_security:

                // Security settings open only when runIfFormalAccount accepts the current account.
                AccountProvider.getInstance().runIfFormalAccount(() -> {
                    Intent intent = new Intent(this, AccountSecurityActivity.class);
                    startActivity(intent);
                });
                break;
            case R.id.rl_clear_cache:
                // The loading dialog shown here is dismissed by both the success and the error
                // consumer below, so it does not stay up if the delayed step fails.
                toggleLoading("正在清理缓存...");
                CacheUtil.clearCache(getApplicationContext());
                // refresh the shown cache size after a short delay on the main thread
                Flowable.just(0)
                        .delay(500L, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer delayed) {
                                cacheSizeText.setText(CacheUtil.getCacheSize(getApplicationContext()));
                                dismissLoading();
                            }
                        }, throwable -> {
                            dismissLoading();
                        });
                break;
            case R.id.rl_alert_setting:
                startActivity(new Intent(this, AlertSettingActivity.class));
                break;
            case R.id.rl_about_us:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.rl_check_update:
		Beta.checkUpgrade(true, false);
                break;
            case R.id.tv_exit:
                exit();
                break;
            case R.id.rl_common_setting:
                startActivity(new Intent(this, CommonActivity.class));
                break;
        }
    }

    private void exit() {
        UserModel user = AccountProvider.getInstance().getUser();
        if (user != null) {
            String account =user.account;
            // Alias removal runs only when a user is stored and is keyed by that user's account;
            // exit continues without waiting for the callback.
            PushAgent.getInstance(getApplicationContext()).deleteAlias(account, "ssc.cp01.vip", new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean isSuccess, String message) {
                    LogFacade.logInfo("isSuccess="+isSuccess+"message="+message);
                    aliasCallback = this;
                }
            });
        }
        // Logout runs before the local account is cleared, and lottery data is then fetched again
        // for the logged-out state.
        LotteryApi.getInstance().logout();
        AccountProvider.getInstance().clear();
        LotteryRefreshManager.getInstance().stopConfigRequest();
        LotteryRefreshManager.getInstance().fetchLotteries();
        // Chat state and the chat socket are reset only when the chat room preference is on.
        if (SpUtils.getBoolean("key_show_chat_room", false)) {
            ChatManager.getInstance().resetState();
            ChatSocketManager.getInstance().destroy();
        }

        // A NoopEvent is posted on the default EventBus so any subscriber can react to the logout.
        EventBus.getDefault().post(new NoopEvent());

        // Login opens and this screen closes, so pressing back from login does not return to
        // settings.
        startActivity(new Intent(this, LoginActivity2.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (aliasCallback!=null){
            aliasCallback = null;
        }
    }
}
