/*
 * Shows the discount list. loadData fetches it through LotteryApi and parses the JSON string
 * payload into DiscountModel rows. It then fills the shared discounts list that DiscountAdapter
 * draws from, or sets the empty view's image and text when there is nothing to show or the request
 * fails. Tapping a row opens WBVCommonActivity with a title and URL worked out from that row. The
 * adapter and the empty-view widgets are set in initViews, so loadData's callbacks need initViews
 * to have run first.
 */
package com.ixnetro.lot.component.ui.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.base.ui.BaseFragment;
import com.ixnetro.base.utils.JsonUtils;
import com.ixnetro.lot.R;
import com.ixnetro.lot.adapter.DiscountAdapter;
import com.ixnetro.lot.component.ui.activity.WBVCommonActivity;
import com.ixnetro.lot.model.DiscountModel;
import com.ixnetro.lot.okhttp.LotteryApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠活动 tab of the main screen: the same discount list DiscountActivity shows, loaded when the
 * tab is first shown.
 */
public class DiscountFragment extends BaseFragment {

    /**
     * This is the one list the adapter is built over. It is cleared and refilled in place and
     * never reassigned, so the adapter always reads the current rows.
     */
    private List<DiscountModel> discounts = new ArrayList<>();
    private DiscountAdapter adapter;
    private ImageView emptyImage;
    private TextView emptyText;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_discount;
    }

    @Override
    protected void initViews(View view) {
        ListView listView = view.findViewById(R.id.lv_discount);
        adapter = new DiscountAdapter(getContext(), discounts);
        listView.setAdapter(adapter);
        // The list view shows this container itself whenever the adapter reports no rows, so
        // showEmptyState only has to pick its image and text.
        listView.setEmptyView(view.findViewById(R.id.fl_empty_view_container));
        emptyImage = view.findViewById(R.id.iv_empty_view);
        emptyText = view.findViewById(R.id.tv_error_msg);
        listView.setOnItemClickListener((parent, v, position, id) -> {
            // position indexes discounts directly, because no header views are added to this list.
            DiscountModel content = discounts.get(position);
            String url = content.redirect_url;
            String title = content.title;
            boolean needAccountInfo = false;
            // In-app links carry the page title and the real target as query parameters.
            if (url.startsWith("wwc://")) {
                title = Uri.parse(url).getQueryParameter("title");
                url = Uri.parse(url).getQueryParameter("url");
                needAccountInfo = true;
            } else {
                // Other links get discountoff_id appended straight onto the end with no separator,
                // e.g. a redirect_url ending in "?id=" with discountoff_id 42 becomes "...?id=42".
                url += content.discountoff_id;
            }
            startActivity(new Intent(getContext(), WBVCommonActivity.class)
                    .putExtra("title", title)
                    .putExtra("url", url)
                    .putExtra("need_account_info", needAccountInfo));
        });
    }

    @Override
    protected void loadData(@Nullable Bundle savedInstanceState) {
        // Each callback below dismisses this indicator before doing anything else.
        toggleLoading(getString(R.string.loading_show));
        LotteryApi.getInstance().getDiscounts()
                .compose(RxSchedulers.ioMain())
                .compose(bindLifecycle())
                .subscribe(new BaseObserver<JsonElement>() {
                    @Override
                    protected void onSuccess(long systemTime, JsonElement element) {
                        dismissLoading();
                        // The payload is a JSON string holding the list.
                        List<DiscountModel> list = JsonUtils.fromJson(element.getAsString(),
                                new TypeToken<List<DiscountModel>>() {
                                }.getType());
                        // A null or empty parse leaves any earlier rows in place and only changes
                        // the empty view's look. While rows remain, the list stays visible and the
                        // empty view stays hidden.
                        if (list != null && !list.isEmpty()) {
                            // Clear, refill, then notify, in that order: the adapter reads
                            // discounts directly, so it must be told after the list has changed.
                            discounts.clear();
                            discounts.addAll(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            // State 0 falls to the default no-data branch, which ignores the
                            // message.
                            showEmptyState(0, "");
                        }
                    }

                    @Override
                    protected void onFailure(int code, String msg) {
                        dismissLoading();
                        // Code 10000 selects state 1; any other code selects state 2, which shows
                        // the server's message. Earlier rows are kept here too.
                        showEmptyState(code == 10000 ? 1 : 2, msg);
                    }
                });
    }

    /**
     * state 1 is a network error, 2 a failed request, anything else no data.
     */
    private void showEmptyState(int state, String msg) {
        switch (state) {
            case 1:
                emptyImage.setImageResource(R.drawable.ic_empty_network_error);
                emptyText.setText("网络连接异常，刷新试试~");
                break;
            case 2:
                emptyImage.setImageResource(R.drawable.ic_empty_request_failed);
                // A null or empty server message falls back to the built-in prompt.
                emptyText.setText(TextUtils.isEmpty(msg) ? "请求出错，点击刷新试试~" : msg);
                break;
            default:
                emptyImage.setImageResource(R.drawable.ic_empty_without_data);
                emptyText.setText(R.string.request_no_data);
                break;
        }
    }
}
