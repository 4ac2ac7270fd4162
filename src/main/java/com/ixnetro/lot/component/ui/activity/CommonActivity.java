package com.ixnetro.lot.component.ui.activity;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.ixnetro.base.ui.BaseActivity;
import com.ixnetro.base.utils.SpUtils;
import com.ixnetro.base.widget.TitleBarView;
import com.ixnetro.lot.R;

/**
 * 通用设置: the chat text size ("small", "media" or "big") that the chat screens read when they
 * open.
 */
public class CommonActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_setting;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        TitleBarView titleBarView = findViewById(R.id.title_bar);
        titleBarView.setOnLeftTextClickListener(v -> onBackPressed());
        RadioGroup sizeGroup = findViewById(R.id.rg_chat_size);
        String size = SpUtils.getString("key_chat_size", "small");
        if ("media".equals(size)) {
            sizeGroup.check(R.id.rb_size_media);
        } else if ("big".equals(size)) {
            sizeGroup.check(R.id.rb_size_big);
        } else {
            sizeGroup.check(R.id.rb_size_small);
        }
        sizeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_size_media) {
                SpUtils.putString("key_chat_size", "media");
            } else if (checkedId == R.id.rb_size_big) {
                SpUtils.putString("key_chat_size", "big");
            } else {
                SpUtils.putString("key_chat_size", "small");
            }
        });
    }
}
