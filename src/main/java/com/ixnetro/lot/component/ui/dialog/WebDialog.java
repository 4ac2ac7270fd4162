/*
 * Shows a URL or an HTML fragment in a WebView inside an AlertDialog that show() builds, while
 * this Dialog subclass itself is never displayed. bindViews fills the inflated layout from the
 * title, content and highlightTitle fields. A layout listener then sizes the window once the
 * content has been laid out. isShowing, dismiss and setOnDismissListener all act on that inner
 * AlertDialog, and dismiss tears down the WebView and clears the held views and context through
 * release.
 */
package com.ixnetro.lot.component.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnetro.base.utils.DensityUtils;
import com.ixnetro.lot.R;
import com.ixnetro.lot.util.ValidateUtils;

/**
 * Dialog that shows a URL or an HTML snippet in a WebView.
 */
public class WebDialog extends Dialog {
    /**
     * Used to build, inflate and size the dialog; release sets it to null.
     */
    private Context context;
    private ProgressBar progressBar;
    private WebView webView;
    /**
     * Package-visible so code in this package can set them before show; bindViews hands both to
     * the WebView.
     */
    WebChromeClient webChromeClient;
    WebViewClient webViewClient;
    private FrameLayout titleLayout;
    private ImageView closeButton;
    private TextView titleView;
    private String title;
    private String content;

    /**
     * When true, the title bar gets the blue top-corner background and the title and close button
     * are put in their selected state.
     */
    private boolean highlightTitle;

    private AlertDialog alertDialog;


    @Override
    public void show() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View layout = LayoutInflater.from(context).inflate(R.layout.layout_dialog_web, null, false);

        bindViews(layout);
        // The builder's show() creates and displays the inner dialog, which is the window every
        // other method here refers to.
        alertDialog = builder.setView(layout).show();
        // Neither back presses nor outside touches close it, leaving the close button and
        // dismiss() to do so.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        // A transparent window background lets the layout's own background show without the
        // default dialog frame.
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        layout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Runs on every layout pass: width is always 80% of the screen, and height is
                // capped at half the screen only when the content is taller. For example, on a
                // 1080x1920 screen the width becomes 864px and a 1200px-tall layout is clamped to
                // 960px.
                WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
                params.width = (int) (DensityUtils.getScreenWidth(context) * 0.8);
                if (layout.getHeight() > DensityUtils.getScreenHeight(context) * 0.5) {
                    params.height = (int) (DensityUtils.getScreenHeight(context) * 0.5);
                }
                alertDialog.getWindow().setAttributes(params);
            }
        });

    }

    private void bindViews(View view) {
        progressBar = view.findViewById(R.id.loading_progress);
        closeButton = view.findViewById(R.id.iv_close);
        webView = view.findViewById(R.id.web_view);
        titleView = view.findViewById(R.id.tv_title);
        titleLayout = view.findViewById(R.id.fl_title);
        // An empty or null title leaves the layout's default text.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        if (highlightTitle) {
            titleLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_solid_primary_top_corner_blue));
            titleView.setSelected(true);
            closeButton.setSelected(true);
        }

        initWebSettings();
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        closeButton.setOnClickListener(v -> dismiss());

        // A valid URL is loaded directly; anything else is treated as an HTML body.
        if (ValidateUtils.isValidUrl(content)) {
            webView.loadUrl(content);
        } else {
            // Wraps the fragment in a UTF-8 page with a device-width, non-zoomable viewport;
            // content is overwritten with the wrapped page.
            content = "<html><head>" +
                    "<meta charset='utf-8'>" +
                    "<meta http-equiv='Content-Type' content='text/html;charset=utf-8'>" +
                    "<meta content='width=device-width, initial-scale=1, maximum-scale=1, user-scalable=no' name='viewport'>" +
                    "</head><body>" + content +
                    "</body></html>";
            // A null base URL leaves relative links in the fragment with nothing to resolve
            // against.
            webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        }
    }

    private void initWebSettings() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        // Together with the wide viewport, overview mode fits wide pages to the screen width.
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    }

    private void release() {
        try {
            this.progressBar = null;
            this.titleView = null;
            this.titleLayout = null;
            this.content = null;
            this.closeButton = null;
            if (this.context != null) {
                this.context = null;
            }

            // The WebView must leave the view hierarchy before destroy is called.
            webView.removeAllViews();
            ((ViewGroup) webView.getParent()).removeView(webView);

            webView.setTag(null);
            webView.clearCache(true);
            webView.clearHistory();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // destroy runs in finally so the WebView is released even if the cleanup above throws.
            webView.destroy();
            webView = null;
            alertDialog = null;
        }
    }

    @Override
    public boolean isShowing() {
        return alertDialog != null && alertDialog.isShowing();
    }

    @Override
    public void dismiss() {
        // Releasing only while showing makes a second dismiss do nothing, because release sets
        // alertDialog to null.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            release();
        }
    }

    @Override
    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        // Before show there is no inner dialog, so a listener set then is dropped.
        if (alertDialog != null) {
            alertDialog.setOnDismissListener(listener);
        }
    }

    /**
     * Protected, so instances come from subclasses or from code in this package.
     */
    protected WebDialog(Context context) {
        super(context);
        this.context = context;
    }

}
