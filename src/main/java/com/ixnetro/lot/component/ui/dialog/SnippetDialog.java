/*
 * Shows a configurable dialog that cannot be cancelled by back press or outside touch. It can hold
 * a title, plain text, web content, cancel and confirm buttons, and a close icon, each supplied
 * through chained setters. onCreate reads those values once, so the setters must be called before
 * the dialog is first shown. Web content is loaded either as a URL or as an HTML fragment wrapped
 * in a page. The WebViewClient routes link taps by scheme in the same way as the ad dialog's link
 * handling. Button taps go to OnSnippetActionListener, and handled links and the close icon go to
 * UrlHandledListener. The class never calls dismiss itself, so those listeners decide when it
 * closes, and release tears down the WebView afterwards.
 */
package com.ixnetro.lot.component.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ixnetro.base.listener.ClickListener;
import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.base.utils.DensityUtils;
import com.ixnetro.base.utils.DomainConfig;
import com.ixnetro.base.utils.ToastUtils;
import com.ixnetro.lot.R;
import com.ixnetro.lot.component.ui.activity.LoginActivity2;
import com.ixnetro.lot.component.ui.activity.WBVCommonActivity;
import com.ixnetro.lot.util.ChatManager;
import com.ixnetro.lot.util.SslErrorDialog;
import com.ixnetro.lot.util.ValidateUtils;

import java.net.URISyntaxException;
import java.util.List;

/**
 * 选择弹窗，包括标题，内容，取消，确定按钮
 */
public class SnippetDialog extends Dialog {

    /**
     * limitHeight caps the window at half the screen height whenever the laid-out content is
     * taller than that. All other content comes from the setters.
     */
    public SnippetDialog(@NonNull Activity activity, boolean limitHeight) {
        super(activity, R.style.NiceDialog);
        this.activity = activity;
        setOwnerActivity(activity);
        this.limitHeight = limitHeight;
    }

    private Activity activity;
    private boolean limitHeight;

