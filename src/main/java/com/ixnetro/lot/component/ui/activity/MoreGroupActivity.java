/*
 * Hosts the chat room fragment for one room, whose ServerInitMessage comes through the Intent; if
 * none is given, it falls back to a default room. EventBus CommandEvents, delivered on the main
 * thread, refresh the notice marquee and the pending-room count, or show a dialog when the user is
 * removed from this room. For rooms of type 4, a title-bar icon opens the group settings page, and
 * its result replaces the cached room message. Back is ignored while the fragment's input or more
 * panel is open; otherwise the page closes and the room is left through ChatManager.
 */
package com.ixnetro.lot.component.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixnetro.base.ui.BaseActivity;
import com.ixnetro.base.utils.SpUtils;
import com.ixnetro.base.widget.TitleBarView;
import com.ixnetro.lot.R;
import com.ixnetro.lot.component.ui.dialog.SnippetDialog;
import com.ixnetro.lot.component.ui.home.ChatRoomFragment;
import com.ixnetro.lot.entity.ServerInitMessage;
import com.ixnetro.lot.event.CommandEvent;
import com.ixnetro.lot.event.CountEvent;
import com.ixnetro.lot.model.NoticeModel;
import com.ixnetro.lot.util.ChatManager;
import com.ixnetro.lot.util.LotteryUtils;
import com.ixnetro.lot.view.marqueeview.Marquee2View;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <p>
 * 聊天室页面，承载聊天室Fragment，房间信息通过intent传递.
 * </p>
 *
 */
@Route(path = "/wwc/chatRoom")
public class MoreGroupActivity extends BaseActivity implements TitleBarView.OnRightViewListener {

    /**
     * Kept so onBackPressed can query the fragment's panel state.
     */
    private ChatRoomFragment chatFragment;
    private Marquee2View noticeView;

    /**
     * The current room. It is never null after initViews, and it is replaced by the settings page
     * result.
     */
    private ServerInitMessage roomMessage;

