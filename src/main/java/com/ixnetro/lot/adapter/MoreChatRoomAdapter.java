package com.ixnetro.lot.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnetro.lot.R;
import com.ixnetro.lot.entity.ServerInitMessage;

import java.util.List;

/**
 * The group chat rooms the user can enter; type 4 rooms carry the private label.
 */
public class MoreChatRoomAdapter extends BaseQuickAdapter<ServerInitMessage, BaseViewHolder> {

    public MoreChatRoomAdapter(List<ServerInitMessage> data) {
        super(R.layout.item_room, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ServerInitMessage item) {
        helper.setText(R.id.tv_item_room, item.getName());
        helper.setGone(R.id.tv_secret, item.getType() == 4);
    }
}
