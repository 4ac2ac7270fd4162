/*
 * Hosts an H5 page in a WebView created in code. initViews resolves the target URL from the intent
 * and can append session parameters when the host is the platform's. It then sets up the title
 * bar, and bindTopClicks configures settings and installs the page and chrome clients before the
 * posted load runs. The page client keeps http and https navigation inside the WebView and hands
 * other schemes to installed apps. The chrome client drives the progress bar, the title and pop-up
 * windows, while onDestroy tears down the WebView and its child windows.
 */
package com.ixnetro.lot.component.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.base.utils.DomainConfig;
import com.ixnetro.base.utils.ToastUtils;
import com.ixnetro.lot.R;
import com.ixnetro.lot.component.ui.base.BaseAbUIActivity;
import com.ixnetro.lot.util.SslErrorDialog;
import com.ixnetro.lot.util.LogFacade;

import java.net.URISyntaxException;
import java.util.List;

/**
 * WebH5容器Activity
 */
@Route(path = "/wwc/webH5")
public class WBVCommonActivity extends BaseAbUIActivity {

    /**
     * Holds the resolved address. The posted load reads it only after initViews has finished
     * building it.
     */
    String url = "";
    private WebView webView;
    private ProgressBar progressBar;
    private WebViewClient webViewClient;
    private boolean isGoingBack = false;

