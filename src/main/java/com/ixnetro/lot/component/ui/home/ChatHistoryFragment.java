/*
 * Shows the signed-in chat account's conversation list, merging one-to-one chats from the server
 * (stored in the local database) with group rooms kept only in memory. A refresh or load-more
 * calls loadDialogues, which requests a 20-row page, writes chats to the database and collects
 * rooms into pendingDialogues. It then calls subscribeDialogues, which reads the stored chats for
 * the account, appends those rooms, sorts newest first and hands the list to showDialogues.
 * pageIndex is shared by these steps and decides paging and empty-view behaviour. Taps open a chat
 * or room, and the swipe action deletes a chat and clears its unread counts.
 */
package com.ixnetro.lot.component.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixnetro.base.model.ChatAccountModel;
import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.base.ui.BaseFragment;
import com.ixnetro.base.utils.ToastUtils;
import com.ixnetro.base.widget.CustomLoadMoreView;
import com.ixnetro.base.widget.DividerItemDecoration;
import com.ixnetro.base.widget.RecyclerViewNoBugLinearLayoutManager;
import com.ixnetro.lot.R;
import com.ixnetro.lot.adapter.OwnMessageAdapter;
import com.ixnetro.lot.component.ui.activity.MoreGroupActivity;
import com.ixnetro.lot.component.ui.activity.PrivateChatActivity;
import com.ixnetro.lot.db.DatabaseRepository;
import com.ixnetro.lot.entity.Role;
import com.ixnetro.lot.entity.ServerInitMessage;
import com.ixnetro.lot.event.CommandEvent;
import com.ixnetro.lot.event.CountEvent;
import com.ixnetro.lot.event.NoopEvent;
import com.ixnetro.lot.event.TaggedEvent;
import com.ixnetro.lot.model.DialogueModel;
import com.ixnetro.lot.model.LotteryModel;
import com.ixnetro.lot.model.NotReadModel;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.okhttp.ResponseHandler;
import com.ixnetro.lot.util.ChatManager;
import com.ixnetro.lot.util.ChatSocketManager;
import com.ixnetro.lot.util.LogFacade;
import com.ixnetro.lot.view.EasySwipeMenuLayout;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * 会话列表
 */
