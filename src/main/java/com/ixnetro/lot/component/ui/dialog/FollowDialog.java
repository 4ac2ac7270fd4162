/*
 * Builds and wires a non-cancelable profile card dialog for a chat member, with actions to follow,
 * remove, kick, mute or open a private chat. The Builder inflates the layout in its constructor
 * and fills it from the PersonProfileModel it was given. It then requests the full profile from
 * LotteryApi and redoes the avatar, counts and button visibility from the response. Each action
 * dismisses the dialog, runs its request or callback, and then calls release, which drops the
 * builder's dialog, context and delete listener. Shared ChatManager state (current account, room
 * id, room state, roles) drives the permission checks, together with the restricted flag and the
 * source string.
 */
package com.ixnetro.lot.component.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixnetro.base.listener.ClickListener;
import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.base.ui.LoadingDialog;
import com.ixnetro.base.utils.DensityUtils;
import com.ixnetro.base.utils.ToastUtils;
import com.ixnetro.lot.R;
import com.ixnetro.lot.component.ui.activity.PrivateChatActivity;
import com.ixnetro.lot.db.DatabaseRepository;
import com.ixnetro.lot.model.PersonProfileModel;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.util.BitFlags;
import com.ixnetro.lot.util.ChatManager;
import com.ixnetro.lot.util.UserLevelIcons;

/**
 * A plain Dialog with the R.style.dialog theme; its content, width and cancel behavior are all
 * applied by Builder.initDialog and Builder.build.
 */
public class FollowDialog extends Dialog {
    public FollowDialog(Context context) {
        super(context, R.style.dialog);
    }

    /**
     * Called by the delete button with the Builder's current model, which is the refreshed server
     * profile if the profile request has already succeeded.
     */
    public interface OnDeleteListener {
        void onDelete(PersonProfileModel model);
    }

    /**
     * Creates the dialog eagerly in its constructor and keeps the references the click handlers
     * need. After release, the dialog, context and delete listener fields are null, so dismiss
     * does nothing.
     */
    public static class Builder {
        private Context context;
        private PersonProfileModel model;
        /**
         * When true, the private-chat, mute and kick buttons stay hidden whatever the other
         * permission checks say.
         */
        private boolean restricted;
        /**
         * Shows progress during each request and is passed through bindLifecycle to each request;
         * when null, follow, kick and mute clicks only dismiss the dialog.
         */
        private LoadingDialog loadingView;
        private FollowDialog dialog;
        /**
         * Caller tag compared with "friend_list" and "follow_list": the first shows the delete
         * button, and either one hides mute and kick.
         */
        private String source;
        private OnDeleteListener deleteListener;

        /**
         * The varargs must hold at least two entries: index 0 is a String or null (the source) and
         * index 1 is an OnDeleteListener or null. Fewer entries throw
         * ArrayIndexOutOfBoundsException, including an empty array when no varargs are passed, and
         * other types throw ClassCastException.
         */
        public Builder(Context context, PersonProfileModel model, boolean restricted, LoadingDialog loadingView, @Nullable Object... varargs) {
            this.model = model;
            this.context = context;
            source = (String) varargs[0];
            deleteListener = (OnDeleteListener) varargs[1];
            this.restricted = restricted;
            this.loadingView = loadingView;
            // Building the view here means the profile request in bindView starts as soon as the
            // Builder is constructed, before build or show is called.
            initDialog(this.context);
        }

        public void initDialog(Context context) {
            dialog = new FollowDialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_follow, null);
            dialog.setContentView(view);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // Width is the screen width minus 30dp. For example, on a 1080-pixel-wide screen where
            // dip2px gives 90 for 30dp, the window is 990 pixels wide; height keeps the existing
            // window attribute.
            params.width = DensityUtils.getScreenWidth(context) - DensityUtils.dip2px(this.context, 30.0F);
            dialog.getWindow().setAttributes(params);
            bindView(view, context);
        }

