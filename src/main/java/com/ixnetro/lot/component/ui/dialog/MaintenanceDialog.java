package com.ixnetro.lot.component.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.widget.TextView;

import com.ixnetro.lot.R;

/**
 * 系统维护公告: shown ahead of every queued dialog and cannot be closed, so the app stays
 * unusable while the platform is under maintenance.
 */
public class MaintenanceDialog extends PriorityDialog {

    private String content;

    public MaintenanceDialog(@NonNull Activity activity, String content) {
        super(activity, R.style.NiceDialog);
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_maintenance);
        TextView tvContent = findViewById(R.id.tv_maintenance_content);
        tvContent.setText(Html.fromHtml(content == null ? "" : content));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
