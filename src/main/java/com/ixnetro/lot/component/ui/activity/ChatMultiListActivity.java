/*
 * Shows a paged, pull-to-refresh list of roles for one list kind picked by the "flag" extra:
 * blacklist, mute list, friends, follows, or a friend picker used for sharing. initData normalizes
 * the flag, sets up the title bar and adapter, and calls loadData, which picks the request
 * category and list name and passes pageIndex * 20 as the offset to loadList. onRefresh resets
 * pageIndex and onLoadMoreRequested advances it, and loadList merges each page into roleList. Row
 * actions call the server and, on success, remove the row at a stored position. Sharing sends
 * ChatManager's transfer message to each selected role on an io thread, and a later TitleEvent
 * matches a message id against ChatManager's pending targets to redraw the matching row.
 */
package com.ixnetro.lot.component.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixnetro.base.model.FriendDeleteModel;
import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.base.ui.BaseActivity;
import com.ixnetro.base.utils.ToastUtils;
import com.ixnetro.base.widget.CustomLoadMoreView;
import com.ixnetro.base.widget.DividerItemDecoration;
import com.ixnetro.base.widget.TitleBarView;
import com.ixnetro.lot.R;
import com.ixnetro.lot.adapter.ProhibitBlacklistAdapter;
import com.ixnetro.lot.component.ui.dialog.FollowDialog;
import com.ixnetro.lot.db.DatabaseRepository;
import com.ixnetro.lot.entity.Role;
import com.ixnetro.lot.event.CommandEvent;
import com.ixnetro.lot.event.TitleEvent;
import com.ixnetro.lot.model.PersonProfileModel;
import com.ixnetro.lot.model.TransferMessageModel;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.util.ActivityResultHelper;
import com.ixnetro.lot.util.ChatManager;
import com.ixnetro.lot.util.LogFacade;
import com.ixnetro.lot.util.ChatSocketManager;
import com.ixnetro.lot.view.EasySwipeMenuLayout;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The activity is its own refresh, row-child-click, load-more, share-button and delete listener,
 * so every callback reads and writes the same fields below.
 */
@Route(path = "/wwc/chatMultiList")
public class ChatMultiListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.RequestLoadMoreListener, TitleBarView.ShareCallback, FollowDialog.OnDeleteListener {


    private ProhibitBlacklistAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Normalized list key that drives the title, the request parameters, the swipe release action
     * and whether tapping a row opens the follow dialog. The "flag" extra must be present, because
     * switching on a null String throws NullPointerException.
     */
    private String listType;

    /**
     * Zero-based page number; loadData turns it into an offset of pageIndex * 20, so page 2 asks
     * for rows starting at 40.
     */
    private int pageIndex = 0;
    /**
     * Adapter position of the row last chosen through confirmDelete or showFollowDialog; a
     * successful delete removes this index.
     */
    private int selectedPosition = 0;

    /**
     * The delete confirmation built by showDeleteDialog, kept here so onPause can dismiss it.
     */
    private Dialog dialog;
    /**
     * Rows accumulated across all loaded pages and handed to the adapter with setNewData; cleared
     * when a first-page response arrives.
     */
    private List<Role> roleList;

    /**
     * Points at this activity and is passed to FollowDialog.Builder as its delete listener.
     */
    private FollowDialog.OnDeleteListener listener;

