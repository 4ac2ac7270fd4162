/*
 * Fills each mention row from a ServerMessageInfoBean, reading the sender's nickname from the
 * message attachment and formatting the stored timestamp.
 */
package com.ixnetro.lot.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnetro.lot.R;
import com.ixnetro.lot.entity.DataBean;
import com.ixnetro.lot.entity.Role;
import com.ixnetro.lot.entity.ServerMessageInfoBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Messages that mentioned the user: who sent it, what was said and when.
 */
public class MentionAdapter extends BaseQuickAdapter<ServerMessageInfoBean, BaseViewHolder> {

    public MentionAdapter(List<ServerMessageInfoBean> messages) {
        super(R.layout.item_mention, messages);
    }

    @Override
    protected void convert(BaseViewHolder helper, ServerMessageInfoBean item) {
        DataBean message = item.getMessage();
        // A missing message, attachment or sender leaves the name blank instead of failing.
        Role sender = message != null && message.getAttachment() != null ? message.getAttachment().getSender() : null;
        // Date reads the timestamp as epoch milliseconds, shown as month-day hour:minute in the
        // device's time zone; a new formatter is made for each row.
        helper.setText(R.id.tv_mention_name, sender != null ? sender.getNickname() : "")
                .setText(R.id.tv_mention_content, message != null ? message.getContent() : "")
                .setText(R.id.tv_mention_time, new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(item.getTimestamp())));
    }
}
