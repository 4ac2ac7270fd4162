/*
 * Binds SquareItemModel entries into item_own cells of a quick-adapter list, showing label text, a
 * Glide-loaded icon and a message badge. When the icon fails or is still loading, OwnMenuIcons
 * picks a local fallback from the icon URL. A tap parses the item's url and routes on substrings
 * of its path, checked in a fixed order: customer service through ChatManager, fixed ARouter
 * routes for play rules and chat lists, and ARouter navigation built from the url itself for the
 * rest. Several routes need a logged-in account and otherwise call OnLoginRequiredListener, which
 * the host must set for those taps to react.
 */
package com.ixnetro.lot.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.base.utils.DomainConfig;
import com.ixnetro.lot.R;
import com.ixnetro.lot.model.SquareItemModel;
import com.ixnetro.lot.util.ChatManager;
import com.ixnetro.lot.util.OwnMenuIcons;
import com.ixnetro.lot.util.ToastUtils;

import java.util.List;
import java.util.Set;

public class SquareAdapter extends BaseQuickAdapter {
    /**
     * Set by the host; while null, taps that need login do nothing.
     */
    private OnLoginRequiredListener loginListener;

    public interface OnLoginRequiredListener {
        void onLoginRequired();
    }

    public SquareAdapter(List<SquareItemModel> data) {
        super(R.layout.item_own, data);
    }

    public void setOnLoginRequiredListener(OnLoginRequiredListener loginListener) {
        this.loginListener = loginListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindItem(helper, (SquareItemModel) item);
    }

    protected void bindItem(BaseViewHolder helper, final SquareItemModel item) {
        // Items with no icon url are shown blank, with no icon, badge or click listener.
        if (item.iconUrl == null) {
            helper.setText(R.id.tv_own_icon, "");
            ImageView icon = helper.getView(R.id.imv_own_icon);
            Glide.with(mContext).clear(icon);
            icon.setImageDrawable(null);
            helper.setVisible(R.id.tv_msg_dot, false);
            helper.itemView.setOnClickListener(null);
            return;
        }
        helper.setText(R.id.tv_own_icon, item.iconDes);
        // The disk cache is turned off, so the icon is fetched again on each bind; the placeholder
        // and error images are the same local resource.
        Glide.with(mContext)
                .load(item.iconUrl)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(OwnMenuIcons.getIconRes(item.iconUrl))
                        .error(OwnMenuIcons.getIconRes(item.iconUrl)))
                .into((ImageView) helper.getView(R.id.imv_own_icon));
        // The badge is shown only for a count above zero, though its text is always set.
        helper.setVisible(R.id.tv_msg_dot, item.badge > 0);
        helper.setText(R.id.tv_msg_dot, String.valueOf(item.badge));

        // A new listener is set on each bind, replacing the one from any earlier item bound to
        // this recycled view.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The url must have a path; branches are tested in order, so the first substring
                // match wins, and a path containing both "webH5" and "friendList" takes the webH5
                // route.
                Uri uri = Uri.parse(item.url);
                String path = uri.getPath();
                if (path.contains("onlineService")) {
                    openOnlineService();
                } else if (path.contains("playRules")) { // 玩法规则
                    // The play rules page is a fixed page under the platform domain, opened in the
                    // web route.
                    ARouter.getInstance().build("/wwc/webH5")
                            .withString("url", DomainConfig.getInstance().getPlatformDomain().concat("/mobile/other/playing.html"))
                            .withString("title", "玩法规则")
                            .navigation();
                } else if (path.contains("webH5")) {
                    // Every query parameter is forwarded as a string, together with
                    // need_account_info set to true; this route has no login check.
                    Postcard build = ARouter.getInstance().build(uri);
                    build.withBoolean("need_account_info", true);
                    Set<String> parameterNames = uri.getQueryParameterNames();
                    for (String key : parameterNames) {
                        build.withString(key, uri.getQueryParameter(key));
                    }
                    build.navigation();
                } else if (path.contains("rechargeRecord") || path.contains("withdrawRecord")) { // 充提明细
                    // Visitor accounts are refused with a toast before the login state is checked.
                    if (AccountProvider.getInstance().isVisitorAccount()) {
                        ToastUtils.showToast(mContext, R.string.limit_unnormal_op);
                    } else {
                        if (AccountProvider.getInstance().isLoggedIn()) {
                            ARouter.getInstance().build(uri).navigation();
                        } else {
                            if (loginListener != null) {
                                loginListener.onLoginRequired();
                            }
                        }
                    }
                } else if (path.contains("accountDetail") || path.contains("securityCenter")) {
                    if (AccountProvider.getInstance().isLoggedIn()) {
                        ARouter.getInstance().build(uri).navigation();
                    } else {
                        if (loginListener != null) {
                            loginListener.onLoginRequired();
                        }
                    }
                } else if (path.contains("friendList")) {
                    ARouter.getInstance().build("/wwc/chatMultiList")
                            .withString("flag", "friendList")
                            .navigation();
                } else if (path.contains("followList")) {
                    ARouter.getInstance().build("/wwc/chatMultiList")
                            .withString("flag", "followList")
                            .navigation();
                } else if (!AccountProvider.getInstance().isLoggedIn()) {
                    if (loginListener != null) {
                        loginListener.onLoginRequired();
                    }
                } else {
                    Postcard build = ARouter.getInstance().build(uri);
                    // Query values made only of digits go out as ints, other non-empty values as
                    // strings, and empty values are dropped. For example "?id=12&tab=a&x=" gives
                    // id=12 as an int, tab="a", and no x. A digit run beyond int range, such as
                    // "9999999999", goes out as a string.
                    String value = "";
                    Set<String> parameterNames = uri.getQueryParameterNames();
                    for (String key : parameterNames) {
                        value = uri.getQueryParameter(key);
                        if(!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
                            try {
                                build.withInt(key, Integer.valueOf(value));
                            } catch (NumberFormatException e) {
                                build.withString(key, value);
                            }
                        } else if(!TextUtils.isEmpty(value)) {
                            build.withString(key, value);
                        }
                    }
                    build.navigation();
                }
            }
        });
    }

    /**
     * Opens customer service through ChatManager with this adapter's context.
     */
    private void openOnlineService() {
        ChatManager.getInstance().openCustomerService(mContext);
    }
}