    private SnippetDialog removeDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_more_group;
    }

    /**
     * The base class calls this hook; all setup is delegated to initViews.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        initViews(getIntent());
    }

    /**
     * Enables EventBus registration in the base class, so onEvent receives CommandEvents.
     */
    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    private void initViews(Intent intent) {

        // The stored chat font size chooses a theme: "media" selects medium and "big" selects
        // large. The default "small", or any other value, leaves the theme unchanged.
        String fontSize = SpUtils.getString("key_chat_size", "small");
        if ("media".equals(fontSize)) {
            setTheme(R.style.ThemeMediumText);
        } else if ("big".equals(fontSize)) {
            setTheme(R.style.ThemeLargeText);
        }

        TitleBarView titleTbv = findViewById(R.id.title_bar);
        noticeView = findViewById(R.id.mv_notice);
        noticeView.setTextSpeed(0.8f);

        roomMessage = (ServerInitMessage) intent.getSerializableExtra("ServerInitMessage");
        // Without a room extra, a room named "聊天室" is built with ChatManager's default room id and
        // an empty flag, so later code can read roomMessage without null checks.
        if (roomMessage == null) {//防空处理
            roomMessage = new ServerInitMessage();
            roomMessage.setName("聊天室");
            roomMessage.setRoomId(ChatManager.getInstance().defaultRoomId);
            roomMessage.setFlag("");
        }

        titleTbv.setTitleMainText(roomMessage.getName());
        titleTbv.setOnLeftTextClickListener(v -> onBackPressed());
        // Only type 4 rooms register this activity as the title bar's right-view provider, which
        // adds the settings icon.
        if (roomMessage != null && roomMessage.getType() == 4) {
            titleTbv.setRightViewListener(this);
        }

        findViewById(R.id.imv_chat_close).setOnClickListener(v ->
                findViewById(R.id.ll_system_notice).setVisibility(View.GONE));

        noticeView.setOnClickListener(v -> {
            NoticeModel model = ChatManager.getInstance().getNotice();
            // The notice detail page opens only for a chat-room notice whose openStatus is 1.
            if (model != null && model.isChatRoomNotice && model.openStatus == 1) {
                startActivity(new Intent(MoreGroupActivity.this, NoticeDetailActivity.class).putExtra("NOTICE_MODEL", model));
            }
        });

        chatFragment = ChatRoomFragment.newInstance(roomMessage.getRoomId(), false, LotteryUtils.findLotteryByClassName(roomMessage.getFlag()), roomMessage);
        // If the fragment manager already holds a ChatRoomFragment in the container, it is reused
        // instead of adding a second one, and the instance created above is dropped.
        // commitAllowingStateLoss lets the add go through even after state has been saved.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof ChatRoomFragment) {
            chatFragment = (ChatRoomFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        } else {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, chatFragment).commitAllowingStateLoss();
        }

    }

    /**
     * Supplies the icon that the title bar places on the right for type 4 rooms.
     */
    @Override
    public Object getRightView() {

        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.center_head_set);

        return imageView;
    }

    @Override
    public View.OnClickListener getRightClickListener() {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The current room is passed along, and request code 152 is matched in
                // onActivityResult.
                Intent intent = new Intent(MoreGroupActivity.this, GroupChatSettingActivity.class);
                intent.putExtra("GroupMessage", roomMessage);
                startActivityForResult(intent, 152);
            }
        };
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommandEvent event) {

        // "initRoom" and "chatroomNoticeNotify" share one path: update the marquee, settle this
        // room's pending entry, and publish the pending state.
        switch (event.type) {
            case "initRoom":
            case "chatroomNoticeNotify":
                NoticeModel model = ChatManager.getInstance().getNotice();
                if (model == null) {
                    noticeView.setContent(ChatManager.getInstance().getNotice().content);
                } else {
                    noticeView.setContent(model.openStatus == 1 ? model.content : ChatManager.getInstance().getNotice().content);
                }

                // The id is removed along with the decrement, so repeated events for the same room
                // lower pendingCount only once.
                if (ChatManager.getInstance().pendingIds.contains(roomMessage.getRoomId())) {
                    ChatManager.getInstance().pendingCount--;
                    ChatManager.getInstance().pendingIds.remove(roomMessage.getRoomId());
                }

                // CountEvent carries a flag rather than the count: 1 while any room is pending, 0
                // when none is.
                if (ChatManager.getInstance().pendingCount > 0) {
                    EventBus.getDefault().post(new CountEvent(1));
                } else {
                    EventBus.getDefault().post(new CountEvent(0));
                }

                roomMessage.setPushSwitch(ChatManager.getInstance().messageCount);
                break;

            case "removeFromRoomNotify":
                // The event message holds the affected room id; only a match with this room shows
                // the dialog.
                if (!TextUtils.isEmpty(event.message) && event.message.equals(roomMessage.getRoomId())) {
                    removeDialog = new SnippetDialog(this, true);
                    removeDialog.setTitle("温馨提示").setContent("您已被管理员踢出该房间，点击离开该房间!!").setConfirmText("确定").setActionListener(new SnippetDialog.OnSnippetActionListener() {
                        @Override
                        public void onCancel() {
                        }

                        // The dialog is released, dismissed and cleared before leaving, and
                        // leaving goes through onBackPressed so the room is exited the same way as
                        // a user's back press.
                        @Override
                        public void onConfirm() {
                            removeDialog.release();
                            removeDialog.dismiss();
                            removeDialog = null;
                            onBackPressed();
                        }
                    });
                    removeDialog.show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While either fragment panel is visible, back does nothing here; the page stays open and
        // the room is not left.
        boolean inputVisible = chatFragment.isInputVisible();
        boolean moreVisible = chatFragment.isMoreVisible();
        if (inputVisible || moreVisible) {
            return;
        }
        super.onBackPressed();
        // leaveRoom runs after super.onBackPressed, using the current roomMessage id.
        ChatManager.getInstance().leaveRoom(roomMessage.getRoomId());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful settings result replaces roomMessage, so later settings launches and
        // leaving the room use the returned object.
        if (requestCode == 152 && resultCode == RESULT_OK) {
            roomMessage = (ServerInitMessage) data.getSerializableExtra("GroupMessage");
        }
    }
}
