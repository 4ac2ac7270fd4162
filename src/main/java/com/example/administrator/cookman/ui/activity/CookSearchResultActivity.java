/*
 * Shows search results that another screen has already fetched: start passes the keyword, the
 * total page count and the first list of recipes as Intent extras. initView shows that list at
 * once, turns off pull-down refresh so only load-more is left, and then builds a
 * SearchResultPresenter from the keyword and page count. Each load-more gesture asks the presenter
 * for more. Its callbacks either append a page, show an error, or, through showLoading, tell the
 * user no more data is left, and each stops the footer animation first.
 */
package com.example.administrator.cookman.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.example.administrator.cookman.R;
import com.example.administrator.cookman.model.entity.CookEntity.CookDetail;
import com.example.administrator.cookman.presenter.BasePresenter;
import com.example.administrator.cookman.presenter.SearchResultPresenter;
import com.example.administrator.cookman.util.ToastUtil;
import com.example.administrator.cookman.view.CookDetailListView;
import com.example.administrator.cookman.ui.adapter.CookAdapter;
import com.example.administrator.cookman.ui.component.twinklingrefreshlayout.Footer.BottomProgressView;
import com.example.administrator.cookman.ui.component.twinklingrefreshlayout.RefreshListener;
import com.example.administrator.cookman.ui.component.twinklingrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;

public class CookSearchResultActivity extends BaseSwipeBackActivity implements CookDetailListView
{
    public Toolbar toolbar;
    public TwinklingRefreshLayout refreshLayout;
    public RecyclerView recyclerView;

    private SearchResultPresenter resultPresenter;
    private CookAdapter adapter;

    private String searchName;
    /**
     * Defaults to 0 when the extra is missing; this class only passes it on to the presenter.
     */
    private int totalPages;
    /**
     * First page of results, carried in the Intent and shown once in initView; later pages are
     * appended by showResults.
     */
    private ArrayList<CookDetail> cooks;

    @Override
    protected BasePresenter createPresenter()
    {
        // No base-class presenter; resultPresenter is created and kept locally in initView.
        return null;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_cook_search_result;
    }

    @Override
    protected void initView(Bundle savedInstanceState)
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_list);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Unlike the category list screen, the action bar shows its own title here, set to the
        // keyword a few lines below.
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        Intent intent = getIntent();
        searchName = intent.getStringExtra("name");
        totalPages = intent.getIntExtra("totalPages", 0);
        cooks = intent.getParcelableArrayListExtra("list");
        getSupportActionBar().setTitle(searchName);

        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        adapter = new CookAdapter(this);
        recyclerView.setAdapter(adapter);

        // Pull-down is turned off both as a gesture and as an over-scroll effect, so the empty
        // onRefresh below has nothing to handle; only the bottom load-more stays active.
        refreshLayout.setOverScrollRefreshShow(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(true);

        BottomProgressView bottomProgressView = new BottomProgressView(refreshLayout.getContext());
        bottomProgressView.setAnimatingColor(getResources().getColor(R.color.colorPrimary));
        refreshLayout.setBottomView(bottomProgressView);
        refreshLayout.setOverScrollBottomShow(true);

        refreshLayout.setOnRefreshListener(new RefreshListener()
        {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout)
            {

            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout)
            {
                // resultPresenter is read when the gesture fires; it is assigned at the end of
                // initView.
                resultPresenter.loadMore();
            }
        });

        // The Intent's list goes in with a full notify; every later page is added through addData
        // in showResults.
        adapter.setData(cooks);
        adapter.notifyDataSetChanged();

        resultPresenter = new SearchResultPresenter(this, searchName, totalPages, this);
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
        // The toolbar up arrow finishes this screen; the item still goes to super, and super's
        // result is returned.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void showResults(ArrayList<CookDetail> cooks)
    {
        // Appends rather than replaces, because the first page from the Intent is already in the
        // adapter.
        refreshLayout.finishLoadmore();
        adapter.addData(cooks);
    }

    @Override
    public void showError(String msg)
    {
        refreshLayout.finishLoadmore();
        ToastUtil.show(this,msg);
    }

    @Override
    public void showLoading()
    {
        // Serves as the end-of-results signal: the footer stops and a no-more-data toast is shown,
        // with nothing added to the list.
        refreshLayout.finishLoadmore();
        ToastUtil.show(this, getString(R.string.toast_msg_no_more_data));
    }

    public static void start(Activity activity, String keyword, int totalPages, ArrayList<CookDetail> cooks)
    {
        // The keys "name", "totalPages" and "list" must match what initView reads; the list
        // travels as a Parcelable array list.
        Intent intent = new Intent(activity, CookSearchResultActivity.class);
        intent.putExtra("name", keyword);
        intent.putExtra("totalPages", totalPages);
        intent.putParcelableArrayListExtra("list", cooks);
        activity.startActivity(intent);
    }
}
