/*
 * Shows the current account's profile and lets the user fill in missing fields and change the
 * avatar. bindUserInfo reads the cached user from AccountProvider; when the "key_show_chat_room"
 * flag is set, it prefers the chat account from ChatManager for the avatar, role and nickname.
 * With no cached user it opens the login screen and closes. Clicks on empty fields or on the chat
 * nickname open UpdateUserInfoActivity, and on return refreshUser fetches the user again, stores
 * it and rebinds. Avatar changes go through loadAvatars, AvatarDialog and updateAvatar, which on
 * success also writes the new image into the chat account and its current role.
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
import com.ixnetro.base.model.ChatAccountModel;
import com.ixnetro.base.model.UserModel;
import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.base.ui.BaseActivity;
import com.ixnetro.base.utils.SpUtils;
import com.ixnetro.base.utils.ToastUtils;
import com.ixnetro.base.widget.TitleBarView;
import com.ixnetro.lot.R;
import com.ixnetro.lot.component.ui.dialog.AvatarDialog;
import com.ixnetro.lot.entity.Role;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.util.ActivityResultHelper;
import com.ixnetro.lot.util.ChatManager;
import com.ixnetro.lot.util.ValidateUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人信息
 */
public class PersonInfoActivity extends BaseActivity implements View.OnClickListener, AvatarDialog.OnAvatarSelectListener {
    private ImageView avatarView;
    private TextView accountView;
    private TextView levelView;
    private TextView roleView;

    private TextView realNameView;
    private TextView mobileView;
    private TextView qqView;
    private TextView emailView;
    private TextView wechatView;
    private TextView chatNicknameView;

    /**
     * Cached account, reread on each bind. updateAvatar and startUpdateActivity read its userId,
     * so both rely on bindUserInfo having found a user.
     */
    private UserModel user;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_person_info;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        TitleBarView titleBar = findViewById(R.id.title_bar);
        avatarView = findViewById(R.id.iv_avatar);
        accountView = findViewById(R.id.tv_p_account);
        levelView = findViewById(R.id.tv_p_level);
        roleView = findViewById(R.id.tv_p_role);
        chatNicknameView = findViewById(R.id.tv_chat_nickname);

        realNameView = findViewById(R.id.tv_p_realname);
        mobileView = findViewById(R.id.tv_p_mobile);
        qqView = findViewById(R.id.tv_p_qq);
        emailView = findViewById(R.id.tv_p_email);
        wechatView = findViewById(R.id.tv_p_wechat);

        titleBar.setOnLeftTextClickListener(view -> onBackPressed());
        avatarView.setOnClickListener(this);

