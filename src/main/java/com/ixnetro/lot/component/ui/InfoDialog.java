package com.ixnetro.lot.component.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixnetro.lot.R;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.ViewHolder;

/**
 * The rules of one play way: what it is, an example, and the short version.
 */
public class InfoDialog extends BaseNiceDialog {
    private static final String KEY_INFO = "info";
    private static final String KEY_EXAMPLE = "example";
    private static final String KEY_SIMPLE_INFO = "simpleInfo";

    public static InfoDialog newInstance(String info, String example, String simpleInfo) {
        InfoDialog dialog = new InfoDialog();
        Bundle args = new Bundle();
        args.putString(KEY_INFO, info);
        args.putString(KEY_EXAMPLE, example);
        args.putString(KEY_SIMPLE_INFO, simpleInfo);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public int intLayoutId() {
        return R.layout.dialog_info;
    }

    @Override
    public void convertView(ViewHolder holder, BaseNiceDialog dialog) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        bindSection(holder, R.id.tv_info_simple, args.getString(KEY_SIMPLE_INFO));
        bindSection(holder, R.id.tv_info_content, args.getString(KEY_INFO));
        bindSection(holder, R.id.tv_info_example, args.getString(KEY_EXAMPLE));
        holder.setOnClickListener(R.id.tv_info_ok, v -> dismiss());
    }

    private void bindSection(ViewHolder holder, int viewId, String text) {
        holder.setText(viewId, text == null ? "" : text);
        holder.getView(viewId).setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
