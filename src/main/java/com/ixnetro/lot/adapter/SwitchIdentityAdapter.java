/*
 * Binds ChatAccountModel entries into item_switchid rows, showing a checkbox from isSelected, a
 * background chosen by account type, the identity and nickname, and a Glide-loaded head image that
 * falls back to the default avatar. Checkbox taps are registered as child clicks, so the host's
 * item-child click listener does the switching and must update isSelected and refresh for the
 * checkbox to change.
 */
package com.ixnetro.lot.adapter;

import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnetro.base.model.ChatAccountModel;
import com.ixnetro.lot.R;

import java.util.List;

public class SwitchIdentityAdapter extends BaseQuickAdapter {

    public SwitchIdentityAdapter(List<ChatAccountModel> data) {
        super(R.layout.item_switchid, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindItem(helper, (ChatAccountModel) item);
    }

    protected void bindItem(BaseViewHolder helper, ChatAccountModel item) {
        // The checkbox state is taken from the model on each bind, so a recycled row doesn't keep
        // another account's check.
        helper.<CheckBox>getView(R.id.ckb_switch_use).setChecked(item.isSelected);
        helper.<AppCompatImageView>getView(R.id.imv_identify_bg).setBackgroundResource(getIdentityBackground(item.type));
        helper.setText(R.id.tv_switch_id, item.identity);
        helper.setText(R.id.tv_switch_nick, item.nickname);
        // With no head image the load is skipped, and the photo view is reset to the default avatar.
        if(!TextUtils.isEmpty(item.headImg)){
            Glide.with(mContext)
                    .load(item.headImg)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.default_avatar)
                            .error(R.drawable.default_avatar))
                    .into((ImageView) helper.getView(R.id.imv_switch_photo));
        } else {
            ImageView photo = helper.getView(R.id.imv_switch_photo);
            Glide.with(mContext).clear(photo);
            photo.setImageResource(R.drawable.default_avatar);
        }
        // The checkbox click goes to the adapter's item-child click listener rather than toggling
        // any model state here.
        helper.addOnClickListener(R.id.ckb_switch_use);
    }

    /**
     * Type 1 gives blue, 2 green, 3 yellow and 4 red_blue; any other value, such as 0, falls back
     * to blue.
     */
    private int getIdentityBackground(int userType) {
        int resId;
        switch (userType){
            case 1:
                resId = R.drawable.identity_blue_bg;
                break;
            case 2:
                resId = R.drawable.identity_green_bg;
                break;
            case 3:
                resId = R.drawable.identity_yellow_bg;
                break;
            case 4:
                resId = R.drawable.identity_red_blue;
                break;
            default:
                resId = R.drawable.identity_blue_bg;
        }
        return resId;
    }
}
