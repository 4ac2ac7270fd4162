package com.ixnetro.lot.component.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.base.utils.DensityUtils;
import com.ixnetro.base.utils.DomainConfig;
import com.ixnetro.lot.R;
import com.ixnetro.lot.component.ui.activity.LoginActivity2;
import com.ixnetro.lot.component.ui.activity.WBVCommonActivity;
import com.ixnetro.lot.util.ChatManager;
import com.ixnetro.lot.util.ToastUtils;

import java.net.URISyntaxException;
import java.util.List;
import java.util.Objects;

public class AdDialog extends Dialog {

    private Activity activity;
    private Bitmap bitmap;
    private String linkUrl;
    private boolean closable;

    /**
     * The bitmap must be non-null by the time onCreate runs, because setupViews reads its width
     * and height. canClose decides whether the close icon is shown; back press and outside touch
     * are disabled in setupWindow.
     */
    public AdDialog(@NonNull Activity activity, Bitmap Bitmap, String url, boolean canClose) {
        super(activity, R.style.NiceDialog);
        setOwnerActivity(activity);
        this.activity = activity;
        bitmap = Bitmap;
        linkUrl = url;
        closable=canClose;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_ad);

        setupViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        setupWindow();
    }

    private void setupViews() {
        ImageView ivAd = (ImageView) findViewById(R.id.iv_ad);
        ImageView ivClose = (ImageView) findViewById(R.id.iv_close);

        // Without the close icon, the in-dialog way out is tapping the ad image, which dismisses
        // after handling the link.
        if(closable){
            ivClose.setVisibility(View.VISIBLE);
            ivClose.setOnClickListener(v -> {
                dismiss();
            });
        } else {
            ivClose.setVisibility(View.GONE);
        }

        //设置图片
        ivAd.setImageBitmap(bitmap);
        //设置图片监听
        ivAd.setOnClickListener(view -> {
            // An empty or null link skips navigation, but the tap still dismisses the dialog.
            if (!TextUtils.isEmpty(linkUrl)) {
                openLink(linkUrl);
            }
            dismiss();
        });

        //根据屏幕宽高比自适应广告大小
        float d = bitmap.getHeight() * 1f / bitmap.getWidth();
        int sHeight = DensityUtils.getScreenHeight(Objects.requireNonNull(activity));
        int sWidth = DensityUtils.getScreenWidth(Objects.requireNonNull(activity));
        ViewGroup.LayoutParams layoutParams = ivAd.getLayoutParams();
        // Compares the image's height/width ratio with the screen's. An image that is relatively
        // taller than the screen is fitted to 90% of screen height; otherwise it is fitted to 90%
        // of screen width. The other side is left to WRAP_CONTENT. Example on a 1080x1920 screen
        // (ratio 1.78): a 600x1200 bitmap (ratio 2.0) gets height 1728, while a 600x800 bitmap
        // (ratio 1.33) gets width 972.
        if (d > sHeight * 1f / sWidth) {
            // 以高度为基础
            layoutParams.height = (int) (sHeight * 0.9);
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            // 以宽度为基础
            layoutParams.width = (int) (sWidth * 0.9);
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // Adjusting view bounds lets the WRAP_CONTENT side follow the bitmap's aspect ratio
        // instead of leaving empty bands around it.
        ivAd.setAdjustViewBounds(true);
        ivAd.setLayoutParams(layoutParams);
    }

    private void setupWindow() {
        Window window = getWindow();
        if (window != null) {
            // Runs from onStart, after onCreate has set the content view. The transparent
            // background removes the theme's window frame, and MATCH_PARENT makes the window span
            // the screen so the layout can center the image.
            window.setBackgroundDrawableResource(android.R.color.transparent);

            WindowManager.LayoutParams params = window.getAttributes();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }

        // Back press and outside touch cannot dismiss the ad.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void openLink(String url) {
        if (url.startsWith("wwc://")) {
            url = url.replace("customLinkUrl", "webH5").replace("betting", "betChatRoom");

            Uri uri = Uri.parse(url);
            String path = uri.getPath();

            if (!TextUtils.isEmpty(path)) {
                // Keywords are tested with contains on the path in this order, so the first match
                // wins. For example, a path containing both friendList and webH5 opens the friend
                // list.
                if (path.contains("onlineService")) {
                    ChatManager.getInstance().openCustomerService(activity);
                } else if (path.contains("rechargeRecord")
                        || path.contains("withdrawRecord")
                        || path.contains("accountDetail")
                        || path.contains("securityCenter")) {
                    // These account pages are routed only for a logged-in user; otherwise the
                    // login activity is started instead of the page.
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
                    ARouter.getInstance().build("/wwc/webH5").withString("url",
                            DomainConfig.getInstance().getPlatformDomain().concat("/mobile/other/playing.html"))
                            .withString("title", "玩法规则").navigation();
                } else if (path.contains("webH5")) {
                    // title and url are read from the query string of the rewritten link, and
                    // either is null when absent. The web activity is also asked for account info.
                    String title = Uri.parse(url).getQueryParameter("title");
                    String pageUrl = Uri.parse(url).getQueryParameter("url");
                    activity.startActivity(new Intent(activity, WBVCommonActivity.class)
                            .putExtra("title", title)
                            .putExtra("url", pageUrl)
                            .putExtra("need_account_info", true));
                } else {
                    // Fallback: the whole URI goes to ARouter, with each non-empty query value
                    // attached as an int when it is all digits and fits an int, else as a string.
                    // Example: ?id=42&name=a&big=99999999999&x= adds id as int 42 and name as a
                    // string. big becomes a string after Integer.valueOf throws
                    // NumberFormatException, and x is skipped.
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
            }
        } else if (url.startsWith("intent://")) { // 解析url跳转到第三方app
            try {
                // Adding BROWSABLE and clearing component and selector make resolution depend on
                // intent filters that accept browsable links, not on a component named in the URI.
                // The intent starts only when at least one activity matches, and a malformed URI
                // is just logged.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory("android.intent.category.BROWSABLE");
                intent.setComponent(null);
                intent.setSelector(null);
                PackageManager packageManager = activity.getPackageManager();
                List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
                if (list.size() > 0) {
                    activity.startActivityIfNeeded(intent, -1);
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else if (!url.startsWith("http")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showToast(activity,"您所打开的第三方App未安装！");
            }
        } else {
            // Anything starting with http, which includes https, opens in the in-app web activity,
            // which is asked for account info.
            activity.startActivity(new Intent(activity, WBVCommonActivity.class)
                    .putExtra("url", url)
                    .putExtra("need_account_info", true));
        }
    }
}
