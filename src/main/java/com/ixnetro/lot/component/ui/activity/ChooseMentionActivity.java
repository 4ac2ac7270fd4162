/*
 * Lets the user pick chat room members to mention and returns them to the caller as an activity
 * result. With mention_type 1, the first tapped member is returned at once. With mention_type 2,
 * taps toggle members in selectedRoles, which is seeded from the selected_accounts extra unless
 * is_at_all was set, and the title bar's right button returns them; a header row returns is_at_all
 * instead. Members load 50 per page through loadMentionList, and filterRoles drops ineligible ones
 * and marks chosen ones before they reach the adapter.
 */
package com.ixnetro.lot.component.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.base.ui.BaseActivity;
import com.ixnetro.base.widget.CustomLoadMoreView;
import com.ixnetro.base.widget.TitleBarView;
import com.ixnetro.lot.R;
import com.ixnetro.lot.adapter.ChooseMentionAdapter;
import com.ixnetro.lot.entity.Role;
import com.ixnetro.lot.entity.ServerInitMessage;
import com.ixnetro.lot.model.ChatOnlineInfoModel;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.util.ChatManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class ChooseMentionActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    private TitleBarView titleBar;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Read from the mention_type extra, defaulting to 1 when absent.
     */
    private int mentionType;    // 1-单选；2-多选
    private String roomId;
    private String appId;
    private int pageIndex;
    private Role selfRole;

    private View atAllHeader;
    private ChooseMentionAdapter adapter;
    /**
     * Chosen roles in tap order without duplicates, as judged by Role's equality. Its contents
     * become the selected_accounts result.
     */
    private Set<Role> selectedRoles = new LinkedHashSet<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_mention;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        mentionType = intent.getIntExtra("mention_type", 1);
        roomId = intent.getStringExtra("room_id");
        // The app id comes from the room's init message in ChatManager, so an init message must
        // exist for room_id before this screen opens.
        ServerInitMessage message = ChatManager.getInstance().getInitMessageByKey(roomId);
        appId = message.getAppid();
        if (mentionType == 2) {
            // An earlier at-all choice starts with nothing selected; otherwise the previously
            // chosen members are preselected.
            boolean isAtAll = intent.getBooleanExtra("is_at_all", false);
            if (!isAtAll) {
                ArrayList<Role> selectedAccounts = intent.getParcelableArrayListExtra("selected_accounts");
                if (selectedAccounts != null) {
                    selectedRoles.addAll(selectedAccounts);
                }
            }
        }

        titleBar = findViewById(R.id.title_bar);
        titleBar.setOnLeftTextClickListener(view -> onBackPressed());
        titleBar.setOnRightTextClickListener(view -> confirmSelection());

        refreshLayout = findViewById(R.id.srf_online);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimary));
        // The spinner is shown manually because setRefreshing does not trigger onRefresh; the
        // first load is started at the end of initData.
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(this);

        RecyclerView rcvAccounts = findViewById(R.id.rcv_chat_online);
        rcvAccounts.setHasFixedSize(true);
        rcvAccounts.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ChooseMentionAdapter(null);
        rcvAccounts.setAdapter(adapter);
        adapter.setLoadMoreView(new CustomLoadMoreView());
        adapter.setOnLoadMoreListener(this, rcvAccounts);
        if (mentionType == 2) { // 全体成员的场景：Adapter增加一个 header
            adapter.setOnItemClickListener(this);
            // The header sits above the member rows. Tapping it returns is_at_all true with a null
            // member list and closes the screen.
            atAllHeader = View.inflate(this, R.layout.layout_header_at_all, null);
            atAllHeader.setOnClickListener(view -> {
                Intent callback = new Intent();
                callback.putExtra("is_at_all", true);
                callback.putParcelableArrayListExtra("selected_accounts", null);
                setResult(RESULT_OK, callback);
                finish();
            });
            adapter.addHeaderView(atAllHeader);
        } else {
            adapter.setOnItemClickListener(this);
        }
        // selfRole must be set before loading, because filterRoles compares each member's openid
        // with it.
        loadSelfRole();
        loadMentionList();
    }

    private void loadSelfRole() {
        selfRole = ChatManager.getInstance().currentRole;
    }

    @Override
    public void onRefresh() {
        pageIndex = 0;
        loadMentionList();
    }

    @Override
    public void onLoadMoreRequested() {
        pageIndex++;
        loadMentionList();
    }

    /**
     * 加载在线用户列表
     */
    private void loadMentionList() {
        // Requests 50 members from offset pageIndex * 50; for example, page 3 starts at 150.
        LotteryApi.getInstance().getOnlineInfo(appId, roomId, pageIndex * 50, 50)
                .compose(RxSchedulers.ioMain())
                .compose(bindToLifecycle())
                .subscribe(new BaseObserver<ChatOnlineInfoModel>() {
                    @Override
                    protected void onSuccess(long systemTime, ChatOnlineInfoModel model) {
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        if (model != null) {
                            if (model.onlines != null && !model.onlines.isEmpty()) {
                                // Fewer than 50 rows, counted before filtering, marks the last
                                // page and ends load-more.
                                if (model.onlines.size() < 50) {
                                    if (pageIndex == 0) {
                                        adapter.setNewData(null);
                                    }
                                    // filterRoles changes model.onlines in place through its
                                    // iterator, so the list passed to addData is already filtered.
                                    filterRoles(model.onlines.iterator());
                                    adapter.addData(model.onlines);
                                    adapter.loadMoreEnd();
                                } else {
                                    if (pageIndex == 0) {
                                        adapter.setNewData(null);
                                    }
                                    filterRoles(model.onlines.iterator());
                                    // If every row of a full page was filtered out, nothing is
                                    // added and the next page is requested at once. For example,
                                    // 50 rows that are all negative-type roles raise pageIndex by
                                    // one and repeat the load.
                                    if (model.onlines.isEmpty()) {
                                        onLoadMoreRequested();
                                    } else {
                                        adapter.addData(model.onlines);
                                        adapter.loadMoreComplete();
                                    }
                                }
                            } else {
                                adapter.loadMoreEnd();
                            }
                        }
                    }

                    @Override
                    protected void onFailure(int errorCode, String errorMessage) {
                        super.onFailure(errorCode, errorMessage);
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        // Rolls back the page step on a failed load-more, so a retry requests the
                        // same offset.
                        if (pageIndex > 0) {
                            pageIndex--;
                            adapter.loadMoreFail();
                        }
                    }
                });
    }

    /**
     * 过滤无效角色，修改已选角色状态
     *
     * @param roleIterator roleIterator
     */
    private void filterRoles(Iterator<Role> roleIterator) {
        // Deletes through the iterator so rows can be removed while the loop walks the list.
        while (roleIterator.hasNext()) {
            Role role = roleIterator.next();
            // Drops roles with a negative type and the user's own role, matched by openid. This
            // needs selfRole and its openid to be non-null.
            if (role.getType() < 0 || selfRole.getOpenid().equals(role.getOpenid())) {
                roleIterator.remove();
                continue;
            }
            // Only in multi-select mode are members without an openid removed; single choice keeps
            // them.
            if (mentionType == 2 && TextUtils.isEmpty(role.getOpenid())) { // 多选时移除openid为空的成员
                roleIterator.remove();
                continue;
            }
            // Marks roles found in selectedRoles so their rows come back checked after refresh or
            // paging. Matching uses Role's equality, because these are new objects from the
            // server.
            if (selectedRoles.contains(role)) {
                role.setSelected(true);
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Role role = this.adapter.getItem(position);
        // In single choice the set is still empty at this point, so the result holds just the
        // tapped role.
        if (mentionType == 1) {
            selectedRoles.add(role);
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("selected_accounts", new ArrayList<>(selectedRoles));
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // 切换选中状态，并取消 header 的选中
            boolean selected = !selectedRoles.contains(role);
            role.setSelected(selected);
            // Both the role and the row view are updated, so the row shows the new state without
            // rebinding.
            view.setSelected(selected);
            // Whether the role is already picked decides whether it is added or removed.
            if (selected) {
                selectedRoles.add(role);
            } else {
                selectedRoles.remove(role);
            }
            // Any individual toggle clears the header's selected look.
            atAllHeader.setSelected(false);
            // The confirm text is shown only while at least one member is chosen; otherwise the
            // right side is blank.
            if (selectedRoles.isEmpty()) {
                titleBar.setRightText("");
            } else {
                titleBar.setRightText("确定");
            }
        }
    }

    /**
     * Returns the chosen roles in tap order and is reached from the title bar's right text.
     */
    private void confirmSelection() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("selected_accounts", new ArrayList<>(selectedRoles));
        setResult(RESULT_OK, intent);
        finish();
    }
}
