package com.ixnetro.lot.adapter;

import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnetro.base.model.ChatAccountModel;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.base.utils.TimeUtils;
import com.ixnetro.lot.R;
import com.ixnetro.lot.entity.Role;
import com.ixnetro.lot.entity.ServerInitMessage;
import com.ixnetro.lot.model.DialogueModel;
import com.ixnetro.lot.util.ChatManager;
import com.ixnetro.lot.util.LhcConfigLoader;
import com.ixnetro.lot.util.LotteryUtils;
import com.ixnetro.lot.view.EasySwipeMenuLayout;

import java.util.List;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

public class OwnMessageAdapter extends BaseQuickAdapter<DialogueModel, BaseViewHolder> {

    public OwnMessageAdapter(List<DialogueModel> data) {
        super(R.layout.item_chat_history, data);

    }

    @Override
    protected void convert(BaseViewHolder helper, DialogueModel dialogueModel) {
        bindItem(helper, dialogueModel);
    }

    protected void bindItem(BaseViewHolder holder, DialogueModel dialogueModel) {
        if (null == dialogueModel) {
            return;
        }
        holder.setText(R.id.tv_chat_history_time, TimeUtils.formatTime(dialogueModel.timestamp));
        int counts = dialogueModel.getRedDotCount();
        holder.setText(R.id.tv_history_red, String.valueOf(counts));
        holder.setVisible(R.id.iv_dot, false);
        ChatAccountModel account = ChatManager.getInstance().account;
        if (null != account) {
            if (!account.openid.equals(dialogueModel.sender)) {
                holder.setVisible(R.id.tv_history_red, counts > 0);
            } else {
                holder.setVisible(R.id.tv_history_red, false);
            }
            String desc = dialogueModel.content;
            if (dialogueModel.type == 3) {
                desc = "[图片信息]";
            } else if (dialogueModel.type == 2) {
                desc = "[音频信息]";
            } else if (dialogueModel.type == 4) {
                desc = "[分享注单]";
            } else if (dialogueModel.type == 10) {
                desc = "[分享计划]";
            } else if (dialogueModel.type == 5) {
                desc = "[分享战绩]";
            } else if (dialogueModel.type == 11) {
                desc = "[红包信息]";
            }

            if (!TextUtils.isEmpty(desc)) {
                holder.setText(R.id.tv_chat_history_content, desc);
            }
            if (!TextUtils.isEmpty(dialogueModel.chatId)) {
                //单聊显示
                Single.just(Pair.create(holder, dialogueModel)).map(pair -> {
                    BaseViewHolder vh = pair.first;
                    DialogueModel item = pair.second;
                    if (null != vh && null != item) {
                        String role = item.sender;
                        if (account.openid.equals(item.sender)) {
                            role = item.receiver;
                        }
                        Role sendRole = ChatManager.getInstance().resolveSender(role, item.attachment);
                        return Pair.create(vh, sendRole);
                    }
                    return null;
                }).compose(RxSchedulers.ioMain())
                        .subscribe(new SingleObserver<Pair<BaseViewHolder, Role>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onSuccess(Pair<BaseViewHolder, Role> objectPair) {
                                handleRole(objectPair);
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                            }
                        });

            } else {
                //群聊显示
                if (ChatManager.getInstance().pendingIds.contains(dialogueModel.roomId)) {
                    holder.setVisible(R.id.iv_dot, true);
                } else {
                    holder.setVisible(R.id.iv_dot, false);
                }
                ImageView hostView = (ImageView) holder.getView(R.id.imv_chat_history_photo);
                ServerInitMessage message = ChatManager.getInstance().getInitMessage(dialogueModel.roomId);
                if (null == message) {
                    return;
                }
                String cover = "";
                if (!TextUtils.isEmpty(message.getCover())) {
                    cover = message.getCover();
                } else if (!TextUtils.isEmpty(message.getFlag())) {
                    for (int j = 0; null != LotteryUtils.lotteries && j < LotteryUtils.lotteries.size(); j++) {
                        cover = message.getFlag().equals(LotteryUtils.lotteries.get(j).lotteryClassName) ? LhcConfigLoader.getInstance().getUrl(LotteryUtils.lotteries.get(j).lotteryId) : cover;
                    }
                }
                //群聊头像加载规则（优先加载封面，否则加载彩种列表icon）
                Glide.with(mContext).load(cover).apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.drawable.chatroom)
                        .error(R.drawable.chatroom)).into(hostView);
                holder.setText(R.id.tv_chat_history_nick, message.getName());
            }
            //设置是否可以滑动
            EasySwipeMenuLayout easySwipeMenuLayout = holder.getView(R.id.swipe_menu);
            if (!TextUtils.isEmpty(dialogueModel.roomId)) {
                easySwipeMenuLayout.setCanLeftSwipe(false);
            } else {
                easySwipeMenuLayout.setCanLeftSwipe(true);
            }
            holder.addOnClickListener(R.id.rl_content).addOnClickListener(R.id.fl_right);
        }
    }

    private void handleRole(Pair<BaseViewHolder, Role> objectPair) {
        BaseViewHolder baseViewHolder = objectPair.first;
        Role sendRole = objectPair.second;
        if (null != baseViewHolder && null != sendRole) {
            //单聊头像显示
            setRoleInfo(baseViewHolder, sendRole);
        }
    }

    private void setRoleInfo(BaseViewHolder baseViewHolder, Role sendRole) {
        ImageView userView = (ImageView) baseViewHolder.getView(R.id.imv_chat_history_photo);
        if (ChatManager.getInstance().account.type <= 0 && sendRole.getType() == 3) {
            baseViewHolder.setText(R.id.tv_chat_history_nick, "在线客服");
            userView.setImageResource(R.drawable.chat_service);
        } else {
            baseViewHolder.setText(R.id.tv_chat_history_nick, !TextUtils.isEmpty(sendRole.getNickname()) ? sendRole.getNickname() : "佚名");
            Glide.with(userView).load(sendRole.getHeadImg())
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .placeholder(R.drawable.default_avatar)
                            .error(R.drawable.default_avatar)).into(userView);
        }
    }
}
