/*
 * Shows a swipeable pager of chat accounts above a list of group chat rooms, backed by LotteryApi
 * requests and by data cached in ChatManager. loadData first shows the accounts already held in
 * ChatManager and the rooms cached in its initMessages map, then asks the server for both. Each
 * request returns early when ChatManager has no logged-in account. Fetched accounts are reduced to
 * type 2 and shown by rebuilding the pager adapter. Fetched rooms are cached by room id, filtered
 * to type 3 and above, and numbered. Tapping an account opens a private chat, tapping a room opens
 * MoreGroupActivity, and room-removal events drop the room and reload.
 */
package com.ixnetro.lot.component.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ixnetro.base.model.ChatAccountModel;
import com.ixnetro.base.ui.BaseFragment;
import com.ixnetro.base.utils.ToastUtils;
import com.ixnetro.lot.R;
import com.ixnetro.lot.adapter.ChatAccountPagerAdapter;
import com.ixnetro.lot.adapter.MoreChatRoomAdapter;
import com.ixnetro.lot.component.ui.activity.MoreGroupActivity;
import com.ixnetro.lot.component.ui.activity.PrivateChatActivity;
import com.ixnetro.lot.entity.Role;
import com.ixnetro.lot.entity.ServerInitMessage;
import com.ixnetro.lot.event.CommandEvent;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.okhttp.ResponseHandler;
import com.ixnetro.lot.util.ChatManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatRoomFragment2 extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        ChatAccountPagerAdapter.OnAccountClickListener {

    private ViewPager pager;
    private ProgressBar loadingBar;
    private RelativeLayout emptyContainer;
    private LinearLayout emptyFlagContainer;
    private SwipeRefreshLayout refreshLayout;

    private View beforeButton;
    private View nextButton;

    private MoreChatRoomAdapter chatRoomAdapter;
    private ChatAccountPagerAdapter pagerAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mgroup;
    }

    @Override
    protected void initViews(View root) {

        refreshLayout = root.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(activity, R.color.colorPrimary));
        refreshLayout.setOnRefreshListener(this);

        //轮播
        pager = root.findViewById(R.id.vp_planner);
        // The first adapter wraps the accounts ChatManager already holds. showChatAccounts
        // replaces it each time, and the arrow buttons read the count from whatever pagerAdapter
        // holds at that moment.
        pagerAdapter = new ChatAccountPagerAdapter(ChatManager.getInstance().accounts, this);
        pager.setAdapter(pagerAdapter);

        loadingBar = root.findViewById(R.id.pb_planner_loading);
        emptyContainer = root.findViewById(R.id.container_none_planner);
        emptyFlagContainer = root.findViewById(R.id.container_none_planner_flag);

        //群聊
        RecyclerView recyclerView = root.findViewById(R.id.rcv_groups);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Starts empty; loadCachedRooms and loadRoomList fill it.
        chatRoomAdapter = new MoreChatRoomAdapter(null);
        recyclerView.setAdapter(chatRoomAdapter);

        chatRoomAdapter.setOnItemClickListener((adapter, view, position) -> {
            ServerInitMessage item = chatRoomAdapter.getItem(position);
            if (item != null) {
                openGroup(item);
            }
        });

        beforeButton = root.findViewById(R.id.imv_chat_room_before);
        nextButton = root.findViewById(R.id.imv_chat_room_next);

        beforeButton.setOnClickListener(view -> {
            int selectedIdx = pager.getCurrentItem();
            // On the first page the previous button does nothing.
            if (selectedIdx != 0) {
                pager.setCurrentItem(selectedIdx - 1);
            }
        });
        nextButton.setOnClickListener(view -> {
            int selectedIdx = pager.getCurrentItem();
            // With 3 accounts, count - 1 is 2, so on page index 2 the next button does nothing.
            if (selectedIdx != pagerAdapter.getCount() - 1) {
                pager.setCurrentItem(selectedIdx + 1);
            }
        });

        // Only page selection is handled, so the arrows stay in step with swipes as well as with
        // button taps.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateNavButtons(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadChatAccounts();
            }
        };
        // This view retries the account request, for example from the empty state.
        root.findViewById(R.id.tv_load_special).setOnClickListener(clickListener);
    }

    /**
     * With 3 pages, index 0 hides the previous arrow and shows the next one, and index 2 does the
     * reverse. INVISIBLE keeps the arrows' layout space.
     */
    private void updateNavButtons(int selectedIdx) {
        beforeButton.setVisibility(selectedIdx > 0 ? View.VISIBLE : View.INVISIBLE);
        nextButton.setVisibility(selectedIdx < pagerAdapter.getCount() - 1 ? View.VISIBLE : View.INVISIBLE);
    }

    private void openGroup(ServerInitMessage message) {
        Intent intent = new Intent(activity, MoreGroupActivity.class);
        intent.putExtra("ServerInitMessage", message);
        startActivity(intent);
    }

    @Override
    protected void loadData(Bundle savedInstanceState) {

        // Cached data is shown first so the screen has content while the two requests are pending.
        // This uses views set up in initViews, which therefore has to run first.
        showChatAccounts(ChatManager.getInstance().accounts);
        loadCachedRooms();

        loadChatAccounts();
        loadRoomList();
    }

    private void loadCachedRooms() {

        Map<String, ServerInitMessage> initMessages = ChatManager.getInstance().initMessages;

        // A null or empty cache leaves the room list as it is.
        if (initMessages != null && !initMessages.isEmpty()) {

            List<ServerInitMessage> dataList = new ArrayList<>();

            for (Map.Entry<String, ServerInitMessage> entry : initMessages.entrySet()) {
                ServerInitMessage message = entry.getValue();
                // Uses the same type threshold of 3 as loadRoomList, so cached and fetched lists
                // hold the same kind of room. No index is set here, and the order follows the
                // map's iteration order.
                if (message.getType() >= 3) {
                    dataList.add(message);
                }
            }

            chatRoomAdapter.setNewData(dataList);
        }
    }

    @Override
    public void onAccountClick(ChatAccountModel account) {

        // Nothing happens unless both the tapped account and the logged-in account exist.
        if (account != null && ChatManager.getInstance().account != null) {
            // A logged-in account with a type above 0 gets a toast instead of a chat.
            if (ChatManager.getInstance().account.type > 0) {
                ToastUtils.show("系统内部人员不可以相互聊天");
            } else {
                //此种类型用于创建新的私聊对话
                Role serviceRole = new Role();
                // The Role is stored in ChatManager before copyRole fills it from the tapped
                // account. The Intent carries no extras, so the chosen account travels only
                // through ChatManager.serviceRole.
                ChatManager.getInstance().serviceRole = serviceRole;
                ChatManager.getInstance().copyRole(serviceRole, account);
                startActivity(new Intent(getContext(), PrivateChatActivity.class));
            }
        }
    }

    @Override
    public void onRefresh() {

        // When nobody is logged in, both loaders return before making a request and no callback
        // would stop the spinner, so it is stopped here.
        if (ChatManager.getInstance().account == null) {
            refreshLayout.setRefreshing(false);
        }
        loadChatAccounts();
        loadRoomList();
    }

    private void loadChatAccounts() {

        if (ChatManager.getInstance().account == null) {
            return;
        }

        // Hides the empty flag and shows progress while the request runs.
        emptyFlagContainer.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);

        LotteryApi.getInstance().loadChatAccounts(this, new ResponseHandler<List<ChatAccountModel>>() {

            @Override
            protected void onSuccess(long systemTime, List<ChatAccountModel> data) {

                refreshLayout.setRefreshing(false);
                loadingBar.setVisibility(View.GONE);

                if (data == null) {
                    showChatAccounts((List<ChatAccountModel>) null);
                } else {
                    // The iterator removes every account whose type is not 2 from the returned
                    // list in place. If none remain, showChatAccounts gets an empty list and shows
                    // the empty state.
                    for (Iterator<ChatAccountModel> iterator = data.iterator();iterator.hasNext();) {
                        ChatAccountModel account = iterator.next();
                        if (account.type != 2) {
                            iterator.remove();
                        }
                    }
                    showChatAccounts(data);
                }
            }

            @Override
            protected void onFailure(int errorCode, String message) {

                refreshLayout.setRefreshing(false);

                loadingBar.setVisibility(View.GONE);

                // On failure the current pager is kept. The empty flag appears only if the current
                // adapter has no pages.
                boolean hasItem = pagerAdapter != null && pagerAdapter.getCount() > 0;
                emptyFlagContainer.setVisibility(hasItem ? View.GONE : View.VISIBLE);
            }
        });
    }

    private void showChatAccounts(List<ChatAccountModel> accounts) {

        // Null and empty lists are treated alike.
        boolean hasItem = accounts != null && !accounts.isEmpty();

        if (hasItem) {
            emptyContainer.setVisibility(View.GONE);
            pager.setVisibility(View.VISIBLE);
            emptyFlagContainer.setVisibility(View.GONE);
        } else {
            emptyContainer.setVisibility(View.VISIBLE);
            pager.setVisibility(View.INVISIBLE);
            emptyFlagContainer.setVisibility(View.VISIBLE);
        }
        // The adapter is rebuilt rather than updated, so the pager starts from the first page.
        // updateNavButtons(0) sets the arrows to match.
        pagerAdapter = new ChatAccountPagerAdapter(accounts, this);
        pager.setAdapter(pagerAdapter);
        updateNavButtons(0);
    }

    private void loadRoomList() {

        //检查是否登录
        if (ChatManager.getInstance().account == null) {
            return;
        }

        LotteryApi.getInstance().loadServerInitMessages(this, new ResponseHandler<List<ServerInitMessage>>() {

            @Override
            protected void onSuccess(long systemTime, List<ServerInitMessage> data) {

                refreshLayout.setRefreshing(false);

                if (data == null) {
                    // A null reply clears the visible list but leaves the ChatManager cache
                    // untouched.
                    chatRoomAdapter.setNewData(null);
                } else {
                    for (ServerInitMessage chatRoom : data) {
                        // Every room of any type is cached by room id, and a room with an existing
                        // id replaces the older entry. Rooms absent from the new reply stay in the
                        // cache.
                        ChatManager.getInstance().initMessages.put(chatRoom.getRoomId(), chatRoom);
                    }

                    // Filtering works on a copy, so the removals below do not change the server
                    // list.
                    List<ServerInitMessage> temp = new ArrayList<>(data);

                    // The rooms that are kept are numbered from 1 in list order. With types [1, 3,
                    // 4], the type-1 room is dropped and the other two get indexes 1 and 2. These
                    // are the same objects just cached in ChatManager.
                    int index = 1;
                    for (Iterator<ServerInitMessage> iterator = temp.iterator();iterator.hasNext();) {
                        ServerInitMessage chatRoom = iterator.next();
                        if (chatRoom.getType() < 3) {
                            iterator.remove();
                        } else {
                            chatRoom.setIndex(index++);
                        }
                    }

                    chatRoomAdapter.setNewData(temp);
                }
            }

            @Override
            protected void onFailure(int errorCode, String message) {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    /**
     * Delivered on the main thread because the handler changes the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommandEvent event) {

        switch (event.type) {

            case "roomDeleteNotify":
            case "removeFromRoomNotify":

                // Removes the first room whose id equals the event message at once, then reloads
                // to match the server. Breaking right after remove(i) also keeps the loop index
                // valid.
                List<ServerInitMessage> roomList = chatRoomAdapter.getData();
                for (int i=0; i<roomList.size(); i++) {
                    ServerInitMessage item = roomList.get(i);
                    if (event.message.equals(item.getRoomId())) {
                        chatRoomAdapter.remove(i);
                        break;
                    }
                }
                loadRoomList();
                break;

            default:
                break;
        }
    }
}
