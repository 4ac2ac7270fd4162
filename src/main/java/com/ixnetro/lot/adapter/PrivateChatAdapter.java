/*
 * Binds private-chat messages into RecyclerView rows. Every row uses one shared host layout, and
 * on each bind the adapter inflates a fresh per-message view into that host's msg_container and
 * fills it from the message's attachment. convert hands each item to bindItem, which parses the
 * attachment JSON when present and dispatches on the attachment type to a text, image, voice,
 * red-packet, plan, achievement or customer-service binder. Those binders choose the send or
 * receive layout by comparing the logged-in account's openid with the sender's, and ask isTimeGap
 * whether to show a timestamp. Voice taps go through loadAndPlayVoice, which finds or downloads
 * the file before playVoice starts the shared SoundPlayer, and the adapter remembers one playing
 * icon across rows. Other taps open full images, red-packet details, bet dialogs or profile
 * dialogs, or report out through OnTransferListener and EventBus.
 */
package com.ixnetro.lot.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alexvasilkov.gestures.animation.ViewPosition;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.chatinput.util.SoundPlayer;
import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.base.listener.ClickListener;
import com.ixnetro.base.ui.BaseActivity;
import com.ixnetro.base.utils.JsonUtils;
import com.ixnetro.base.utils.SpUtils;
import com.ixnetro.base.utils.TimeUtils;
import com.ixnetro.base.utils.ToastUtils;
import com.ixnetro.base.widget.CircleImageView;
import com.ixnetro.lot.R;
import com.ixnetro.lot.component.ui.activity.FullImageActivity;
import com.ixnetro.lot.component.ui.activity.RedPacketDetailActivity;
import com.ixnetro.lot.component.ui.dialog.BetDialog2;
import com.ixnetro.lot.component.ui.dialog.FollowDialog;
import com.ixnetro.lot.db.DatabaseRepository;
import com.ixnetro.lot.entity.Attachment;
import com.ixnetro.lot.entity.ImageBean;
import com.ixnetro.lot.entity.LuckyMoneyBean;
import com.ixnetro.lot.entity.Role;
import com.ixnetro.lot.entity.TodayScoreRecord;
import com.ixnetro.lot.entity.VoiceBean;
import com.ixnetro.lot.event.CommandEvent;
import com.ixnetro.lot.model.ChatOrderModel;
import com.ixnetro.lot.model.CustomerSceneModel;
import com.ixnetro.lot.model.CustomerServiceModel;
import com.ixnetro.lot.model.PersonProfileModel;
import com.ixnetro.lot.model.PrivateClientDataModel;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.util.ChatManager;
import com.ixnetro.lot.util.DialogQueue;
import com.ixnetro.lot.util.LhcConfigLoader;
import com.ixnetro.lot.util.LocalPathManager;
import com.ixnetro.lot.util.LogFacade;
import com.ixnetro.lot.util.PrivateChatHelper;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.List;

import com.ixnetro.lot.okhttp.FileDownloader;
import com.ixnetro.lot.okhttp.FileDownloader.DownloadListener;

public class PrivateChatAdapter extends BaseMultiItemQuickAdapter<PrivateClientDataModel, BaseViewHolder> {

    /**
     * Prefix for the debug line isTimeGap writes on every call.
     */
    private static final String TAG = "PrivateChatAdapter";

    /**
     * Player used by every voice row: playVoice passes it a local path and a completion callback.
     */
    private SoundPlayer inputHandler;
    /**
     * Drawable shown on the voice icon while playing. It stays 0 until the first playVoice call
     * assigns it.
     */
    private int voiceRightRes = 0;
    /**
     * Drawable put back on a voice icon when its playback ends or another row starts playing. It
     * is 0 before the first play, but the reset in playVoice only runs when playingView is
     * non-null, which first happens after this field is assigned.
     */
    private int speechRes = 0;
    /**
     * Icon of the row most recently started. playVoice puts speechRes back on it before starting
     * another row, so only the latest row keeps the playing drawable.
     */
    private ImageView playingView;
    /**
     * Optional receiver for the red-packet action on received messages. While it is null, that tap
     * only stores the rid in PrivateChatHelper.defaultText.
     */
    private OnTransferListener transferListener;

    /**
     * The list given to the constructor, read by position in getItemViewType.
     */
    private List<PrivateClientDataModel> items;

    /**
     * Called when the receive-side red-packet action is tapped, with the packet's rid and the
     * sender Role from the attachment.
     */
    public interface OnTransferListener {
        void onTransfer(String rid, Role sender);
    }

    /**
     * View types 1, 2 and 3 all map to the same host layout, because the visible bubble is
     * inflated per bind into its msg_container. inputHandler is the player that every voice tap in
     * this adapter uses.
     */
    public PrivateChatAdapter(List<PrivateClientDataModel> data, SoundPlayer inputHandler) {
        super(data);
        items = data;
        this.inputHandler = inputHandler;
        addItemType(1, R.layout.item_message_private);
        addItemType(2, R.layout.item_message_private);
        addItemType(3, R.layout.item_message_private);
    }

    @Override
    public int getItemViewType(int position) {
        // The model's own getItemType decides the host layout and also how bindItem treats the
        // row. Type 1 becomes the isSender flag and type 3 selects the customer card.
        return items.get(position).getItemType();
    }

    @Override
    protected void convert(BaseViewHolder helper, PrivateClientDataModel item) {
        // All binding goes through bindItem, so its try/catch covers every row.
        bindItem(helper, item);
    }

