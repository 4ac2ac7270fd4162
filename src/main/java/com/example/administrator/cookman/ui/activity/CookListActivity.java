/*
 * Shows the recipes for one category, chosen by the "cid" and "name" extras that start puts on the
 * Intent. initView sets up the toolbar, the list and a pull-to-refresh layout with a wave header
 * and a progress footer, then builds the CookSearchPresenter and asks it for the first results.
 * The presenter answers through the CookSearchView callbacks. showResults replaces the list and
 * stops the header, and showMoreResults appends a page and stops the footer. Each error callback
 * stops its matching animation and shows a toast.
 */
package com.example.administrator.cookman.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.example.administrator.cookman.R;
import com.example.administrator.cookman.model.entity.CookEntity.CookDetail;
import com.example.administrator.cookman.presenter.BasePresenter;
import com.example.administrator.cookman.presenter.CookSearchPresenter;
import com.example.administrator.cookman.util.ToastUtil;
import com.example.administrator.cookman.view.CookSearchView;
import com.example.administrator.cookman.ui.adapter.CookAdapter;
import com.example.administrator.cookman.ui.component.twinklingrefreshlayout.Footer.BottomProgressView;
import com.example.administrator.cookman.ui.component.twinklingrefreshlayout.RefreshListener;
import com.example.administrator.cookman.ui.component.twinklingrefreshlayout.TwinklingRefreshLayout;
import com.example.administrator.cookman.ui.component.twinklingrefreshlayout.header.bezierlayout.BezierLayout;

import java.util.ArrayList;

public class CookListActivity extends BaseSwipeBackActivity implements CookSearchView
{
    public Toolbar toolbar;
    public TextView titleText;
    public TwinklingRefreshLayout refreshLayout;
    public RecyclerView recyclerView;

    private CookSearchPresenter searchPresenter;
    private CookAdapter adapter;

    /**
     * Category id read from the "cid" extra in initView; every search and loadMore call passes
     * this value unchanged.
     */
    private String cookId;

    /**
     * Read from the "name" extra and used only as the text of titleText.
     */
    private String cookName;

    /**
     * Returns the field as it is at the moment of the call; the field is assigned only near the
     * end of initView, so any call made earlier gets null.
     */
    @Override
    protected BasePresenter createPresenter()
    {
        return searchPresenter;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_cook_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState)
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (TextView) findViewById(R.id.text_title);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_list);

        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar just handed to setSupportActionBar; these flags
        // show an up arrow and hide the built-in title, because titleText carries the title
        // instead.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Intent intent = getIntent();
        cookId = intent.getStringExtra("cid");
        cookName = intent.getStringExtra("name");

        titleText.setText(cookName);

        // The adapter starts empty; showResults fills it once the first search answers.
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        adapter = new CookAdapter(this);
        recyclerView.setAdapter(adapter);


        BezierLayout headerView = new BezierLayout(this);
        headerView.setRoundProgressColor(getResources().getColor(R.color.white));
        headerView.setWaveColor(getResources().getColor(R.color.colorPrimary));
        headerView.setRippleColor(getResources().getColor(R.color.white));

        refreshLayout.setHeaderView(headerView);
        refreshLayout.setWaveHeight(140);

        BottomProgressView bottomProgressView = new BottomProgressView(refreshLayout.getContext());
        bottomProgressView.setAnimatingColor(getResources().getColor(R.color.colorPrimary));
        refreshLayout.setBottomView(bottomProgressView);
        refreshLayout.setOverScrollBottomShow(true);

        // The listener reads searchPresenter only when a gesture fires, so assigning it further down
        // works as long as no refresh or load-more fires before initView finishes.
        refreshLayout.setOnRefreshListener(new RefreshListener()
        {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout)
            {
                // Pull-down reruns the search for the same cookId; the answer arrives in
                // showResults, which replaces the list.
                searchPresenter.search(cookId);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout)
            {
                searchPresenter.loadMore(cookId);
            }
        });


        // Assigned after the listener is registered, so the search on the next line is the first
        // use of the field.
        searchPresenter=new CookSearchPresenter(this, this);
        // Initial load; its answer comes back through showResults or showError.
        searchPresenter.search(cookId);
    }

    @Override
    public void onBackPressed()
    {
        // popBackStackImmediate returns false when the fragment back stack is empty; only then
        // does the default back action close the activity.
        if (!getSupportFragmentManager().popBackStackImmediate())
        {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar up arrow closes this screen; the item is still passed to super, and super's
        // return value is returned.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showResults(ArrayList<CookDetail> cooks)
    {
        // Called for both the initial search and a pull-down refresh, so the header is stopped and
        // the whole list is replaced rather than appended to.
        refreshLayout.finishRefreshing();
        adapter.setData(cooks);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showError(String msg)
    {
        // Only the header animation is stopped here; load-more failures arrive through
        // showLoadMoreError, which stops the footer instead.
        refreshLayout.finishRefreshing();
        ToastUtil.show(this,msg);
    }

    @Override
    public void showMoreResults(ArrayList<CookDetail> cooks)
    {
        // Footer counterpart of showResults: stop the load-more animation, then append the page.
        refreshLayout.finishLoadmore();
        adapter.addData(cooks);
    }

    @Override
    public void showLoadMoreError(String msg)
    {
        refreshLayout.finishLoadmore();
        ToastUtil.show(this,msg);
    }

    /**
     * The keys "cid" and "name" must match the ones initView reads; the given activity launches
     * this screen.
     */
    public static void start(Activity activity, String cid, String name)
    {
        Intent intent = new Intent(activity, CookListActivity.class);
        intent.putExtra("cid", cid);
        intent.putExtra("name", name);
        activity.startActivity(intent);
    }
}
