/*
 * Renders each chat-room message in a RecyclerView as one of several row layouts, all held as
 * ViewStubs inside a single item layout. getDefItemViewType derives a key from the attachment
 * type, or from the message type when there is no attachment. onCreateDefViewHolder inflates the
 * matching stub once per holder, and bindMessage switches on the same key to fill it. Sender rows
 * get avatar, level, identity and nickname, then a type-specific binder fills the body; system
 * rows hide the sender area and show one of three status text views. Taps go to
 * MessageActionListener, while voice rows download the clip if needed and play it through the
 * shared SoundPlayer, with the fields below tracking which row is currently animating.
 */
package com.ixnetro.lot.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.chatinput.util.SoundPlayer;
import com.ixnetro.base.utils.DensityUtils;
import com.ixnetro.base.utils.SpUtils;
import com.ixnetro.base.utils.ToastUtils;
import com.ixnetro.lot.R;
import com.ixnetro.lot.entity.Attachment;
import com.ixnetro.lot.entity.DataBean;
import com.ixnetro.lot.entity.ImageBean;
import com.ixnetro.lot.entity.Role;
import com.ixnetro.lot.entity.ServerMessageInfoBean;
import com.ixnetro.lot.entity.TodayScoreRecord;
import com.ixnetro.lot.entity.VoiceBean;
import com.ixnetro.lot.model.ChatOrderModel;
import com.ixnetro.lot.util.ChatManager;
import com.ixnetro.lot.util.LhcConfigLoader;
import com.ixnetro.lot.util.LocalPathManager;
import com.ixnetro.lot.util.UserLevelIcons;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import com.ixnetro.lot.okhttp.FileDownloader;
import com.ixnetro.lot.okhttp.FileDownloader.DownloadListener;

/**
 * 聊天室消息
 */
public class ChatRoomAdapter2 extends BaseQuickAdapter<ServerMessageInfoBean, BaseViewHolder> {

    /**
     * Receives every tap; the click handlers call it without a null check, so the constructor must
     * be given a non-null listener.
     */
    private MessageActionListener listener;
    //正在播放的语音imv
    private ImageView playingVoiceView;
    //正在播放语音的icon
    private int playingIconRes = 0;
    //整体语音播放icon
    private int idleIconRes = 0;
    /**
     * Taken from the playing view's drawable in playVoice and started when playback begins.
     */
    private AnimationDrawable voiceAnimation = null;   //声音动画播放

    /**
     * Injected by the owner and shared by all voice rows; its completion callback restores the
     * row's idle icon.
     */
    private SoundPlayer voicePlayer;

    /**
     * Callbacks report the holder's adapter position at tap time, except onRedPacketClick, which
     * receives the attachment itself.
     */
    public interface MessageActionListener {
        //点击图片
        void onPicClick(View view, int position);
        //跟注
        void onFollowBetClick(int position);
        //私聊
        void onPrivateChatClick(int position);
        //点击了红包
        void onRedPacketClick(Attachment attachment);
        //点击昵称 @她
        void onNameClick(int position);
        //点击了头像
        void onAvatarClick(int position);
    }


    /**
     * Every message kind shares item_chatroom_content; the per-type content lives in ViewStubs
     * chosen in onCreateDefViewHolder.
     */
    public ChatRoomAdapter2(@Nullable List<ServerMessageInfoBean> data,
                            MessageActionListener actionListener,
                            SoundPlayer player) {
        super(R.layout.item_chatroom_content, data);
        listener = actionListener;
        voicePlayer=player;
    }

