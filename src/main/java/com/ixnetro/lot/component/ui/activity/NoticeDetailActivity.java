package com.ixnetro.lot.component.ui.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.ixnetro.base.ui.BaseActivity;
import com.ixnetro.base.widget.TitleBarView;
import com.ixnetro.lot.R;
import com.ixnetro.lot.model.NoticeModel;

/**
 * One chat room notice (extra "NOTICE_MODEL"): its title and its HTML content.
 */
public class NoticeDetailActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notice_detail;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        NoticeModel notice = (NoticeModel) getIntent().getSerializableExtra("NOTICE_MODEL");
        TitleBarView titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleMainText("公告");
        titleBar.setOnLeftTextClickListener(v -> finish());
        if (notice != null) {
            ((TextView) findViewById(R.id.tv_notice_title)).setText(notice.title);
            ((TextView) findViewById(R.id.tv_notice_content)).setText(
                    notice.content == null ? "" : Html.fromHtml(notice.content));
        }
    }
}