    public String title;
    public String subtitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wbv);
        ARouter.getInstance().inject(this);
        initViews();
    }

    @Override
    protected void initViews() {
        showLoadingDialog(getString(R.string.loading_show), true, false);
        LinearLayout wbvContainer = findViewById(R.id.ll_wbv_container);
        progressBar = findViewById(R.id.loading_progress);
        // The WebView is created in code and added to the container, so releaseWebView has to
        // detach it from its parent itself.
        webView = new WebView(getApplicationContext());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        wbvContainer.addView(webView);

        String title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        // A URL without a scheme is treated as a path on the platform domain; for example "/help"
        // becomes the platform domain followed by "/help".
        if (!TextUtils.isEmpty(url) && TextUtils.isEmpty(Uri.parse(url).getScheme())) {
            url = DomainConfig.getInstance().getPlatformDomain() + url;
        }
        // Session parameters are appended only when the extra asks for them and the host matches
        // the platform domain. The separator depends on an existing query: ".../p?x=1" gets
        // "&app=1&sessionid=...", while ".../p" gets "?app=1&sessionid=...". Spaces are stripped
        // from the user agent value.
        if (getIntent().getBooleanExtra("need_account_info", false) && isPlatformUrl(url)) {
            try {
                if (url.contains("?"))
                    url = url.concat("&");
                else
                    url = url.concat("?");
                url = url.concat("app=1&sessionid=").concat(AccountProvider.getInstance().getSessionId())
                        .concat("&User-Agent=").concat(AccountProvider.getInstance().getUserAgent().replace(" ", ""))
                        .concat("&X-Requested-With=").concat(AccountProvider.getInstance().getDeviceHash());

            } catch (Exception e) {
                // If the chain above throws, url keeps only the separator appended before it and
                // the load still goes ahead; the failure is only logged.
                LogFacade.logDebug("url" + "---->" + "Exception" + "-->" + "loadUrl" + "-->" + url);
            }
        }
        // initTopViews has to run before the top views are touched. bindTopClicks needs webView to
        // exist because it also configures the WebView.
        initTopViews();
        topBackLayout.setVisibility(View.VISIBLE);
        topShowImage.setVisibility(View.GONE);
        topArrowImage.setVisibility(View.GONE);
        showFlagLayout.setVisibility(View.GONE);
        setTitle(title);
        bindTopClicks();
        LogFacade.logInfo("url" + "---->" + "loadUrl" + "-->" + url);
        // The load is queued on the main thread and runs after initViews returns, by which time
        // both clients are installed.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    /**
     * Hosts are compared case-insensitively. A null or empty target or platform domain, or a
     * target with no host, gives false.
     */
    private boolean isPlatformUrl(String target) {
        String platformDomain = DomainConfig.getInstance().getPlatformDomain();
        if (TextUtils.isEmpty(target) || TextUtils.isEmpty(platformDomain)) {
            return false;
        }
        String host = Uri.parse(target).getHost();
        String platformHost = Uri.parse(platformDomain).getHost();
        return !TextUtils.isEmpty(host) && host.equalsIgnoreCase(platformHost);
    }

    @Override
    protected void onBackClick() {
        onBackPressed();
    }

    @Override
    protected void bindTopClicks() {
        super.bindTopClicks();
        configWebSettings();

        // The same client is given to pop-up windows in onCreateWindow, so they follow the same
        // scheme rules.
        webViewClient = new WebViewClient() {

            /**WEB加载完毕回调**/
            @Override
            public void onPageFinished(WebView view, String url){
                super.onPageFinished(view,url);
                // Shows the document title, then clears it if it contains "http" so raw URLs stay
                // out of the title bar. The loading dialog and the progress bar close here, not at
                // progress 100.
                titleText.setText(view.getTitle());
                try {
                    String title = view.getTitle();
                    if (!TextUtils.isEmpty(title) && title.contains("http")) {
                        titleText.setText("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissLoadingDialog();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the URL itself. That happens for http,
                // https and scheme-less URLs, and for any other scheme that no app resolves.
                isGoingBack = false;
                boolean result = false;
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                if (scheme != null && (!"http".equals(scheme)
                        && !"https".equals(scheme))) {
                    if ("intent".equals(scheme)) {
                        Intent intent;
                        try {
                            // An intent: URL is parsed into an Intent, limited to BROWSABLE
                            // activities and stripped of its explicit component and selector, so
                            // only the system's matching can pick a target. The URL counts as
                            // handled even when no activity matches; a parse failure leaves result
                            // false.
                            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            intent.addCategory("android.intent.category.BROWSABLE");
                            intent.setComponent(null);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                intent.setSelector(null);
                            }
                            if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                                // A request code of -1 asks for no result.
                                startActivityIfNeeded(intent, -1);
                            }
                            result = true;
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
                        if (!list.isEmpty()) {
                            startActivity(intent);
                            result = true;
                        } else {
                            if (url.startsWith("mqq")) {
                                ToastUtils.show("请先安装QQ！");
                            } else if (url.startsWith("weixin")) {
                                ToastUtils.show("请先安装微信！");
                            } else if (url.startsWith("alipay")) {
                                ToastUtils.show("请先安装支付宝！");
                            } else {
                                ToastUtils.show(url);
                            }
                        }
                    }
                }

                return result;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Whether to proceed with or cancel the failing load is left to SslErrorDialog,
                // which receives the handler.
                SslErrorDialog.getInstance().show(WBVCommonActivity.this, handler);
            }
        };
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient() {

            /**WEB加载进度回调**/
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Nothing changes at 100 here; onPageFinished hides the bar and sets the final
                // title.
                if (newProgress != 100) {
                    titleText.setText("加载中...");
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
            }

            /**WEB加载标题回调**/
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Titles containing "http" are skipped, following the same rule as onPageFinished.
                if (!TextUtils.isEmpty(title) && !title.contains("http")) {
                    titleText.setText(title);
                }
            }

            /**WEB开启多窗口回调操作**/
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // Handles requests for a new window by adding a child WebView, using the shared
                // page client, inside the current one. The child is handed back through the
                // transport, and the message must be sent for the new window to load.
                // releaseWebView later destroys these children.
                WebView newWebView = new WebView(view.getContext());
                newWebView.setWebViewClient(webViewClient);
                view.addView(newWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }
        });
    }

    /**
     * Enables JavaScript, automatic and multiple windows (without multiple-window support
     * onCreateWindow is not called), DOM storage and zoom. It turns caching off for loads and, on
     * API 21 and up, allows mixed content in compatibility mode. A JsInterface is exposed to page
     * script under the name passed to addJavascriptInterface.
     */
    private void configWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.addJavascriptInterface(new JsInterface(this), "wtFucingWebview");
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView's history first, and the activity closes only when there
        // is no earlier page. The null check covers the time after releaseWebView has cleared the
        // field.
        if (webView != null && webView.canGoBack()) {
            isGoingBack = true;
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            releaseWebView();
        }
    }

    /**
     * Children are destroyed before removeAllViews drops them, then the view is detached and its
     * cache and history are cleared. Any of these steps can throw, so destroy and nulling the
     * field sit in finally and happen in every case.
     */
    private void releaseWebView() {
        try {
            // The windows that the page opened are destroyed with it.
            for (int i = 0; i < webView.getChildCount(); i++) {
                if (webView.getChildAt(i) instanceof WebView) {
                    ((WebView) webView.getChildAt(i)).destroy();
                }
            }
            webView.removeAllViews();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.setTag(null);
            webView.clearCache(true);
            webView.clearHistory();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Bridge object reachable from page script; it holds the activity passed to it in
     * configWebSettings.
     */
    static class JsInterface {

        private Activity activity;

        public JsInterface(Activity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void closeWebView() {
            LogFacade.logInfo("closeWebView");
            activity.startActivity(new Intent(activity, LoginActivity2.class));
            activity.finish();
        }
    }
}
