/*
 * Runs a one-to-one chat between the current role and the service role held by ChatManager.
 * initData builds the views and the input bar, sets the title from the service role and registers
 * with DatabaseRepository. If an account already exists, it then opens the chat from the intent's
 * chatId; otherwise the later "init" command opens it. Text goes to PrivateChatHelper, while voice
 * and image sends go to base-class helpers unless showInternalStaffTip shows its tip first. The
 * CommandEvent handler opens chats from server notifies and shows receipt errors, then resets the
 * unread count of any open chat.
 */
package com.ixnetro.lot.component.ui.activity;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.example.chatinput.InputLayout;
import com.example.chatinput.listener.ChatInputListener;
import com.example.chatinput.listener.InputKeyboardHelper;
import com.example.chatinput.more.MoreAction;
import com.example.chatinput.util.SoundPlayer;
import com.ixnetro.base.widget.TitleBarView;
import com.ixnetro.lot.R;
import com.ixnetro.lot.adapter.PrivateChatAdapter;
import com.ixnetro.lot.chat.CameraAction;
import com.ixnetro.lot.chat.ImagePickerItem;
import com.ixnetro.lot.db.DatabaseRepository;
import com.ixnetro.lot.entity.Role;
import com.ixnetro.lot.event.CommandEvent;
import com.ixnetro.lot.event.EventWrapper;
import com.ixnetro.lot.model.RequestPrivateChatModel;
import com.ixnetro.lot.util.ChatManager;
import com.ixnetro.lot.util.PrivateChatHelper;
import com.sun.easysnackbar.EasySnackBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 客服端发起私聊
 */