    /**
     * View type 3 gets the customer-service card without looking at the attachment type. For other
     * rows a non-empty attachmentStr is parsed again on every bind and replaces attachment, while
     * an empty or null string keeps whatever attachment the model already carries. Each binder
     * gets a view type of 1 as its isSender flag.
     */
    protected void bindItem(BaseViewHolder helper, PrivateClientDataModel item) {
        try {
            if (helper.getItemViewType() == 3) {
                bindCustomerScene(helper, item);
            } else {
                if (!TextUtils.isEmpty(item.data.attachmentStr)) {
                    item.data.attachment = JsonUtils.fromJson(item.data.attachmentStr, Attachment.class);
                }
                // Dispatch on attachment type, traced from the cases: 1 goes to bindText, 3 to
                // bindImage, 2 to bindVoice, 11 to bindRedPacket, 4 to bindPrivatePlan, 10 to
                // bindPreciousPlan, 5 to bindAchieve, -2 to bindCustomerScene and -3 to
                // bindSceneItem. Any other value matches no case, and the container keeps whatever
                // the host view already held.
                switch (item.data.attachment.getType()) {
                    case 1:
                        bindText(helper, item, helper.getItemViewType() == 1);
                        break;
                    case 3:
                        bindImage(helper, item, helper.getItemViewType() == 1);
                        break;
                    case 2:
                        bindVoice(helper, item, helper.getItemViewType() == 1);
                        break;
                    case 11:
                        bindRedPacket(helper, item, helper.getItemViewType() == 1);
                        break;
                    case 4:
                        bindPrivatePlan(helper, item, helper.getItemViewType() == 1);
                        break;
                    case 10:
                        bindPreciousPlan(helper, item, helper.getItemViewType() == 1);
                        break;
                    case 5:
                        bindAchieve(helper, item, helper.getItemViewType() == 1);
                        break;
                    case -2:
                        bindCustomerScene(helper, item);
                        break;
                    case -3:
                        bindSceneItem(helper, item);
                        break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogFacade.logError("msg:---->exception--->" + e.getMessage());
        }
    }

    /**
     * Shows only the message content as a plain label. Unlike the other binders it sets no
     * timestamp and no avatar.
     */
    private void bindSceneItem(BaseViewHolder helper, PrivateClientDataModel item) {
        // Inflated with a null parent and attached with addView. Every binder clears the container
        // first, so no bubble from a recycled row stays behind.
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chose_scene, null);
        FrameLayout container = (FrameLayout) helper.getView(R.id.msg_container);
        container.removeAllViews();
        container.addView(convertView);
        container.setVisibility(View.VISIBLE);

        TextView scene = (TextView) convertView.findViewById(R.id.tv_chose_scene);
        scene.setText(item.data.content);
    }

    /**
     * Fills a plan card with the order's lottery name, issue, play name and content, a bet button
     * and a lottery icon. The whole body sits in a try, so a missing sender, order field or icon
     * view only leaves the already-attached card partly filled.
     */
    private void bindPreciousPlan(BaseViewHolder helper, PrivateClientDataModel item, boolean isSender) {
        try {
            // The row is treated as sent by this account when the logged-in account's openid
            // equals the attachment sender's openid.
            boolean isSendByMe = ChatManager.getInstance().account.openid.equals(item.data.attachment.getSender().getOpenid());
            final View convertView;
            if (isSendByMe) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_precious_plan_send, null);
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_precious_plan_receive, null);
            }
            FrameLayout container = (FrameLayout) helper.getView(R.id.msg_container);
            container.removeAllViews();
            container.addView(convertView);
            container.setVisibility(View.VISIBLE);

