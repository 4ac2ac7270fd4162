package com.ixnetro.lot.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.base.utils.DomainConfig;
import com.ixnetro.lot.R;
import com.ixnetro.lot.component.ui.activity.LoginActivity2;
import com.ixnetro.lot.component.ui.activity.WBVCommonActivity;
import com.ixnetro.lot.entity.PersonMessageEntity;
import com.ixnetro.lot.util.ChatManager;
import com.ixnetro.lot.util.ToastUtils;
import com.ixnetro.lot.view.UrlClickableSpan;

import java.net.URISyntaxException;
import java.util.List;
import java.util.Set;

public class PersonMessageAdapter extends BaseQuickAdapter<PersonMessageEntity, BaseViewHolder> {


    public PersonMessageAdapter(List<PersonMessageEntity> data) {
        super(R.layout.item_person_msgs,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PersonMessageEntity personMessageEntity) {
        bindItem(helper, personMessageEntity);
    }

    protected void bindItem(BaseViewHolder helper, PersonMessageEntity item) {
        // An empty title falls back to the type name, which then appears as both the title and the
        // badge.
        helper.setText(R.id.message_title,TextUtils.isEmpty(item.getTitle())?getTypeName(item.getType()):item.getTitle());

        TextView contentTv = helper.getView(R.id.message_content);
        String content = item.getContent();
        contentTv.setText(Html.fromHtml(content));
        // The movement method is what lets the click spans added below receive taps.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence sourceText = contentTv.getText();
        if (sourceText instanceof Spannable) {
            int end = sourceText.length();
            Spannable sp = (Spannable) contentTv.getText();
            URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
            // The builder copies the text and then drops every span, including HTML styling, so
            // only the new click spans remain. Their ranges are read from the original Spannable,
            // whose text is identical.
            SpannableStringBuilder style = new SpannableStringBuilder(sourceText);
            style.clearSpans();//should clear old spans
            for (URLSpan urlSpan : urlSpans) {
                final URLSpan currentUrlSpan = urlSpan;
                // Each span captures its own URL, so a click passes that span's link to handleUrl.
                UrlClickableSpan clickableSpan = new UrlClickableSpan(currentUrlSpan.getURL(), v -> handleUrl(currentUrlSpan.getURL()));
                style.setSpan(clickableSpan, sp.getSpanStart(currentUrlSpan), sp.getSpanEnd(currentUrlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            contentTv.setText(style);
        }
        helper.setText(R.id.message_type,getTypeName(item.getType()));
        // getTypeColor returns a color resource id, which is used here as the badge background.
        helper.setBackgroundRes(R.id.message_type,getTypeColor(item.getType()));
        helper.setText(R.id.message_time,item.getStartDate());
    }


    private void handleUrl(String url) {
        if (mContext != null) {
            // Before parsing, customLinkUrl becomes webH5 and betting becomes betChatRoom anywhere
            // in the string, query included, so customLinkUrl links reach the webH5 branch. The
            // path checks use contains and run in order, and the first match wins.
            if (url.startsWith("wwc://")) {//自定义链接协议，跳转不同页面
                url = url.replace("customLinkUrl", "webH5").replace("betting", "betChatRoom");
                Uri uri = Uri.parse(url);
                String path = uri.getPath();

                if (path.contains("onlineService")) {
                    //在线客服
                    ChatManager.getInstance().openCustomerService(mContext);
                } else if (path.contains("rechargeRecord") || path.contains("withdrawRecord")
                        || path.contains("accountDetail") || path.contains("securityCenter")) {
                    //充值记录，提现记录，账户记录，安全中心（未登录时跳转登录页）
                    if (AccountProvider.getInstance().isLoggedIn()){
                        ARouter.getInstance().build(uri).navigation();
                    }else {
                        mContext.startActivity(new Intent(mContext, LoginActivity2.class));
                    }
                } else if (path.contains("friendList")) {
                    //私聊列表
                    ARouter.getInstance().build("/wwc/chatMultiList").withString("flag", "friendList").navigation();
                } else if (path.contains("followList")) {
                    //群聊列表
                    ARouter.getInstance().build("/wwc/chatMultiList").withString("flag", "followList").navigation();
                } else if (path.contains("playRules")) {
                    //玩法规则
                    ARouter.getInstance().build("/wwc/webH5")
                            .withString("url",DomainConfig.getInstance().getPlatformDomain()
                                    .concat("/mobile/other/playing.html")).withString("title", "玩法规则")
                            .navigation();
                } else if (path.contains("webH5")) {
                    //h5 webView，携带账户信息
                    String title = Uri.parse(url).getQueryParameter("title");
                    // The title and url query values go to the web activity, which is also told to
                    // attach account info.
                    String link = Uri.parse(url).getQueryParameter("url");
                    mContext.startActivity(new Intent(mContext, WBVCommonActivity.class)
                            .putExtra("title", title)
                            .putExtra("url", link)
                            .putExtra("need_account_info", true));
                } else {
                    //按路由跳转，查询参数作为页面参数
                    Postcard postcard = ARouter.getInstance().build(uri);
                    // Each non-empty query value becomes an extra: an int when it is all digits,
                    // otherwise a string. A digit string too large for int, such as 99999999999,
                    // throws NumberFormatException and is passed as a string. Empty values are
                    // skipped.
                    Set<String> names = uri.getQueryParameterNames();
                    for (String name : names) {
                        String value = uri.getQueryParameter(name);
                        if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
                            try {
                                postcard.withInt(name, Integer.valueOf(value).intValue());
                            } catch (NumberFormatException e) {
                                postcard.withString(name, value);
                            }
                        } else if (!TextUtils.isEmpty(value)) {
                            postcard.withString(name, value);
                        }
                    }
                    postcard.navigation();
                }
            } else if (url.startsWith("intent://")) {//实现intent 跳转，
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    // The parsed intent is limited to browsable activities, and any explicit
                    // component or selector from the link is removed. Only what its action and
                    // data resolve to can start.
                    intent.addCategory("android.intent.category.BROWSABLE");
                    intent.setComponent(null);
                    intent.setSelector(null);
                    PackageManager packageManager = mContext.getPackageManager();
                    List<ResolveInfo> resolves = packageManager.queryIntentActivities(intent, 0);
                    // The intent is started only when some activity resolves it. This cast
                    // requires the adapter's context to be an Activity.
                    if (resolves.size() > 0) {
                        ((Activity) mContext).startActivityIfNeeded(intent, -1);
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            } else if (!url.startsWith("http")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast(mContext, "您所打开的第三方App未安装！");
                }
            }
        }
    }

    private String getTypeName(int type){
        String typeName ;
        // Types 1 to 4 map to their own strings. Any other value, including 0 or a negative
        // number, is shown as an active notice.
        switch (type) {
            case 1:
                typeName =  mContext.getString(R.string.notice_maintain);
                break;
            case 2:
                typeName =  mContext.getString(R.string.notice_common);
                break;
            case 3:
                typeName =  mContext.getString(R.string.notice_warn);
                break;
            case 4:
                typeName =  mContext.getString(R.string.notice_station);
                break;
            default:
                typeName =  mContext.getString(R.string.notice_active);
                break;
        }
        return typeName;
    }

    private int getTypeColor(int type) {
        // Only types 1 and 3 get their own colors; every other type keeps chat_blue.
        int color = R.color.chat_blue;
        switch (type) {
            case 1:
                color =  R.color.message_yellow;
                break;
            case 3:
                color = R.color.tv_red;
                break;
        }
        return color;
    }
}