        bindUserInfo();
    }

    /**
     * Runs at start and again after every refreshUser, so each view is set from the latest cached
     * user.
     */
    private void bindUserInfo() {
        user = AccountProvider.getInstance().getUser();
        if (user != null) {
            String header = null;
            // With the chat room on, only the chat account's head image is used. If there is no
            // chat account, header stays null and Glide shows default_avatar through the error
            // option.
            if (SpUtils.getBoolean("key_show_chat_room", false)) {
                if (ChatManager.getInstance().account != null) {
                    header = ChatManager.getInstance().account.headImg;
                }
            } else {
                header = user.avatar;
            }
            Glide.with(this)
                    .load(header)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar))
                    .into(avatarView);
            if (!TextUtils.isEmpty(user.account)) {
                accountView.setText(user.account);
            }
            // The level shows as "V" followed by levelId, for example "V3" for level 3.
            levelView.setText(String.format("%s", "V" + user.levelId));
            boolean showChatRoom = SpUtils.getBoolean("key_show_chat_room", false);
            ChatAccountModel chatAccount = ChatManager.getInstance().account;
            // The chat identity replaces the app role only for chat accounts whose type is above
            // zero. Otherwise role 1 reads as agent and any other value as member.
            if (showChatRoom && chatAccount != null && chatAccount.type > 0) {
                roleView.setText(chatAccount.identity);
            } else {
                roleView.setText(user.role == 1 ? "代理" : "会员");
            }

            if (showChatRoom) {
                if (chatAccount != null && !TextUtils.isEmpty(chatAccount.nickname)) {
                    chatNicknameView.setText(chatAccount.nickname);
                }

                // The nickname stays clickable even when it is set, unlike the profile fields
                // below, so it can be changed at any time.
                chatNicknameView.setOnClickListener(this);
                findViewById(R.id.chat_nickname_space).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_chat_nickname).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.chat_nickname_space).setVisibility(View.GONE);
                findViewById(R.id.rl_chat_nickname).setVisibility(View.GONE);
            }

            bindField(realNameView, user.username, 1, 0);
            bindField(mobileView, user.phone, 2, 2);
            bindField(qqView, user.QQ, 2, 2);
            bindField(emailView, user.email, 2,
                    user.email == null ? 0 : user.email.length() - user.email.lastIndexOf("@"));
            bindField(wechatView, user.wechat, 2, 2);
        } else {
            startActivity(new Intent(this, LoginActivity2.class));
            finish();
        }
    }

    /**
     * An empty field stays enabled and opens the edit screen on click. A filled field shows the
     * masked value and is disabled, so it cannot be edited here. leading and trailing are passed
     * to ValidateUtils.maskString unchanged.
     */
    private void bindField(TextView textView, String value, int leading, int trailing) {
        if (TextUtils.isEmpty(value)) {
            textView.setEnabled(true);
            textView.setOnClickListener(this);
        } else {
            textView.setText(ValidateUtils.maskString(value, leading, trailing));
            textView.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_avatar:
                changeAvatar();
                break;
            case R.id.tv_chat_nickname:
                // The nickname is the only field passed its current text, since the other fields
                // are clickable only while empty.
                startUpdateActivity("聊天室昵称", "chat_nickname", chatNicknameView.getText().toString());
                break;
            case R.id.tv_p_email: // 邮件
                startUpdateActivity("邮箱", "email", "");
                break;
            case R.id.tv_p_mobile: // 手机
                startUpdateActivity("手机号", "phone", "");
                break;
            case R.id.tv_p_qq: // QQ
                startUpdateActivity("QQ号", "qq", "");
                break;
            case R.id.tv_p_realname:// 真实姓名
                startUpdateActivity("真实姓名", "username", "");
                break;
            case R.id.tv_p_wechat:// 微信
                startUpdateActivity("微信", "wechat", "");
                break;
        }
    }

    private void changeAvatar() {
        ChatAccountModel chatAccountModel = ChatManager.getInstance().account;
        // Chat accounts of type 3 are refused with a toast before any request is made.
        if (chatAccountModel != null && chatAccountModel.type == 3) {
            ToastUtils.show("客服不能修改头像！");
        } else {
            // The avatar list is loaded fresh on each tap, and the picker is shown only once it
            // arrives.
            LotteryApi.getInstance().loadAvatars(this, new BaseObserver<List<String>>(this) {

                @Override
                protected void onSuccess(long systemTime, List<String> data) {
                    showAvatarDialog(data);
                }

                @Override
                protected void onFailure(int code, String message) {
                    ToastUtils.show(message);
                }
            });
        }
    }

    private void showAvatarDialog(List<String> data) {
        new AvatarDialog.Builder(this, data, this).build().show();
    }

    @Override
    public void onAvatarSelected(int position, String headImg) {
        updateAvatar(position, headImg);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The server gets the picked index as the avatar value, while headImg is used only locally for
     * display and for the chat state.
     */
    private void updateAvatar(int position, final String headImg) {
        Map<String, Object> params = new HashMap<>(3);
        params.put("userId", user.userId);
        params.put("avatar", String.valueOf(position));
        if (ChatManager.getInstance().account != null) {
            // openid is sent only when a chat account exists.
            params.put("openid", ChatManager.getInstance().account.openid);
        }
        LotteryApi.getInstance().updateProfile(this, params, new BaseObserver<Object>(this) {

            @Override
            protected void onSuccess(long systemTime, Object data) {
                ToastUtils.show("操作成功!");
                Glide.with(avatarView)
                        .load(headImg)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.default_avatar)
                                .error(R.drawable.default_avatar))
                        .into(avatarView);
                if (ChatManager.getInstance().account != null) {
                    // The head image is set on the account before copyRole runs, so a newly
                    // created role copies the new image.
                    ChatManager.getInstance().account.headImg = headImg;
                    // With no current role yet, a new Role is created and filled from the account
                    // by copyRole. An existing role only has its head image replaced.
                    if (ChatManager.getInstance().currentRole == null) {
                        ChatManager.getInstance().currentRole = new Role();
                        ChatManager.getInstance().copyRole(ChatManager.getInstance().currentRole, ChatManager.getInstance().account);
                    } else {
                        ChatManager.getInstance().currentRole.setHeadImg(headImg);
                    }
                }
            }

            @Override
            protected void onFailure(int code, String message) {
                ToastUtils.show(message);
            }
        });
    }

    /**
     * 跳转到修改用户信息页面
     */
    private void startUpdateActivity(String title, String field, String beforeChange) {
        Intent intent = new Intent(this, UpdateUserInfoActivity.class);
        intent.putExtra("user_id", String.valueOf(user.userId));
        intent.putExtra("title", title);
        intent.putExtra("field", field);
        intent.putExtra("before_change", beforeChange);

        // The callback ignores requestCode and data and refreshes the user whenever it is called.
        new ActivityResultHelper(this).startForResult(intent, (requestCode, data) -> refreshUser());
    }

    private void refreshUser() {
        LotteryApi.getInstance().getCurrentUser()
                .compose(bindLifecycle())
                .compose(RxSchedulers.ioMain())
                .subscribe(new BaseObserver<UserModel>() {

                    @Override
                    protected void onSuccess(long systemTime, UserModel data) {
                        // The stored user must be replaced before bindUserInfo runs, because
                        // bindUserInfo reads from AccountProvider rather than from this response.
                        AccountProvider.getInstance().setUserInfo(data);
                        bindUserInfo();
                    }
                });
    }

}