    @Override
    protected int getDefItemViewType(int position) {
        // The returned key must stay in step with the switch in bindMessage, because a holder
        // created for one key has only that key's stub inflated. For example, a message of type 0
        // carrying an attachment of type 3 is treated as a picture.
        DataBean messageInfoBean = mData.get(position).getMessage();
        Attachment attachment=messageInfoBean.getAttachment();
        //优先判断attachment 中的type
        if(attachment == null){
            return messageInfoBean.getMessageType();
        }
        return attachment.getType();
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        View view = getItemView(mLayoutResId, parent);

        int layoutId;
        // Each view type maps to exactly one stub: 0, 1 and 12 share the text stub, and every
        // unlisted key, including -1 and 111 to 116, falls to the system-message stub. A key added
        // to bindMessage also needs its stub here, or its views are never inflated.
        switch (viewType) {
            case 0:
            case 1:
            case 12:
                layoutId = R.id.stub_type_text;
                break;
            case 2:
                layoutId = R.id.stub_type_voice;
                break;
            case 3:
                layoutId = R.id.stub_type_pic;
                break;
            case 4:
                layoutId = R.id.stub_type_share_order;
                break;
            case 5:
                layoutId = R.id.stub_type_share_achievement;
                break;
            case 6:
                layoutId = R.id.stub_type_lucky_money;
                break;
            case 7:
                layoutId = R.id.stub_type_flaunt_lucky_money;
                break;
            case 8:
                layoutId = R.id.stub_type_special_lucky_money;
                break;
            case 10:
                layoutId = R.id.stub_type_share_plan;
                break;
            default:
                layoutId = R.id.stub_type_system_msg;
                break;
        }
        // After inflation the holder contains this stub's views plus the shared sender area, and
        // RecyclerView reuses it only for the same view type.
        ViewStub stub = (ViewStub) view.findViewById(layoutId);
        stub.inflate();
        return createBaseViewHolder(view);
    }

    /**
     * Runs on every bind, including for recycled holders, so each binder below must set all the
     * view state it relies on.
     */
    @Override
    protected void convert(BaseViewHolder helper, ServerMessageInfoBean item) {
        bindMessage(helper, item);
    }

    //全体消息类型
    protected void bindMessage(BaseViewHolder baseViewHolder, ServerMessageInfoBean msgInfoBean) {
        DataBean messageInfoBean = msgInfoBean.getMessage();
        Attachment attachment = messageInfoBean.getAttachment();
        // For sender types bindSenderInfo runs first because it hides tv_share_type, which the
        // share and red-packet binders then show again. Unlisted keys bind nothing and leave the
        // recycled views as they were.
        switch (attachment == null ? messageInfoBean.getMessageType() : attachment.getType()) {
            //占位
            case -1:
                bindSystemTime(baseViewHolder, msgInfoBean);
                break;
            //文字
            case 0:
                bindSenderInfo(baseViewHolder, msgInfoBean);
                bindTextContent(baseViewHolder, msgInfoBean);
                break;
            case 1:
                bindSenderInfo(baseViewHolder, msgInfoBean);
                bindTextContent(baseViewHolder, msgInfoBean);
                break;
            case 12:
                bindSenderInfo(baseViewHolder, msgInfoBean);
                bindTextContent(baseViewHolder, msgInfoBean);
                break;
            //语音
            case 2:
                bindSenderInfo(baseViewHolder, msgInfoBean);
                bindVoice(baseViewHolder, attachment);
                break;
            //图片
            case 3:
                bindSenderInfo(baseViewHolder, msgInfoBean);
                bindPic(baseViewHolder, attachment);
                break;
            //投注单
            case 4:
                bindSenderInfo(baseViewHolder, msgInfoBean);
                bindShareOrder(baseViewHolder, attachment);
                break;
            //今日战绩
            case 5:
                bindSenderInfo(baseViewHolder, msgInfoBean);
                bindShareAchievement(baseViewHolder, attachment);
                break;
            //普通红包
            case 6:
                bindSenderInfo(baseViewHolder, msgInfoBean);
                bindLuckyMoney(baseViewHolder, attachment);
                break;
            //炫耀红包
            case 7:
                bindSenderInfo(baseViewHolder, msgInfoBean);
                bindLuckyMoneyRep(baseViewHolder, attachment);
                break;
            //专属红包
            case 8:
                bindSenderInfo(baseViewHolder, msgInfoBean);
                bindVipLuckyMoney(baseViewHolder, attachment);
                break;
            //分享方案
            case 10:
                bindSenderInfo(baseViewHolder, msgInfoBean);
                bindBetOrder(baseViewHolder, attachment);
                break;
            //禁言
            case 111:
                bindPrompt(baseViewHolder, msgInfoBean,"禁言了", true);
                break;
            case 112:
                bindPrompt(baseViewHolder, msgInfoBean,"", false);
                break;
            case 113:
                bindPrompt(baseViewHolder, msgInfoBean,"", false);
                break;
            case 114:
                bindPrompt(baseViewHolder, msgInfoBean,"", false);
                break;
            case 115:
                bindRedPacketGet(baseViewHolder, msgInfoBean);
                break;
            case 116:
                bindOrangePrompt(baseViewHolder, msgInfoBean);
                break;

            default:
                break;
        }
    }

