/*
 * Shows the legal declaration screen. On creation it reads the text asset "law_declaration",
 * replaces each "lottery_platform_name" placeholder with the app name, and puts the result into
 * the law_attention TextView. The read runs inside an RxJava chain that uses the schedulers from
 * RxSchedulers.ioMain() and is bound to the activity lifecycle. The back button is wired before
 * the text arrives.
 */
package com.ixnetro.lot.component.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.base.ui.BaseActivity;
import com.ixnetro.base.widget.TitleBarView;
import com.ixnetro.lot.R;
import com.ixnetro.lot.util.AssetReader;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;
import io.reactivex.subscribers.DisposableSubscriber;

@Route(path = "/wwc/agreement")
public class LegalNoteActivity extends BaseActivity {
    private TextView lawAttentionView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_legal_note;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        titleBarView.setOnLeftTextClickListener(v -> onBackPressed());
        lawAttentionView = (TextView) findViewById(R.id.law_attention);


        // Starting from Flowable.just(this) moves the asset read into flatMap, so it runs on the
        // chain's schedulers instead of directly inside initData.
        Flowable.just(this)
                .flatMap(new Function<LegalNoteActivity, Flowable<String>>() {
                    @Override
                    public Flowable<String> apply(LegalNoteActivity source) {
                        String s = AssetReader.readTxtAsset(source, "law_declaration");
                        //将字符串中的lottery_platform_name字符全部替换为当前项目的名称
                        s = s.replaceAll("lottery_platform_name",getString(R.string.app_name));
                        return Flowable.just(s);
                    }
                })
                .compose(RxSchedulers.ioMain())
                .compose(bindLifecycle())
                .subscribe(new DisposableSubscriber<Object>() {

                    @Override
                    public void onNext(Object s) {
                        showText((String) s);
                    }

                    public void showText(String s) {
                        // A null value leaves the view unchanged rather than clearing it.
                        if (s != null) {
                            lawAttentionView.setText(s);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure while reading or replacing ends here and shows the fixed
                        // placeholder text instead of leaving the view empty.
                        lawAttentionView.setText("暂无内容");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