@Route(path = "/wwc/onlineServer2Client")
public class PrivateChatActivity extends BasePrivateChatActivity
        implements SwipeRefreshLayout.OnRefreshListener, ChatInputListener {
  private TitleBarView titleBar;
  private InputLayout inputLayout;
  /**
   * Holds the picker and camera entries shown in the input bar's more panel; the list is created
   * in initTitleBar and filled in initMoreActions.
   */
  private List<MoreAction> moreActions;
  private CoordinatorLayout snackbarContainer;
  /**
   * Plays voice messages for the adapter: onPause pauses it, and onStop stops and releases it.
   */
  private SoundPlayer voiceHelper;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_chat_private;
  }

  @Override
  protected void initData(Bundle state) {
    // initTitleBar must run before initMoreActions, which reads inputLayout and moreActions and
    // would throw NullPointerException if they were still unset.
    initTitleBar();
    initMoreActions();
    Role role = ChatManager.getInstance().serviceRole;
    // Picks the title: a null role or empty nickname gives "佚名", an empty mark name gives the
    // nickname alone, and nickname "Ann" with mark "VIP" gives "Ann(VIP)".
    if (role != null && !TextUtils.isEmpty(role.getNickname())) {
      if (TextUtils.isEmpty(role.getMarkName())) {
        titleBar.setTitleMainText(role.getNickname());
      } else {
        titleBar.setTitleMainText(String.format("%s(%s)", role.getNickname(), role.getMarkName()));
      }
    } else {
      titleBar.setTitleMainText("佚名");
    }
    DatabaseRepository.getInstance().register(this);
    // Opened from a push, the socket is still coming back without an account; its "init" command
    // opens the chat then.
    if (ChatManager.getInstance().account != null) {
      openIntentChat();
    }
  }

  /**
   * The sender is the current role's openid and the receiver is the service role's openid, or null
   * when there is no service role. loadMessages reads targetId right after openChat, so openChat
   * has to come first.
   */
  private void openIntentChat() {
    Role serviceRole = ChatManager.getInstance().serviceRole;
    openChat(getIntent().getStringExtra("chatId"),
            ChatManager.getInstance().currentRole.getOpenid(),
            serviceRole == null ? null : serviceRole.getOpenid());
    loadMessages(targetId);
    if (ChatManager.getInstance().serviceRole != null) {
      loadUnreadRecords(ChatManager.getInstance().serviceRole.getOpenid());
    }
  }

  /**
   * Returns true only for an account of type 3 talking to a service role whose type is above 0;
   * the 1000-length snackbar is then shown and the caller drops the send. The tip view is inflated
   * before the check, even when nothing is shown. Text sent through onSend skips this check.
   */
  private boolean showInternalStaffTip() {
    if (ChatManager.getInstance().serviceRole == null) {
      return false;
    }
    View tipView = EasySnackBar.convertToContentView(snackbarContainer, R.layout.item_private_online);
    TextView contentText = tipView.findViewById(R.id.tv_private_content);
    if (ChatManager.getInstance().account.type == 3 //会话创建者是内部人员
            && ChatManager.getInstance().serviceRole.getType() > 0) {
      contentText.setText("作为内部人员，有问题可以咨询自己");
      EasySnackBar.make(snackbarContainer, tipView, 1000, true).show();
      return true;
    }
    return false;
  }

  @Override
  protected boolean isEventBusEnabled() {
    return true;
  }

  private void initTitleBar() {
    voiceHelper = new SoundPlayer();
    moreActions = new ArrayList<>();
    refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swf_private_chat);
    refreshLayout.setOnRefreshListener(this);
    snackbarContainer = findViewById(R.id.snackbar_private);
    titleBar = (TitleBarView) findViewById(R.id.tbv_private_chat);
    titleBar.setOnLeftTextClickListener(v -> onBackPressed());
    adapter = new PrivateChatAdapter(messages, voiceHelper);
    // Stable ids require the adapter's getItemId to return a unique id that does not change for
    // each message.
    adapter.setHasStableIds(true);
    recyclerView = findViewById(R.id.rcv_private_chat);
    recyclerView.setHasFixedSize(true);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.setAdapter(adapter);
    inputLayout = findViewById(R.id.input_private_chat);
    // A tap on the list closes the emoji and more panels. Returning false leaves the event to the
    // RecyclerView, so scrolling still works.
    recyclerView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          inputLayout.hideEmojiPanel();
          inputLayout.hideMorePanel();
        }
        return false;
      }
    });
  }

  /**
   * Both actions are registered once here, after initInput has run on the input layout.
   */
  private void initMoreActions() {
    inputLayout.setInputListener(this);
    inputLayout.setInputEnabled(true);
    inputLayout.initInput();
    moreActions.add(new ImagePickerItem(this, "图片", R.drawable.ic_chat_pic));
    moreActions.add(new CameraAction(this, "拍摄", R.drawable.ic_chat_camera));
    inputLayout.setMoreActions(moreActions);
  }

  @Override
  public void onRefresh() {
    // Until targetId is known there is nothing to page in, so pull-to-refresh only stops the spinner.
    if (!TextUtils.isEmpty(targetId)) {
      loadDbMessages(targetId);
    } else {
      refreshLayout.setRefreshing(false);
    }
  }

  @Override
  public void onSend(String text) {
    sendMessage(text);
  }

  @Override
  public void onSendVoice(long duration, String voiceFile) {
    if (!showInternalStaffTip()) {
      sendVoice(duration, voiceFile);
    }
  }

  /**
   * The tip check runs first, so it can show even for a non-String item. Any item that is not a
   * String path is dropped without a message.
   */
  @Override
  public <T> void onSendItem(T file) {
    if (!showInternalStaffTip() && file instanceof String) {
      sendImage((String) file);
    }
  }

  private void sendMessage(String content) {
    // targetId is null until a chat is open, and it is passed through as is.
    PrivateChatHelper.getInstance().sendEventMessage(getMessageType(), targetId, content, 1);
  }

  @Override
  public String getMessageType() {
    // Account type 3 sends "privateServiceChat" and any other type sends "privateChat". A null
    // account throws NullPointerException here.
    return ChatManager.getInstance().account.type == 3 ? "privateServiceChat" : "privateChat";
  }

  /**
   * Without a threadMode this runs on the posting thread, and it builds views, so the event must
   * be posted from the main thread. The body is cast to String.
   */
  @Subscribe
  public void onShowErrorReceipt(EventWrapper event) {
    if ("ChatReceiptErrorMsg".equals(event.type)) {
      View evaTipView = EasySnackBar.convertToContentView(snackbarContainer, R.layout.item_private_online);
      TextView messageText = evaTipView.findViewById(R.id.tv_private_content);
      messageText.setText((String) event.body);
      EasySnackBar.make(snackbarContainer, evaTipView, 1000, true).show();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onPrivateChatEvent(CommandEvent event) {
    // The init branch acts only while no chat is open and the intent carries a chatId, so a
    // repeated "init" does not reopen the chat.
    if ("init".equals(event.type) && targetId == null && getIntent().hasExtra("chatId")) {
      openIntentChat();
    } else if ("requestPrivateChatNotify".equals(event.type)) {//请求客服端私聊成功
      refreshLayout.setRefreshing(false);
      RequestPrivateChatModel model = (RequestPrivateChatModel) event.payload;
      // The chat ids come from the server's room here, not from the intent, and unread messages
      // are parsed before the list loads.
      openChat(model.chatRoom.chatId, model.chatRoom.sender, model.chatRoom.receiver);
      PrivateChatHelper.getInstance().parseUnreadMessages(model);
      loadMessages(targetId);
    } else if ("chatReceipt".equals(event.type) ||
            "serviceChatReceipt".equals(event.type) ||
            "leaveMessageReceipt".equals(event.type)) {
      showErrorTip((String) event.payload);
    } else if ("exceptionNotify".equals(event.type)) {
      if (refreshLayout != null) {
        refreshLayout.setRefreshing(false);
      }
    }
    // This runs after every command type, so any event clears the open chat's unread count.
    if (targetId != null) {
      DatabaseRepository.getInstance().resetUnreadCount(targetId);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    voiceHelper.pause();
  }

  @Override
  protected void onStop() {
    super.onStop();
    voiceHelper.stop();
    voiceHelper.release();
  }

  private void showErrorTip(String tip) {
    View errorTipView = EasySnackBar.convertToContentView(snackbarContainer, R.layout.item_private_online);
    TextView messageText = errorTipView.findViewById(R.id.tv_private_content);
    messageText.setText(tip);
    EasySnackBar.make(snackbarContainer, errorTipView, 1000, true).show();
  }

  @Override
  public void onBackPressed() {
    // hideMorePanel is called only when hideEmojiPanel returns false, and the activity closes only
    // when both return false; one back press closes at most one panel.
    if (!inputLayout.hideEmojiPanel() && !inputLayout.hideMorePanel()) {
      super.onBackPressed();
    }
  }

  /**
   * This and the other keyboard and voice callbacks hand the activity to InputKeyboardHelper
   * unchanged.
   */
  @Override
  public void onVoiceInputClick() {
    InputKeyboardHelper.onVoiceInputClick(this);
  }

  @Override
  public void onVoiceInputToggle(boolean hasAudio) {
    InputKeyboardHelper.onVoiceInputToggle(this, hasAudio);
  }

  @Override
  public void onKeyboardClick() {
    InputKeyboardHelper.onKeyboardClick(this);
  }

  @Override
  public void onKeyboardToggle(boolean openKeyboard) {
    InputKeyboardHelper.onKeyboardToggle(this, openKeyboard);
  }

  @Override
  public void onEmojiClick() {
    InputKeyboardHelper.onEmojiClick(this);
  }

}
