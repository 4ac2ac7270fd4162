/*
 * Binds the list of chat users who can be picked for an @-mention. Each row shows the nickname or
 * 佚名, the level icon as a background, a circle-cropped avatar with a default fallback, the
 * identity text and the selected state.
 */
package com.ixnetro.lot.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnetro.lot.R;
import com.ixnetro.lot.entity.Role;
import com.ixnetro.lot.util.ChatManager;
import com.ixnetro.lot.util.UserLevelIcons;

import java.util.List;

/**
 * 选择@用户的列表
 */
public class ChooseMentionAdapter extends BaseQuickAdapter<Role, BaseViewHolder> {


    public ChooseMentionAdapter(@Nullable List<Role> data) {
        super(R.layout.item_choose_mention, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Role item) {
        bindItem(helper, item);
    }

    /**
     * tv_self is shown only when the openid is non-null and equals ChatManager's currentRole
     * openid. The highlight follows item.isSelected(), so callers toggle that flag and refresh the
     * row.
     */
    protected void bindItem(BaseViewHolder baseViewHolder, Role item) {
        //昵称
        String name = "佚名";
        // An empty or null nickname keeps the 佚名 default.
        if (!TextUtils.isEmpty(item.getNickname())) {
            name = item.getNickname();
        }
        baseViewHolder.setText(R.id.tv_chatonline_nickname, name);

        //level
        baseViewHolder.setBackgroundRes(R.id.imv_chat_level, UserLevelIcons.getLevelIcon(item.getLevel()));

        //头像
        Glide.with(mContext)
                .load(item.getHeadImg())
                .apply(new RequestOptions().circleCrop().dontAnimate().placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar))
                .into((ImageView)baseViewHolder.getView(R.id.imv_chatonline_photo));

        //身份
        baseViewHolder.setText(R.id.tv_identity,item.getIdentity());

        //是否是自己
        baseViewHolder.setGone(R.id.tv_self, item.getOpenid() != null &&
            item.getOpenid().equals(ChatManager.getInstance().currentRole.getOpenid()));

        //选中
        baseViewHolder.itemView.setSelected(item.isSelected());
    }
}
