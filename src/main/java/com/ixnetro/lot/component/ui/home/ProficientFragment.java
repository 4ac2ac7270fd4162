/*
 * Shows a ranked list of proficient entries from LotteryApi in a swipe-to-refresh RecyclerView.
 * The first three entries of the first page go into a gold, silver and copper header, and the rest
 * become list rows. initViews builds the list and header and starts the spinner, loadData sends
 * the first request, and onRefresh resets paging and requests again. Each response either replaces
 * or appends the adapter's data, depending on page. An empty or failed first page shows an empty
 * view, and tapping that view refreshes again.
 */
package com.ixnetro.lot.component.ui.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.base.ui.BaseFragment;
import com.ixnetro.base.utils.ToastUtils;
import com.ixnetro.base.widget.DividerItemDecoration;
import com.ixnetro.lot.R;
import com.ixnetro.lot.adapter.ProficientAdapter;
import com.ixnetro.lot.model.ProficientModel;
import com.ixnetro.lot.okhttp.LotteryApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ProficientFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

	private SwipeRefreshLayout refreshLayout;
	private ProficientAdapter  adapter;

	private ImageView goldAvatar, silverAvatar, copperAvatar;
	private TextView  goldNickname, silverNickname, copperNickname;
	private TextView  goldBonus, silverBonus, copperBonus;

	/**
	 * The adapter is built with this list, and onRefresh clears it before each new first-page
	 * request.
	 */
	private List<ProficientModel> models = new ArrayList<>();
	/**
	 * Zero means the first page: results then replace the list and fill the header instead of
	 * being appended.
	 */
	private int                   page   = 0;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_proficient;
	}

	@Override
	protected void initViews(View viewRoot) {
		refreshLayout = viewRoot.findViewById(R.id.srf_proficient);
		refreshLayout.setColorSchemeColors(ContextCompat.getColor(activity, R.color.colorPrimary));
		refreshLayout.setOnRefreshListener(this);
		// The spinner starts on because loadData fires the first request; both onSuccess and
		// onFailure turn it off.
		refreshLayout.setRefreshing(true);

		RecyclerView rcvProficient = viewRoot.findViewById(R.id.rcv_proficient);
		rcvProficient.setHasFixedSize(true);
		rcvProficient.addItemDecoration(new DividerItemDecoration(getContext(),
				DividerItemDecoration.HORIZONTAL_DIVIDER, R.drawable.shape_divider_horizontal));
		rcvProficient.setLayoutManager(new LinearLayoutManager(getContext()));

		adapter = new ProficientAdapter(models);
		// The header is inflated with no parent, and its nine views are kept in fields so
		// fillHeader can update them after each first-page response.
		View headerView = LayoutInflater.from(getContext()).inflate(R.layout.item_proficient_header, null);
		goldAvatar = headerView.findViewById(R.id.imv_gold);
		goldNickname = headerView.findViewById(R.id.tv_gold_nickname);
		goldBonus = headerView.findViewById(R.id.tv_gold_bonus);
		silverAvatar = headerView.findViewById(R.id.imv_silver);
		silverNickname = headerView.findViewById(R.id.tv_silver_nickname);
		silverBonus = headerView.findViewById(R.id.tv_silver_bonus);
		copperAvatar = headerView.findViewById(R.id.imv_copper);
		copperNickname = headerView.findViewById(R.id.tv_copper_nickname);
		copperBonus = headerView.findViewById(R.id.tv_copper_bonus);
		adapter.addHeaderView(headerView);
		rcvProficient.setAdapter(adapter);
	}

	@Override
	protected void loadData(@Nullable Bundle savedInstanceState) {
		requestData();
	}

	/**
	 * 请求精通数据
	 */
	private void requestData() {
		Map<String, Integer> params = new HashMap<>();
		// The "page" parameter carries an item offset, not a page number: page 0 sends 0, and page
		// 1 would send 20, matching the fixed pageSize.
		params.put("page", page * 20);
		params.put("pageSize", 20);
		LotteryApi.getInstance().getProficientList(params)
				.compose(RxSchedulers.ioMain())
				.compose(bindLifecycle())
				.subscribe(new BaseObserver<List<ProficientModel>>() {
					@Override
					protected void onSuccess(long systemTime, List<ProficientModel> proficientModels) {
						if (refreshLayout.isRefreshing()) {
							refreshLayout.setRefreshing(false);
						}
						// A null or empty response clears the list and shows the no-data view
						// (index 0) only on the first page, while loadMoreEnd is called on every
						// page.
						if (proficientModels == null || proficientModels.isEmpty()) {
							if (page == 0) {
								adapter.setNewData(null);
								showEmpty(0, getString(R.string.request_no_data));
							}
							adapter.loadMoreEnd();
						} else {
							if (page == 0) {
								// fillHeader runs first and removes up to three entries from this
								// list, so with 20 results the header shows three and the list
								// gets the other 17.
								fillHeader(proficientModels);
								adapter.setNewData(proficientModels);
							} else {
								adapter.addData(proficientModels);
							}
							adapter.loadMoreComplete();
						}
					}

					@Override
					protected void onFailure(int code, String message) {
						if (refreshLayout.isRefreshing()) {
							refreshLayout.setRefreshing(false);
						}
						ToastUtils.show(message);
						// On later pages a failure only toasts and keeps the rows already shown;
						// on the first page, code 10000 picks image index 1 and any other code
						// picks 2.
						if (page == 0) {
							adapter.setNewData(null);
							showEmpty(code == 10000 ? 1 : 2, message);
						}
					}
				});
	}

	/**
	 * 填充Header，最前面三个
	 *
	 * @param models 列表数据
	 */
	private void fillHeader(List<ProficientModel> models) {
		// Each block reads index 0 and then removes it, so the next block gets the next-ranked
		// entry. With fewer than three entries, the remaining header slots keep whatever they
		// showed before.
		if (models.size() > 0) {
			ProficientModel model = models.get(0);
			Glide.with(this).load(model.headImg)
					.apply(new RequestOptions().placeholder(R.drawable.default_avatar))
					.into(goldAvatar);
			goldNickname.setText(model.nickname);
			// The fee is shown with two decimals, so a winFee of 12.5 displays as "￥ 12.50".
			goldBonus.setText(String.format(Locale.CHINA, "￥ %.2f", Double.valueOf(model.winFee)));
			models.remove(model);
		}
		if (models.size() > 0) {
			ProficientModel model = models.get(0);
			Glide.with(this).load(model.headImg)
					.apply(new RequestOptions().placeholder(R.drawable.default_avatar))
					.into(silverAvatar);
			silverNickname.setText(model.nickname);
			silverBonus.setText(String.format(Locale.CHINA, "￥ %.2f", Double.valueOf(model.winFee)));
			models.remove(model);
		}
		if (models.size() > 0) {
			ProficientModel model = models.get(0);
			Glide.with(this).load(model.headImg)
					.apply(new RequestOptions().placeholder(R.drawable.default_avatar))
					.into(copperAvatar);
			copperNickname.setText(model.nickname);
			copperBonus.setText(String.format(Locale.CHINA, "￥ %.2f", Double.valueOf(model.winFee)));
			models.remove(model);
		}
	}

	/**
	 * 显示无数据或错误页面
	 *
	 * @param errorImg  错误图片索引：0-无数据，1-网络异常（10000），2-其他请求错误
	 * @param errorInfo 错误提示信息
	 */
	private void showEmpty(int errorImg, String errorInfo) {
		// A fresh empty view is inflated on each call with no parent, which is why the inflate
		// lint warning is suppressed.
		@SuppressLint("InflateParams")
		View emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_empty_view, null);
		ImageView errorImage = emptyView.findViewById(R.id.iv_empty_view);
		TextView errorTip = emptyView.findViewById(R.id.tv_error_msg);
		switch (errorImg) {
			case 1:
				errorImage.setImageResource(R.drawable.ic_empty_network_error);
				errorTip.setText("网络连接异常，刷新试试~");
				break;
			case 2:
				errorImage.setImageResource(R.drawable.ic_empty_request_failed);
				// Case 1 ignores errorInfo, while case 2 falls back to a generic prompt when the
				// message is empty.
				errorTip.setText(TextUtils.isEmpty(errorInfo) ? "请求出错，点击刷新试试~" : errorInfo);
				break;
			default:
				errorImage.setImageResource(R.drawable.ic_empty_without_data);
				errorTip.setText(errorInfo);
				break;
		}
		// Tapping the empty view shows the spinner and repeats the first-page request through
		// onRefresh.
		emptyView.setOnClickListener(v -> {
			refreshLayout.setRefreshing(true);
			onRefresh();
		});
		adapter.setEmptyView(emptyView);
	}

	@Override
	public void onRefresh() {
		// Resetting to page 0 makes the next response replace the list and refill the header.
		page = 0;
		models.clear();
		requestData();
	}
}
