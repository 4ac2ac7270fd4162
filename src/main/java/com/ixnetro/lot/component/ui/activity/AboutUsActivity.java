/*
 * Shows the about screen with a back-only title bar and the version name. It loads the about_us
 * text through BaseActivity.LoadDataTask on a new thread and receives it in onDataLoaded, which
 * fills the text view.
 */
package com.ixnetro.lot.component.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixnetro.lot.R;
import com.ixnetro.lot.component.ui.base.BaseAbUIActivity;
import com.ixnetro.lot.component.ui.base.BaseActivity;
import com.ixnetro.lot.util.AppUtils;
import com.ixnetro.lot.util.ToastUtils;

import java.util.regex.Pattern;

@Route(path = "/wwc/aboutUs")
public class AboutUsActivity extends BaseAbUIActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initViews();
        bindTopClicks();
        loadAboutUs();
    }

    @Override
    protected void initViews() {
        initTopViews();
        showTopBackOnly();
        setTitle(getString(R.string.own_about_us));
        String versionName = "V" + AppUtils.getVersionName(this);
        ((TextView) findViewById(R.id.tv_version)).setText(versionName);
        findViewById(R.id.imv_ic_launcher).setOnClickListener(new View.OnClickListener() {
            // Uptimes of the last five taps, oldest first.
            long[] clickTimes = new long[5];

            @Override
            public void onClick(View view) {
                // Shifts out the oldest tap and appends the newest, so the toast needs five taps
                // within 3000 ms. Taps at 0, 500, 1000, 1500 and 2000 ms show it. Because the
                // array starts at zero, the first four taps never do.
                System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
                if (clickTimes[0] < (SystemClock.uptimeMillis()) - 3000) return;
                ToastUtils.showToast(AboutUsActivity.this, AppUtils.getVersionName(AboutUsActivity.this));
            }
        });
    }

    /**
     * 加载关于我们内容
     */
    private void loadAboutUs() {
        // The task runs off the main thread; its result comes back through onDataLoaded.
        new Thread(new BaseActivity.LoadDataTask(this, "about_us")).start();
    }

    @Override
    protected void onDataLoaded(int datatype, String data) {
        // Only data type 1 fills the text; other types are ignored.
        if (datatype == 1) {
            TextView textView = (TextView) findViewById(R.id.tv_about_us);
            // Every literal lottery_platform_name in the loaded text becomes the app name.
            Pattern pattern = Pattern.compile("lottery_platform_name");
            data = pattern.matcher(data).replaceAll(getString(R.string.app_name));
            textView.setText(data);
            //首行前两个字设为透明，作为缩进
            SpannableStringBuilder spanStr = new SpannableStringBuilder("缩进" + textView.getText());
            spanStr.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, 2
                    , Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            textView.setText(spanStr);
        }
    }

    @Override
    protected void onBackClick() {
        finish();
    }
}