        public FollowDialog build() {
            // With both back-key and outside-touch cancelling turned off, the dialog closes only
            // through the close icon or the action buttons.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }

        /**
         * Binds the layout in two passes: first from the model passed in, then again inside the
         * getPersonProfile callback from the server response. When the model, its member or
         * ChatManager's account is null, only the close icon gets a handler.
         */
        public void bindView(View view, Context context) {
            view.findViewById(R.id.close_icon).
                    setOnClickListener(new ClickListener() {
                        @Override
                        public void onViewClick(View v) {
                            // dismiss must run before release, because release nulls the dialog
                            // reference that dismiss checks.
                            dismiss();
                            release();
                        }
                    });
            if (null != model) {
                if (null != model.member && null != ChatManager.getInstance().account) {
                    if (!TextUtils.isEmpty(model.member.getHeadImg())) {
                        // The avatar loads only for a non-empty head image URL, with
                        // default_avatar as both placeholder and error image.
                        Glide.with(view.findViewById(R.id.imv_profile_photo)).load(model.member.getHeadImg()).
                                apply(new RequestOptions().placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar)).into
                                ((ImageView) view.findViewById(R.id.imv_profile_photo));
                    }
                    // This is the same view as tvFollow below, which starts hidden and is shown
                    // only by the profile callback when followVisible holds.
                    view.findViewById(R.id.tv_follow).setOnClickListener(new ClickListener() {
                        @Override
                        public void onViewClick(View v) {
                            // The dialog closes at once, but release waits for the request
                            // callbacks, so a null loadingView skips both the request and the
                            // release.
                            dismiss();

                            if (null != loadingView) {

                                // The openid comparison refuses to follow one's own account and
                                // releases without sending any request.
                                if (ChatManager.getInstance().account.openid.equals(model.member.getOpenid())) {
                                    ToastUtils.show("不可以关注自己");
                                    release();
                                } else {
                                    loadingView.toggleLoading("提交关注...");
                                    // Composed with RxSchedulers.ioMain and
                                    // loadingView.bindLifecycle; both outcomes hide the loading
                                    // view, show a toast and release.
                                    LotteryApi.getInstance().followUser(model.member.getOpenid())
                                            .compose(RxSchedulers.ioMain()).compose(loadingView.bindLifecycle())
                                            .subscribe(new BaseObserver<Object>() {
                                                @Override
                                                protected void onSuccess(long systemTime, Object data) {
                                                    loadingView.dismissLoading();
                                                    ToastUtils.show("关注成功");
                                                    release();
                                                }

                                                @Override
                                                protected void onFailure(int errorCode, String errorMsg) {
                                                    // super.onFailure runs first, so BaseObserver's own
                                                    // failure handling happens before this dialog's
                                                    // cleanup.
                                                    super.onFailure(errorCode, errorMsg);
                                                    loadingView.dismissLoading();
                                                    ToastUtils.show(errorMsg);
                                                    release();
                                                }
                                            });
                                }
                            }
                        }
                    });
                    view.findViewById(R.id.tv_delete).
                            setOnClickListener(new ClickListener() {
                                @Override
                                public void onViewClick(View v) {
                                    // The listener is optional; when set, it receives the model
                                    // before the dialog closes and the references are dropped.
                                    if (null != deleteListener) {
                                        deleteListener.onDelete(model);
                                    }
                                    dismiss();
                                    release();
                                }
                            });

                    // The nickname comes from the model passed in and is not rewritten by the
                    // profile callback.
                    TextView text = view.findViewById(R.id.tv_follow_nick);
                    text.setText(model.member.getNickname());

                    TextView markText = view.findViewById(R.id.tv_mark_name);
                    View viewDivide = view.findViewById(R.id.view_devide);

                    TextView tvSelf = view.findViewById(R.id.tv_fself);
                    // tvSelf starts hidden and is shown later only for the own account or for a
                    // member with a user target label.
                    tvSelf.setVisibility(View.GONE);

                    // The mark name is shown in parentheses; for example, Bob appears as (Bob). A
                    // null or empty mark name hides the view.
                    if (TextUtils.isEmpty(model.member.getMarkName())) {
                        markText.setVisibility(View.GONE);
                    } else {
                        markText.setVisibility(View.VISIBLE);
                        markText.setText(String.format("(%s)", model.member.getMarkName()));
                    }
                    // UserLevelIcons maps the member's level to a drawable; the profile callback
                    // sets it again from the refreshed member.
                    view.findViewById(R.id.imv_follow_identify).
                            setBackgroundResource(UserLevelIcons.getLevelIcon(model.member.getLevel()));
                    TextView identity = view.findViewById(R.id.tv_follow_identify);
                    identity.setText(model.member.getIdentity());
                    TextView tvChatKnock = (TextView)view.findViewById(R.id.tv_chat_knock);
                    TextView tvChatProhibit = (TextView)view.findViewById(R.id.tv_chat_prohibit);
                    // Kick and mute both send ChatManager's currentRoomId with the member's
                    // openid. Their visibility is set only in the profile callback.
                    tvChatKnock.setOnClickListener(new ClickListener() {
                        @Override
                        public void onViewClick(View v) {
                            dismiss();
                            if (null != loadingView) {
                                loadingView.toggleLoading("正在踢人");
                                LotteryApi.getInstance().kickMember(
                                        ChatManager.getInstance().currentRoomId, model.member.getOpenid())
                                        .compose(RxSchedulers.ioMain()).compose(loadingView.bindLifecycle())
                                        .subscribe(new BaseObserver<Object>() {
                                            @Override
                                            protected void onSuccess(long systemTime, Object data) {
                                                loadingView.dismissLoading();
                                                // Success closes the loading view without a toast;
                                                // failure shows the server's error message.
                                                release();
                                            }

                                            @Override
                                            protected void onFailure(int errorCode, String errorMsg) {
                                                super.onFailure(errorCode, errorMsg);
                                                loadingView.dismissLoading();
                                                ToastUtils.show(errorMsg);
                                                release();
                                            }
                                        });
                            }
                        }
                    });
                    // Mirrors the kick handler, calling muteMember with the same room id and
                    // openid.
                    tvChatProhibit.setOnClickListener(new ClickListener() {
                        @Override
                        public void onViewClick(View v) {
                            dismiss();
                            if (null != loadingView) {
                                loadingView.toggleLoading("正在禁言");
                                LotteryApi.getInstance().muteMember(
                                        ChatManager.getInstance().currentRoomId, model.member.getOpenid())
                                        .compose(RxSchedulers.ioMain()).compose(loadingView.bindLifecycle())
                                        .subscribe(new BaseObserver<Object>() {
                                            @Override
                                            protected void onSuccess(long systemTime, Object data) {
                                                loadingView.dismissLoading();
                                                release();
                                            }

                                            @Override
                                            protected void onFailure(int errorCode, String errorMsg) {
                                                super.onFailure(errorCode, errorMsg);
                                                loadingView.dismissLoading();
                                                ToastUtils.show(errorMsg);
                                                release();
                                            }
                                        });
                            }
                        }
                    });

                    // The follow and fan counts stay hidden until the profile request succeeds
                    // with a member whose type is not 3.
                    View rlCareFans = view.findViewById(R.id.rl_follow_fans);
                    rlCareFans.setVisibility(View.GONE);

                    TextView tvPrivate = view.findViewById(R.id.tv_chat_private);
                    TextView tvFollow = view.findViewById(R.id.tv_follow);
                    TextView tvCare = view.findViewById(R.id.tv_followcount);
                    // tv_delete is the delete button bound above, so tvfans refers to that button,
                    // while tvCare and tvferns hold the follow and fan counts.
                    TextView tvfans = view.findViewById(R.id.tv_delete);
                    TextView tvferns = view.findViewById(R.id.tv_fanscount);

                    // Hidden until the profile response decides whether following is allowed.
                    tvFollow.setVisibility(View.GONE);

                    // Only the friend_list source makes delete visible; other sources leave it
                    // unchanged here.
                    if (null != source && source.equals("friend_list")) {
                        tvfans.setVisibility(View.VISIBLE);
                    }
                    // For the own account, follow and private chat are hidden before the type
                    // checks below run.
                    if (ChatManager.getInstance().account.openid.equals(model.member.getOpenid())) {
                        tvFollow.setVisibility(View.GONE);
                        tvPrivate.setVisibility(View.GONE);
                    }
                    // Branches on member type: any type 0 or above except 3 hides private chat,
                    // type 3 also hides the counts row, and negative types compute showPrivate.
                    // For example, type 2 takes the first branch, type 3 the second and type -1
                    // the third.
                    if (model.member.getType() >= 0 && model.member.getType() != 3) {
                        tvPrivate.setVisibility(View.GONE);
                    } else if (model.member.getType() == 3) {
                        rlCareFans.setVisibility(View.GONE);
                        tvPrivate.setVisibility(View.GONE);
                    } else {
                        boolean self = ChatManager.getInstance().account.openid.equals(model.member.getOpenid());
                        // Private chat needs the bit16 or bit8 flag, as checked by BitFlags, on
                        // either the member's or the current account's authority. For example, a
                        // member with neither flag still qualifies if the account has bit8.
                        boolean haveAuthority = BitFlags.hasBit16(model.member.getAuthority()) ||
                                BitFlags.hasBit8(model.member.getAuthority()) ||
                                BitFlags.hasBit16(ChatManager.getInstance().account.authority) ||
                                BitFlags.hasBit8(ChatManager.getInstance().account.authority);
                        boolean showPrivate = !restricted && haveAuthority && !self &&
                                ChatManager.getInstance().account.type != 3;
                        tvPrivate.setVisibility(showPrivate ? View.VISIBLE : View.GONE);
                        // A current account of type 3 overrides showPrivate and also hides the
                        // counts row.
                        if (ChatManager.getInstance().account.type == 3) {
                            tvPrivate.setVisibility(View.GONE);
                            rlCareFans.setVisibility(View.GONE);
                        }
                    }
                    // Rechecks the account and the current model when clicked, so it sees the
                    // refreshed model if the profile callback has already replaced it.
                    tvPrivate.setOnClickListener(new ClickListener() {
                        @Override
                        public void onViewClick(View v) {
                            dismiss();
                            // The account is read again at click time, and the handler does
                            // nothing but dismiss if it has become null.
                            if (null != ChatManager.getInstance().account) {
                                if (ChatManager.getInstance().account.type == 3) {
                                    ToastUtils.show("您是客服，不能主动找其他人聊天");
                                    release();
                                } else {
                                    if (ChatManager.getInstance().account.openid.equals(model.member.getOpenid())) {
                                        ToastUtils.show("不可以私聊自己");
                                        release();
                                    } else {
                                        // serviceRole is set before the type checks, so it holds
                                        // this member even when the chat is then refused.
                                        ChatManager.getInstance().serviceRole = model.member;
                                        // An account of type 0 or below may only chat with members
                                        // above type 0: type 3 goes to openCustomerService and
                                        // other positive types open PrivateChatActivity. An
                                        // account above type 0 may chat with any member except
                                        // type 3.
                                        if (ChatManager.getInstance().account.type <= 0) {
                                            if (model.member.getType() <= 0) {
                                                ToastUtils.show("对方不具备私聊权限");
                                                release();
                                            } else {
                                                // The member is added to ChatManager's roles only
                                                // when that collection exists, and before any screen
                                                // is opened.
                                                if (null != ChatManager.getInstance().roles)
                                                    ChatManager.getInstance().roles.add(
                                                            model.member);
                                                if (model.member.getType() == 3) {
                                                    ChatManager.getInstance().openCustomerService(context);
                                                    release();
                                                } else if (model.member.getType() > 0) {
                                                    // Starts the activity 200 ms after the click, once
                                                    // the dialog is already dismissed. context here is
                                                    // bindView's parameter, not the field, so release
                                                    // clearing the field does not affect the launch.
                                                    new Handler().postDelayed(new Runnable() {
                                                        public void run() {
                                                            context.startActivity(new Intent(context, PrivateChatActivity.class));
                                                            release();
                                                        }
                                                    }, 200);
                                                }
                                            }
                                        } else {
                                            if (model.member.getType() == 3) {
                                                ToastUtils.show("内部不能跟客服私聊");
                                                // A refused chat still releases the builder, just
                                                // like the success paths.
                                                release();
                                            } else {
                                                if (null != ChatManager.getInstance().roles)
                                                    ChatManager.getInstance().roles.add(
                                                            model.member);
                                                new Handler().postDelayed(new Runnable() {
                                                    public void run() {
                                                        context.startActivity(new Intent(context, PrivateChatActivity.class));
                                                        release();
                                                    }
                                                }, 200);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });

                    // The profile is fetched only for a non-empty openid.
                    // loadingView.bindLifecycle is called on this path without a null check, so
                    // loadingView must be non-null here.
                    if (!TextUtils.isEmpty(model.member.getOpenid())) {
                        // Captured for the callbacks, which use it to read the colors of the self
                        // label.
                        final Context ctx = context;
                        LotteryApi.getInstance().getPersonProfile(
                                ChatManager.getInstance().currentRoomId,
                                model.member.getOpenid())
                                .compose(RxSchedulers.ioMain()).compose(
                                loadingView.bindLifecycle())
                                .subscribe(new BaseObserver<PersonProfileModel>() {
                                    @Override
                                    protected void onSuccess(long systemTime, PersonProfileModel data) {
                                        if (null != loadingView) {
                                            loadingView.dismissLoading();
                                            if (null != data) {
                                                boolean self = ChatManager.getInstance().account.openid
                                                        .equals(model.member.getOpenid());
                                                // The fetched member is stored through
                                                // DatabaseRepository, then replaces the builder's
                                                // model, so later clicks and the delete callback use
                                                // the server data.
                                                DatabaseRepository.getInstance().insertRole(data.member);
                                                model = data;
                                                rlCareFans.setVisibility(View.VISIBLE);
                                                // Counts are shown as plain decimal strings; the row
                                                // is hidden again right after if the member type is
                                                // 3.
                                                tvferns.setText(String.valueOf(data.fansNumber));
                                                tvCare.setText(String.valueOf(data.followNumber));
                                                if (model.member.getType() == 3) {
                                                    rlCareFans.setVisibility(View.GONE);
                                                }
                                                if (!TextUtils.isEmpty(data.member.getHeadImg())) {
                                                    Glide.with(view.findViewById(R.id.imv_profile_photo)).load(model.
                                                            member.getHeadImg()).apply(new RequestOptions().placeholder(R.drawable.default_avatar).
                                                            error(R.drawable.default_avatar)).into
                                                            ((ImageView) view.findViewById(R.id.imv_profile_photo));
                                                }
                                                TextView identity = view.findViewById(R.id.tv_follow_identify);
                                                identity.setText(model.member.getIdentity());
                                                view.findViewById(R.id.imv_follow_identify).setBackgroundResource(UserLevelIcons.getLevelIcon(model.member.getLevel()));

                                                // Follow shows only when the member type is 0 or
                                                // above, the member is not already followed, and
                                                // either the fetched member has bit64 or the account
                                                // has bit32. It also requires that the member is not
                                                // the own account and the account type is not -1.
                                                // Example: member type 1, attention false, account
                                                // with bit32, another user, account type 0 gives
                                                // visible.
                                                boolean followVisible = model.member.getType() >= 0 && !model.attention &&
                                                        (BitFlags.hasBit64(data.member.getAuthority()) ||
                                                                BitFlags.hasBit32(ChatManager.getInstance().account.authority));
                                                followVisible = followVisible && !self &&
                                                        ChatManager.getInstance().account.type != -1;
                                                tvFollow.setVisibility(followVisible ? View.VISIBLE : View.GONE);
                                                // Both flags start false, so a roomState of -1
                                                // leaves mute and kick unavailable.
                                                boolean canProhibitList = false, canStop = false;
                                                // A roomState of -1 hides mute and kick outright.
                                                // Otherwise each depends on a value in
                                                // getSetBits(roomState, 8), on restricted, and on
                                                // the member's current shutup or stop flag.
                                                if (ChatManager.getInstance().roomState == -1) {
                                                    tvChatProhibit.setVisibility(View.GONE);
                                                    tvChatKnock.setVisibility(View.GONE);
                                                } else {
                                                    canProhibitList = BitFlags.getSetBits(
                                                            ChatManager.getInstance().roomState, 8).contains(1)
                                                            && !restricted;
                                                    // Example: if the set bits contain 1 and restricted
                                                    // is false, mute shows unless data.shutup is already
                                                    // true.
                                                    tvChatProhibit.setVisibility(!data.shutup && canProhibitList ? View.VISIBLE : View.GONE);

                                                    // Kick follows the same pattern, keyed on 4 among
                                                    // the set bits and hidden when data.stop is already
                                                    // true.
                                                    canStop = BitFlags.getSetBits(
                                                            ChatManager.getInstance().roomState, 8).contains(4)
                                                            && !restricted;
                                                    tvChatKnock.setVisibility(!data.stop && canStop ? View.VISIBLE : View.GONE);
                                                    // Opening from the friend or follow list hides mute
                                                    // and kick, overriding the room-state result.
                                                    if (null != source) {
                                                        if (source.equals("friend_list") || source.equals("follow_list")) {
                                                            tvChatProhibit.setVisibility(View.GONE);
                                                            tvChatKnock.setVisibility(View.GONE);
                                                        }
                                                    }
                                                }
                                                // Same private-chat rule as the first pass,
                                                // recomputed from the refreshed model. Unlike the
                                                // first pass it does not branch on member type, so
                                                // members of type 3 or any positive type can show
                                                // the button here.
                                                boolean haveAuthority = BitFlags.hasBit16(model.member.getAuthority()) ||
                                                        BitFlags.hasBit8(model.member.getAuthority()) ||
                                                        BitFlags.hasBit16(ChatManager.getInstance().account.authority) ||
                                                        BitFlags.hasBit8(ChatManager.getInstance().account.authority);
                                                boolean showPrivate = !restricted && haveAuthority && !self && ChatManager
                                                        .getInstance().account.type != 3;
                                                tvPrivate.setVisibility(showPrivate ? View.VISIBLE : View.GONE);
                                                if (TextUtils.isEmpty(model.member.getMarkName())) {
                                                    markText.setVisibility(View.GONE);
                                                } else {
                                                    markText.setVisibility(View.VISIBLE);
                                                    markText.setText(String.format("(%s)", model.member.getMarkName()));
                                                }
                                                // Makes the root view visible once the refreshed
                                                // data is bound.
                                                view.setVisibility(View.VISIBLE);
                                                // For the own account every action button is hidden
                                                // and tvSelf shows a red label; this runs after the
                                                // other visibility decisions, so it overrides them.
                                                if (ChatManager.getInstance().account.openid.equals(model.member.getOpenid())) {
                                                    tvChatKnock.setVisibility(View.GONE);
                                                    tvChatProhibit.setVisibility(View.GONE);
                                                    tvfans.setVisibility(View.GONE);
                                                    tvFollow.setVisibility(View.GONE);
                                                    tvPrivate.setVisibility(View.GONE);
                                                    tvSelf.setVisibility(View.VISIBLE);
                                                    tvSelf.setTextColor(ctx.getResources().getColor(R.color.white));
                                                    tvSelf.setBackgroundResource(R.drawable.shape_stroke_corner_red);
                                                    tvSelf.setText("本人");
                                                }
                                                // A non-null user target replaces the self label's
                                                // text and style, because this block runs after the
                                                // self block.
                                                if (null != model.member.getUserTarget()) {
                                                    tvSelf.setVisibility(View.VISIBLE);
                                                    tvSelf.setText(model.member.getUserTarget());
                                                    tvSelf.setTextColor(ctx.getResources().getColor(R.color.dialog_tv_bg));
                                                    tvSelf.setBackgroundResource(R.drawable.shape_stroke_corner_white);
                                                }
                                                // hide the divider when no action button is shown
                                                if (tvChatKnock.getVisibility() == View.GONE &&
                                                        tvChatProhibit.getVisibility() == View.GONE &&
                                                        tvfans.getVisibility() == View.GONE &&
                                                        tvFollow.getVisibility() == View.GONE &&
                                                        tvPrivate.getVisibility() == View.GONE)
                                                    viewDivide.setVisibility(View.GONE);
                                            }
                                        }
                                    }

                                    @Override
                                    protected void onFailure(int errorCode, String errorMsg) {
                                        super.onFailure(errorCode, errorMsg);
                                        if (null != loadingView) {
                                            loadingView.dismissLoading();
                                            boolean self = ChatManager.getInstance().account.openid
                                                    .equals(model.member.getOpenid());
                                            if (self) {
                                                tvFollow.setVisibility(View.GONE);
                                                tvSelf.setVisibility(View.VISIBLE);
                                                tvSelf.setTextColor(ctx.getResources().getColor(R.color.white));
                                                tvSelf.setBackgroundResource(R.drawable.shape_stroke_corner_red);
                                                tvSelf.setText("本人");
                                            }
                                            boolean haveAuthority = BitFlags.hasBit16(model.member.getAuthority()) ||
                                                    BitFlags.hasBit8(model.member.getAuthority()) ||
                                                    BitFlags.hasBit16(ChatManager.getInstance().account.authority) ||
                                                    BitFlags.hasBit8(ChatManager.getInstance().account.authority);
                                            boolean showPrivate = !restricted && haveAuthority && !self &&
                                                    ChatManager.getInstance().account.type != 3;
                                            tvPrivate.setVisibility(showPrivate ? View.VISIBLE : View.GONE);
                                            // The divider is hidden only when all five action
                                            // views are gone, as in the success path.
                                            if (tvChatKnock.getVisibility() == View.GONE &&
                                                    tvChatProhibit.getVisibility() == View.GONE &&
                                                    tvfans.getVisibility() == View.GONE &&
                                                    tvFollow.getVisibility() == View.GONE &&
                                                    tvPrivate.getVisibility() == View.GONE)
                                                viewDivide.setVisibility(View.GONE);
                                        }
                                    }
                                });
                    } else {
                        // With no openid nothing is fetched, so the loading view closes and the
                        // divider is hidden straight away.
                        if (null != loadingView) {
                            loadingView.dismissLoading();
                        }
                        viewDivide.setVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * Does nothing once release has nulled the dialog, or when the dialog is not showing.
         */
        public void dismiss() {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }

        /**
         * Drops the dialog, context and listener references, while model and loadingView are kept.
         * Any handler that runs after release finds a null dialog, so its dismiss does nothing.
         */
        public void release() {
            if (dialog != null) {
                dialog = null;
            }
            context = null;
            if (null != deleteListener) {
                deleteListener = null;
            }
        }
    }
}
