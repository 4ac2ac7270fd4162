/*
 * Shows an online customer-service web page in a WebView. The page URL comes from the launching
 * intent, with its "{name}" placeholder replaced by the account name. onCreate must run initViews
 * before loadWebPage, because loadWebPage reads the context and webView fields that initViews
 * sets. A file-chooser request from the page is parked in filePathCallback, passed on as an
 * activity result with request code 1, and answered through onActivityResult and handleFileResult.
 * ServiceWebViewClient decides which navigations leave the WebView for another app.
 */
package com.ixnetro.lot.component.ui.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.base.utils.ToastUtils;
import com.ixnetro.lot.R;
import com.ixnetro.lot.component.ui.base.BaseAbUIActivity;
import com.ixnetro.lot.util.LogFacade;

@Route(path = "/wwc/onlineService3rd")
public class MessageThirdActivity extends BaseAbUIActivity {

    private Context context;
    /**
     * Checked and answered in onActivityResult alongside filePathCallback, but no code here
     * assigns it.
     */
    private ValueCallback uploadCallback;
    /**
     * Holds the page's pending file-chooser callback from onShowFileChooser until handleFileResult
     * answers it, then reset to null.
     */
    private ValueCallback<Uri[]> filePathCallback = null;
    private WebView webView ;
    private String url = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_message);
        initViews();
        bindTopClicks();
        resolveUrl();
        loadWebPage();
    }

    protected void resolveUrl() {
        url = getIntent().getStringExtra("");
        String name = AccountProvider.getInstance().getAccount();
        // An empty account name is replaced by the localized tourist string before substitution.
        if ("".equals(name)) {
            name = getString(R.string.tourist);
        }
        // Replaces every "{name}" occurrence; a URL without the placeholder passes through
        // unchanged.
        url = url.replace("{name}", name);
    }

    @Override
    protected void initViews() {
        initTopViews();
        showTopBackOnly();
        setTitle(getString(R.string.online_service));
        webView = findViewById(R.id.wbv_message);
        context = this;
    }

    private void loadWebPage() {
        // context must already be set by initViews and not yet cleared by onPause, which the
        // onCreate call order ensures.
        String para = context.getResources().getString(R.string.loading_show);
        showLoadingDialog(para, true, false);
        webView.requestFocus();
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are enabled for the service page, while all file-URL access
        // is turned off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webView.setWebViewClient(new ServiceWebViewClient());
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The loading dialog shown above stays up until the page reports full progress.
                if(newProgress >= 100){
                    dismissLoadingDialog();
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                MessageThirdActivity.this.filePathCallback = filePathCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                // Returning true tells the WebView the app now owns the callback. It must later
                // receive a value, even null on cancel, which handleFileResult always sends.
                MessageThirdActivity.this.startActivityForResult(Intent.createChooser(i,"File Browser"), 1);
                return true;
            }

        });
        LogFacade.logInfo("url========="+url);
        webView.loadUrl(url);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void handleFileResult(int requestCode, int resultCode, Intent data) {
        // Results: a cancelled or empty pick sends null. A multi-select fills one URI per clip
        // item, but a non-null data string replaces that with a single URI. Example: two clip
        // items and no data string give an array of 2.
        if (requestCode == 1) {
            if (null == filePathCallback) return;
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    if (dataString != null)
                        results = new Uri[]{Uri.parse(dataString)};
                }
            }
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Ignores other request codes and results that arrive with no pending callback.
        if (requestCode != 1 || (uploadCallback == null && filePathCallback == null)) {
            return;
        }
        Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
        //最后执行完须在回调将filePathCallback、uploadCallback 置为 null
        if (filePathCallback != null) {
            handleFileResult(requestCode, resultCode, intent);
        } else if (uploadCallback != null) {
            uploadCallback.onReceiveValue(result);
            uploadCallback = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its parent and cleared before destroy. A failure in those
        // steps is only printed, and the finally block still destroys it and drops the field.
        if (webView != null) {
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

    @Override
    protected void onPause() {
        super.onPause();
        // Drops the context reference on pause; only loadWebPage reads it, and that runs once from
        // onCreate.
        if (null != context){
            context = null;
        }
    }

    @Override
    protected void onBackClick() {
        finish();
    }

    /**
     * 域名不是 demo.com 且非 http 开头的链接交由外部应用打开，其余在当前网页继续加载；
     */
    private class ServiceWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            boolean isLoadUrl = false;
            // http and https links always stay in the WebView. A non-http link on host "demo.com"
            // also stays. Any other link is offered to an external app.
            if (!"demo.com".equals(Uri.parse(url).getHost()) && !url.startsWith("http")) {
                final Intent intent;
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The external app is launched only if some activity can handle the intent.
                // Otherwise a toast is shown: one asking to install QQ for "mqq" links, a generic
                // one for anything else.
                if (!MessageThirdActivity.this.getPackageManager().queryIntentActivities(intent,
                        0).isEmpty()) {
                    MessageThirdActivity.this.startActivity(intent);
                    isLoadUrl = true;
                } else {
                    if (url.startsWith("mqq")){
                        ToastUtils.show("请先安装QQ！");
                    }else {
                        ToastUtils.show("客服系统升级中，请稍后重试！");
                    }
                }
            }
            // Returns true only when an external app was launched, which stops the WebView loading
            // the URL. In every other case the WebView loads it itself.
            return isLoadUrl;
        }
    }

}
