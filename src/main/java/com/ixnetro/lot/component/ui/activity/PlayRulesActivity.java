package com.ixnetro.lot.component.ui.activity;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixnetro.base.utils.DomainConfig;
import com.ixnetro.lot.R;
import com.ixnetro.lot.component.ui.base.BaseAbUIActivity;
import com.ixnetro.lot.util.SslErrorDialog;
import com.ixnetro.lot.util.ToastUtils;

import java.net.URISyntaxException;
import java.util.List;

/**
 * 玩法规则
 */
@Route(path = "/wwc/playRules")
public class PlayRulesActivity extends BaseAbUIActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wbv);
        initViews();
        bindTopClicks();
    }

    @Override
    protected void initViews() {
        showLoadingDialog(getString(R.string.loading_show), true, false);
        LinearLayout container = findViewById(R.id.ll_wbv_container);
        // Built with the application context and added to the container by hand, so releaseWebView
        // has to detach it from that container itself.
        webView = new WebView(getApplicationContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        container.addView(webView);
        // The page address is the configured platform domain with a fixed path appended.
        webView.loadUrl(DomainConfig.getInstance().getPlatformDomain().concat("/mobile/other/playing.html"));
        initTopViews();
        topBackLayout.setVisibility(View.VISIBLE);
        topShowImage.setVisibility(View.GONE);
        topArrowImage.setVisibility(View.GONE);
        showFlagLayout.setVisibility(View.GONE);
        setTitle(getString(R.string.own_play_way));
    }

    @Override
    protected void onBackClick() {
        finish();
    }

    @Override
    protected void bindTopClicks() {
        super.bindTopClicks();
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissLoadingDialog();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("intent://")) {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory("android.intent.category.BROWSABLE");
                        intent.setComponent(null);
                        // setSelector exists only from API level 15.
                        if (Build.VERSION.SDK_INT >= 15) {
                            intent.setSelector(null);
                        }
                        List<ResolveInfo> apps = getPackageManager().queryIntentActivities(intent, 0);
                        if (apps.size() > 0) {
                            startActivityIfNeeded(intent, -1);
                        }
                        return true;
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
                // Any other non-http scheme is opened with ACTION_VIEW. If no app handles it, a
                // toast says so and returning false lets the WebView try it. Since "https" also
                // starts with "http", both stay in the WebView.
                if (!url.startsWith("http")) {
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToast(PlayRulesActivity.this, "您所打开的第三方App未安装！");
                        return false;
                    }
                } else {
                    return false;
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The dialog tells the user that the page stops, and cancels the load.
                SslErrorDialog.getInstance().show(PlayRulesActivity.this, handler);
            }
        });

        // Compatibility mode lets a secure page load some insecure content, which the stricter
        // mixed-content modes refuse.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseWebView();
    }

    private void releaseWebView() {
        // already released by an earlier call
        if (webView == null) {
            return;
        }
        // Detaching and clearing may throw, but finally still destroys the WebView and nulls the
        // field, so a later call returns early.
        try {
            webView.removeAllViews();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.setTag(null);
            webView.clearCache(true);
            webView.clearHistory();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            webView.destroy();
            webView = null;
        }
    }
}
