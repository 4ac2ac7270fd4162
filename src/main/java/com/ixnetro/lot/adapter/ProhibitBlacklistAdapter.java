/*
 * Binds Role rows into item_prohibit_blacklist for one of five list kinds, chosen by the listType
 * string given to the constructor. Every bind sets the level icon, nickname and avatar, then the
 * listType switch decides whether the checkbox and the release button show and what they do. Only
 * "share_list" uses the checkbox, and it keeps selectedRoles in step with both row touches and
 * checkbox changes. Release button clicks go to the ReleaseListener with the position at click
 * time, and left swipe is allowed only in "friend_list".
 */
package com.ixnetro.lot.adapter;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnetro.base.utils.SpanUtils;
import com.ixnetro.lot.R;
import com.ixnetro.lot.entity.Role;
import com.ixnetro.lot.util.ChatManager;
import com.ixnetro.lot.util.UserLevelIcons;
import com.ixnetro.lot.view.EasySwipeMenuLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProhibitBlacklistAdapter extends BaseQuickAdapter<Role, BaseViewHolder> {
    /**
     * Holds the selected roles, keyed by adapter position. It is written only by the share_list
     * touch and checkbox handlers.
     */
    private Map<Integer, Role> selectedRoles = new HashMap<>();
    private ReleaseListener releaseListener;
    /**
     * This value is read on every bind. It must not be null, because a switch on a null String
     * throws NullPointerException. Any value other than the five cases leaves the checkbox and
     * button visibility as the recycled view last had it.
     */
    private String listType;

    public ProhibitBlacklistAdapter(List<Role> dataList, String list_type) {
        super(R.layout.item_prohibit_blacklist, dataList);
        listType = list_type;
    }

    /**
     * Called when the release button is tapped, with the bound role and its layout position at the
     * moment of the tap.
     */
    public interface ReleaseListener {
        void onRelease(Role role, int position);
    }

    /**
     * Returns the adapter's own map rather than a copy, so a caller that clears it also clears the
     * selection the next bind will show.
     */
    public Map<Integer, Role> getSelectedRoles() {
        return selectedRoles;
    }

    @Override
    protected void convert(BaseViewHolder holder, Role role) {
        //设置星级
        holder.setBackgroundRes(R.id.imv_common_identity, UserLevelIcons.getLevelIcon(role.getLevel()));
        //设置昵称
        holder.setText(R.id.tv_common_nickname, role.getNickname());
        //设置图像
        if (!TextUtils.isEmpty(role.getHeadImg())) {
            Glide.with(mContext).load(role.getHeadImg()).apply(new RequestOptions()
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)).into((ImageView) holder.getView(R.id.imv_common_photo));
        } else {
            ImageView photo = holder.getView(R.id.imv_common_photo);
            Glide.with(mContext).clear(photo);
            photo.setImageResource(R.drawable.default_avatar);
        }

        // Each case sets both checkbox and button visibility, because a recycled row may still
        // carry the state from a different bind.
        switch (listType) {
            case "share_list": //没有图标,有备注就显示备注
                // In share mode the checkbox is shown, and the release button is hidden further
                // down.
                holder.setGone(R.id.cb, true);
                // Detach the earlier bind's listener, then show whether this position is in selectedRoles.
                holder.setOnCheckedChangeListener(R.id.cb, null);
                holder.setChecked(R.id.cb, selectedRoles.containsKey(holder.getAdapterPosition()));
                // A non-empty mark name is appended after the nickname in parentheses with a
                // highlight colour. For example, nickname "Li" and mark "boss" show as "Li(boss)".
                if (!TextUtils.isEmpty(role.getMarkName())) {
                    holder.setText(R.id.tv_common_nickname, new SpanUtils().append(role.getNickname())
                            .append("(" + role.getMarkName() + ")")
                            .setForegroundColor(ContextCompat.getColor(mContext, R.color.mark_highlight_blue))
                            .create());
                }
                holder.setGone(R.id.btn_common_release, false);
                // A press on the row content toggles the selection at ACTION_DOWN. Setting the
                // checkbox also fires the listener below, so the map is updated twice with the
                // same result. Returning true consumes the touch, so the row content does not go
                // on to handle it as a normal click.
                holder.setOnTouchListener(R.id.rl_content, new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (selectedRoles.containsKey(holder.getAdapterPosition())) {
                                ((CheckBox) holder.getView(R.id.cb)).setChecked(false);
                                selectedRoles.remove(holder.getAdapterPosition());
                            } else {
                                ((CheckBox) holder.getView(R.id.cb)).setChecked(true);
                                selectedRoles.put(holder.getAdapterPosition(), role);
                            }
                        }
                        return true;
                    }
                });
                // This listener is installed after the checked state is restored, so restoring the
                // state on bind does not write into selectedRoles. From here on, each check or
                // uncheck adds or removes the current position.
                holder.setOnCheckedChangeListener(R.id.cb, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            selectedRoles.put(holder.getAdapterPosition(), role);
                        } else {
                            selectedRoles.remove(holder.getAdapterPosition());
                        }
                    }
                });
                break;
            // Muted list: no checkbox, release button shown.
            case "shutup_list":
                holder.setGone(R.id.cb, false);
                holder.setGone(R.id.btn_common_release, true);
                break;
            // Follow list: both the checkbox and the release button are hidden.
            case "follow_list": //没有图标,没有备注
                holder.setGone(R.id.btn_common_release, false);
                holder.setGone(R.id.cb, false);
                break;
            case "friend_list": //显示备注在名字后面,备注 添加备注,修改备注
                holder.setGone(R.id.cb, false);
                // The button shows only when the current account's type is above 0. Its label
                // offers to add a mark when none exists, or to change an existing one.
                holder.setGone(R.id.btn_common_release, ChatManager.getInstance().account.type > 0);

                if (TextUtils.isEmpty(role.getMarkName())) {
                    holder.setText(R.id.btn_common_release, "备注");
                } else {
                    holder.setText(R.id.btn_common_release, "修改备注");
                    holder.setText(R.id.tv_common_nickname, new SpanUtils().append(role.getNickname())
                            .append("(" + role.getMarkName() + ")")
                            .setForegroundColor(ContextCompat.getColor(mContext, R.color.mark_highlight_blue))
                            .create());
                }
                break;
            // Blacklist: no checkbox, release button shown.
            case "blacklist":
                holder.setGone(R.id.cb, false);
                holder.setGone(R.id.btn_common_release, true);
                break;

        }
        EasySwipeMenuLayout swipeMenuLayout = holder.getView(R.id.swipe_layout);
        // The position is read when the button is clicked, not when the row is bound, so it
        // follows later inserts and removals. With no listener set, the click is ignored.
        holder.getView(R.id.btn_common_release).setOnClickListener((v) -> {
            if (null != releaseListener) {
                releaseListener.onRelease(role, holder.getLayoutPosition());
            }
        });

        // This is set on every bind because a recycled swipe layout keeps the flag from its
        // previous row.
        if (!listType.equals("friend_list")) {
            swipeMenuLayout.setCanLeftSwipe(false);
        } else {
            swipeMenuLayout.setCanLeftSwipe(true);
        }

        if (listType != "share_list") {
            holder.addOnClickListener(R.id.rl_content).addOnClickListener(R.id.fl_right);
        }


    }

    /**
     * Passing null turns off release callbacks; the click handler checks for null before calling.
     */
    public void setReleaseListener(ReleaseListener listener) {
        releaseListener = listener;
    }
}
