/*
 * Fills online chat member rows with a nickname, a level icon, a circle-cropped avatar loaded by
 * Glide, the identity text and a self marker. An empty nickname falls back to "佚名", and the
 * default avatar serves as both placeholder and error image. The self marker compares the role's
 * openid with the current role held by the ChatManager singleton.
 */
package com.ixnetro.lot.adapter;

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

public class ChatOnlineAccountsAdapter extends BaseQuickAdapter<Role, BaseViewHolder> {
    public ChatOnlineAccountsAdapter(List<Role> data) {
        super(R.layout.item_chatonline_accounts, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Role item) {
        convertAccount(helper,item);
    }

    protected void convertAccount(BaseViewHolder helper, Role item) {
        // With BaseQuickAdapter's setGone, true means visible, so the level icon shows only when
        // the type is zero or more.
        helper.setText(R.id.tv_chatonline_nickname, TextUtils.isEmpty(item.getNickname()) ? "佚名" : item.getNickname())
                .setBackgroundRes(R.id.imv_chat_level, UserLevelIcons.getLevelIcon(item.getLevel()))
                .setGone(R.id.imv_chat_level, item.getType() >= 0);
        //加载用户头像
        Glide.with(mContext)
                .load(item.getHeadImg())
                .apply(new RequestOptions().circleCrop().dontAnimate()
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar))
                .into((ImageView) helper.getView(R.id.imv_chatonline_photo));
        // The self tag shows only for a non-null openid equal to currentRole's openid, so
        // currentRole must be set whenever roles carry openids.
        helper.setText(R.id.tv_identity, item.getIdentity())
                .setGone(R.id.tv_self, item.getOpenid() != null &&
                        item.getOpenid().equals(ChatManager.getInstance().currentRole.getOpenid()));
    }
}