    //出现跟时间轴高度一致的占位item。
    private void bindSystemTime(BaseViewHolder baseViewHolder, ServerMessageInfoBean msgInfoBean) {
        //隐藏发送者信息
        resetSenderInfo(baseViewHolder);

        baseViewHolder.setText(R.id.tv_message_time, msgInfoBean.getMessage().getContent());
        // Each system binder leaves exactly one of the three status views visible, so a recycled
        // holder never shows text from another status type.
        baseViewHolder.setGone(R.id.tv_message_time, true);
        baseViewHolder.setGone(R.id.tv_red_get, false);
        baseViewHolder.setGone(R.id.tv_chatroom_prompt, false);
    }


    private void bindRedPacketGet(BaseViewHolder baseViewHolder, ServerMessageInfoBean msgInfoBean) {
        //隐藏发送者信息
        resetSenderInfo(baseViewHolder);

        String msg = msgInfoBean.getMessage().getContent();
        SpannableStringBuilder redHLStr = new SpannableStringBuilder();
        redHLStr.append(msg);
        redHLStr.append("红包");
        // Colours only the two appended characters: for content of length 4 the span covers
        // indices 4 to 6, which is the added 红包.
        redHLStr.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.red)),
                msg.length(), msg.length() + 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        baseViewHolder.setText(R.id.tv_red_get, redHLStr);
        baseViewHolder.setGone(R.id.tv_message_time, false);
        baseViewHolder.setGone(R.id.tv_red_get, true);
        baseViewHolder.setGone(R.id.tv_chatroom_prompt, false);
    }

    private void bindPrompt(BaseViewHolder baseViewHolder, ServerMessageInfoBean msgInfoBean,String type,boolean isNeedType) {
        //隐藏发送者信息
        resetSenderInfo(baseViewHolder);
        String disableTime = msgInfoBean.getMessage().getContent();
        String realContent = "";
        // With isNeedType the content is wrapped in an orange font tag between a fixed prefix and
        // the type text followed by 了房间. Otherwise the raw content goes to Html.fromHtml, so any
        // markup inside it is rendered.
        if(isNeedType){
             realContent = "您关注的" +
                    "<font color='#ff6500'>"+disableTime+"</font>"+type+"了房间";
        }

        baseViewHolder.setText(R.id.tv_chatroom_prompt, Html.fromHtml(isNeedType ? realContent :disableTime));
        baseViewHolder.setGone(R.id.tv_message_time, false);
        baseViewHolder.setGone(R.id.tv_red_get, false);
        baseViewHolder.setGone(R.id.tv_chatroom_prompt, true);
    }

    private void bindOrangePrompt(BaseViewHolder baseViewHolder, ServerMessageInfoBean msgInfoBean) {
        //隐藏发送者信息
        resetSenderInfo(baseViewHolder);
        String disableTime = msgInfoBean.getMessage().getContent();
        // The whole content is shown in the same orange that bindPrompt uses for the highlighted
        // name.
        String realContent = "<font color='#ff6500'>"+disableTime+"</font>";

        baseViewHolder.setText(R.id.tv_chatroom_prompt, Html.fromHtml(realContent));
        baseViewHolder.setGone(R.id.tv_message_time, false);
        baseViewHolder.setGone(R.id.tv_red_get, false);
        baseViewHolder.setGone(R.id.tv_chatroom_prompt, true);
    }

    //聊天信息的头像和昵称
    private void bindSenderInfo(BaseViewHolder baseViewHolder, ServerMessageInfoBean msgInfoBean) {
        Attachment attachment = msgInfoBean.getMessage().getAttachment();
        Role sender = attachment == null ? null : attachment.getSender();
        // When there is no attachment or no sender, nothing in the sender area is changed.
        if (sender != null) {
            //头像
            ImageView headImgView = baseViewHolder.getView(R.id.civ_chat_avatar);
            // The position is read when tapped, not captured at bind time, so rows inserted or
            // removed since binding do not shift the reported index.
            headImgView.setOnClickListener(v ->listener.onAvatarClick(baseViewHolder.getAdapterPosition()));

            if (!TextUtils.isEmpty(sender.getHeadImg())) {
                Glide.with(mContext)
                        .load(sender.getHeadImg())
                        .apply(new RequestOptions().placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar))
                        .into(headImgView);
            } else {
                // Clearing cancels any pending load on the recycled view, so a previous sender's
                // avatar cannot arrive after the default is set.
                Glide.with(mContext).clear(headImgView);
                headImgView.setImageResource(R.drawable.default_avatar);
            }


            //用户等级图标
            ImageView civLevel = baseViewHolder.getView(R.id.user_level_icon);
            civLevel.setImageResource(UserLevelIcons.getLevelIcon(sender.getLevel()));

            //身份
            TextView tvManager = baseViewHolder.getView(R.id.identity);
            tvManager.setText(sender.getIdentity());
            // The identity badge is hidden for sender type 0 and shown for any other type.
            tvManager.setVisibility(sender.getType() == 0 ? View.GONE : View.VISIBLE);

            //用户昵称
            TextView userNameTv = baseViewHolder.getView(R.id.user_name);
            String nickName = sender.getNickname();
            String showName = TextUtils.isEmpty(nickName) ? "佚名" : nickName;
            userNameTv.setText(showName.concat(""));
            userNameTv.setOnClickListener(v -> listener.onNameClick(baseViewHolder.getAdapterPosition()));

            //显示控件布局
            baseViewHolder.setGone(R.id.ll_title_line, true);
            baseViewHolder.setGone(R.id.civ_chat_avatar, true);
            // Hidden on every sender bind; the order-share, achievement and red-packet binders
            // show it again afterwards, while text, voice, picture and shared-plan rows keep it
            // hidden.
            baseViewHolder.setGone(R.id.tv_share_type, false);
        }
    }

    //不显示发送者信息
    private void resetSenderInfo(BaseViewHolder baseViewHolder) {
        baseViewHolder.setGone(R.id.ll_title_line, false);
        baseViewHolder.setGone(R.id.civ_chat_avatar, false);
    }


    //文字消息
    private void bindTextContent(BaseViewHolder baseViewHolder, ServerMessageInfoBean msgInfoBean) {
        Attachment attachment = msgInfoBean.getMessage().getAttachment();
        Role sender = attachment == null ? null : attachment.getSender();
        if (sender != null) {
            TextView tvContent = baseViewHolder.getView(R.id.content_text);
            // Colour is set on every branch because holders are reused. Type above 0 gives green;
            // otherwise the text is dark, overridden by red when the sender's openid equals the
            // logged-in account's openid. The content is trimmed before display.
            if (sender.getType() > 0) {
                //有身份的用户发言文字，绿色
                tvContent.setTextColor(ContextCompat.getColor(mContext, R.color.chat_green));
            } else {
                //普通用户发言文字，黑色
                tvContent.setTextColor(ContextCompat.getColor(mContext, R.color.text_dark));

                //自己发言，红色
                if (ChatManager.getInstance().account != null && !TextUtils.isEmpty(sender.getOpenid())) {
                    if (sender.getOpenid().equals(ChatManager.getInstance().account.openid)) {
                        tvContent.setTextColor(ContextCompat.getColor(mContext, R.color.tv_red));
                    }
                }
            }

            //文字内容
            baseViewHolder.setText(R.id.content_text, msgInfoBean.getMessage().getContent().trim());
        }
    }

    //图片
    private void bindPic(BaseViewHolder baseViewHolder, Attachment attachment) {

        ImageView imvPic = baseViewHolder.getView(R.id.pic_area);
        ImageBean bean = attachment.getImage();


        //显示小图，没有小图时用大图
        String imvUrl;
        // The small image is preferred; the big URL is used only when the small one is empty.
        if (TextUtils.isEmpty(bean.getSmallUrl())) {
            imvUrl = bean.getBigUrl();
        } else {
            imvUrl = bean.getSmallUrl();
        }

        // When both URLs are empty no load starts, but the click handler below is still attached.
        if (!TextUtils.isEmpty(imvUrl)) {
            // A grey bitmap at the small size serves as both placeholder and error image, so the
            // row keeps its final size before and after loading. createBitmap requires both
            // dimensions to be positive.
            Bitmap bitmap = Bitmap.createBitmap(
                    bean.getSmallWidth(),
                    bean.getSmallHeight(), Bitmap.Config.RGB_565);
            //背景颜色
            bitmap.eraseColor(ContextCompat.getColor(mContext,R.color.ball_gray));
            BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);

            // RGB_565 stores 2 bytes per pixel instead of 4, and override decodes at the small
            // size rather than the source size.
            Glide.with(mContext)
                    .load(imvUrl)
                    .apply(new RequestOptions()
                            .placeholder(bitmapDrawable)
                            .error(bitmapDrawable)
                            .format(DecodeFormat.PREFER_RGB_565)
                            .override(bean.getSmallWidth(),bean.getSmallHeight()))
                    .into(imvPic);

        }

        //放大预览
        imvPic.setOnClickListener(v ->listener.onPicClick(imvPic,baseViewHolder.getAdapterPosition()));
    }

    //语音
    private void bindVoice(BaseViewHolder baseViewHolder, Attachment attachment) {
        //不显示loading
        baseViewHolder.setGone(R.id.pb_voice_loading, false);

        //语音时长
        TextView lengthView = baseViewHolder.getView(R.id.audio_length);
        VoiceBean voiceBean=  attachment.getVoice();
        // The duration is shown with a trailing double quote as the seconds mark, so 6 becomes 6".
        lengthView.setText(String.format("%s\"", voiceBean.getLength()));
        //动态设置语音区域的宽度
        View voiceArea = baseViewHolder.getView(R.id.voice_area);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) voiceArea.getLayoutParams();
        // Bubble width grows with duration: 40 dp plus 5 dp per second, so a 6-second clip is 70
        // dp wide before conversion to pixels.
        params.width=DensityUtils.dip2px(mContext,40+5*voiceBean.getLength());
        voiceArea.setLayoutParams(params);

        //点击事件，播放语音
        baseViewHolder.getView(R.id.voice_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击播放时显示播放标记和语音图标
                baseViewHolder.setGone(R.id.view_play_flag,true);
                baseViewHolder.setGone(R.id.voice_item,true);
                downloadVoice(baseViewHolder,voiceBean,lengthView);
            }
        });

        //未播放标识
        baseViewHolder.setVisible(R.id.view_play_flag,!attachment.getVoice().isCheckPlayed());
    }


    //分享的方案
    private void bindBetOrder(BaseViewHolder baseViewHolder, Attachment attachment) {
        //一键或依投注
        baseViewHolder.getView(R.id.tvto_follow_bet).setOnClickListener(v -> {
            listener.onFollowBetClick(baseViewHolder.getAdapterPosition());
        });
        //开始私聊
        baseViewHolder.getView(R.id.tv_private_chat).setOnClickListener(v -> {
            listener.onPrivateChatClick(baseViewHolder.getAdapterPosition());
        });

        //赋值
        ChatOrderModel order = attachment.getOrder();
        // Text fields are filled straight from the order. Below, the multiplier divides unitFee by
        // 100 with integer division, so 250 shows as 2倍.
        baseViewHolder.setText(R.id.tv_hall_lottery, order.lotteryName);
        baseViewHolder.setText(R.id.tv_hall_issue, "第".concat(order.issue).concat("期"));
        baseViewHolder.setText(R.id.tv_hall_play, order.playName);
        baseViewHolder.setText(R.id.tv_hall_content, order.content);

        //倍数区域，需要除以100
        baseViewHolder.setText(R.id.tv_rebate, String.format(Locale.CHINA,"%d倍", order.unitFee / 100));

        // The icon URL comes from the loaded lottery config first, then from a SharedPreferences
        // entry keyed LotteryId followed by the id.
        String iconUrl = LhcConfigLoader.getInstance().getUrl(order.lotteryId);
        if (TextUtils.isEmpty(iconUrl)) {
            iconUrl =SpUtils.getString("LotteryId"+order.lotteryId, "");
        }

        // DiskCacheStrategy.NONE bypasses Glide's disk cache, so the icon is downloaded again
        // whenever it is not in memory.
        if (!TextUtils.isEmpty(iconUrl)) {
            //彩种图标
            Glide.with(mContext)
                    .load(iconUrl)
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE))
                    .into((ImageView) baseViewHolder.getView(R.id.riv_lottery));
        } else {
            ImageView icon = baseViewHolder.getView(R.id.riv_lottery);
            // Clearing before setting the default keeps a pending load from the previous row from
            // overwriting it.
            Glide.with(mContext).clear(icon);
            icon.setImageResource(R.drawable.icon_dft);
        }
    }

    /**
     * 聊天室分享的投注单
     */
    private void bindShareOrder(BaseViewHolder baseViewHolder, Attachment attachment) {

        // The share tag is shown again here after bindSenderInfo hid it.
        TextView tvTag = baseViewHolder.getView(R.id.tv_share_type);
        tvTag.setText("分享了一注单");
        tvTag.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.share_lable_icon, 0);
        tvTag.setVisibility(View.VISIBLE);


        //开始私聊
        baseViewHolder.getView(R.id.tv_to_follow).setOnClickListener(v -> {
            listener.onPrivateChatClick(baseViewHolder.getAdapterPosition());
        });

        //一键或依投注
        baseViewHolder.getView(R.id.tv_to_follow_bet).setOnClickListener(v -> {
            listener.onFollowBetClick(baseViewHolder.getAdapterPosition());
        });

        //赋值
        ChatOrderModel order = attachment.getOrder();

        //期号
        baseViewHolder.setText(R.id.issue, "期号:" + order.issue);
        //玩法
        baseViewHolder.setText(R.id.tv_hall_play, "玩法:" + order.playName);
        //号码
        baseViewHolder.setText(R.id.tv_share_content, order.content);

        //下注总金额
        baseViewHolder.setText(R.id.bet_amount, String.format(Locale.CHINESE,"￥ %.2f",order.totalFee));

        // The total fee above is rendered with two decimals after a yuan sign.
        baseViewHolder.setText(R.id.lotteryName,order.lotteryName);

        // Same two-step icon lookup and default fallback as bindBetOrder, applied to this layout's
        // icon view.
        String iconUrl = LhcConfigLoader.getInstance().getUrl(order.lotteryId);
        if (TextUtils.isEmpty(iconUrl)) {
            iconUrl =SpUtils.getString("LotteryId"+order.lotteryId, "");
        }

        if (!TextUtils.isEmpty(iconUrl)) {
            //彩种图标
            Glide.with(mContext)
                    .load(iconUrl)
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE))
                    .into((ImageView) baseViewHolder.getView(R.id.imv_share_lottery));
        } else {
            ImageView icon = baseViewHolder.getView(R.id.imv_share_lottery);
            Glide.with(mContext).clear(icon);
            icon.setImageResource(R.drawable.icon_dft);
        }

    }

    /**
     * 聊天室分享战绩
     */
    private void bindShareAchievement(BaseViewHolder baseViewHolder, Attachment attachment) {
        TodayScoreRecord bean = attachment.getRecord();

        TextView tvTag = baseViewHolder.getView(R.id.tv_share_type);
        // The record's type text goes into the tag; the fee figures below are printed with %s
        // exactly as they arrive.
        tvTag.setText(String.format("分享了%s战绩",bean.type));
        tvTag.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_share_achievement, 0);
        tvTag.setVisibility(View.VISIBLE);

        //下注总计
        baseViewHolder.setText(R.id.tv_bet_fee, String.format(Locale.CHINESE,"下注：%s元",bean.betFee));
        //中奖总计
        baseViewHolder.setText(R.id.tv_win_fee, String.format(Locale.CHINESE,"中奖：%s元",bean.winFee));
        //盈亏总计
        baseViewHolder.setText(R.id.tv_profit_fee, String.format(Locale.CHINESE,"盈亏：%s元",bean.profitFee));

        // The follow button on this row opens a private chat, not a follow bet.
        baseViewHolder.getView(R.id.textView_to_follow).setOnClickListener(view -> {
            listener.onPrivateChatClick(baseViewHolder.getAdapterPosition());
        });
    }

    /**
     * 普通红包
     */
    private void bindLuckyMoney(BaseViewHolder baseViewHolder, Attachment attachment) {

        //tag
        TextView tvTag = baseViewHolder.getView(R.id.tv_share_type);
        tvTag.setText("发了一个普通红包");
        tvTag.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.lucky_money_icon, 0);
        tvTag.setVisibility(View.VISIBLE);

        //领取区域
        TextView tv_to_follow_rep = baseViewHolder.getView(R.id.tv_graprep);

        // A normal red packet shows its message in the hint; the grab button forwards the whole
        // attachment.
        baseViewHolder.setText(R.id.lucky_money_hint, attachment.getRedPacket().getMessage());

        //领取点击
        tv_to_follow_rep.setOnClickListener(v -> {
            listener.onRedPacketClick(attachment);
        });
    }

    /**
     * 炫耀红包
     */
    private void bindLuckyMoneyRep(BaseViewHolder baseViewHolder, Attachment attachment) {

        //tag
        TextView tvTag = baseViewHolder.getView(R.id.tv_share_type);
        tvTag.setText("发了一个炫耀红包");
        tvTag.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.lucky_money_icon, 0);
        tvTag.setVisibility(View.VISIBLE);

        //领取区域
        View tv_to_follow_rep = baseViewHolder.getView(R.id.ll_rep_grep);

        //领取点击
        tv_to_follow_rep.setOnClickListener(v -> {
            listener.onRedPacketClick(attachment);
        });

        // 元 is appended only when the theme has none, so the span end below always finds one.
        String redName = attachment.getRedPacket().getTheme();

        //后边带有单位则不往后拼元
        String showTheme = redName + (redName.contains("元") ? "" : "元");

        SpannableStringBuilder spb = new SpannableStringBuilder(showTheme);


        ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(mContext,R.color.ball_yellow));
        // Highlights the text between 中奖 and the last 元. For example, theme 彩票中奖88 becomes
        // 彩票中奖88元: indexOf gives 2, so the span starts at 4; lastIndexOf gives 6, so 88 is
        // coloured.
        spb.setSpan(span, showTheme.indexOf("中奖") + 2,
                showTheme.lastIndexOf("元"), 0);

        baseViewHolder.setText(R.id.rep_lucky_message, attachment.getRedPacket().getMessage());
        baseViewHolder.setText(R.id.rep_lucky_theme, spb);
    }

    /**
     * 专属红包
     */
    private void bindVipLuckyMoney(BaseViewHolder baseViewHolder, Attachment attachment) {


        //tag
        TextView tvTag = baseViewHolder.getView(R.id.tv_share_type);
        tvTag.setText("发了一个专员红包");
        tvTag.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.lucky_money_icon, 0);
        tvTag.setVisibility(View.VISIBLE);


        //领取区域
        TextView tv_to_follow_rep = baseViewHolder.getView(R.id.tv_graprep);

        //领取点击
        tv_to_follow_rep.setOnClickListener(v -> {
            listener.onRedPacketClick(attachment);
        });

        // This kind shows the packet's theme in the hint, where the normal packet shows its
        // message.
        baseViewHolder.setText(R.id.lucky_money_hint, attachment.getRedPacket().getTheme());
    }

    //下载播放语音
    private void downloadVoice(BaseViewHolder baseViewHolder,VoiceBean bean, TextView lengthView) {
        try {
            // The trailing slash ensures that appending the file name yields a path inside the
            // directory.
            String directory = FileDownloader.getDownloadDir();
            if (!directory.endsWith("/")) {
                directory += "/";
            }
            LocalPathManager.getInstance().createDirs(directory);

            String url = bean.getUrl();
            // The local name is derived from the URL's path part; a malformed URL throws into the
            // catch below, which marks the clip as failed.
            String fileName = FileDownloader.getFileName(new URL(url).getPath());
            File file = new File(directory.concat(fileName));
            // Rejects names that resolve outside the download directory, such as paths with ..
            // segments, and shows the failed state instead of writing there.
            if (!isInsideDir(new File(directory), file)) {
                lengthView.setText("");
                lengthView.setBackgroundResource(R.drawable.chat_speech_fail);
                return;
            }
            // An existing file plays at once; otherwise it is downloaded first and played from
            // onComplete.
            if (!file.exists()) {
                FileDownloader.download(url, file, new DownloadListener() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onProgress(int progress, long totalSize) {
                        super.onProgress(progress, totalSize);
                    }

                    @Override
                    public void onFailure() {
                        // On failure the duration text is replaced by the failed-speech
                        // background.
                        super.onFailure();
                        lengthView.setText("");
                        lengthView.setBackgroundResource(R.drawable.chat_speech_fail);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        baseViewHolder.setVisible(R.id.voice_item,true);
                        playVoice(baseViewHolder,bean);
                    }
                });
            } else {
                baseViewHolder.setVisible(R.id.voice_item,true);
                playVoice(baseViewHolder,bean);
            }
        } catch (Exception e) {
            // Any exception, including an IOException from the canonical path check, ends in the
            // same failed state.
            lengthView.setText("");
            lengthView.setBackgroundResource(R.drawable.chat_speech_fail);
        }
    }


    /**
     * Compares canonical paths, which resolve .. segments and symbolic links. The separator is
     * appended so that a base of /data/voice does not count /data/voice2/a.amr as inside.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    private void playVoice(BaseViewHolder baseViewHolder,VoiceBean voiceBean) {
        ImageView imv = baseViewHolder.getView(R.id.voice_item);
        //先清空其他播放、再播放这个
        try {
            //还原正在播放的语音图标
            if (playingVoiceView != null) {
                // Only one clip animates at a time: the previously playing view is reset to the
                // idle icon that the earlier call stored.
                playingVoiceView.setImageResource(idleIconRes);
                playingVoiceView = null;
            }

            // The played flag lives on the VoiceBean, so after a rebind the unplayed dot stays
            // hidden.
            if (voiceBean != null) {
                //标记已经点击，不在显示红点
                voiceBean.setCheckPlayed(true);
                //将加载的未查看标记，关闭
                baseViewHolder.getView(R.id.view_play_flag).setVisibility(View.INVISIBLE);

                //设置正在播放和idle 状态图
                int voiceResId = R.drawable.voice_right;
                int pic = R.drawable.speech3;
                // Both icons are the same for every clip; they are kept in fields so that the
                // reset above and the completion callback can use them.
                playingIconRes = voiceResId;
                idleIconRes = pic;
                //取本地文件路径
                String localPath = LocalPathManager.getInstance().resolvePath(voiceBean.getUrl());
                // resolvePath maps the remote URL to a local file; an empty result shows a toast
                // and nothing plays.
                if (TextUtils.isEmpty(localPath)) {
                    ToastUtils.show("文件未下载");
                } else {
                    playingVoiceView = imv;
                    playingVoiceView.setImageResource(playingIconRes);
                    // The cast requires voice_right to be an animation drawable; any exception in
                    // this method is only printed.
                    voiceAnimation = (AnimationDrawable) playingVoiceView.getDrawable();
                    voiceAnimation.start();

                    //播放本地文件，结束后还原图标
                    voicePlayer.play(localPath, player -> imv.setImageResource(idleIconRes));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
