/*
 * Shows the result of opening a red packet: a text line, the amount formatted with the ￥ suffix,
 * and the role's nickname and avatar. A negative amount switches to the empty background and hides
 * the text, amount and photo; -2 also hides the nickname. A non-negative, non-private amount with
 * the GrapFirst preference set plays a sound and switches to the alternative win layout. The
 * detail link opens RedPacketDetailActivity, with an rid extra only for private packets.
 */
package com.ixnetro.lot.component.ui.dialog;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.chatinput.util.SoundPlayer;
import com.ixnetro.base.utils.SpUtils;
import com.ixnetro.lot.R;
import com.ixnetro.lot.component.ui.activity.RedPacketDetailActivity;
import com.ixnetro.lot.entity.Role;
import com.ixnetro.lot.util.PrivateChatHelper;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.ViewHolder;

import java.text.DecimalFormat;

//打开红包
public class RedPacketDialog extends BaseNiceDialog {
    /**
     * A negative value marks a packet that was not won. -1 keeps the nickname visible, while -2
     * hides it too.
     */
    private double amount;
    private String showText;
    private Role role;
    private boolean isPrivate;

    public static RedPacketDialog newInstance(Role role, String showText, double amount, boolean isPrivate) {
        RedPacketDialog redPacketDialog = new RedPacketDialog();
        redPacketDialog.amount = amount;
        redPacketDialog.showText = showText;
        redPacketDialog.role = role;
        redPacketDialog.isPrivate = isPrivate;
        return redPacketDialog;
    }

    @Override
    public int intLayoutId() {
        return R.layout.dialog_red_packet;
    }

    @Override
    public void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
        holder.setOnClickListener(R.id.imv_redpacket_close, view -> dismiss());
        holder.setOnClickListener(R.id.tv_redpacket_detail, view -> {
            dismiss();
            Intent intent = new Intent(getContext(), RedPacketDetailActivity.class);
            // rid is added only for private packets, and only when PrivateChatHelper's defaultText
            // is non-empty; otherwise the activity opens without it.
            if (isPrivate && !TextUtils.isEmpty(PrivateChatHelper.getInstance().defaultText)){
                intent.putExtra("rid", PrivateChatHelper.getInstance().defaultText);
            }
            startActivity(intent);
        });
        holder.setText(R.id.tv_repacket_show, showText);
        // The pattern gives two decimals followed by ￥, so 3.5 becomes "3.50￥".
        holder.setText(R.id.tv_repacket_bonus, new DecimalFormat("0.00￥").format(amount));
        holder.setText(R.id.tv_repacket_nickname, role.getNickname());
        // The avatar is loaded only when a head image URL exists. default_avatar is used both
        // while loading and on error.
        if (role != null && !TextUtils.isEmpty(role.getHeadImg())) {
            Glide.with(getActivity())
                    .load(role.getHeadImg())
                    .apply(new RequestOptions().placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar))
                    .into((ImageView) holder.getView(R.id.imv_repacket_photo));
        }
        //金额为负：红包已领完或已过期
        if (amount < 0) {
            holder.setBackgroundResource(R.id.imv_rep_bg, R.drawable.chat_snatch_no);
            holder.getView(R.id.tv_repacket_show).setVisibility(View.GONE);
            holder.getView(R.id.tv_repacket_bonus).setVisibility(View.GONE);
            holder.getView(R.id.imv_repacket_photo).setVisibility(View.GONE);
            // GrabRedPacketDialog passes -1, so those empty results keep the nickname visible.
            if (amount == -2) {
                holder.getView(R.id.tv_repacket_nickname).setVisibility(View.GONE);
            }
        } else {
            //第一次自动拆开 不是私聊红包
            if (SpUtils.getBoolean("GrapFirst",false)&&!isPrivate) {
                // The key_allow_lucky_money_alert preference, with a default of true, is passed as
                // play's third argument.
                new SoundPlayer().play(getContext(),R.raw.cashrecivedrevised, SpUtils.getBoolean("key_allow_lucky_money_alert", true));
                // rl_rep_win is swapped for rl_rep_fwin, and the amount is shown in tv_rep_fbonus
                // instead of tv_repacket_bonus.
                holder.getView(R.id.rl_rep_win).setVisibility(View.GONE);
                holder.getView(R.id.rl_rep_fwin).setVisibility(View.VISIBLE);
                holder.getView(R.id.tv_repacket_nickname).setVisibility(View.GONE);
                holder.getView(R.id.imv_repacket_photo).setVisibility(View.GONE);
                holder.getView(R.id.tv_repacket_show).setVisibility(View.GONE);
                holder.setBackgroundResource(R.id.imv_rep_bg, R.drawable.chat_snatch_yes);
                holder.setText(R.id.tv_rep_fbonus, new DecimalFormat("0.00￥").format(amount));
                // This detail link opens the activity without the rid extra, then dismisses the
                // dialog.
                holder.setOnClickListener(R.id.tv_rep_fdetail, view -> {
                    startActivity(new Intent(getContext(), RedPacketDetailActivity.class));
                    dismiss();
                });
                holder.setOnClickListener(R.id.imv_rep_fclose, view -> {
                    dismiss();});
            }
        }

    }
}
