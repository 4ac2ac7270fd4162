/*
 * newInstance stores the hall position in the arguments. initViews builds the four child
 * fragments, a pager that keeps all of them alive, and the tabs bound to that pager. playWay and
 * initialTab may be set before the view exists: they wait in fields and initViews applies them.
 * After the view exists, setPlayWay and selectTab act directly on the live chat room fragment and
 * pager. getCurrentFragment maps the pager's current index back into the same fragment list.
 */
package com.ixnetro.lot.component.ui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ixnetro.base.ui.BaseFragment;
import com.ixnetro.lot.R;
import com.ixnetro.lot.model.PlayWayModel;
import com.ixnetro.lot.util.ChatManager;
import com.ixnetro.lot.util.LotteryUtils;
import com.ixnetro.lot.view.widget.NoScrollViewPager;
import com.ixnetro.match.ui.adapter.TabPagerAdapter;

import java.util.ArrayList;

/**
 * The chat page of the betting hall: the chat room, the other rooms, the experts and the private
 * conversations, one tab each.
 */
public class ChatMediaFragment extends BaseFragment {
    private static final String[] TAB_TITLES = {"聊天室", "房间", "高手", "私聊"};

    private NoScrollViewPager viewPager;
    /**
     * The order matches TAB_TITLES, so index 0 is the chat room and 3 is the private chats.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private ChatRoomFragment chatRoomFragment;
    private PlayWayModel playWay;
    private int initialTab;

    /**
     * position is the hall page this fragment sits on.
     */
    public static ChatMediaFragment newInstance(int position) {
        ChatMediaFragment fragment = new ChatMediaFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chat_media;
    }

    @Override
    protected void initViews(View view) {
        // Cleared so that making the view again does not append a second set of pages.
        fragments.clear();
        chatRoomFragment = ChatRoomFragment.newInstance(ChatManager.getInstance().defaultRoomId, true,
                LotteryUtils.getSelectedLottery());
        fragments.add(chatRoomFragment);
        fragments.add(new ChatRoomFragment2());
        fragments.add(new ProficientFragment());
        ChatHistoryFragment historyFragment = new ChatHistoryFragment();
        // Tapping the default room's conversation goes back to the chat room tab.
        historyFragment.setOnChatClickListener(() -> selectTab(0));
        fragments.add(historyFragment);
        // Applies a play way that was set before the view existed.
        if (playWay != null) {
            chatRoomFragment.setPlayWay(playWay);
        }

        viewPager = view.findViewById(R.id.vp_chat_media);
        // A limit of 3 keeps all four pages created, so the chat room stays alive while another
        // tab is shown.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), fragments, TAB_TITLES));
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        // Applied after the tabs are bound, so the matching tab is highlighted.
        viewPager.setCurrentItem(initialTab);
    }

    @Override
    protected void loadData(@Nullable Bundle savedInstanceState) {
    }

    /**
     * The tab shown when the view is made, e.g. 3 (private chats) when opened from a message.
     */
    public void setInitialTab(int tab) {
        // Only stored. It has an effect only if set before initViews runs.
        initialTab = tab;
    }

    public void selectTab(int tab) {
        // Before the view exists, the tab is kept for initViews instead.
        if (viewPager != null) {
            viewPager.setCurrentItem(tab);
        } else {
            initialTab = tab;
        }
    }

    public void setPlayWay(PlayWayModel playWay) {
        this.playWay = playWay;
        if (chatRoomFragment != null) {
            chatRoomFragment.setPlayWay(playWay);
        }
    }

    public Fragment getCurrentFragment() {
        // Returns null before the view exists.
        if (viewPager == null || fragments.isEmpty()) {
            return null;
        }
        return fragments.get(viewPager.getCurrentItem());
    }
}