public class ChatHistoryFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.OnItemChildClickListener,
        BaseQuickAdapter.RequestLoadMoreListener {

    private SwipeRefreshLayout refreshLayout;
    private OwnMessageAdapter messageAdapter;
    /**
     * Receives taps on the default room's row; that row opens nothing else here.
     */
    private OnChatClickListener listener;
    /**
     * Zero-based page number; the request offset is pageIndex * 20, so page 2 asks for rows 40 to
     * 59. onRefresh resets it to 0 and onLoadMoreRequested advances it.
     */
    private int pageIndex = 0;
    /**
     * Current database subscription, disposed before a new one starts so only one query feeds the
     * adapter.
     */
    private Disposable disposable;
    /**
     * Room dialogues from the last successful page whose room has an init message. They are never
     * stored in the database but are appended to each database list shown. Each successful load
     * replaces this list, so rooms from earlier pages are dropped.
     */
    private List<DialogueModel> pendingDialogues;
    /**
     * Handler for the delayed refresh after command events; its pending callbacks are cleared in
     * onDestroy.
     */
    private Handler handler = new Handler();

    public void setOnChatClickListener(OnChatClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_history;
    }

    @Override
    protected void initViews(View view) {
        refreshLayout = view.findViewById(R.id.swf_root_chathistory);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(activity, R.color.colorPrimary));
        // The spinner starts on; loadDialogues and onRefresh turn it off when a load ends or
        // cannot start.
        refreshLayout.setRefreshing(true);

        messageAdapter = new OwnMessageAdapter(null);
        RecyclerView rcyList = view.findViewById(R.id.rcv_chats);
        rcyList.setHasFixedSize(true);
        rcyList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL_DIVIDER, R.drawable.shape_divider_horizontal));
        ((SimpleItemAnimator) rcyList.getItemAnimator()).setSupportsChangeAnimations(false);
        rcyList.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(getContext()));
        messageAdapter.setHasStableIds(true);
        messageAdapter.setLoadMoreView(new CustomLoadMoreView());
        // Ties load-more to this list; the adapter calls onLoadMoreRequested when the end is
        // reached while load-more has not been ended.
        messageAdapter.setOnLoadMoreListener(this, rcyList);
        rcyList.setAdapter(messageAdapter);
        messageAdapter.setOnItemChildClickListener(this);
    }

    /**
     * Picks the screen for a one-to-one chat: a type-3 account always gets PrivateChatActivity;
     * otherwise a type-3 role goes to the customer service screen and any other role to
     * PrivateChatActivity. The role is stored on ChatManager before either screen opens, and the
     * chat's unread count is reset in the database afterwards in every case.
     */
    private void openChat(String chatId, Role role) {
        ChatAccountModel model = ChatManager.getInstance().account;
        ChatManager.getInstance().serviceRole = role;
        if (model.type == 3) {
            Intent intent = new Intent(getContext(), PrivateChatActivity.class);
            intent.putExtra("chatId", chatId);
            startActivity(intent);
        } else {
            if (role.getType() == 3) {
                ChatManager.getInstance().openCustomerService(activity, chatId);
            } else {
                Intent intent = new Intent(getContext(), PrivateChatActivity.class);
                intent.putExtra("chatId", chatId);
                startActivity(intent);
            }
        }
        DatabaseRepository.getInstance().resetUnreadCount(chatId);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshLayout.setRefreshing(true);
        // The refresh only runs while this page is visible to the user and a chat account exists.
        if (getUserVisibleHint() && ChatManager.getInstance().account != null) {
            onRefresh();
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Reloads from page 0 when the page becomes visible, provided a chat account exists.
        if (ChatManager.getInstance().account != null) {
            onRefresh();
        }
    }

    /**
     * Left empty; loading is driven by onResume, onVisible and the event handlers.
     */
    @Override
    protected void loadData(Bundle savedInstanceState) {

    }

    private void loadDialogues() {
        // Without a chat account or a socket access token no request is made and the spinner is
        // just stopped.
        if (ChatManager.getInstance().account == null || TextUtils.isEmpty(ChatSocketManager.getInstance().accessToken)) {
            refreshLayout.setRefreshing(false);
            return;
        }
        // Requests 20 dialogues starting at pageIndex * 20; the subscription is bound to the
        // fragment lifecycle.
        LotteryApi.getInstance().getDialogues(pageIndex * 20, 20)
                .compose(RxSchedulers.ioMain())
                .compose(bindToLifecycle())
                .subscribe(new BaseObserver<List<DialogueModel>>() {
                    @Override
                    protected void onSuccess(long systemTime, List<DialogueModel> data) {
                        if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
                        pendingDialogues = new ArrayList<>();
                        List<DialogueModel> _dialogues = new ArrayList<>();
                        // Rows with a chatId are chats, stamped with the account openid so the
                        // per-account database query finds them. Rows with only a roomId are kept
                        // in memory, and only when ChatManager has an init message for that room.
                        // Rows with neither id are dropped.
                        for (DialogueModel dialogue : data) {
                            if (!TextUtils.isEmpty(dialogue.chatId)) {
                                dialogue.openId = ChatManager.getInstance().account.openid;
                                _dialogues.add(dialogue);
                            } else if (!TextUtils.isEmpty(dialogue.roomId)) {
                                if (ChatManager.getInstance().getInitMessage(dialogue.roomId) != null) {
                                    pendingDialogues.add(dialogue);
                                }
                            }
                        }
                        // The list shown comes from the database query for this account, not from
                        // this page's data alone.
                        DatabaseRepository.getInstance().insertDialogues(_dialogues);
                        subscribeDialogues();
                    }

                    @Override
                    protected void onFailure(int code, String msg) {
                        super.onFailure(code, msg);
                        if (refreshLayout != null && refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
                        // Only a failing first page replaces the list with an error view: code
                        // 10000 shows the network-error view, and any other code shows the
                        // request-failed view with msg.
                        if (pageIndex == 0) {
                            showEmptyView(code == 10000 ? 1 : 2, msg);
                        }
                        ToastUtils.show(msg);
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Restarting at page 0 makes showDialogues treat the result as a first page.
        pageIndex = 0;
        if (ChatManager.getInstance().account != null) {
            loadDialogues();
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    private void subscribeDialogues() {
        ChatAccountModel account = ChatManager.getInstance().account;
        // With no openid there is no query, and the adapter keeps what it already shows.
        if (account == null || TextUtils.isEmpty(account.openid)) return;
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = DatabaseRepository.getInstance()
                .queryDialogues(account.openid)
                .compose(RxSchedulers.ioMain())
                .compose(bindToLifecycle())
                .subscribe(new Consumer<List<DialogueModel>>() {
                    @Override
                    public void accept(List<DialogueModel> dialogueModels) {
                        // Runs for each list the query emits; the current rooms are appended to
                        // that list before sorting.
                        if (pendingDialogues != null && pendingDialogues.size() > 0) {
                            dialogueModels.addAll(pendingDialogues);
                        }
                        Collections.sort(dialogueModels, new Comparator() {
                            public int compareDialogues(DialogueModel o1, DialogueModel o2) {
                                // Sorts newest first: with o1 at 100 and o2 at 200 the result is
                                // 1, so o1 sorts after o2. Only the sign of the difference is
                                // returned.
                                return o2.timestamp - o1.timestamp > 0 ? 1 :
                                        o2.timestamp - o1.timestamp < 0 ? -1 : 0;
                            }

                            @Override
                            public int compare(Object o1, Object o2) {
                                return compareDialogues((DialogueModel) o1, (DialogueModel) o2);
                            }
                        });
                        showDialogues(dialogueModels);
                    }
                }, Throwable::printStackTrace);
    }

    private void showDialogues(List<DialogueModel> data) {
        LogFacade.logDebug("showDialogues: " + data.size());
        // The old size is read before setNewData so the number of added rows can be measured.
        int oldSize = messageAdapter.getData().size();
        // The whole list is replaced on every call, whether or not it is the first page.
        messageAdapter.setNewData(data);
        if (pageIndex == 0) {
            // After a first page, load-more is ended with its footer hidden, and an empty result
            // shows the no-data view.
            messageAdapter.loadMoreEnd(true);
            if (data.isEmpty()) {
                showEmptyView(0, getString(R.string.request_no_data));
            }
        } else {
            // Load-more ends when a later page added fewer than 20 rows. For example, 20 rows
            // growing to 35 gives 15, so loading stops; otherwise the footer is reset for the next
            // page.
            int add = data.size() - oldSize;
            if (add < 20) {
                messageAdapter.loadMoreEnd(true);
            } else {
                messageAdapter.loadMoreComplete();
            }
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // Moves to the next page; if that page fails, onFailure skips the empty view because
        // pageIndex is above 0.
        pageIndex++;
        loadDialogues();
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TaggedEvent<LotteryModel> event) {
        // Any lottery tagged event reloads from page 0.
        onRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NoopEvent event) {
        if (getUserVisibleHint()) {
            // Clears the rows first, so the spinner shows over an empty list until the reload
            // returns. The event is ignored while this page is hidden.
            messageAdapter.setNewData(null);
            refreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommandEvent event) {
        // The init and room-membership commands refresh after one second; other command types are
        // ignored.
        switch (event.type) {
            case "init":
            case "removeFromRoomNotify":
            case "releaseFromRoomNotify":
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onRefresh();
                    }
                }, 1000);
                break;
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // A tap on rl_content opens the row and a tap on fl_right deletes it; other child ids do
        // nothing.
        switch (view.getId()) {
            case R.id.rl_content:
                openDialogue(position);
                break;
            case R.id.fl_right:
                deleteDialogue(position);
                break;
        }
    }

    private void openDialogue(int position) {
        // position indexes the adapter data, which holds database chats and pending rooms in
        // sorted order.
        final DialogueModel dialogue = messageAdapter.getData().get(position);
        if (!TextUtils.isEmpty(dialogue.chatId)) {
            Single.just(dialogue).map(new Function<DialogueModel, Role>() {
                @Override
                public Role apply(DialogueModel dialogue) {
                    // The other party is the sender, unless the current account sent the message;
                    // then it is the receiver.
                    String roleId = dialogue.sender;
                    if (ChatManager.getInstance().account.openid.equals(dialogue.sender)) {
                        roleId = dialogue.receiver;
                    }
                    // The role lookup runs inside the Single chain scheduled by
                    // RxSchedulers.ioMain; errors reach the empty onError, so nothing opens.
                    return ChatManager.getInstance().resolveSender(roleId, dialogue.attachment);
                }
            }).compose(RxSchedulers.ioMain())
                    .subscribe(new SingleObserver<Role>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(Role role) {
                            handleRole(role);
                        }

                        private void handleRole(Role role) {
                            if (role != null) {
                                openChat(dialogue.chatId, role);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
        } else if (!TextUtils.isEmpty(dialogue.roomId)) {
            // The default room is handed to the listener. Other rooms need their init message,
            // which is passed to MoreGroupActivity as the ServerInitMessage extra; without it
            // nothing opens.
            if (dialogue.roomId.equals(ChatManager.getInstance().defaultRoomId)) {
                if (listener != null) listener.onChatClick();
            } else {
                ServerInitMessage init = ChatManager.getInstance().getInitMessage(dialogue.roomId);
                if (init != null) {
                    Intent intent = new Intent(activity, MoreGroupActivity.class);
                    intent.putExtra("ServerInitMessage", init);
                    startActivity(intent);
                }
            }
        }
    }

    private void deleteDialogue(int position) {

        final DialogueModel dialogue = messageAdapter.getData().get(position);
        // Only chats can be deleted; room rows and null rows are ignored.
        if (dialogue != null && !TextUtils.isEmpty(dialogue.chatId)) {
            // 删除会话
            LotteryApi.getInstance().deleteChat(this, dialogue.getJoinedChatId(), new ResponseHandler<JsonElement>() {
                @Override
                protected void onSuccess(long systemTime, JsonElement data) {
                    LogFacade.logDebug("deleteDialogue onSuccess");
                }
            });
            // 关闭菜单
            EasySwipeMenuLayout swipeMenuView = (EasySwipeMenuLayout) messageAdapter.getViewByPosition(position, R.id.swipe_menu);
            // The swipe menu is closed only if the row's view is found.
            if (swipeMenuView != null) {
                swipeMenuView.resetStatus();
            }
            // 处理pendingCount
            List<NotReadModel> unreadList = ChatManager.getInstance().unreadList;
            if (unreadList != null && unreadList.size() > 0) {
                // Each unread entry for this chat is zeroed and its count summed into diff, which
                // is then taken off pendingCount. For example, 7 pending with 3 here leaves 4 and
                // posts CountEvent(1), while 3 pending leaves 0 and posts CountEvent(0). Nothing
                // is posted when unreadList is null or empty.
                int diff = 0;
                for (int i = 0; i < unreadList.size(); i++) {
                    if (unreadList.get(i).chatId.equals(dialogue.chatId)) {
                        diff += unreadList.get(i).count;
                        unreadList.get(i).count = 0;
                    }
                }
                // update pendingCount
                ChatManager.getInstance().pendingCount = ChatManager.getInstance().pendingCount - diff;
                // Posting the CountEvent as sticky means subscribers that register later also
                // receive the latest state.
                if (ChatManager.getInstance().pendingCount > 0) {
                    EventBus.getDefault().postSticky(new CountEvent(1));
                } else {
                    EventBus.getDefault().postSticky(new CountEvent(0));
                }
            }
            // 处理unreadCounts
            Map<String, Integer> unreadCounts = ChatManager.getInstance().unreadCounts;
            if (unreadCounts != null && unreadCounts.size() > 0) {
                // A matching key is set to 0 rather than removed.
                Set<String> keys = unreadCounts.keySet();
                for (String key : keys) {
                    if (key.equals(dialogue.chatId)) {
                        unreadCounts.put(dialogue.chatId, 0);
                    }
                }
            }
            // 处理数据库
            DatabaseRepository.getInstance().resetUnreadCount(dialogue.chatId);
            // The database rows are changed last; the adapter itself is not changed directly here.
            DatabaseRepository.getInstance().deleteChat(dialogue.chatId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending delayed refresh so onRefresh does not run after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * errorType 1 shows a fixed network-error hint. errorType 2 shows the request-failed image
     * with errorMsg, or a fixed retry hint when errorMsg is empty. Any other value shows the
     * no-data image with errorMsg as given. Tapping the view starts a refresh from page 0.
     */
    private void showEmptyView(int errorType, String errorMsg) {
        final View emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_empty_view, null);
        ImageView ivEmpty = emptyView.findViewById(R.id.iv_empty_view);
        TextView tvEmpty = emptyView.findViewById(R.id.tv_error_msg);
        switch (errorType) {
            case 1:
                ivEmpty.setImageResource(R.drawable.ic_empty_network_error);
                tvEmpty.setText("网络连接异常，刷新试试~");
                break;
            case 2:
                ivEmpty.setImageResource(R.drawable.ic_empty_request_failed);
                tvEmpty.setText(TextUtils.isEmpty(errorMsg) ? "请求出错，点击刷新试试~" : errorMsg);
                break;
            default:
                ivEmpty.setImageResource(R.drawable.ic_empty_without_data);
                tvEmpty.setText(errorMsg);
                break;
        }
        emptyView.setOnClickListener(v -> {
            refreshLayout.setRefreshing(true);
            onRefresh();
        });
        messageAdapter.setEmptyView(emptyView);
    }

    /**
     * Implemented by the host to show the default room when its row is tapped.
     */
    public interface OnChatClickListener {
        void onChatClick();
    }
}