            // isTimeGap decides whether this card shows the formatted message time or hides the
            // label entirely.
            if (isTimeGap(item)) {
                convertView.findViewById(R.id.tv_distance_time).setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.tv_distance_time)).setText(TimeUtils.formatTime(item.data.timestamp));
            } else {
                convertView.findViewById(R.id.tv_distance_time).setVisibility(View.GONE);
            }

            Attachment attachment = item.data.attachment;
            if (attachment != null) {
                String headUrl = attachment.getSender().getHeadImg();
                if (isSendByMe) {
                    ImageView senderAvatar = (ImageView) convertView.findViewById(R.id.imv_send_photo);
                    // A sender of type 3 shows the bundled chat_service image. Any other type
                    // loads the sender's headImg, with default_avatar as both placeholder and
                    // error image.
                    if (item.data.attachment.getSender().getType() == 3) {
                        senderAvatar.setImageResource(R.drawable.chat_service);
                    } else {
                        Glide.with(mContext)
                                .load(headUrl)
                                .apply(new RequestOptions().error(R.drawable.default_avatar).placeholder(R.drawable.default_avatar))
                                .into(senderAvatar);
                    }
                } else {
                    ImageView receiveAvatar = (ImageView) convertView.findViewById(R.id.imv_receive_photo);
                    if (item.data.attachment.getSender().getType() == 3) {
                        receiveAvatar.setImageResource(R.drawable.chat_service);
                    } else {
                        Glide.with(mContext)
                                .load(headUrl)
                                .apply(new RequestOptions().error(R.drawable.default_avatar).placeholder(R.drawable.default_avatar))
                                .into(receiveAvatar);
                    }
                }

                // With no order the card keeps only its avatar and time label, and the bet button
                // stays unwired.
                ChatOrderModel order = attachment.getOrder();
                if (order != null) {
                    ((TextView) convertView.findViewById(R.id.tv_pripre_lottery)).setText(order.lotteryName);
                    ((TextView) convertView.findViewById(R.id.tv_pripre_issue)).setText(order.issue.concat("期"));
                    ((TextView) convertView.findViewById(R.id.tv_pripre_playname)).setText(order.playName);
                    ((TextView) convertView.findViewById(R.id.tv_pripre_content)).setText(order.content);
                    // The bet button hands this order and the sender's nickname to BetDialog2 and
                    // shows it through DialogQueue. mContext must be a BaseActivity for both
                    // casts.
                    convertView.findViewById(R.id.tv_private_bet).setOnClickListener(new ClickListener() {
                        @Override
                        public void onViewClick(View view) {
                            BetDialog2 dialog = new BetDialog2((BaseActivity) mContext, (BaseActivity) mContext, order, attachment.getSender().getNickname());
                            DialogQueue.getInstance().showDialog(dialog);
                        }
                    });

                    // Icon lookup first asks LhcConfigLoader and then falls back to a preference
                    // keyed by "LotteryId" plus the id. For example, lotteryId 7 reads the key
                    // "LotteryId7".
                    String lotteryIcon = LhcConfigLoader.getInstance().getUrl(order.lotteryId);
                    if (TextUtils.isEmpty(lotteryIcon)) {
                        lotteryIcon = SpUtils.getString("LotteryId" + order.lotteryId, "");
                    }
                    if (!TextUtils.isEmpty(lotteryIcon)) {
                        // Disk caching is off for the icon, so each bind is served from Glide's
                        // memory cache or fetched again.
                        Glide.with(mContext).load(lotteryIcon).apply(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .placeholder(R.drawable.icon_dft)
                                .error(R.drawable.icon_dft)).into((ImageView) convertView.findViewById(R.id.riv_lottery));
                    } else {
                        // When neither source has a URL, the default icon is set as the background
                        // rather than the image.
                        convertView.findViewById(R.id.riv_lottery).setBackgroundResource(R.drawable.icon_dft);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a score summary card with bet, win and profit fees from the attachment's record, each
     * wrapped in a fixed prefix and currency suffix, plus a follow action. The two branches do the
     * same steps and differ only in layout and avatar view id.
     */
    private void bindAchieve(BaseViewHolder helper, PrivateClientDataModel item, boolean isSender) {
        try {
            boolean isSendByMe = ChatManager.getInstance().account.openid.equals(item.data.attachment.getSender().getOpenid());
            Attachment attachment = item.data.attachment;
            // Only the avatar URL, layout and record below depend on attachment; the same fields
            // are read again inside the branches.
            if (attachment != null) {
                String headUrl = attachment.getSender().getHeadImg();
                FrameLayout container = (FrameLayout) helper.getView(R.id.msg_container);
                if (isSendByMe) {
                    View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_achieve_send, null);
                    container.removeAllViews();
                    container.addView(convertView);
                    container.setVisibility(View.VISIBLE);
                    ImageView sendAvatar = (ImageView) convertView.findViewById(R.id.imv_send_photo);
                    // Same timestamp rule as the other binders: shown when isTimeGap reports a
                    // gap, otherwise removed from layout.
                    if (isTimeGap(item)) {
                        convertView.findViewById(R.id.tv_distance_time).setVisibility(View.VISIBLE);
                        ((TextView) convertView.findViewById(R.id.tv_distance_time)).setText(TimeUtils.formatTime(item.data.timestamp));
                    } else {
                        convertView.findViewById(R.id.tv_distance_time).setVisibility(View.GONE);
                    }
                    if (item.data.attachment.getSender().getType() == 3) {
                        sendAvatar.setImageResource(R.drawable.chat_service);
                    } else {
                        Glide.with(mContext)
                                .load(headUrl)
                                .apply(new RequestOptions().error(R.drawable.default_avatar).placeholder(R.drawable.default_avatar))
                                .into(sendAvatar);
                    }

                    // The fee fields are used as strings. A null record or null fee throws, the
                    // method's catch absorbs it, and the card keeps its layout text.
                    TodayScoreRecord scoreRecord = attachment.getRecord();
                    ((TextView) convertView.findViewById(R.id.tv_bet_fee)).setText("投注".concat(scoreRecord.betFee).concat("元"));
                    ((TextView) convertView.findViewById(R.id.tv_win_fee)).setText("中奖".concat(scoreRecord.winFee).concat("元"));
                    ((TextView) convertView.findViewById(R.id.tv_profit_fee)).setText("盈亏".concat(scoreRecord.profitFee).concat("元"));
                    // Follow opens the profile of the attachment's transfer Role, not the
                    // sender's. The listener reads attachment when tapped, so it sees whatever a
                    // later bind parsed into the model.
                    convertView.findViewById(R.id.textView_to_follow).setOnClickListener(new ClickListener() {
                        @Override
                        public void onViewClick(View view) {
                            showSenderProfile(item.data.attachment.getTransfer());
                        }
                    });

                } else {//接收
                    // Receive side: the same card content in the receive layout, with the avatar
                    // in imv_receive_photo.
                    View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_achieve_receive, null);
                    container.removeAllViews();
                    container.addView(convertView);
                    container.setVisibility(View.VISIBLE);
                    ImageView sendAvatar = (ImageView) convertView.findViewById(R.id.imv_receive_photo);
                    if (isTimeGap(item)) {
                        convertView.findViewById(R.id.tv_distance_time).setVisibility(View.VISIBLE);
                        ((TextView) convertView.findViewById(R.id.tv_distance_time)).setText(TimeUtils.formatTime(item.data.timestamp));
                    } else {
                        convertView.findViewById(R.id.tv_distance_time).setVisibility(View.GONE);
                    }
                    if (item.data.attachment.getSender().getType() == 3) {
                        sendAvatar.setImageResource(R.drawable.chat_service);
                    } else {
                        Glide.with(mContext)
                                .load(headUrl)
                                .apply(new RequestOptions().error(R.drawable.default_avatar).placeholder(R.drawable.default_avatar))
                                .into(sendAvatar);
                    }

                    // Same fee labels as the send side; a null record here ends the method in the
                    // catch in the same way.
                    TodayScoreRecord scoreRecord = attachment.getRecord();
                    ((TextView) convertView.findViewById(R.id.tv_bet_fee)).setText("投注".concat(scoreRecord.betFee).concat("元"));
                    ((TextView) convertView.findViewById(R.id.tv_win_fee)).setText("中奖".concat(scoreRecord.winFee).concat("元"));
                    ((TextView) convertView.findViewById(R.id.tv_profit_fee)).setText("盈亏".concat(scoreRecord.profitFee).concat("元"));
                    // As on the send side, a null transfer ends in the toast in showSenderProfile.
                    convertView.findViewById(R.id.textView_to_follow).setOnClickListener(new ClickListener() {
                        @Override
                        public void onViewClick(View view) {
                            showSenderProfile(item.data.attachment.getTransfer());
                        }
                    });
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the profile of the given Role by openid and shows a FollowDialog for it. A loading
     * indicator is shown before the request and dismissed on both success and failure. ioMain
     * moves the work off the main thread and delivers results back on it, and bindLifecycle ties
     * the request to the hosting activity. mContext must be a BaseActivity.
     */
    private void showSenderProfile(Role sender) {
        if (sender == null) {
            ToastUtils.show("被转发者不存在");
        } else {
            ((BaseActivity) mContext).toggleLoading("正在获取资料...");
            LotteryApi.getInstance().getPersonProfile(null, sender.getOpenid())
                    .compose(RxSchedulers.ioMain())
                    .compose(((BaseActivity) mContext).bindLifecycle())
                    .subscribe(new BaseObserver<PersonProfileModel>() {
                        @Override
                        protected void onSuccess(long serverTime, PersonProfileModel data) {
                            ((BaseActivity) mContext).dismissLoading();
                            // A null body only dismisses the loader. Otherwise the returned member
                            // is stored with insertRole before the dialog opens.
                            if (data != null) {
                                DatabaseRepository.getInstance().insertRole(data.member);
                                FollowDialog dialog = new FollowDialog.Builder(mContext, data, false, (BaseActivity) mContext, null, null).build();
                                dialog.show();
                            }
                        }

                        @Override
                        protected void onFailure(int code, String message) {
                            // Base handling runs first, then the loader is dismissed and the
                            // server's message is shown as a toast.
                            super.onFailure(code, message);
                            ((BaseActivity) mContext).dismissLoading();
                            ToastUtils.show(message);
                        }
                    });
        }
    }

    /**
     * Same flow as bindPreciousPlan with different layouts and fields. Here the follow button is
     * wired before the attachment check, the amount is formatted, and the icon goes into a
     * CircleImageView with no fallback when no URL is found.
     */
    private void bindPrivatePlan(BaseViewHolder helper, PrivateClientDataModel item, boolean isSender) {
        try {
            boolean isSendByMe = ChatManager.getInstance().account.openid.equals(item.data.attachment.getSender().getOpenid());
            final View convertView;
            if (isSendByMe) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_private_plan_send, null);
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_private_plan_receive, null);
            }
            FrameLayout container = (FrameLayout) helper.getView(R.id.msg_container);
            container.removeAllViews();
            container.addView(convertView);
            container.setVisibility(View.VISIBLE);

            // The listener reads item.data.attachment only when tapped, so it uses the attachment
            // the model holds at that moment.
            convertView.findViewById(R.id.tv_to_follow).setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View view) {
                    showSenderProfile(item.data.attachment.getTransfer());
                }
            });

            // Timestamp label follows isTimeGap, as in every bubble binder.
            if (isTimeGap(item)) {
                convertView.findViewById(R.id.tv_distance_time).setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.tv_distance_time)).setText(TimeUtils.formatTime(item.data.timestamp));
            } else {
                convertView.findViewById(R.id.tv_distance_time).setVisibility(View.GONE);
            }

            Attachment attachment = item.data.attachment;
            if (attachment != null) {
                // Sent and received cards use different avatar view ids but the same type-3 check
                // and Glide options.
                if (isSendByMe) {
                    ImageView sendAvatar = (ImageView) convertView.findViewById(R.id.imv_send_photo);
                    String headUrl = attachment.getSender().getHeadImg();
                    if (item.data.attachment.getSender().getType() == 3) {
                        sendAvatar.setImageResource(R.drawable.chat_service);
                    } else {
                        Glide.with(mContext)
                                .load(headUrl)
                                .apply(new RequestOptions().error(R.drawable.default_avatar).placeholder(R.drawable.default_avatar))
                                .into(sendAvatar);
                    }
                } else {
                    ImageView receiveAvatar = (ImageView) convertView.findViewById(R.id.imv_receive_photo);
                    String headUrl = attachment.getSender().getHeadImg();
                    if (item.data.attachment.getSender().getType() == 3) {
                        receiveAvatar.setImageResource(R.drawable.chat_service);
                    } else {
                        Glide.with(mContext)
                                .load(headUrl)
                                .apply(new RequestOptions().error(R.drawable.default_avatar).placeholder(R.drawable.default_avatar))
                                .into(receiveAvatar);
                    }
                }

                ChatOrderModel order = attachment.getOrder();
                // A null order leaves the lottery, issue, amount and play fields at their layout
                // defaults.
                if (order != null) {
                    ((TextView) convertView.findViewById(R.id.tv_plan_lottery)).setText(order.lotteryName);
                    ((TextView) convertView.findViewById(R.id.tv_pri_issue)).setText(order.issue);
                    // The pattern always prints two decimals, followed by two spaces and the yen
                    // sign as literal text. For example, 12.5 becomes "12.50  ¥" and 3 becomes
                    // "3.00  ¥".
                    DecimalFormat format = new DecimalFormat("0.00  ¥");
                    ((TextView) convertView.findViewById(R.id.tv_bet_amount)).setText(format.format(order.totalFee));
                    ((TextView) convertView.findViewById(R.id.tv_hall_play)).setText("玩法：" + order.playName);
                    ((TextView) convertView.findViewById(R.id.tv_pri_content)).setText(order.content);
                    // Same bet flow as the precious plan: BetDialog2 for this order and sender
                    // nickname, queued through DialogQueue.
                    convertView.findViewById(R.id.tv_priorder_bet).setOnClickListener(new ClickListener() {
                        @Override
                        public void onViewClick(View view) {
                            BetDialog2 dialog = new BetDialog2((BaseActivity) mContext, (BaseActivity) mContext, order, attachment.getSender().getNickname());
                            DialogQueue.getInstance().showDialog(dialog);
                        }
                    });

                    // Same two-step icon lookup as bindPreciousPlan, with the preference key built
                    // the same way.
                    String lotteryIcon = LhcConfigLoader.getInstance().getUrl(order.lotteryId);
                    if (TextUtils.isEmpty(lotteryIcon)) {
                        lotteryIcon = SpUtils.getString("LotteryId" + order.lotteryId, "");
                    }
                    // dontAnimate turns off Glide's transition on the circular view. With no URL
                    // from either source, the view keeps its layout image.
                    if (!TextUtils.isEmpty(lotteryIcon)) {
                        Glide.with(mContext).load(lotteryIcon).apply(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .dontAnimate()).into((CircleImageView) convertView.findViewById(R.id.civ_pri_plan));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the customer-service card: a greeting, a nested vertical list of scenes and a slogan.
     * It is reached for view type 3 and for attachment type -2. A null attachment or
     * customer-service object throws here, and bindItem's catch logs it.
     */
    private void bindCustomerScene(BaseViewHolder helper, PrivateClientDataModel item) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cutomer_scene, null);
        FrameLayout container = (FrameLayout) helper.getView(R.id.msg_container);
        container.removeAllViews();
        container.addView(convertView);
        container.setVisibility(View.VISIBLE);

        CustomerServiceModel privateService = item.data.attachment.getCustomerService();
        // A new SceneAdapter and layout manager are created on every bind because the card view
        // itself is freshly inflated each time.
        SceneAdapter adapter = new SceneAdapter(item.data.attachment.getCustomerService().scenes);
        ((TextView) convertView.findViewById(R.id.tv_customer_greeting)).setText(privateService.greeting);
        RecyclerView sceneList = ((RecyclerView) convertView.findViewById(R.id.rcv_customer_scene));
        sceneList.setLayoutManager(new LinearLayoutManager(mContext));
        // Hints that item changes do not resize the nested list; its adapter is replaced wholesale
        // on each bind anyway.
        sceneList.setHasFixedSize(true);
        sceneList.setAdapter(adapter);
        ((TextView) convertView.findViewById(R.id.tv_customer_slogan)).setText(privateService.slogan);
    }

    /**
     * Uses the generic send and accept layouts shared with text, image and red-packet messages,
     * and hides every section but the voice area. The unplayed dot shows until the voice's
     * checkPlayed flag is set. Taps go to loadAndPlayVoice along with the length label and
     * spinner, which it uses to show download progress and failure.
     */
    private void bindVoice(BaseViewHolder helper, PrivateClientDataModel item, boolean isSender) {
        boolean isSendByMe = ChatManager.getInstance().account.openid.equals(item.data.attachment.getSender().getOpenid());
        final View convertView;
        if (isSendByMe) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_message_send, null);
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_message_accept, null);
        }
        FrameLayout container = (FrameLayout) helper.getView(R.id.msg_container);
        container.removeAllViews();
        container.addView(convertView);
        container.setVisibility(View.VISIBLE);
        if (isSendByMe) {
            if (isTimeGap(item)) {
                convertView.findViewById(R.id.tv_send_time).setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.tv_send_time)).setText(TimeUtils.formatTime(item.data.timestamp));
            } else {
                convertView.findViewById(R.id.tv_send_time).setVisibility(View.GONE);
            }
            // msgState 0 shows the sending spinner and 2 shows the status icon; any other value
            // hides both.
            convertView.findViewById(R.id.chat_item_progress).setVisibility(item.msgState == 0 ? View.VISIBLE : View.GONE);
            convertView.findViewById(R.id.imv_private_sendstatus).setVisibility(item.msgState == 2 ? View.VISIBLE : View.GONE);
            convertView.findViewById(R.id.tv_privatesend_text).setVisibility(View.GONE);
            convertView.findViewById(R.id.biv_private_send).setVisibility(View.GONE);
            convertView.findViewById(R.id.tv_sendaudio_len).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.ll_pri_sendrep).setVisibility(View.GONE);
            ImageView sendAvatar = (ImageView) convertView.findViewById(R.id.riv_private_send);
            if (item.data.attachment.getSender().getType() == 3) {
                sendAvatar.setImageResource(R.drawable.chat_service);
            } else {
                Glide.with(mContext)
                        .load(item.data.attachment.getSender().getHeadImg())
                        .apply(new RequestOptions().error(R.drawable.default_avatar).placeholder(R.drawable.default_avatar))
                        .into(sendAvatar);
            }
            convertView.findViewById(R.id.ll_voice_sendarea).setVisibility(View.VISIBLE);
            // The unplayed dot is visible while isCheckPlayed is false. playVoice flips the flag
            // and hides the dot on first play.
            convertView.findViewById(R.id.imv_send_played).setVisibility(item.data.attachment.getVoice().isCheckPlayed() ? View.GONE : View.VISIBLE);
            TextView durationView = (TextView) convertView.findViewById(R.id.tv_sendaudio_len);
            durationView.setVisibility(View.VISIBLE);
            ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.pb_voice_loading);
            // The spinner starts hidden; loadAndPlayVoice shows it only while a download runs.
            progressBar.setVisibility(View.GONE);
            convertView.findViewById(R.id.ll_voice_sendarea).setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View view) {
                    // true makes playVoice use the send-side icon and dot ids.
                    loadAndPlayVoice(convertView, durationView, progressBar, item, true);
                }
            });
            // The length is shown as the bare number from VoiceBean, with no unit.
            durationView.setText(String.valueOf(item.data.attachment.getVoice().getLength()));
        } else {
            if (isTimeGap(item)) {
                convertView.findViewById(R.id.tv_accept_time).setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.tv_accept_time)).setText(TimeUtils.formatTime(item.data.timestamp));
            } else {
                convertView.findViewById(R.id.tv_accept_time).setVisibility(View.GONE);
            }

            // On the receive side, the receive area container is shown and receive_msg_area is
            // hidden, and the voice section is the only content left visible.
            convertView.findViewById(R.id.ll_msg_receivearea).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.receive_msg_area).setVisibility(View.GONE);
            convertView.findViewById(R.id.ll_voice_receivearea).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.tv_private_receivetext).setVisibility(View.GONE);
            convertView.findViewById(R.id.imv_receivestatus).setVisibility(View.GONE);
            convertView.findViewById(R.id.biv_private_receive).setVisibility(View.GONE);
            convertView.findViewById(R.id.ll_pri_receiverep).setVisibility(View.GONE);
            ImageView recvAvatar = (ImageView) convertView.findViewById(R.id.riv_private_receive);
            if (item.data.attachment.getSender().getType() == 3) {
                recvAvatar.setImageResource(R.drawable.chat_service);
            } else {
                Glide.with(mContext)
                        .load(item.data.attachment.getSender().getHeadImg())
                        .apply(new RequestOptions().error(R.drawable.default_avatar).placeholder(R.drawable.default_avatar))
                        .into(recvAvatar);
            }
            convertView.findViewById(R.id.ll_voice_receivearea).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.imv_receive_played).setVisibility(item.data.attachment.getVoice().isCheckPlayed() ? View.GONE : View.VISIBLE);
            TextView durationView = (TextView) convertView.findViewById(R.id.tv_receiveaudio_len);
            durationView.setVisibility(View.VISIBLE);
            ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.pb_voice_loading);
            progressBar.setVisibility(View.GONE);
            convertView.findViewById(R.id.ll_voice_receivearea).setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View view) {
                    // false makes playVoice use the receive-side icon and dot ids.
                    loadAndPlayVoice(convertView, durationView, progressBar, item, false);
                }
            });
            // Same bare length value as the send side.
            durationView.setText(String.valueOf(item.data.attachment.getVoice().getLength()));
        }
    }

    /**
     * Starts playback of a voice file that is already available and switches the row's icon to the
     * playing drawable. It first resets the icon of any row still marked as playing. The local
     * path comes from LocalPathManager, whose base path loadAndPlayVoice set just before; when
     * that gives nothing, the message content is used instead.
     */
    private void playVoice(View convertView, PrivateClientDataModel item, boolean isSendByMe) {
        try {
            ImageView voiceImageView = (ImageView) convertView.findViewById(isSendByMe ? R.id.imv_voice_send : R.id.imv_voice_receive);
            // Puts the idle drawable back on the previous row so two rows never both show the
            // playing drawable.
            if (playingView != null) {
                playingView.setImageResource(speechRes);
                playingView = null;
            }
            VoiceBean voiceBean = item.data.attachment.getVoice();
            if (voiceBean != null) {
                String localPath = LocalPathManager.getInstance().resolvePath(voiceBean.getUrl());
                if (TextUtils.isEmpty(localPath)) {
                    localPath = item.data.content;
                }
                // Both icon resources are assigned here, so speechRes is non-zero by the time any
                // later call resets playingView.
                voiceRightRes = R.drawable.voice_right;
                speechRes = R.drawable.speech3;
                // The completion callback restores this row's idle icon and saves the message,
                // which by then carries the played flag set below.
                inputHandler.play(localPath, (mp) -> {
                    voiceImageView.setImageResource(speechRes);
                    DatabaseRepository.getInstance().updateMessage(item);
                });
                // The played flag is set as soon as play is requested, and the dot for this side
                // is hidden right away.
                item.data.attachment.getVoice().setCheckPlayed(true);
                convertView.findViewById(isSendByMe ? R.id.imv_send_played : R.id.imv_receive_played).setVisibility(item.data.attachment.getVoice().isCheckPlayed() ? View.GONE : View.VISIBLE);
                playingView = voiceImageView;
                playingView.setImageResource(voiceRightRes);
                // voice_right must be an AnimationDrawable. Anything else throws
                // ClassCastException here after playback has already started, and the catch
                // absorbs it.
                frameAnimation = (AnimationDrawable) voiceImageView.getDrawable();
                frameAnimation.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The send side shows the locally stored file scaled to the small size. The receive side loads
     * the small URL, or the message content when there is no image or no small URL. Both sides
     * open FullImageActivity with the big URL on tap.
     */
    private void bindImage(BaseViewHolder helper, PrivateClientDataModel item, boolean isSender) {
        boolean isSendByMe = ChatManager.getInstance().account.openid.equals(item.data.attachment.getSender().getOpenid());

        final View convertView;
        if (isSendByMe) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_message_send, null);
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_message_accept, null);
        }
        FrameLayout container = (FrameLayout) helper.getView(R.id.msg_container);
        container.removeAllViews();
        container.addView(convertView);
        container.setVisibility(View.VISIBLE);
        // image may be null on the receive side, which the fallback and click checks handle. The
        // send side reads its local path directly.
        final ImageBean image = item.data.attachment.getImage();

        if (isSendByMe) {
            if (isTimeGap(item)) {
                convertView.findViewById(R.id.tv_send_time).setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.tv_send_time)).setText(TimeUtils.formatTime(item.data.timestamp));
            } else {
                convertView.findViewById(R.id.tv_send_time).setVisibility(View.GONE);
            }
            // Same msgState rule as the other send bubbles: 0 shows the spinner, 2 the status
            // icon.
            convertView.findViewById(R.id.chat_item_progress).setVisibility(item.msgState == 0 ? View.VISIBLE : View.GONE);
            convertView.findViewById(R.id.imv_private_sendstatus).setVisibility(item.msgState == 2 ? View.VISIBLE : View.GONE);
            convertView.findViewById(R.id.ll_voice_sendarea).setVisibility(View.GONE);
            convertView.findViewById(R.id.tv_sendaudio_len).setVisibility(View.GONE);
            convertView.findViewById(R.id.ll_pri_sendrep).setVisibility(View.GONE);
            convertView.findViewById(R.id.tv_privatesend_text).setVisibility(View.GONE);
            ImageView sendAvatar = (ImageView) convertView.findViewById(R.id.riv_private_send);
            if (item.data.attachment.getSender().getType() == 3) {
                sendAvatar.setImageResource(R.drawable.chat_service);
            } else {
                Glide.with(mContext)
                        .load(item.data.attachment.getSender().getHeadImg())
                        .apply(new RequestOptions().error(R.drawable.default_avatar).placeholder(R.drawable.default_avatar))
                        .into((ImageView) convertView.findViewById(R.id.riv_private_send));
            }
            ImageView image_send = (ImageView) convertView.findViewById(R.id.biv_private_send);
            image_send.setVisibility(View.VISIBLE);
            // With no local path nothing is loaded, so the new view shows its layout default.
            // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, so a 200x300 thumbnail
            // needs 120,000 bytes instead of 240,000. thumbnail(0.3f) shows a 30% size load first.
            if (!TextUtils.isEmpty(image.getLocalPath())) {
                Glide.with(mContext).load(new File(image.getLocalPath())).apply(new RequestOptions()
                        .format(DecodeFormat.PREFER_RGB_565)
                        .override(image.getSmallWidth(), image.getSmallHeight())).thumbnail(0.3f).into(image_send);
            }
            // Packs the thumbnail's screen position and size into the intent so FullImageActivity
            // can start from it. overridePendingTransition(0, 0) turns off the window animation.
            // mContext must be an Activity.
            image_send.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    if (image != null) {
                        ViewPosition position = ViewPosition.from(v);
                        Intent go_Full = new Intent(mContext, FullImageActivity.class);
                        go_Full.putExtra("pos", position.pack());
                        go_Full.putExtra("height", v.getHeight());
                        go_Full.putExtra("width", v.getWidth());
                        go_Full.putExtra("imageUrl", image.getBigUrl());
                        mContext.startActivity(go_Full);
                        ((Activity) mContext).overridePendingTransition(0, 0);
                    }
                }
            });
        } else {
            if (isTimeGap(item)) {
                convertView.findViewById(R.id.tv_accept_time).setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.tv_accept_time)).setText(TimeUtils.formatTime(item.data.timestamp));
            } else {
                convertView.findViewById(R.id.tv_accept_time).setVisibility(View.GONE);
            }

            convertView.findViewById(R.id.ll_msg_receivearea).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.receive_msg_area).setVisibility(View.GONE);
            convertView.findViewById(R.id.tv_private_receivetext).setVisibility(View.GONE);
            convertView.findViewById(R.id.ll_voice_receivearea).setVisibility(View.GONE);
            convertView.findViewById(R.id.imv_receivestatus).setVisibility(View.GONE);
            convertView.findViewById(R.id.tv_receiveaudio_len).setVisibility(View.GONE);
            convertView.findViewById(R.id.ll_pri_receiverep).setVisibility(View.GONE);
            ImageView recvAvatar = (ImageView) convertView.findViewById(R.id.riv_private_receive);
            if (item.data.attachment.getSender().getType() == 3) {
                recvAvatar.setImageResource(R.drawable.chat_service);
            } else {
                Glide.with(mContext)
                        .load(item.data.attachment.getSender().getHeadImg())
                        .apply(new RequestOptions().error(R.drawable.default_avatar).placeholder(R.drawable.default_avatar))
                        .into(recvAvatar);
            }
            ImageView image_recvieve = (ImageView) convertView.findViewById(R.id.biv_private_receive);
            image_recvieve.setVisibility(View.VISIBLE);

            // With no image or no small URL, the message content is loaded as the image source,
            // without a size override.
            if (image != null && !TextUtils.isEmpty(image.getSmallUrl())) {
                Glide.with(mContext).load(image.getSmallUrl()).apply(new RequestOptions().format(DecodeFormat.PREFER_RGB_565)
                        .override(image.getSmallWidth(), image.getSmallHeight())).thumbnail(0.3f).into(image_recvieve);
            } else {
                Glide.with(mContext).load(item.data.content).apply(new RequestOptions()
                        .format(DecodeFormat.PREFER_RGB_565)).thumbnail(0.3f).into(image_recvieve);
            }
            // Same extras as the send side (packed position, width, height and big URL); the tap
            // does nothing when image is null.
            convertView.findViewById(R.id.biv_private_receive).setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    if (image != null) {
                        ViewPosition position = ViewPosition.from(v);
                        Intent go_Full = new Intent(mContext, FullImageActivity.class);
                        go_Full.putExtra("pos", position.pack());
                        go_Full.putExtra("width", v.getWidth());
                        go_Full.putExtra("height", v.getHeight());
                        go_Full.putExtra("imageUrl", image.getBigUrl());
                        mContext.startActivity(go_Full);
                        ((Activity) mContext).overridePendingTransition(0, 0);
                    }

                }
            });
        }
    }

    /**
     * A sent packet makes the whole bubble open RedPacketDetailActivity, and its label and
     * background reflect whether it was drawn. A received packet wires only the tv_repget action,
     * which reports through transferListener.
     */
    private void bindRedPacket(BaseViewHolder helper, PrivateClientDataModel item, boolean isSender) {
        boolean isSendByMe = ChatManager.getInstance().account.openid.equals(item.data.attachment.getSender().getOpenid());

        final View convertView;
        if (isSendByMe) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_message_send, null);
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_message_accept, null);
        }
        FrameLayout container = (FrameLayout) helper.getView(R.id.msg_container);
        container.removeAllViews();
        container.addView(convertView);
        container.setVisibility(View.VISIBLE);
        if (isSendByMe) {
            if (isTimeGap(item)) {
                convertView.findViewById(R.id.tv_send_time).setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.tv_send_time)).setText(TimeUtils.formatTime(item.data.timestamp));
            } else {
                convertView.findViewById(R.id.tv_send_time).setVisibility(View.GONE);
            }

            convertView.findViewById(R.id.tv_privatesend_text).setVisibility(View.GONE);
            convertView.findViewById(R.id.biv_private_send).setVisibility(View.GONE);
            convertView.findViewById(R.id.chat_item_progress).setVisibility(item.msgState == 0 ? View.VISIBLE : View.GONE);
            convertView.findViewById(R.id.imv_private_sendstatus).setVisibility(item.msgState == 2 ? View.VISIBLE : View.GONE);
            convertView.findViewById(R.id.ll_voice_sendarea).setVisibility(View.GONE);
            convertView.findViewById(R.id.tv_sendaudio_len).setVisibility(View.GONE);
            // Apart from the avatar and status indicators, the red-packet section is the only
            // send-side section left visible.
            convertView.findViewById(R.id.ll_pri_sendrep).setVisibility(View.VISIBLE);
            ImageView sendAvatar = (ImageView) convertView.findViewById(R.id.riv_private_send);
            if (item.data.attachment.getSender().getType() == 3) {
                sendAvatar.setImageResource(R.drawable.chat_service);
            } else {
                Glide.with(mContext)
                        .load(item.data.attachment.getSender().getHeadImg())
                        .apply(new RequestOptions().error(R.drawable.default_avatar).placeholder(R.drawable.default_avatar))
                        .into(sendAvatar);
            }
            ((TextView) convertView.findViewById(R.id.tv_send_repcontent)).setText(item.data.content);
            // Before opening the details, the message is stored in PrivateChatHelper.lastMessage;
            // the activity itself receives only the rid.
            convertView.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View view) {
                    LuckyMoneyBean redpackt = item.data.attachment.getRedPacket();
                    if (redpackt != null) {
                        PrivateChatHelper.getInstance().lastMessage = item;
                        mContext.startActivity(new Intent(mContext, RedPacketDetailActivity.class).putExtra("rid", redpackt.getRid()));
                    }
                }
            });

            // A drawn packet changes both the label text and the bubble background. Without a
            // packet object, the layout defaults stay.
            LuckyMoneyBean redpackt = item.data.attachment.getRedPacket();
            if (redpackt != null) {
                ((TextView) convertView.findViewById(R.id.tv_send_repget)).setText(redpackt.isHasDrawed() ? "红包已被领取" : "查看红包");
                convertView.findViewById(R.id.ll_pri_sendrep).setBackgroundResource(redpackt.isHasDrawed() ? R.drawable.chat_ordinary_red : R.drawable.chat_ordinary_redn);
            }
        } else {
            if (isTimeGap(item)) {
                convertView.findViewById(R.id.tv_accept_time).setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.tv_accept_time)).setText(TimeUtils.formatTime(item.data.timestamp));
            } else {
                convertView.findViewById(R.id.tv_accept_time).setVisibility(View.GONE);
            }
            convertView.findViewById(R.id.biv_private_receive).setVisibility(View.GONE);
            convertView.findViewById(R.id.ll_voice_receivearea).setVisibility(View.GONE);
            convertView.findViewById(R.id.imv_receivestatus).setVisibility(View.GONE);
            convertView.findViewById(R.id.tv_receiveaudio_len).setVisibility(View.GONE);
            convertView.findViewById(R.id.ll_pri_receiverep).setVisibility(View.GONE);
            convertView.findViewById(R.id.tv_private_receivetext).setVisibility(View.GONE);
            // ll_pri_receiverep is first hidden in the list above and then shown here; the later
            // call wins, so the red-packet section is visible.
            convertView.findViewById(R.id.ll_pri_receiverep).setVisibility(View.VISIBLE);
            ImageView recvAvatar = (ImageView) convertView.findViewById(R.id.riv_private_receive);
            if (item.data.attachment.getSender().getType() == 3) {
                recvAvatar.setImageResource(R.drawable.chat_service);
            } else {
                Glide.with(mContext)
                        .load(item.data.attachment.getSender().getHeadImg())
                        .apply(new RequestOptions().error(R.drawable.default_avatar).placeholder(R.drawable.default_avatar))
                        .into(recvAvatar);
            }
            // A missing packet shows a toast. Otherwise the rid is stored in defaultText before
            // the optional listener gets the rid and sender.
            convertView.findViewById(R.id.tv_repget).setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View view) {
                    LuckyMoneyBean redpackt = item.data.attachment.getRedPacket();
                    if (redpackt == null) {
                        ToastUtils.show("红包空值");
                    } else {
                        // defaultText is set even when no transferListener is registered.
                        PrivateChatHelper.getInstance().defaultText = redpackt.getRid();
                        if (transferListener != null) {
                            transferListener.onTransfer(redpackt.getRid(), item.data.attachment.getSender());
                        }

                    }
                }
            });
        }

    }

    public void setOnTransferListener(OnTransferListener transferListener) {
        // Replaces any earlier listener; passing null stops the notifications.
        this.transferListener = transferListener;
    }

    // The time label is shown for the first message and when more than five minutes passed since the previous one
    private boolean isTimeGap(PrivateClientDataModel model) {
        // Reads the base adapter's current data at call time, so the answer depends on list order
        // when the row is bound.
        boolean isTimeGap;
        List<PrivateClientDataModel> datas = getData();
        // indexOf compares with equals and returns the first match, so an equal model earlier in
        // the list is used as this one's position.
        int index = datas.indexOf(model);
        LogFacade.logDebug(TAG + "---->index--->" + index);
        if (index == 0) {
            isTimeGap = true;
        } else {
            PrivateClientDataModel preMsg = datas.get(index - 1);
            // Timestamps are compared against 5*60*1000, so they are treated as milliseconds. For
            // example, a previous 1,000,000 and a current 1,300,001 differ by 300,001, so the
            // label shows; a gap of exactly 300,000 hides it. A negative gap also hides it.
            isTimeGap = model.data.timestamp - preMsg.data.timestamp > 5 * 60 * 1000;
        }
        return isTimeGap;
    }

    /**
     * The animation most recently started by playVoice, which is the only place that writes it.
     */
    private AnimationDrawable frameAnimation = null;

    /**
     * Plain text bubble in the shared send and accept layouts. On the send side, a type-3 sender
     * shows chat_service. Otherwise the logged-in account's headImg is used in preference to the
     * one stored on the message, so own messages show the current avatar.
     */
    private void bindText(BaseViewHolder helper, PrivateClientDataModel item, boolean isSender) {
        boolean isSendByMe = ChatManager.getInstance().account.openid.equals(item.data.attachment.getSender().getOpenid());
        final View contentView;
        if (isSendByMe) {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.item_message_send, null);
        } else {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.item_message_accept, null);
        }

        FrameLayout container = (FrameLayout) helper.getView(R.id.msg_container);
        container.removeAllViews();
        container.addView(contentView);
        container.setVisibility(View.VISIBLE);

        if (isSendByMe) {
            if (isTimeGap(item)) {
                contentView.findViewById(R.id.tv_send_time).setVisibility(View.VISIBLE);
                ((TextView) contentView.findViewById(R.id.tv_send_time)).setText(TimeUtils.formatTime(item.data.timestamp));
            } else {
                contentView.findViewById(R.id.tv_send_time).setVisibility(View.GONE);
            }

            // Same msgState rule: 0 shows the spinner, 2 the status icon, and anything else hides
            // both.
            contentView.findViewById(R.id.chat_item_progress).setVisibility(item.msgState == 0 ? View.VISIBLE : View.GONE);
            contentView.findViewById(R.id.imv_private_sendstatus).setVisibility(item.msgState == 2 ? View.VISIBLE : View.GONE);
            contentView.findViewById(R.id.biv_private_send).setVisibility(View.GONE);
            contentView.findViewById(R.id.ll_voice_sendarea).setVisibility(View.GONE);
            contentView.findViewById(R.id.tv_sendaudio_len).setVisibility(View.GONE);
            contentView.findViewById(R.id.ll_pri_sendrep).setVisibility(View.GONE);
            // The text view is the only content section left visible on the send side.
            contentView.findViewById(R.id.tv_privatesend_text).setVisibility(View.VISIBLE);
            ((TextView) contentView.findViewById(R.id.tv_privatesend_text)).setText(item.data.content);
            ImageView sendAvatar = (ImageView) contentView.findViewById(R.id.riv_private_send);
            if (item.data.attachment.getSender().getType() == 3) {
                sendAvatar.setImageResource(R.drawable.chat_service);
            } else if (ChatManager.getInstance().account != null) {
                Glide.with(mContext)
                        .load(ChatManager.getInstance().account.headImg)
                        .apply(new RequestOptions().error(R.drawable.default_avatar).placeholder(R.drawable.default_avatar))
                        .into(sendAvatar);
            } else {
                Glide.with(mContext)
                        .load(item.data.attachment.getSender().getHeadImg())
                        .apply(new RequestOptions().error(R.drawable.default_avatar).placeholder(R.drawable.default_avatar))
                        .into(sendAvatar);
            }
        } else {
            if (isTimeGap(item)) {
                contentView.findViewById(R.id.tv_accept_time).setVisibility(View.VISIBLE);
                ((TextView) contentView.findViewById(R.id.tv_accept_time)).setText(TimeUtils.formatTime(item.data.timestamp));
            } else {
                contentView.findViewById(R.id.tv_accept_time).setVisibility(View.GONE);
            }

            // The receive area container is shown, receive_msg_area is hidden, and only the text
            // section stays visible inside it.
            contentView.findViewById(R.id.ll_msg_receivearea).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.receive_msg_area).setVisibility(View.GONE);
            contentView.findViewById(R.id.biv_private_receive).setVisibility(View.GONE);
            contentView.findViewById(R.id.ll_voice_receivearea).setVisibility(View.GONE);
            contentView.findViewById(R.id.imv_receivestatus).setVisibility(View.GONE);
            contentView.findViewById(R.id.tv_receiveaudio_len).setVisibility(View.GONE);
            contentView.findViewById(R.id.ll_pri_receiverep).setVisibility(View.GONE);
            contentView.findViewById(R.id.tv_private_receivetext).setVisibility(View.VISIBLE);
            ((TextView) contentView.findViewById(R.id.tv_private_receivetext)).setText(item.data.content);
            ImageView recvAvatar = (ImageView) contentView.findViewById(R.id.riv_private_receive);
            // Received bubbles always use the avatar stored on the message, or chat_service for
            // type 3.
            if (item.data.attachment.getSender().getType() == 3) {
                recvAvatar.setImageResource(R.drawable.chat_service);
            } else {
                Glide.with(mContext)
                        .load(item.data.attachment.getSender().getHeadImg())
                        .apply(new RequestOptions().error(R.drawable.default_avatar).placeholder(R.drawable.default_avatar))
                        .into(recvAvatar);
            }
        }
    }

    /**
     * Plays at once when the voice URL is a local path to an existing file. Otherwise it turns the
     * URL's path into a file name under the download directory and plays that file if it exists,
     * or downloads it there first and then plays it. Any exception on the way hides the spinner
     * and marks the length label as failed.
     */
    private void loadAndPlayVoice(View voiceView, TextView lengthView, ProgressBar progressBar, PrivateClientDataModel item, boolean isSender) {
        try {
            File mVoiceFile = null;
            String basePath = FileDownloader.getDownloadDir();
            // A trailing slash is added so concatenating the file name forms a path. For example,
            // "/data/voice" becomes "/data/voice/", and "/data/voice/" + "a.amr" gives
            // "/data/voice/a.amr".
            if (!basePath.endsWith("/")) {
                basePath = basePath + "/";
            }
            // Hands the same directory to LocalPathManager so resolvePath in playVoice looks where
            // downloads are saved.
            LocalPathManager.getInstance().setBasePath(basePath);
            String url = item.data.attachment.getVoice().getUrl();
            // Any URL starting with "http", including https, skips the local-file check.
            if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
                mVoiceFile = new File(url);
            }
            if (mVoiceFile != null && mVoiceFile.exists()) {
                playVoice(voiceView, item, isSender);
            } else {
                // A local path that does not exist, an empty URL or a null URL makes new URL throw
                // MalformedURLException. That lands in the catch and marks the voice as failed.
                String fileName = FileDownloader.getFileName(new URL(url).getPath());
                File voice = new File(basePath.concat(fileName));
                // The exists check and the download target are the same file, so a voice
                // downloaded once plays from disk on later taps.
                if (voice.exists()) {
                    playVoice(voiceView, item, isSender);
                } else {
                    // The spinner is visible only for the download; onFailure and onComplete both
                    // hide it.
                    progressBar.setVisibility(View.VISIBLE);
                    FileDownloader.download(url, voice, new DownloadListener() {
                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onProgress(int progress, long networkSpeed) {
                            super.onProgress(progress, networkSpeed);
                        }

                        @Override
                        public void onFailure() {
                            super.onFailure();
                            progressBar.setVisibility(View.GONE);
                            // The failure shows as the length label's background; nothing is
                            // retried.
                            lengthView.setBackgroundResource(R.drawable.chat_speech_fail);
                        }

                        @Override
                        public void onComplete() {
                            super.onComplete();
                            progressBar.setVisibility(View.GONE);
                            // Playback starts only after the file is fully written to the target
                            // path.
                            playVoice(voiceView, item, isSender);
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Same failure display as a failed download, covering URL parsing and any other error
            // above.
            progressBar.setVisibility(View.GONE);
            lengthView.setBackgroundResource(R.drawable.chat_speech_fail);
        }
    }

    /**
     * Lists the scenes of a customer-service card. Tapping one posts a "requestChatScene"
     * CommandEvent carrying that scene on the default EventBus, and subscribers recognise it by
     * that type.
     */
    private final class SceneAdapter extends BaseQuickAdapter {

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            // The raw BaseQuickAdapter hands items over as Object. The cast holds because the
            // constructor only accepts a list of CustomerSceneModel.
            bindScene(helper, (CustomerSceneModel) item);
        }

        private SceneAdapter(List<CustomerSceneModel> data) {
            // Every scene row uses the item_scene layout.
            super(R.layout.item_scene, data);
        }

        protected void bindScene(BaseViewHolder helper, CustomerSceneModel item) {
            helper.setText(R.id.tv_item_scene, item.name);
            // Rebinding a recycled row replaces its click listener, so a tap posts the scene that
            // row currently shows.
            helper.itemView.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    CommandEvent<Object> event = new CommandEvent<>();
                    event.type = "requestChatScene";
                    event.payload = item;
                    EventBus.getDefault().post(event);
                }
            });
        }
    }
}
