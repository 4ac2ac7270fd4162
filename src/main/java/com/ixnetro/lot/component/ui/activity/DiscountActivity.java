/*
 * Shows a one-shot list of discount offers and opens the tapped one in WBVCommonActivity.
 * initViews sets up the list with pull refresh and load-more off, shows a loading dialog and
 * requests the discounts. The response body is a JSON string that is parsed into DiscountModel
 * items, which fill the shared discounts list behind the adapter. Failures and an empty result
 * appear in the list's empty view, whose image and text are set by showEmptyState.
 */
package com.ixnetro.lot.component.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.lot.R;
import com.ixnetro.lot.adapter.DiscountAdapter;
import com.ixnetro.lot.component.ui.base.BaseAbUIActivity;
import com.ixnetro.lot.model.DiscountModel;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.base.utils.JsonUtils;
import com.ixnetro.lot.view.xlistview.XListView;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/wwc/activity")
public class DiscountActivity extends BaseAbUIActivity {

    private XListView listView;
    private List<DiscountModel> discounts;
    private DiscountAdapter adapter;

    private ImageView emptyImage;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_discount);
        // bindTopClicks must run after initViews because it sets a listener on listView, which
        // initViews creates.
        initViews();
        bindTopClicks();
    }

    @Override
    protected void initViews() {
        initTopViews();

        topBackLayout.setVisibility(View.VISIBLE);
        topShowImage.setVisibility(View.GONE);
        topArrowImage.setVisibility(View.GONE);
        showFlagLayout.setVisibility(View.GONE);

        listView = (XListView)findViewById(R.id.lv_discount);
        discounts = new ArrayList<>();
        // The adapter holds this same list object, so the list is changed in place and then
        // followed by notifyDataSetChanged instead of being replaced.
        adapter = new DiscountAdapter(this, discounts);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        View emptyView = findViewById(R.id.fl_empty_view_container);
        emptyImage = (ImageView) findViewById(R.id.iv_empty_view);
        emptyText = (TextView) findViewById(R.id.tv_error_msg);
        // The container shows on its own while the adapter has no rows, so showEmptyState only
        // needs to set its image and text.
        listView.setEmptyView(emptyView);

        setTitle(getString(R.string.act_discount));

        showLoadingDialog(getString(R.string.loading_show), true, false);
        loadDiscounts();
    }

    @Override
    protected void bindTopClicks() {
        super.bindTopClicks();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are offset by one from discounts, so position 1 maps to discounts[0].
                DiscountModel content = discounts.get(position - 1);
                String url = content.redirect_url;
                String title;
                boolean needAccountInfo = false;
                // 站内跳转
                if (url.startsWith("wwc://")) {
                    title = Uri.parse(url).getQueryParameter("title");
                    url = Uri.parse(url).getQueryParameter("url");
                    needAccountInfo = true;
                }
                // 站外跳转
                else {
                    title = content.title;
                    // Other links get the offer's discountoff_id appended as is; a redirect_url
                    // ending in "id=" with id 8 becomes one ending in "id=8".
                    url += content.discountoff_id;
                }
                startActivity(new Intent(DiscountActivity.this, WBVCommonActivity.class)
                        .putExtra("title", title)
                        .putExtra("url", url)
                        .putExtra("need_account_info", needAccountInfo));
            }
        });
    }

    @Override
    protected void onBackClick() {
        finish();
    }

    private void loadDiscounts() {
        LotteryApi.getInstance().getDiscounts()
                .compose(RxSchedulers.ioMain())
                .compose(bindToLifecycle())
                .subscribe(new BaseObserver<JsonElement>() {

                    @Override
                    protected void onSuccess(long systemTime, JsonElement element) {
                        DiscountActivity.this.dismissLoadingDialog();
                        // The payload is read as a JSON string, not an object, and is parsed in a
                        // second step.
                        parseDiscounts(element.getAsString());
                    }

                    @Override
                    protected void onFailure(int errorCode, String errorMessage) {
                        DiscountActivity.this.dismissLoadingDialog();
                        // Error code 10000 shows the network error state; every other code shows
                        // the request-failed state with the server message.
                        showEmptyState(errorCode == 10000 ? 1 : 2, errorMessage);
                    }
                });
    }

    private void showEmptyState(int state, String msg) {
        switch (state) {
            case 1: // 网络异常
                emptyImage.setImageResource(R.drawable.ic_empty_network_error);
                emptyText.setText("网络连接异常，刷新试试~");
                break;
            case 2: // 请求失败
                emptyImage.setImageResource(R.drawable.ic_empty_request_failed);
                // An empty server message falls back to the built-in text.
                emptyText.setText(TextUtils.isEmpty(msg) ? "请求出错，点击刷新试试~" : msg);
                break;
            default:
                emptyImage.setImageResource(R.drawable.ic_empty_without_data);
                emptyText.setText(R.string.request_no_data);
                break;
        }
    }

    private void parseDiscounts(String json) {
        List<DiscountModel> discountList = JsonUtils.fromJson(json, new TypeToken<List<DiscountModel>>(){}.getType());
        if (discountList != null && discountList.size() > 0) {
            discounts.clear();
            discounts.addAll(discountList);
            adapter.notifyDataSetChanged();
        } else {
            // A null or empty parse result shows the no-data state and keeps any existing rows.
            showEmptyState(0, "");
        }
    }
}