    private View rootView;
    private boolean showCloseIcon;
    private ProgressBar progressBar;
    private WebView webView;
    private String titleText, contentText, webContent, cancelText, confirmText;
    /**
     * Controls both the visibility of the maintenance container and whether http links tapped in
     * the web view are sent to an outside ACTION_VIEW handler.
     */
    private boolean openHttpExternally=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_snippet);

        rootView=findViewById(R.id.rootView);
        View llTop=findViewById(R.id.container_sni_top);
        TextView tvTitle = (TextView) findViewById(R.id.tv_sni_title);
        ImageView imvCloseIcon=(ImageView)findViewById(R.id.imv_sni_close);
        View llMaintain=findViewById(R.id.container_maintain);
        TextView tvContent = (TextView) findViewById(R.id.tv_sni_content);
        View llWbv=findViewById(R.id.container_wbv);
        progressBar = findViewById(R.id.bar_sni_progress);
        webView = findViewById(R.id.wbv_sni);
        TextView tvCancel = (TextView) findViewById(R.id.tv_sni_cancel);
        TextView tvConfirm = (TextView) findViewById(R.id.tv_sni_confirm);
        View llBottom=findViewById(R.id.container_sni_bottom);

        // The listener runs after every layout pass. When the root view is taller than half the
        // screen, the window height is pinned to half the screen, e.g. 960 px on a 1920 px screen;
        // otherwise the current attributes are reapplied unchanged.
        if(limitHeight){
            rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    WindowManager.LayoutParams params =getWindow().getAttributes();
                    if(rootView.getHeight()> DensityUtils.getScreenHeight(activity)*0.5){
                        params.height=(int)(DensityUtils.getScreenHeight(activity)*0.5);
                    }
                    getWindow().setAttributes(params);
                }
            });
        }

        // Each section is shown only when its text is non-empty, so an unset (null) title hides
        // the whole top bar.
        if(TextUtils.isEmpty(titleText)){
            llTop.setVisibility(View.GONE);
        }else {
            llTop.setVisibility(View.VISIBLE);
            tvTitle.setText(titleText);
        }

        if(TextUtils.isEmpty(contentText)){
            tvContent.setVisibility(View.GONE);
        }else {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(contentText);
        }

        if(TextUtils.isEmpty(confirmText)){
            tvConfirm.setVisibility(View.GONE);
        }else {
            tvConfirm.setVisibility(View.VISIBLE);
            tvConfirm.setText(confirmText);
            // actionListener is read at click time, not when the click handler is bound, so
            // setActionListener still works after the dialog is created.
            tvConfirm.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    if (actionListener != null) {
                        actionListener.onConfirm();
                    }
                }
            });
        }

        if(TextUtils.isEmpty(cancelText)){
            tvCancel.setVisibility(View.GONE);
        }else {
            tvCancel.setVisibility(View.VISIBLE);
            tvCancel.setText(cancelText);
            tvCancel.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    if (actionListener != null) {
                        actionListener.onCancel();
                    }
                }
            });
        }

        // The bottom bar is hidden only when both button texts are empty.
        if(TextUtils.isEmpty(confirmText)&&TextUtils.isEmpty(cancelText)){
            llBottom.setVisibility(View.GONE);
        }else {
            llBottom.setVisibility(View.VISIBLE);
        }

        llMaintain.setVisibility(openHttpExternally?View.VISIBLE:View.GONE);
        // The close icon reports through UrlHandledListener rather than closing the dialog. The
        // caller therefore treats it the same way as a link that was handed off.
        if(showCloseIcon){
            imvCloseIcon.setVisibility(View.VISIBLE);
            imvCloseIcon.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    if(urlListener!=null){
                        urlListener.onUrlHandled();
                    }
                }
            });
        }else {
            imvCloseIcon.setVisibility(View.GONE);
        }

        // configureWebView must run before loadContent, so that JavaScript and both clients are in
        // place for the first page.
        if(TextUtils.isEmpty(webContent)){
            llWbv.setVisibility(View.GONE);
        }else {
            llWbv.setVisibility(View.VISIBLE);
            configureWebView();
            loadContent(webContent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        setupWindow();
    }

    private void setupWindow() {
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);

            WindowManager.LayoutParams params = window.getAttributes();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Example: 972 px wide on a 1080 px screen, with the height wrapping the content; the
            // limitHeight listener may later replace that height.
            params.width = (int) (DensityUtils.getScreenWidth(activity) * 0.9); // 设置弹窗宽度
            window.setAttributes(params);
        }

        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void loadContent(String content) {
        // Content that ValidateUtils accepts as a URL is loaded directly. Anything else is treated
        // as an HTML fragment, wrapped in a UTF-8 page with a device-width, non-zoomable viewport,
        // and loaded with no base URL.
        if (ValidateUtils.isValidUrl(content)) {
            webView.loadUrl(content);
        } else {
            String html = "<html><head><meta charset='utf-8'><meta http-equiv='Content-Type' content='text/html;charset=utf-8'>";
            html += "<meta content='width=device-width, initial-scale=1, maximum-scale=1, user-scalable=no' name='viewport'></head><body>";
            html += content;
            html += "</body></html>";
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
    }

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // After each page finishes, a javascript: URL sets a 3% body margin. void 0 makes the
            // expression return undefined, so the WebView keeps the page instead of replacing it
            // with the result.
            webView.loadUrl("javascript:document.body.style.margin=\"3%\"; void 0");
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load the URL itself. This is the outcome for an
            // empty URL, or once release has cleared the activity.
            if (activity == null || TextUtils.isEmpty(url)) {
                return false;
            }
            if (url.startsWith("http") && openHttpExternally) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            } else if (url.startsWith("wwc://")) {
                url = url.replace("customLinkUrl", "webH5").replace("betting", "betChatRoom");

                Uri uri = Uri.parse(url);
                String path = uri.getPath();

                if (path.contains("onlineService")) {
                    ChatManager.getInstance().openCustomerService(activity);
                } else if (path.contains("rechargeRecord")
                        || path.contains("withdrawRecord")
                        || path.contains("accountDetail")
                        || path.contains("securityCenter")) {
                    if (AccountProvider.getInstance().isLoggedIn()) {
                        ARouter.getInstance().build(uri).navigation();
                    } else {
                        activity.startActivity(new Intent(activity, LoginActivity2.class));
                    }
                } else if (path.contains("friendList")) {
                    ARouter.getInstance().build("/wwc/chatMultiList").withString("flag", "friendList").navigation();
                } else if (path.contains("followList")) {
                    ARouter.getInstance().build("/wwc/chatMultiList").withString("flag", "followList").navigation();
                } else if (path.contains("playRules")) {
                    ARouter.getInstance().build("/wwc/webH5").withString("url", DomainConfig.getInstance().getPlatformDomain().concat("/mobile/other/playing.html")).withString("title", "玩法规则").navigation();
                } else if (path.contains("webH5")) {
                    String title = Uri.parse(url).getQueryParameter("title");
                    String pageUrl = Uri.parse(url).getQueryParameter("url");
                    activity.startActivity(new Intent(activity, WBVCommonActivity.class).putExtra("title", title).putExtra("url", pageUrl).putExtra("need_account_info", true));
                } else {
                    // Each non-empty query value becomes an int extra when it is all digits and
                    // within int range, and a string otherwise; empty values are dropped.
                    Postcard postcard = ARouter.getInstance().build(uri);
                    for (String param : uri.getQueryParameterNames()) {
                        String value = uri.getQueryParameter(param);
                        if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
                            try {
                                postcard.withInt(param, Integer.valueOf(value));
                            } catch (NumberFormatException e) {
                                postcard.withString(param, value);
                            }
                        } else if (!TextUtils.isEmpty(value)) {
                            postcard.withString(param, value);
                        }
                    }
                    postcard.navigation();
                }
                if (urlListener != null) {
                    urlListener.onUrlHandled();
                }
                return true;
            } else if (url.startsWith("intent://")) { // 解析url跳转到第三方app
                try {
                    // UrlHandledListener is notified and true is returned even when no activity
                    // matches and nothing starts. A URISyntaxException instead falls through to
                    // the non-http branch below, which tries the raw URL with ACTION_VIEW.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory("android.intent.category.BROWSABLE");
                    intent.setComponent(null);
                    intent.setSelector(null);
                    PackageManager packageManager = activity.getPackageManager();
                    List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
                    if (list.size() > 0) {
                        activity.startActivityIfNeeded(intent, -1);
                    }
                    if (urlListener != null) {
                        urlListener.onUrlHandled();
                    }
                    return true;
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
            // Reached for schemes other than wwc and intent, for intent links that failed to
            // parse, and for http links when openHttpExternally is false. A failed start shows a
            // toast and ends in return false.
            if (!url.startsWith("http")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);

                    if (urlListener != null) {
                        urlListener.onUrlHandled();
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show("您所打开的第三方App未安装！");
                }
            } else {
                view.loadUrl(url);
            }

            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Handling of the SSL error, including its SslErrorHandler, is handed to
            // SslErrorDialog for this dialog's activity.
            SslErrorDialog.getInstance().show(activity, handler);
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Below 100 the bar is shown with the current percentage; at 100 it is hidden.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }
    };

    private void configureWebView() {
        WebSettings settings = webView.getSettings();
        // JavaScript is needed for loaded pages and for the margin script in onPageFinished. Wide
        // viewport with overview mode scales wide pages to fit the dialog's width.
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
    }

    /**
     * The setters only store values, which onCreate reads when the dialog is first shown. Calling
     * them later does not update views that already exist.
     */
    public SnippetDialog setShowCloseIcon(boolean show) {
        this.showCloseIcon = show;
        return this;
    }

    public SnippetDialog setTitle(String title) {
        this.titleText = title;
        return this;
    }

    public SnippetDialog setContent(String content) {
        this.contentText = content;
        return this;
    }

    public SnippetDialog setWebContent(String content) {
        this.webContent = content;
        return this;
    }

    public SnippetDialog setCancelText(String cancel) {
        this.cancelText = cancel;
        return this;
    }

    public SnippetDialog setConfirmText(String confirm) {
        this.confirmText = confirm;
        return this;
    }

    /**
     * Clicks on either button do nothing when no listener is set.
     */
    private OnSnippetActionListener actionListener;

    public SnippetDialog setActionListener(OnSnippetActionListener listener) {
        this.actionListener = listener;
        return this;
    }

    public interface OnSnippetActionListener {
        void onConfirm();

        void onCancel();
    }

    private UrlHandledListener urlListener;

    /**
     * Notified after a tapped web link is handed to another screen or app, and when the close icon
     * is tapped.
     */
    public SnippetDialog setUrlListener(UrlHandledListener listener) {
        this.urlListener = listener;
        return this;
    }

    public interface UrlHandledListener {
        void onUrlHandled();
    }

    /**
     * Call once the dialog is finished with. It nulls the activity and progress bar, so later link
     * taps return false early. The finally block destroys the WebView and clears the field even if
     * detaching or clearing throws.
     */
    public void release() {
        try {
            activity = null;
            progressBar = null;

            // The WebView is detached from its parent before it is destroyed. clearCache(true)
            // also deletes the disk cache, and clearHistory drops back/forward entries.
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