    /**
     * Role of the row last chosen for deletion or the follow dialog.
     */
    private Role selectedRole;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat_prohibit;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        listType = intent.getStringExtra("flag");
        // wwc:// links and the more panel name these two lists friendList and followList.
        if ("friendList".equals(listType)) {
            listType = "friend_list";
        } else if ("followList".equals(listType)) {
            listType = "follow_list";
        }
        refreshLayout = findViewById(R.id.srf_prohibit_detail);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimary));
        refreshLayout.setOnRefreshListener(this);
        // The spinner stays on until the first loadList response, or an early return in loadData,
        // turns it off.
        refreshLayout.setRefreshing(true);
        TitleBarView titleBarView = findViewById(R.id.tbv_prohibit);

        roleList = new ArrayList<>();
        listener = this;

        RecyclerView rvProhibit = findViewById(R.id.rcv_chat_prohibit);
        rvProhibit.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvProhibit.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL_DIVIDER,
                R.drawable.shape_divider_horizontal);
        rvProhibit.addItemDecoration(itemDecoration);
        // Starts with no data; listType is passed so the adapter can render rows for the current
        // list kind.
        adapter = new ProhibitBlacklistAdapter(null, listType);
        adapter.setOnItemChildClickListener(this);
        rvProhibit.setAdapter(adapter);

        titleBarView.setLeftVisible(true);
        titleBarView.setOnLeftTextClickListener(v -> finish());

        // Only share_list installs the share callback, so only the picker shows the share action
        // in the title bar.
        switch (listType) {
            case "blacklist":
                titleBarView.setTitleMainText("黑名单");
                break;
            case "friend_list":
                titleBarView.setTitleMainText("好友列表");
                break;
            case "shutup_list":
                titleBarView.setTitleMainText("禁言列表");
                break;
            case "share_list":
                titleBarView.setTitleMainText("好友列表");
                titleBarView.setShareCallback(this);
                break;
            case "follow_list":
                titleBarView.setTitleMainText("关注列表");
                break;
        }
        // The release action depends on the list: friend_list first closes the row's swipe menu
        // and then opens the remark editor, blacklist and shutup_list call the server, and the
        // other lists do nothing.
        adapter.setReleaseListener((role, position) -> {
            switch (listType) {
                case "friend_list":
                    resetSwipeMenu(position);
                    editRemark(role);
                    break;
                case "blacklist":
                    removeFromBlacklist(role, position);
                    break;
                case "shutup_list":
                    unmuteUser(role, position);
                    break;
                default:
                    break;
            }
        });
        adapter.setLoadMoreView(new CustomLoadMoreView());
        adapter.setOnLoadMoreListener(this, rvProhibit);
        loadData();
    }

    @Override
    public Object getShareTitle() {
        // Text the title bar uses for the share action when share_list installs this callback.
        return new String("分享");
    }

    @Override
    public View.OnClickListener createShareClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pending targets are cleared before each share attempt, so entries from earlier
                // attempts are gone when refreshCheckState looks up message ids.
                ChatManager.getInstance().getPendingTargets().clear();
                Map<Integer, Role> map = adapter.getSelectedRoles();
                if (!map.isEmpty()) {
                    // The loading indicator is dismissed in refreshCheckState when a TitleEvent
                    // arrives.
                    toggleLoading("正在分享...");
                    shareTo(map);
                } else {
                    ToastUtils.show("请选择分享的好友");
                }
            }
        };
    }

    // Sends the pending transfer message to every selected friend off the main thread
    private void shareTo(Map<Integer, Role> roleMap) {

        // Observable.just(1) emits one value on the io scheduler, so the send loop in onNext runs
        // off the main thread; the emitted value itself is not used.
        Observable.just(1).subscribeOn(Schedulers.io())
                .compose(bindLifecycle())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Integer integer) {
                        shareToRole(integer);
                    }

                    // Reads ChatManager's transfer model on every pass and stops the loop if it is
                    // null. For each role it sets adminRole and the attachment's receiver before
                    // sending, because the same attachment object is reused for every recipient
                    // and only its receiver changes.
                    private void shareToRole(Integer integer) {
                        Set<Integer> keys = roleMap.keySet();
                        for (Integer key : keys) {
                            Role role = roleMap.get(key);
                            TransferMessageModel transferMessageModel = ChatManager.getInstance().transferModel;
                            if (null == transferMessageModel) {
                                break;
                            }
                            ChatManager.getInstance().adminRole = role;
                            transferMessageModel.attachment.setReceiver(role);
                            ChatManager.getInstance().sendTransferMessage(transferMessageModel.attachment, transferMessageModel.content,
                                    role.getOpenid(), 2);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }

                });
    }

    /**
     * Opens the generic user-info editor on the mark_friend field, prefilled with the current
     * mark; the result callback reloads from page 0 whatever result code comes back.
     */
    private void editRemark(Role role) {
        Intent intent = new Intent(this, UpdateUserInfoActivity.class);
        intent.putExtra("user_id", role.getOpenid());
        intent.putExtra("title", "备注");
        intent.putExtra("field", "mark_friend");
        intent.putExtra("before_change", role.getMarkName());
        ActivityResultHelper resultHelper = new ActivityResultHelper(this);

        resultHelper.startForResult(intent, (resultCode, data1) -> {
            onRefresh();
        });
    }

    /**
     * Lifts a blacklist entry in the current room. On success the row at the position captured
     * when the release fired is removed, and the no-data empty view appears once the last row is
     * gone.
     */
    private void removeFromBlacklist(final Role role, final int position) {
        toggleLoading("正在从黑名单中移除...");
        LotteryApi.getInstance()
                .releaseKickedMember(ChatManager.getInstance().currentRoomId, role.getOpenid())
                .compose(RxSchedulers.ioMain())
                .compose(bindLifecycle())
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    protected void onSuccess(long systemTime, Object o) {
                        dismissLoading();
                        ToastUtils.show("成功从黑名单中移除");
                        adapter.getData().remove(position);
                        adapter.notifyItemRemoved(position);
                        if (adapter.getData().isEmpty()) {
                            showEmptyView(0, getString(R.string.request_no_data));
                        }

                    }

                    @Override
                    protected void onFailure(int code, String msg) {
                        super.onFailure(code, msg);
                        dismissLoading();
                        ToastUtils.show(msg);

                    }
                });
    }

    /**
     * Lifts a mute in the current room using the same pattern as removeFromBlacklist: the row at
     * the captured position is removed on success, and the empty view appears when none are left.
     */
    private void unmuteUser(final Role role, final int position) {
        toggleLoading("正在解除禁言");
        LotteryApi.getInstance()
                .unmuteMember(ChatManager.getInstance().currentRoomId, role.getOpenid())
                .compose(RxSchedulers.ioMain())
                .compose(bindLifecycle())
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    protected void onSuccess(long systemTime, Object o) {
                        dismissLoading();
                        ToastUtils.show("成功解禁");
                        adapter.getData().remove(position);
                        adapter.notifyItemRemoved(position);
                        if (adapter.getData().isEmpty()) {
                            showEmptyView(0, getString(R.string.request_no_data));
                        }

                    }

                    @Override
                    protected void onFailure(int code, String msg) {
                        super.onFailure(code, msg);
                        dismissLoading();
                        ToastUtils.show(msg);
                    }
                });
    }

    /**
     * Requests one page of 20 roles at offset ord. An empty page shows the empty view on page 0
     * and otherwise ends paging; fewer than 20 rows ends paging; exactly 20 keeps it open. With 45
     * friends the pages bring 20, 20 and 5 rows; with exactly 40 the third request comes back
     * empty and calls loadMoreEnd.
     */
    private void loadList(String cat, String list, String roomId, int ord) {

        LotteryApi.getInstance().getRoles(cat, list, roomId, ord, 20)
                .compose(bindLifecycle())
                .compose(RxSchedulers.ioMain())
                .subscribe(new BaseObserver<List<Role>>() {
                    @Override
                    protected void onSuccess(long systemTime, List<Role> roles) {
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        // Clearing only when the first page arrives lets a refresh replace the old
                        // rows without blanking the list while the request is in flight.
                        if (pageIndex == 0) {
                            roleList.clear();
                        }
                        if (roles == null || roles.isEmpty()) {
                            if (pageIndex == 0) {
                                showEmptyView(0, getString(R.string.request_no_data));
                            } else {
                                adapter.loadMoreEnd();
                            }
                        } else if (roles.size() < 20) {
                            roleList.addAll(roles);
                            adapter.setNewData(roleList);
                            adapter.loadMoreEnd(true);
                        } else {
                            roleList.addAll(roles);
                            adapter.setNewData(roleList);
                            adapter.loadMoreComplete();
                        }
                        // ChatManager.roles is replaced with just this page, not the accumulated
                        // list. The same page is also written to the database.
                        if (null != roles && !roles.isEmpty()) {
                            ChatManager.getInstance().roles = roles;
                            DatabaseRepository.getInstance().insertRoles(roles);
                        }
                    }

                    @Override
                    protected void onFailure(int code, String msg) {
                        super.onFailure(code, msg);
                        ToastUtils.show(msg);
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        // A failed load-more steps pageIndex back, so the next load-more asks for
                        // the same offset again. A failure with no rows shown picks the empty view
                        // style: code 10000 selects style 1 and any other code selects style 2.
                        if (pageIndex > 0) {
                            pageIndex--;
                            adapter.loadMoreFail();
                        }
                        if (roleList.size() == 0) {
                            showEmptyView(code == 10000 ? 1 : 2, msg);
                        }
                    }
                });
    }

    /**
     * Loads only for a logged-in, non-visitor account that already has a socket access token;
     * otherwise it stops the spinner and shows a toast. share_list uses the same
     * relation/friend_list request as the friend list.
     */
    private void loadData() {
        if (AccountProvider.getInstance().isLoggedIn() && !AccountProvider.getInstance().isVisitorAccount()) {
            if (TextUtils.isEmpty(ChatSocketManager.getInstance().accessToken)) {
                refreshLayout.setRefreshing(false);
                ToastUtils.show("尚未获取到token");
                return;
            }
            switch (listType) {
                case "blacklist":
                    loadList("room", listType, ChatManager.getInstance().currentRoomId, pageIndex * 20);
                    break;
                case "friend_list":
                    loadList("relation", "friend_list", ChatManager.getInstance().currentRoomId, pageIndex * 20);
                    break;
                case "follow_list":
                    loadList("relation", listType, ChatManager.getInstance().currentRoomId, pageIndex * 20);
                    break;
                case "shutup_list":
                    loadList("room", listType, ChatManager.getInstance().currentRoomId, pageIndex * 20);
                    break;
                case "share_list":
                    loadList("relation", "friend_list", ChatManager.getInstance().currentRoomId, pageIndex * 20);
                    break;
            }
        } else {
            refreshLayout.setRefreshing(false);
            ToastUtils.show("游客不能够查看哦");
        }
    }

    @Override
    public void onRefresh() {
        // Resetting to 0 makes loadList clear roleList when the response arrives.
        pageIndex = 0;
        loadData();
    }

    @Override
    public void onLoadMoreRequested() {
        // The page number is advanced before loading so that loadData computes the next offset.
        pageIndex++;
        loadData();
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    /**
     * Runs on a background thread. It handles only friendDeletedNotify, parsing the payload string
     * as a FriendDeleteModel and deleting the local chat with that chatId; malformed JSON is
     * caught and printed.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void getInfoDeleteItem(CommandEvent event) {
        if (event.message.equals("friendDeletedNotify")) {
            try {
                FriendDeleteModel friendDeleteModel = new Gson().fromJson((String) event.payload, FriendDeleteModel.class);
                String roomId = friendDeleteModel.message.chatId;
                DatabaseRepository.getInstance().deleteChat(roomId);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any TitleEvent dismisses the loading indicator. The event title is a message id; if it is a
     * pending target, every row whose openid matches the mapped user id is redrawn, and one toast
     * is shown for each match.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void refreshCheckState(TitleEvent event) {
        dismissLoading();
        String msgId = event.getTitle();
        Map<String, String> map = ChatManager.getInstance().getPendingTargets();
        if (map.keySet().contains(msgId)) {
            LogFacade.logWarn("包含了这个msgId");
            String userId = map.get(msgId);
            if (null != roleList && roleList.size() > 0) {
                for (int i = 0; i < roleList.size(); i++) {
                    Role role = roleList.get(i);
                    if (role.getOpenid().equals(userId)) {
                        adapter.notifyItemChanged(i);
                        ToastUtils.show("分享成功!");
                    }
                }
            }
        }
    }

    /**
     * Stores the position and role, wraps the role in a PersonProfileModel and opens FollowDialog
     * with this activity as its delete listener, so a delete chosen there ends in
     * showDeleteDialog.
     */
    private void showFollowDialog(int position) {
        selectedPosition = position;
        toggleLoading("获取用户信息");
        selectedRole = adapter.getData().get(position);
        PersonProfileModel model = new PersonProfileModel();
        model.member = selectedRole;
        new FollowDialog.Builder(this, model, false, this, listType, listener).build().show();
    }

    /**
     * Stores the position and role first, because the delete callback removes the row by
     * selectedPosition and not by the model.
     */
    private void confirmDelete(int position) {
        selectedPosition = position;
        selectedRole = adapter.getData().get(position);
        PersonProfileModel model = new PersonProfileModel();
        model.member = selectedRole;
        showDeleteDialog(model);
    }

    /**
     * fl_right is the swipe delete button. Tapping rl_content opens the follow dialog except on
     * the blacklist, mute and share lists.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
        switch (view.getId()) {
            case R.id.fl_right:
                confirmDelete(position);
                break;
            case R.id.rl_content:
                if (!listType.equals("blacklist") && !listType.equals("shutup_list") && !listType.equals("share_list")) {
                    showFollowDialog(position);
                }
                break;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing and clearing the confirmation on pause keeps it from staying open after the
        // activity leaves the foreground.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onDelete(PersonProfileModel personProfileModel) {
        showDeleteDialog(personProfileModel);
    }

    /**
     * getViewByPosition returns null when the row has no bound view, and in that case nothing is
     * reset.
     */
    private void resetSwipeMenu(int position) {
        EasySwipeMenuLayout easySwipeMenuLayout = (EasySwipeMenuLayout) adapter.getViewByPosition(position, R.id.swipe_layout);
        if (easySwipeMenuLayout != null) {
            easySwipeMenuLayout.resetStatus();
        }
    }

    /**
     * The positive button deletes the friend by the model's openid but removes the row at
     * selectedPosition, so callers must set selectedPosition first. On success the row's swipe
     * menu is closed before the row is removed.
     */
    public void showDeleteDialog(PersonProfileModel model) {
        dialog = new AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("您确定要删除当前好友吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        toggleLoading("正在删除...");
                        LotteryApi.getInstance().deleteFriend(model.member.getOpenid())
                                .compose(RxSchedulers.ioMain())
                                .compose(bindLifecycle())
                                .subscribe(new BaseObserver<Object>() {
                                    @Override
                                    protected void onSuccess(long systemTime, Object o) {
                                        dismissLoading();
                                        ToastUtils.show("删除成功");
                                        resetSwipeMenu(selectedPosition);
                                        adapter.getData().remove(selectedPosition);
                                        adapter.notifyItemRemoved(selectedPosition);
                                    }

                                    @Override
                                    protected void onFailure(int code, String msg) {
                                        super.onFailure(code, msg);
                                        dismissLoading();
                                        ToastUtils.show(msg);
                                    }
                                });
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        resetSwipeMenu(selectedPosition);
                    }
                })
                .create();
        // With cancel and outside touch turned off, the dialog closes only through its buttons or
        // through onPause, and the negative button also closes the row's swipe menu.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Style 1 shows the network-error image with fixed text, style 2 shows the request-failed
     * image with the given message or a fallback, and any other style shows the no-data image with
     * the given text.
     */
    private void showEmptyView(int cat, String error) {
        View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty_view, null);
        ImageView ivIcon = emptyView.findViewById(R.id.iv_empty_view);
        TextView tvErrorMessage = emptyView.findViewById(R.id.tv_error_msg);
        switch (cat) {
            case 1:
                ivIcon.setImageResource(R.drawable.ic_empty_network_error);
                tvErrorMessage.setText("网络连接异常，刷新试试~");
                break;
            case 2:
                ivIcon.setImageResource(R.drawable.ic_empty_request_failed);
                if (TextUtils.isEmpty(error)) {
                    error = "请求出错，点击刷新试试~";
                }
                tvErrorMessage.setText(error);
                break;
            default:
                ivIcon.setImageResource(R.drawable.ic_empty_without_data);
                tvErrorMessage.setText(error);
                break;
        }
        // Pull-to-refresh is turned off below, so tapping the empty view is the remaining way to
        // reload from page 0.
        emptyView.setOnClickListener(v -> onRefresh());
        adapter.setEmptyView(emptyView);
        refreshLayout.setEnabled(false);
        adapter.disableLoadMoreIfNotFullPage();
    }
}
