/*
 * Runs one chat room screen: it joins and leaves a room through the ChatManager singleton as the
 * fragment's visibility and lifecycle change. Room traffic arrives as CommandEvent posts on the
 * main thread, and each one becomes list items in ChatRoomAdapter2, top tips, notices or a change
 * in state. Outgoing text, mentions and voice are sent as JSON over the socket client held by
 * ChatSocketManager, and picked images are compressed and handed to FileUploader. Several paths
 * share fields: the room id, the selected lottery, the more-panel action list, the stack of
 * messages addressed to the user, and flags for speaking rights and rejoining. newInstance must
 * supply the arguments that initViews reads before any view is built.
 */
package com.ixnetro.lot.component.ui.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alexvasilkov.gestures.animation.ViewPosition;
import com.example.chatinput.InputLayout;
import com.example.chatinput.HideInputEvent;
import com.example.chatinput.more.MoreAction;
import com.example.chatinput.listener.ChatInputListener;
import com.example.chatinput.listener.InputKeyboardHelper;
import com.example.chatinput.util.SoundPlayer;
import com.example.chatinput.util.VoiceHelper;
import com.example.chatinput.widget.SpEditText;
import com.ixnetro.base.listener.ClickListener;
import com.ixnetro.base.model.ChatAccountModel;
import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.base.ui.BaseFragment;
import com.ixnetro.base.ui.LoadingDialog;
import com.ixnetro.base.utils.DomainConfig;
import com.ixnetro.base.utils.JsonUtils;
import com.ixnetro.base.utils.SpUtils;
import com.ixnetro.base.utils.TimeUtils;
import com.ixnetro.base.utils.ToastUtils;
import com.ixnetro.base.widget.RecyclerViewNoBugLinearLayoutManager;
import com.ixnetro.lot.R;
import com.ixnetro.lot.adapter.ChatRoomAdapter2;
import com.ixnetro.lot.chat.CameraAction;
import com.ixnetro.lot.chat.ChatListItem;
import com.ixnetro.lot.chat.ChatMoreItem;
import com.ixnetro.lot.chat.ImagePickerItem;
import com.ixnetro.lot.chat.ClearLockTabItem;
import com.ixnetro.lot.chat.RoomCommandHandler;
import com.ixnetro.lot.component.ui.activity.BetActivity;
import com.ixnetro.lot.component.ui.activity.BuyHallActivity;
import com.ixnetro.lot.component.ui.activity.ChatOnlineAccountsActivity;
import com.ixnetro.lot.component.ui.activity.ChooseMentionActivity;
import com.ixnetro.lot.component.ui.activity.FootballBetActivity;
import com.ixnetro.lot.component.ui.activity.FootballLotteryActivity;
import com.ixnetro.lot.component.ui.activity.FullImageActivity;
import com.ixnetro.lot.component.ui.activity.LoginActivity2;
import com.ixnetro.lot.component.ui.activity.LongDragonActivity;
import com.ixnetro.lot.component.ui.activity.OrderRecordsActivity;
import com.ixnetro.lot.component.ui.activity.RechargeIndexActivity2;
import com.ixnetro.lot.component.ui.activity.SingleLotLuckyActivity;
import com.ixnetro.lot.component.ui.dialog.BetDialog2;
import com.ixnetro.lot.component.ui.dialog.ChatOperationDialog;
import com.ixnetro.lot.component.ui.dialog.FollowDialog;
import com.ixnetro.lot.component.ui.dialog.GrabRedPacketDialog;
import com.ixnetro.lot.component.ui.dialog.MentionListDialog;
import com.ixnetro.lot.component.ui.dialog.NicknameDialog;
import com.ixnetro.lot.component.ui.dialog.RedPacketDialog;
import com.ixnetro.lot.component.ui.dialog.SendRedPacketDialog;
import com.ixnetro.lot.component.ui.dialog.ShareRoomDialog;
import com.ixnetro.lot.entity.Attachment;
import com.ixnetro.lot.entity.ClientMessageInfoBean;
import com.ixnetro.lot.entity.DataBean;
import com.ixnetro.lot.entity.ImageBean;
import com.ixnetro.lot.entity.Role;
import com.ixnetro.lot.entity.ServerInitMessage;
import com.ixnetro.lot.entity.ServerMessageInfoBean;
import com.ixnetro.lot.entity.TodayScoreRecord;
import com.ixnetro.lot.event.CommandEvent;
import com.ixnetro.lot.event.ConnectionStateEvent;
import com.ixnetro.lot.event.LotterySelectedEvent;
import com.ixnetro.lot.event.TaggedEvent;
import com.ixnetro.lot.event.TextEvent;
import com.ixnetro.lot.event.VisibilityEvent;
import com.ixnetro.lot.model.ChatOrderModel;
import com.ixnetro.lot.model.LotteryLuckyNumModel;
import com.ixnetro.lot.model.LotteryModel;
import com.ixnetro.lot.model.PersonProfileModel;
import com.ixnetro.lot.model.PlayWayModel;
import com.ixnetro.lot.model.RedPackageModel;
import com.ixnetro.lot.model.RedPacketResultModel;
import com.ixnetro.lot.model.TransferMessageModel;
import com.ixnetro.lot.okhttp.FileUploader;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.util.ActivityResultHelper;
import com.ixnetro.lot.util.BitFlags;
import com.ixnetro.lot.util.ChatManager;
import com.ixnetro.lot.util.ChatMessageFactory;
import com.ixnetro.lot.util.ChatSocketManager;
import com.ixnetro.lot.util.DialogQueue;
import com.ixnetro.lot.util.DisplayUtils;
import com.ixnetro.lot.util.LogFacade;
import com.ixnetro.lot.util.LotteryUtils;
import com.ixnetro.lot.util.ShareOrderHelper;
import com.ixnetro.lot.util.Tally;
import com.ixnetro.lot.view.menu.FloatingMenuLayout;
import com.ixnetro.lot.view.menu.CircleMenuItem;
import com.sun.easysnackbar.EasySnackBar;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import me.shaohui.advancedluban.Luban;
import me.shaohui.advancedluban.OnCompressListener;

import okhttp3.Request;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 聊天室
 * */
public class ChatRoomFragment extends BaseFragment implements ChatInputListener, ChatOperationDialog.InfoListener, ShareRoomDialog.RoomSelectListener {
    /**
     * Starts disabled but spinning. The initRoom event enables it and its history load stops the
     * spinner; a pull then asks ChatManager for records older than lastMessageId.
     */
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView chatList;
    private ChatRoomAdapter2 adapter;
    private InputLayout inputLayout;
    private TextView onlineCountView;
    private RelativeLayout onlineInfoLayout;

    /**
     * Filled by initCircleMenu only when a lottery is known; otherwise its anchor view is hidden.
     */
    private FloatingMenuLayout circleMenu;

    /*@冒泡提示*/
    private FrameLayout mentionLayout;
    /**
     * Shows the size of mentionStack. addMention and removeMention cap it as "99+", so 100 or more
     * pending mentions all read the same.
     */
    private TextView mentionCountView;

    /**
     * The list handed to inputLayout for the more panel. initMoreActions rebuilds it,
     * refreshMoreActions appends role-based items, and the removal and restore events take out and
     * put back redPacketTab.
     */
    private List<MoreAction> moreActions;
    /**
     * Created only when initMoreActions runs while logged in, so it can still be null. The restore
     * event puts it back at index 2, right after the image picker and camera entries.
     */
    private ChatMoreItem redPacketTab;
    private String roomId;
    /**
     * A hall instance hides the bet button, ignores connection-state events and leaves its room in
     * onDestroyView.
     */
    private boolean inHall;

    /**
     * The bottom root hosts the share-order snackbar from addOrderMessage; the top root hosts
     * every showTopTip message.
     */
    private View bottomSnackbarRoot, topSnackbarRoot;
    private ImageView loginImage;
    private PlayWayModel playWay;
    private ImageView betImage;
    /**
     * Comes from the arguments, is forwarded to BetActivity, and is replaced by the
     * ServerInitMessage that BetActivity returns.
     */
    private ServerInitMessage initMessage;
    /**
     * Id of the first message in the latest loaded history page, used as the paging anchor for
     * loadChatRecords. It is reset to 0 when the initial history is empty.
     */
    private long lastMessageId;
    private View chatServiceView;
    private LotteryModel lottery;
    /**
     * Set through the input listener. While it is true, scrollToBottom only follows new messages
     * that the current account sent.
     */
    private boolean userScrolled;
    /**
     * Results for this code only refresh the login icon, which onActivityResult does for every
     * request.
     */
    private final int LOGIN_REQUEST_CODE = 1000;
    /**
     * A RESULT_OK for this code restores initMessage and lottery from the returned intent.
     */
    private final int BET_REQUEST_CODE = 1001;
    /**
     * Compared against the screen width in dp. Narrower screens lose the input tool buttons and
     * get clear-screen and lock entries in the more panel instead.
     */
    private final int SMALL_SCREEN_WIDTH = 360;
    /**
     * Input cap for ordinary accounts. It is set in initInputLayout and again on each initRoom
     * event.
     */
    private final int MAX_INPUT_LENGTH = 100;


    /**
     * Shared with the adapter. onPause pauses it and onStop stops and releases it.
     */
    private SoundPlayer soundPlayer = new SoundPlayer();

    /**
     * Set when the order-records menu item leaves the room inside BuyHallActivity. onResume
     * rejoins and clears it.
     */
    private boolean needReload = false;
    /**
     * Cleared by the join-denied and removed-from-room events and restored by the release event.
     * While false, red packets cannot be opened.
     */
    private boolean canSpeak = true;

    /**
     * values is optional. Only values[0] is read, and it must be a ServerInitMessage or null,
     * because any other type fails the cast.
     */
    public static ChatRoomFragment newInstance(String roomId, boolean inHall, LotteryModel model, Object... values) {
        ChatRoomFragment chatRoomFragment = new ChatRoomFragment();
        Bundle bundle = new Bundle();
        bundle.putString("room_id", roomId);
        bundle.putBoolean("in_hall", inHall);
        bundle.putParcelable("lottery_model", model);
        if (values.length > 0 && values[0] != null) {
            bundle.putSerializable("initMessage", (ServerInitMessage) values[0]);
        }
        chatRoomFragment.setArguments(bundle);
        return chatRoomFragment;

    }

    /**
     * Received messages addressed to the current user that have not been shown in the mention
     * list. It drives the badge, and the init event or opening the list empties it.
     */
    private Stack<ServerMessageInfoBean> mentionStack = new Stack<>();
    /**
     * Each callback resolves its message by adapter position through adapter.getData(), so
     * positions must refer to the current data. Trimming in scrollToBottom shifts every index by
     * one.
     */
    private ChatRoomAdapter2.MessageActionListener adapterListener = new ChatRoomAdapter2.MessageActionListener() {
        private WeakReference<LoadingDialog> fragmentRef;

        // Packs the thumbnail's on-screen position and size so FullImageActivity can start its
        // animation from there. Passing 0 to overridePendingTransition turns off the default
        // window animation. Messages with no image do nothing.
        @Override
        public void onPicClick(View sharedView, int position) {
            ImageBean imageBean = adapter.getData().get(position).getMessage().getAttachment().getImage();
            if (imageBean != null) {
                ViewPosition viewPosition = ViewPosition.from(sharedView);
                Intent intent = new Intent(getActivity(), FullImageActivity.class);
                intent.putExtra("pos", viewPosition.pack());
                intent.putExtra("height", sharedView.getHeight());
                intent.putExtra("width", sharedView.getWidth());
                intent.putExtra("imageUrl", imageBean.getBigUrl());
                startActivity(intent);
                getActivity().overridePendingTransition(0, 0);
            }
        }

        // Shown through DialogQueue rather than directly. A sender of type 2 switches the dialog
        // into planner mode.
        @Override
        public void onFollowBetClick(int position) {
            ChatOrderModel order = adapter.getData().get(position).getMessage().getAttachment().getOrder();
            Role member = adapter.getData().get(position).getMessage().getAttachment().getSender();
            String nickname = member.getNickname();
            fragmentRef = new WeakReference<>(ChatRoomFragment.this);
            BetDialog2 dialog = new BetDialog2(activity, fragmentRef.get(), order, nickname);
            dialog.setPlanner(member.getType() == 2);
            DialogQueue.getInstance().showDialog(dialog);
        }

        // The size check guards against clicks that land after the list was cleared. A message
        // with no sender opens nothing.
        @Override
        public void onAvatarClick(int position) {
            if (adapter.getData().size() > 0) {
                Role sender = adapter.getData().get(position).getMessage().getAttachment().getSender();
                if (sender != null) {
                    PersonProfileModel profileModel = new PersonProfileModel();
                    profileModel.member = sender;
                    new FollowDialog.Builder(getContext(), profileModel, false, ChatRoomFragment.this, null, null).build().show();
                }
            }
        }

        // Requires a login and speaking rights. The packet id is stored in
        // ChatManager.pendingRedPacketId before the request so the grab dialog reuses it.
        // bindToLifecycle ties the request to the fragment's lifecycle.
        @Override
        public void onRedPacketClick(final Attachment clientAttachment) {
            if (!AccountProvider.getInstance().isLoggedIn()) {
                ToastUtils.show("请先登录");
                return;
            }

            if (!canSpeak) {
                ToastUtils.show("您已被管理员踢出该房间!");
                return;
            }
            final Role sender = clientAttachment.getSender();
            if (sender != null) {
                ChatManager.getInstance().pendingRedPacketId = clientAttachment.getRedPacket().getRid();
                toggleLoading("正在获取红包");
                LotteryApi.getInstance().openRedPacket(ChatManager.getInstance().pendingRedPacketId)
                        .compose(RxSchedulers.ioMain())
                        .compose(ChatRoomFragment.this.bindToLifecycle())
                        .subscribe(new BaseObserver<RedPacketResultModel>() {
                            @Override
                            protected void onSuccess(long systemTime, RedPacketResultModel message) {
                                dismissLoading();
                                if ("received".equals(message.status)) {
                                    // Only the received branch clears the GrapFirst preference.
                                    SpUtils.putBoolean("GrapFirst", false);
                                    RedPacketDialog.newInstance(sender, "已自动添加到您的账户", message.luckyMoney, false)
                                            .setDimAmount(0.5F)
                                            .setOutCancel(false)
                                            .show(getFragmentManager());
                                } else if ("unreceived".equals(message.status)) {
                                    GrabRedPacketDialog.newInstance(ChatRoomFragment.this, sender, ChatManager.getInstance().pendingRedPacketId, getFragmentManager())
                                            .setDimAmount(0.5F)
                                            .setOutCancel(false)
                                            .show(getFragmentManager());
                                } else if ("expired".equals(message.status)) {
                                    RedPacketDialog.newInstance(sender, "该红包已超过24小时\n如已领取，则自动添加到账户", message.luckyMoney, false)
                                            .setDimAmount(0.5F)
                                            .setOutCancel(false)
                                            .show(getFragmentManager());
                                } else if ("finished".equals(message.status)) {
                                    RedPacketDialog.newInstance(sender, "您与红包擦肩而过", -2.0, false)
                                            .setDimAmount(0.5F)
                                            .setOutCancel(false)
                                            .show(getFragmentManager());
                                }
                            }

                            @Override
                            protected void onFailure(int status, String errorMsg) {
                                // The base handler runs first, then the loading dialog is closed
                                // and the server's error text is shown.
                                super.onFailure(status, errorMsg);
                                dismissLoading();
                                ToastUtils.show(errorMsg);
                            }
                        });
            }
        }

        // Ignores senders whose openid matches ChatManager.currentRole, so currentRole must be
        // set. The input is cleared first, so tapping a name replaces any draft with a single
        // mention of that sender.
        @Override
        public void onNameClick(int position) {
            Role sender = adapter.getData().get(position).getMessage().getAttachment().getSender();
            if (sender == null || ChatManager.getInstance().currentRole.getOpenid().equals(sender.getOpenid())) {
                return;
            }

            inputLayout.setInputText("");
            inputLayout.insertMention("@" + sender.getNickname() + " ", sender);
        }

        // Stores the sender as ChatManager.serviceRole and a TransferMessageModel as
        // ChatManager.transferModel; onRoomSelected later reads the order from that model. The
        // model keeps the adapter item's own Attachment object, so setReceiver also changes the
        // listed message. Any exception is printed and no dialog is shown.
        @Override
        public void onPrivateChatClick(int position) {
            try {
                ServerMessageInfoBean messageBean = adapter.getData().get(position);
                Attachment clientAttachment = messageBean.getMessage().getAttachment();
                if (clientAttachment == null) {
                    return;
                }

                Role sender = clientAttachment.getSender();
                if (sender == null) {
                    return;
                }
                ChatManager.getInstance().serviceRole = sender;
                TransferMessageModel transferModel = new TransferMessageModel();
                transferModel.attachment = clientAttachment;
                transferModel.attachment.setReceiver(sender);
                transferModel.content = messageBean.getMessage().getContent();
                ChatManager.getInstance().transferModel = transferModel;
                // The operation dialog opens only once a current role exists; the transfer state
                // above is stored either way.
                if (ChatManager.getInstance().currentRole != null) {
                    new ChatOperationDialog.ChatOperationBuilder(getContext(), sender, messageBean.getMessageId(), ChatRoomFragment.this, ChatRoomFragment.this)
                            .build()
                            .show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * One listener serves both the common and the specially red packet tabs; the tab passed in
     * supplies type, event and hint.
     */
    private RedPacketTabListener redPacketTabListener = new RedPacketTabListener();


    public void setPlayWay(PlayWayModel playWay) {
        this.playWay = playWay;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chat_room;
    }

    /**
     * Arguments are read before findViews because findViews uses lottery for the bet button and
     * the circle menu. inputLayout must exist before initMoreActions hands it the action list.
     * When no lottery was passed, the first one in LotteryUtils.lotteries is used, and Tally
     * records the chosen id.
     */
    @Override
    protected void initViews(View view) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            roomId = arguments.getString("room_id");
            inHall = arguments.getBoolean("in_hall");
            lottery = arguments.getParcelable("lottery_model");
            initMessage = (ServerInitMessage) arguments.getSerializable("initMessage");
            if (lottery != null) {
                Tally.getInstance().lotteryId = lottery.lotteryId;
            } else if (LotteryUtils.lotteries != null && !LotteryUtils.lotteries.isEmpty()) {
                lottery = LotteryUtils.lotteries.get(0);
                Tally.getInstance().lotteryId = lottery.lotteryId;
            }
        }
        findViews(view);
        initInputLayout(view);

        moreActions = new ArrayList<>();
        initMoreActions();

        // The room is joined here only when both a room id and a socket access token exist.
        // Otherwise the init event joins later.
        if (!TextUtils.isEmpty(roomId) && !TextUtils.isEmpty(ChatSocketManager.getInstance().accessToken)) {
            ChatManager.getInstance().joinRoom(roomId);
        }

    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected void loadData(Bundle savedInstanceState) {

    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * Leaves the room when the page is hidden and rejoins it when shown. Calls that arrive before
     * the view exists only log, because the fields they touch are not set yet.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!viewCreated) {
            LogFacade.logDebug("msg: chatRoom not prepared");
        } else {
            if (isVisibleToUser) {
                LogFacade.logDebug("msg: chatRoom onVisible");
                ChatManager.getInstance().joinRoom(roomId);
                if (loginImage != null) {
                    loginImage.setVisibility(AccountProvider.getInstance().isLoggedIn() ? View.GONE : View.VISIBLE);
                }
            } else {
                LogFacade.logDebug("msg: chatRoom onInvisible");
                ChatManager.getInstance().leaveRoom(roomId);
            }
        }
    }

    /**
     * Closes any loading dialog first. Only hall instances leave the room here; other instances
     * leave it through setUserVisibleHint.
     */
    @Override
    public void onDestroyView() {
        dismissLoading();
        if (inHall) {
            ChatManager.getInstance().leaveRoom(roomId);
        }
        super.onDestroyView();
    }

    /**
     * Binds every view and click handler. It also decides the starting visibility of the login
     * icon, the customer-service button, the bet button and the circle menu anchor.
     */
    private void findViews(View view) {
        bottomSnackbarRoot = view.findViewById(R.id.bottom_snackbar_root);
        topSnackbarRoot = view.findViewById(R.id.top_snackbar_root);
        onlineCountView = view.findViewById(R.id.tv_online_count);
        onlineInfoLayout = view.findViewById(R.id.rl_online_info);
        view.findViewById(R.id.rl_online_info).setOnClickListener(v -> {
            startActivity(new Intent(getContext(), ChatOnlineAccountsActivity.class));
        });
        chatServiceView = view.findViewById(R.id.imv_chat_service);
        chatServiceView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                ChatManager.getInstance().openCustomerService(getContext());
            }
        });

        // An account type above 0 is the same test composeChatRoomBridgeEvent uses for
        // isServiceMode. Those accounts do not see the customer-service entry.
        boolean typeService = ChatManager.getInstance().account != null && ChatManager.getInstance().account.type > 0;
        chatServiceView.setVisibility(typeService ? View.GONE : View.VISIBLE);
        loginImage = view.findViewById(R.id.imv_chat_login);
        loginImage.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                startActivityForResult(new Intent(getContext(), LoginActivity2.class), LOGIN_REQUEST_CODE);
            }
        });
        loginImage.setVisibility(AccountProvider.getInstance().isLoggedIn() ? View.GONE : View.VISIBLE);

        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(activity, R.color.colorPrimary));

        /*@冒泡提示*/
        mentionLayout = view.findViewById(R.id.fl_mention_notify);
        mentionCountView = view.findViewById(R.id.tv_mention_count);
        mentionLayout.setOnClickListener(v -> showMentionList());


        circleMenu = view.findViewById(R.id.circle_menu_layout);

        betImage = view.findViewById(R.id.iv_tobet);
        // Lotteries of type "j" open FootballBetActivity with the lottery id and expect no result.
        // All others open BetActivity for a result, passing initMessage so it can come back
        // through onActivityResult.
        betImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (lottery == null) {
                    return;
                }
                intent.putExtra("data", lottery);

                if ("j".equals(lottery.type)) {
                    intent.setClass(getContext(), FootballBetActivity.class);
                    intent.putExtra("key_lottery_id", lottery.lotteryId);
                    startActivity(intent);
                } else {
                    intent.setClass(getContext(), BetActivity.class);
                    intent.putExtra("initMessage", initMessage);
                    startActivityForResult(intent, BET_REQUEST_CODE);
                }
            }
        });

        if (inHall) {
            betImage.setVisibility(View.GONE);
        }

        // With no lottery the anchor is hidden and initCircleMenu is skipped, so circleMenu keeps
        // no items.
        ImageView anchorView = view.findViewById(R.id.anchor_view);
        if (lottery == null) {
            anchorView.setVisibility(View.GONE);
        } else {
            anchorView.setVisibility(View.VISIBLE);
            initCircleMenu();
        }

        chatList = view.findViewById(R.id.chat_list);
        // Starts with no data. The initRoom event fills it through loadHistoryMessages.
        adapter = new ChatRoomAdapter2(null, adapterListener, soundPlayer);
        RecyclerViewNoBugLinearLayoutManager layoutManager = new RecyclerViewNoBugLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setAutoMeasureEnabled(true);

        chatList.setLayoutManager(layoutManager);
        chatList.setAdapter(adapter);
        // Pulling stays disabled until the initRoom event, while the spinner shows the room is
        // loading. Both the history load and the join-denied event stop it.
        refreshLayout.setEnabled(false);
        refreshLayout.setRefreshing(true);

        // Without a socket token the spinner is simply stopped. Otherwise the older page arrives
        // later as a getChatRecordsSuc or getChatRecordsFail event.
        refreshLayout.setOnRefreshListener(() -> {
            if (TextUtils.isEmpty(ChatSocketManager.getInstance().accessToken)) {
                refreshLayout.setRefreshing(false);
            } else {
                ChatManager.getInstance().loadChatRecords(this, lastMessageId);
            }
        });
        // A touch-down on the list closes the more panel and the soft keyboard. Returning false
        // lets the RecyclerView still receive the gesture and scroll.
        chatList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isMoreVisible();
                    inputLayout.hideSoftInput();
                }
                return false;
            }
        });
        // 长龙
        final boolean isShowLong = SpUtils.getBoolean("key_show_long_dragon", false);
        view.findViewById(R.id.nav_chl).setVisibility(isShowLong ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.nav_chl).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                try {
                    Intent intent = new Intent(getContext(), LongDragonActivity.class);
                    // FLAG_TAG is this room's flag from ChatManager.initMessages. It is an empty
                    // string when the map is null or empty or has no entry for roomId.
                    if (ChatManager.getInstance().initMessages == null || ChatManager.getInstance().initMessages.size() == 0) {
                        intent.putExtra("FLAG_TAG", "");
                    } else {
                        ServerInitMessage message = ChatManager.getInstance().initMessages.get(roomId);
                        intent.putExtra("FLAG_TAG", message != null ? message.getFlag() : "");
                    }

                    startActivityForResult(intent, 8);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Builds three icon-only items in order: recharge, draw results and order records. Recharge
     * sends a logged-out user to the login screen instead.
     */
    private void initCircleMenu() {
        List<CircleMenuItem> menuItems = new ArrayList<>();
        menuItems.add(new CircleMenuItem("", R.drawable.menu_button_cz) {
            @Override
            public void onClick() {

                if (AccountProvider.getInstance().isLoggedIn()) {
                    startActivity(new Intent(getContext(), RechargeIndexActivity2.class));
                } else {
                    startActivity(new Intent(getContext(), LoginActivity2.class));
                }
            }
        });
        menuItems.add(new CircleMenuItem("", R.drawable.menu_button_kj) {
            @Override
            public void onClick() {
                // Type "j" lotteries open the football results screen by id. Others open
                // SingleLotLuckyActivity with a model holding only the name and id.
                if (lottery == null) {
                    return;
                }
                if ("j".equals(lottery.type)) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), FootballLotteryActivity.class);
                    intent.putExtra("key_lottery_id", lottery.lotteryId);
                    startActivity(intent);
                } else {
                    LotteryLuckyNumModel lotteryLuckyNumModel = new LotteryLuckyNumModel();
                    lotteryLuckyNumModel.name = lottery.name;
                    lotteryLuckyNumModel.lotteryId = lottery.lotteryId;
                    startActivity(new Intent(getContext(), SingleLotLuckyActivity.class).putExtra("LOT_DATA", lotteryLuckyNumModel));
                }
            }
        });
        menuItems.add(new CircleMenuItem("", R.drawable.menu_button_jl) {
            @Override
            public void onClick() {

                // Inside BuyHallActivity the room is left before opening order records, and
                // needReload makes onResume rejoin it on return.
                if (getActivity() instanceof BuyHallActivity) {
                    needReload = true;
                    ChatManager.getInstance().leaveRoom(roomId);
                }

                startActivity(new Intent(getContext(), OrderRecordsActivity.class));
            }
        });

        circleMenu.setMenuItems(menuItems);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Rejoins only after the order-records item left the room, and clears the flag so later
        // resumes do nothing.
        if (needReload) {
            ChatManager.getInstance().joinRoom(roomId);
            needReload = false;
        }
        LogFacade.logInfo("onResume" + roomId);
    }

    /**
     * Converts the screen width from px to dp before comparing, so 1080 px at density 3 gives 360
     * dp and keeps the tool buttons. Logged-in accounts of type 0 or -1 get the 100-character cap
     * here.
     */
    private void initInputLayout(View view) {
        inputLayout = view.findViewById(R.id.input_layout);
        inputLayout.setInputListener(this);
        inputLayout.setInputEnabled(true);
        int screenWidth = DisplayUtils.px2dp(getActivity(), DisplayUtils.getScreenWidth(getActivity()));
        if (screenWidth < SMALL_SCREEN_WIDTH) {
            inputLayout.hideToolButtons();
        }
        if (ChatManager.getInstance().account != null) {
            int type = ChatManager.getInstance().account.type;
            if (inputLayout != null && AccountProvider.getInstance().isLoggedIn() && (type == 0 || type == -1)) {
                inputLayout.setMaxLength(true, MAX_INPUT_LENGTH);
            }
        }
    }

    /**
     * Clears and rebuilds the base list each time, so repeated initRoom events do not pile up
     * entries. For example, a logged-in user on a 400 dp screen gets image, camera, red packet,
     * follow list and friend list, which is five entries.
     */
    private void initMoreActions() {
        moreActions.clear();
        moreActions.add(new ImagePickerItem(getActivity(), "图片", R.drawable.ic_chat_pic));
        moreActions.add(new CameraAction(getActivity(), "拍摄", R.drawable.ic_chat_camera));
        if (AccountProvider.getInstance().isLoggedIn()) {
            redPacketTab = new ChatMoreItem(getActivity(), 1, "普通红包", R.drawable.chat_tab_red, "commonRedPacket", "发普通红包");
            redPacketTab.setListener(redPacketTabListener);
            moreActions.add(redPacketTab);
        }

        // The same dp width test as initInputLayout. Small screens get clear-screen and lock
        // entries here because their tool buttons are hidden.
        int screenWidth = DisplayUtils.px2dp(getActivity(), DisplayUtils.getScreenWidth(activity));
        if (screenWidth < SMALL_SCREEN_WIDTH) {
            moreActions.add(new ClearLockTabItem(getActivity(), "清屏", R.drawable.chat_tab_brush));
            moreActions.add(new ClearLockTabItem(getActivity(), "锁屏", R.drawable.chat_tab_lock));
        }

        if (AccountProvider.getInstance().isLoggedIn()) {
            moreActions.add(new ChatListItem(getActivity(), "关注列表", R.drawable.chat_state));
            moreActions.add(new ChatListItem(getActivity(), "好友列表", R.drawable.chat_friend_list));
        }
        inputLayout.setMoreActions(moreActions);
    }

    /**
     * Appends role-dependent entries to the list initMoreActions just built. Each gate checks
     * whether a value is in the list BitFlags.getSetBits returns for the room state or the account
     * authority; the inline comments name each entry. With no account, only the base list is
     * handed back to inputLayout.
     */
    private void refreshMoreActions() {
        if (ChatManager.getInstance().account != null) {
            int type = ChatManager.getInstance().account.type;
            List<Integer> roomState = BitFlags.getSetBits(ChatManager.getInstance().roomState, 9);
            List<Integer> authorities = BitFlags.getSetBits(ChatManager.getInstance().account.authority, 9);
            // Shown when the room state list holds 64 or the account type is exactly 1.
            if (roomState.contains(64) || type == 1) {
                // 专属发红包
                ChatMoreItem redPacketTab = new ChatMoreItem(getActivity(), 1, "专员红包", R.drawable.chat_zyred, "speciallyRedPacket", "发推广红包");
                redPacketTab.setListener(redPacketTabListener);
                moreActions.add(redPacketTab);
            }
            // Shown when the authority list holds 256 or the account type is above 0.
            if (authorities.contains(256) || type > 0) {
                // 身份切换
                moreActions.add(new ChatListItem(getActivity(), "切换身份", R.drawable.chat_tab_state));
            }
            if (roomState.contains(16)) {
                // 删除消息
                moreActions.add(new RoomCommandHandler(getActivity(), this, "删除消息", R.drawable.chat_tab_delete));
            }
            if (roomState.contains(8)) {
                // 解散房间
                moreActions.add(new RoomCommandHandler(getActivity(), this, "解散房间", R.drawable.chat_jieshan));
            }
            // The label depends on this room's current chat setting, so ChatManager.initMessages
            // must already hold an entry for roomId.
            if (roomState.contains(2)) {
                // 房间禁言
                if (ChatManager.getInstance().initMessages.get(roomId).isEnableChat()) {
                    moreActions.add(new RoomCommandHandler(getActivity(), this, "房间禁言", R.drawable.chat_jinyan));
                } else {
                    moreActions.add(new RoomCommandHandler(getActivity(), this, "解除禁言", R.drawable.chat_jinyan));
                }
            }
            if (roomState.contains(1)) {
                // 禁言列表
                moreActions.add(new ChatListItem(getActivity(), "禁言列表", R.drawable.chat_jinyanlist));
            }
            if (roomState.contains(4)) {
                // 黑名单
                moreActions.add(new ChatListItem(getActivity(), "黑名单", R.drawable.chat_blackname));
            }
        }
        inputLayout.setMoreActions(moreActions);
    }

    /**
     * Checks run in this order and the first failure wins. A missing account fails silently, a
     * logged-out user or a needReset account gets a toast, and an empty nickname opens
     * NicknameDialog. Only when all pass may anything be sent.
     */
    private boolean checkCanSend() {
        final ChatAccountModel account = ChatManager.getInstance().account;

        if (account == null) {
            return false;
        }

        if (!AccountProvider.getInstance().isLoggedIn()) {
            ToastUtils.show("请先登录!");
            return false;
        }

        if (ChatManager.getInstance().needReset) {
            ToastUtils.show("您已被禁言!");
            return false;
        }

        if (TextUtils.isEmpty(account.nickname)) {
            NicknameDialog.newInstance(this)
                    .setDimAmount(0.5F)
                    .setOutCancel(false)
                    .show(getChildFragmentManager());
            return false;
        }

        return true;
    }

    /**
     * The mention spans in the input decide the message kind. No spans sends a plain room text
     * message, one span sends a private message to that Role, and two or more send a group
     * message.
     */
    @Override
    public void onSend(String text) {
        if (TextUtils.isEmpty(roomId)) {
            ToastUtils.show("没有可用房间");
            return;
        }

        if (!checkCanSend()) {
            return;
        }

        // Text that is only whitespace is rejected before any spans are read.
        if (TextUtils.isEmpty(text.trim())) {
            ToastUtils.show("请输入发送内容！");
        } else {
            SpEditText.SpanData[] spanDataList = inputLayout.getSpanData();
            int size = spanDataList.length;
            if (size > 0) {

                if (size == 1) {
                    // A single span whose data is not a Role, such as the @-all mention inserted
                    // with null data, yields a null target.
                    ClientMessageInfoBean messageBean = ChatMessageFactory.buildPrivateMessage(text, spanDataList[0].getData() instanceof Role ? ((Role) spanDataList[0].getData()) : null, ChatManager.getInstance().currentRole);
                    if (ChatSocketManager.getInstance().getSocketClient() != null) {
                        ChatSocketManager.getInstance().getSocketClient().send(JsonUtils.toJson(messageBean));
                    }
                } else {
                    // LinkedHashSet drops repeated Roles and keeps first-seen order, so the spans
                    // A, B, A give the target list [A, B].
                    Set<Role> accounts = new LinkedHashSet<>();
                    for (SpEditText.SpanData item : spanDataList) {
                        if (item.getData() instanceof Role) {
                            accounts.add((Role) item.getData());
                        }
                    }
                    ClientMessageInfoBean messageBean = ChatMessageFactory.buildGroupMessage(text, new ArrayList<>(accounts), ChatManager.getInstance().currentRole);
                    ChatSocketManager.getInstance().getSocketClient().send(JsonUtils.toJson(messageBean));
                }

            } else {
                ChatSocketManager.getInstance().getSocketClient().send(ChatMessageFactory.buildTextMessage(text, roomId, ChatManager.getInstance().currentRole));
            }
        }
    }

    /**
     * Voice messages must pass the same send checks as text. The value VoiceHelper.getDuration
     * returns is used as the upload file name.
     */
    @Override
    public void onSendVoice(long status, String audioFile) {
        if (!checkCanSend()) {
            return;
        }

        String fileName = VoiceHelper.getDuration(status);
        uploadVoice(audioFile, fileName);
    }

    /**
     * A ClientMessageInfoBean is sent as JSON. The string "clean_screen" empties the list. Any
     * other string is taken as an image path, and the keyboard is hidden before compressing.
     */
    @Override
    public <T> void onSendItem(T item) {
        if (!checkCanSend()) {
            return;
        }

        // Items are dropped until a current role exists, because sent messages need it as the
        // sender.
        if (ChatManager.getInstance().currentRole == null) {
            return;
        }
        if (item instanceof ClientMessageInfoBean) {
            ChatSocketManager.getInstance().getSocketClient().send(JsonUtils.toJson(item));
        } else {
            if (item instanceof String && "clean_screen".equals(item)) {
                adapter.setNewData(null);
            } else if (item instanceof String) {
                inputLayout.hideSoftInput();
                compressAndUpload((String) item);
            }
        }
    }

    @Override
    public void resetMoreActions() {
        inputLayout.setMoreActions(moreActions);
    }

    @Override
    public void onClearScreen() {
        adapter.setNewData(null);
    }

    @Override
    public void setUserScrolled(boolean userScrolled) {
        this.userScrolled = userScrolled;
    }

    /**
     * Service accounts (type above 0) get mention_type 2 with their current picks preselected, and
     * everyone else gets mention_type 1. A returned result replaces the input with either the
     * @-all mention or one trimmed mention per returned Role.
     */
    @Override
    public void mentionUser() {
        ChatAccountModel accountModel = ChatManager.getInstance().account;
        if (accountModel == null) {
            return;
        }

        Intent intent = new Intent(activity, ChooseMentionActivity.class);
        intent.putExtra("room_id", getRoomId());
        if (accountModel.type > 0) {
            intent.putExtra("mention_type", 2);
            final SpEditText.SpanData[] spanDataList = inputLayout.getSpanData();
            // The @-all state is recognised only when it is the one span, its text matches exactly
            // including the trailing space, and it carries no data.
            if (spanDataList.length == 1 && "@所有人 ".contentEquals(spanDataList[0].getText())
                    && spanDataList[0].getData() == null) {
                intent.putExtra("is_at_all", true);
            } else {
                Set<Role> accounts = new LinkedHashSet<>();
                for (SpEditText.SpanData spanData : spanDataList) {
                    if (spanData.getData() instanceof Role) {
                        accounts.add((Role) spanData.getData());
                    }
                }
                intent.putParcelableArrayListExtra("selected_accounts", new ArrayList<>(accounts));
            }
        } else {
            intent.putExtra("mention_type", 1);
        }

        ActivityResultHelper helper = new ActivityResultHelper(getActivity());
        helper.startForResult(intent, new ActivityResultHelper.ResultCallback() {
            @Override
            public void onResult(int resultCode, Intent data) {
                // Any result other than RESULT_OK leaves the input untouched.
                if (resultCode == Activity.RESULT_OK) {
                    if (data.getBooleanExtra("is_at_all", false)) {
                        inputLayout.setInputText("");
                        inputLayout.insertMention("@所有人 ", null);
                    } else {
                        ArrayList<Role> accounts = data.getParcelableArrayListExtra("selected_accounts");
                        if (accounts != null) {
                            inputLayout.setInputText("");
                            for (Role role : accounts) {
                                inputLayout.insertMention("@" + (role.getNickname().trim()) + " ", role);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * The player is stopped and released when the fragment stops, after the pause done in onPause.
     */
    @Override
    public void onStop() {
        super.onStop();
        soundPlayer.stop();
        soundPlayer.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        soundPlayer.pause();
    }

    /**
     * Despite its name, this hides the soft keyboard and returns whatever hideSoftInput reports.
     */
    public boolean isInputVisible() {
        return inputLayout.hideSoftInput();
    }

    /**
     * Hides the more panel and returns whatever hideMorePanel reports; the list's touch listener
     * calls it for that effect.
     */
    public boolean isMoreVisible() {
        return inputLayout.hideMorePanel();
    }

    public void hideInputPanel() {
        inputLayout.hideAll();
    }

    /**
     * Builds a local list item with attachment type 116. Its content comes from message.msg when a
     * message object is present. messageId is required: if it is missing, getLong throws a
     * JSONException that reaches the event handler's catch, and nothing is added.
     */
    private void addSystemMessage(JSONObject json, boolean showToast) throws JSONException {
        ServerMessageInfoBean messageInfoBean = new ServerMessageInfoBean();
        DataBean dataBean = new DataBean();
        if (json.has("message")) {
            JSONObject message = json.getJSONObject("message");
            String content = message.getString("msg");
            dataBean.setContent(content);
            if (showToast) {
                showTopTip(content, -1);
            }
        }
        Attachment systemAttachment = new Attachment();
        systemAttachment.setType(116);
        dataBean.setAttachment(systemAttachment);
        messageInfoBean.setMessageId(json.getLong("messageId"));
        messageInfoBean.setMessage(dataBean);
        adapter.addData(messageInfoBean);

    }

    /**
     * Every parsed message is added to the list. Only messages addressed to this user are also
     * pushed onto mentionStack.
     */
    private void handleReceivedMessage(String jsonData) {
        ServerMessageInfoBean bean = JsonUtils.fromJson(jsonData, ServerMessageInfoBean.class);
        if (isPrivateMessage(bean)) { // 接收到私聊消息
            Role receiver = bean.getMessage().getAttachment().getReceiver();
            Role sender = bean.getMessage().getAttachment().getSender();
            // 私聊消息是别人回复我的，而不是我发出另一个私聊记录, 客服默认 receiver 为空
            if (receiver == null && !sender.getOpenid().equals(ChatManager.getInstance().account.openid)) {
                addMention(bean);
            } else if (receiver != null && receiver.getOpenid().equals(ChatManager.getInstance().account.openid)) {
                addMention(bean);
            }
        } else if (isMentionType(bean)) {  // 接收到艾特消息
            List<Role> receivers = bean.getMessage().getAttachment().getReceiverList();
            if (receivers != null && receivers.contains(ChatManager.getInstance().currentRole)) {
                addMention(bean);
            }
        }

        adapter.addData(bean);
    }

    /**
     * Pushes the message and shows the badge with the new count; for example, the 100th pending
     * mention shows "99+".
     */
    private void addMention(ServerMessageInfoBean bean) {
        mentionStack.add(bean);
        mentionLayout.setVisibility(View.VISIBLE);
        mentionCountView.setText(mentionStack.size() > 99 ? "99+" : String.valueOf(mentionStack.size()));
    }

    /**
     * Called when scrollToBottom trims a message that counted as a mention. Once the stack is
     * empty, the badge is hidden and reset to "0".
     */
    private void removeMention(ServerMessageInfoBean bean) {
        mentionStack.remove(bean);
        if (mentionStack.isEmpty()) {
            mentionLayout.setVisibility(View.GONE);
            mentionCountView.setText("0");
        } else {
            mentionCountView.setText(mentionStack.size() > 99 ? "99+" : String.valueOf(mentionStack.size()));
        }
    }

    /**
     * Hands the pending stack to MentionListDialog, then hides the badge and empties the stack.
     */
    private void showMentionList() {
        MentionListDialog.newInstance(mentionStack).show(getFragmentManager());
        mentionLayout.setVisibility(View.GONE);
        mentionCountView.setText("0");
        mentionStack.clear();
    }

    /**
     * Tests for attachment type 0, the type handleReceivedMessage and scrollToBottom treat as
     * private. A message with no attachment never matches.
     */
    private boolean isPrivateMessage(ServerMessageInfoBean bean) {
        Attachment attachment = bean.getMessage().getAttachment();
        return attachment != null && attachment.getType() == 0;
    }

    /**
     * Tests for attachment type 12, the type handleReceivedMessage and scrollToBottom check
     * against the receiver list.
     */
    private boolean isMentionType(ServerMessageInfoBean bean) {
        Attachment attachment = bean.getMessage().getAttachment();
        return attachment != null && attachment.getType() == 12;
    }

    /**
     * Replaces the whole list with one page of history. An empty or null array leaves the list as
     * it was and sets lastMessageId to 0. A malformed entry stops the load and leaves the list
     * unchanged.
     */
    private void loadHistoryMessages(JSONArray array) {
        try {
            refreshLayout.setRefreshing(false);
            if (array == null || array.length() == 0) {
                lastMessageId = 0;
                return;
            }
            List<ServerMessageInfoBean> messages = new ArrayList<>();
            // A header item with message type and attachment type -1 goes first. It shows the
            // formatted timestamp of the first array element, just like the header case 20 builds
            // for older pages.
            ServerMessageInfoBean allHistoryBean = new ServerMessageInfoBean();
            DataBean dataBean = new DataBean();
            dataBean.setMessageType(-1);
            JSONObject topMessage = array.getJSONObject(0);
            dataBean.setContent(TimeUtils.formatTime(topMessage.getLong("timestamp")));
            Attachment attachment = new Attachment();
            attachment.setType(-1);
            dataBean.setAttachment(attachment);
            allHistoryBean.setMessage(dataBean);
            messages.add(allHistoryBean);

            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                if (i == 0) {
                    // The first element's id becomes the anchor for the next pull-to-refresh
                    // request.
                    lastMessageId = jsonObject.getLong("messageId");
                }
                String eventType = jsonObject.getString("event");
                // Red packet, today-score and order-share events go through ChatMessageFactory
                // parsers. Dialogue and any unlisted event are parsed straight into
                // ServerMessageInfoBean.
                switch (eventType) {
                    case "dialogue":
                        messages.add(JsonUtils.fromJson(jsonObject.toString(), ServerMessageInfoBean.class));
                        break;
                    case "commonRedPacket":  // 普通红包
                        messages.add(ChatMessageFactory.parseRedPacket(jsonObject, "commonRedPacket"));
                        break;
                    case "flauntRedPacket":  // 炫耀红包
                        messages.add(ChatMessageFactory.parseRedPacket(jsonObject, "flauntRedPacket"));
                        break;
                    case "speciallyRedPacket":  // 专属红包
                        messages.add(ChatMessageFactory.parseRedPacket(jsonObject, "speciallyRedPacket"));
                        break;
                    case "todayScore":  // 今日成绩结果
                        messages.add(ChatMessageFactory.parseTodayScore(jsonObject));
                        break;
                    case "shareOrder":
                    case "precisePlan":
                        messages.add(ChatMessageFactory.parseOrderShareMessage(jsonObject));
                        break;
                    default:
                        messages.add(JsonUtils.fromJson(jsonObject.toString(), ServerMessageInfoBean.class));
                        break;
                }
            }
            adapter.setNewData(messages);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compresses with Luban's custom gear and a max size of 1024 before uploading. The loading
     * dialog opened on success is closed later by updateUploadPicStatus when FileUploader posts a
     * VisibilityEvent. A file error or a compression failure each show their own toast.
     */
    private void compressAndUpload(String filePath) {
        try {
            File file = new File(filePath);
            Luban.compress(getContext(), file)
                    .setMaxSize(1024)
                    .putGear(Luban.CUSTOM_GEAR)
                    .launch(new OnCompressListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(File file) {
                            toggleLoading("正在发送图片文件...");
                            FileUploader.getInstance().uploadImage(file);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            throwable.printStackTrace();
                            ToastUtils.show("图片压缩失败");
                        }
                    });
        } catch (Exception e) {
            LogFacade.logError("msg:-->compress file onError-->" + e.getMessage());
            ToastUtils.show("图片文件获取失败");
        }
    }

    /**
     * Runs the upload on a new thread. It posts the file as audio/amr-wb to the file domain's
     * /upload/voice path. On success, the response's data object is wrapped as a voice message for
     * this room and sent over the socket. On failure, the error is only logged.
     */
    private void uploadVoice(final String filePath, final String fileName) {
        Thread uploadThread = new Thread() {
            @Override
            public void run() {
                File voiceFile = new File(filePath);
                FileUploader.getInstance()
                        .uploadFile(DomainConfig.getInstance().getFileDomain() + "/upload/voice", fileName, voiceFile, "audio/amr-wb", new FileUploader.UploadCallback() {
                            @Override
                            public void onFailure(Request request, IOException e) {
                                LogFacade.logDebug(e.getMessage());
                            }

                            @Override
                            public void onSuccess(Request request, String result) {
                                try {
                                    JSONObject object = new JSONObject(result);
                                    JSONObject attachmentObject = object.getJSONObject("data");
                                    ClientMessageInfoBean messageInfoBean = ChatMessageFactory.buildVoiceMessage(attachmentObject.toString(), roomId,
                                            ChatManager.getInstance().currentRole);
                                    ChatSocketManager.getInstance().getSocketClient().send(JsonUtils.toJson(messageInfoBean));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        };
        uploadThread.start();
    }

    /**
     * The messageIds value "ALL" empties the list and shows a toast. Otherwise it is split on
     * commas and each id is removed where found; ids not in the local list are skipped.
     */
    private void removeMessages(JSONObject messageObject) {
        try {
            JSONObject message = messageObject.getJSONObject("message");
            List<ServerMessageInfoBean> messages = adapter.getData();
            if (message.has("messageIds")) {
                String messageIdsString = message.getString("messageIds");
                if (messageIdsString.equals("ALL")) {
                    adapter.setNewData(null);
                    ToastUtils.show("管理员清空了历史消息");
                } else {
                    String[] messageIds = messageIdsString.split(",");
                    for (String messageId : messageIds) {
                        ServerMessageInfoBean messageInfoBean = findMessage(messageId, messages);
                        // The index is looked up again for each id at the moment of removal rather
                        // than taken from an earlier scan.
                        int index = messages.indexOf(messageInfoBean);
                        // 本地列表中没有的消息无需移除
                        if (index >= 0) {
                            adapter.remove(index);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans in list order and returns the first id match, or null. Long.valueOf throws
     * NumberFormatException for text like " 15", which is not caught in removeMessages and ends up
     * in the event handler's catch.
     */
    private ServerMessageInfoBean findMessage(String messageId, List<ServerMessageInfoBean> messages) {
        for (ServerMessageInfoBean m : messages) {
            if (m.getMessageId() == Long.valueOf(messageId).longValue()) {
                return m;
            }
        }
        return null;
    }

    /**
     * Builds a type 5 item for today's score. Sender and record are optional. The record arrives
     * as a JSON string and is parsed into TodayScoreRecord. Without a message object, nothing is
     * added.
     */
    private void addTodayScoreMessage(JSONObject object) {
        if (object.has("message")) {
            try {
                JSONObject message = object.getJSONObject("message");
                long timestamp = object.getLong("timestamp");
                long messageId = object.getLong("messageId");
                ServerMessageInfoBean messageInfoBean = new ServerMessageInfoBean();
                messageInfoBean.setEvent("todayScore");
                messageInfoBean.setMessageId(messageId);
                messageInfoBean.setTimestamp(timestamp);
                DataBean dataBean = new DataBean();
                Attachment attachment = new Attachment();
                attachment.setType(5);
                dataBean.setAttachment(attachment);
                if (message.has("sender")) {
                    JSONObject sender = message.getJSONObject("sender");
                    Role senderBean = JsonUtils.fromJson(sender.toString(), Role.class);
                    attachment.setSender(senderBean);
                }
                if (message.has("record")) {
                    String scoreJson = message.getString("record");
                    TodayScoreRecord todayScoreRecord = JsonUtils.fromJson(scoreJson, TodayScoreRecord.class);
                    attachment.setRecord(todayScoreRecord);
                }
                messageInfoBean.setMessage(dataBean);
                adapter.addData(messageInfoBean);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Builds an order item whose attachment type comes from message.type. With playSound, it also
     * shows the share snackbar and, for type 10, plays the plan sound. Any exception, such as a
     * missing order object when playSound is set, is logged and the item is not added.
     */
    private void addOrderMessage(JSONObject object, boolean playSound) {
        if (object.has("message")) {
            try {
                JSONObject message = object.getJSONObject("message");
                long timestamp = object.getLong("timestamp");
                long messageId = object.getLong("messageId");
                ServerMessageInfoBean messageInfoBean = new ServerMessageInfoBean();
                messageInfoBean.setEvent(object.getString("event"));
                messageInfoBean.setMessageId(messageId);
                messageInfoBean.setTimestamp(timestamp);
                DataBean dataBean = new DataBean();
                messageInfoBean.setMessage(dataBean);
                Attachment attachment = new Attachment();
                attachment.setType(message.getInt("type"));
                dataBean.setAttachment(attachment);
                Role senderBean = null;

                if (message.has("sender")) {
                    JSONObject sender = message.getJSONObject("sender");
                    senderBean = JsonUtils.fromJson(sender.toString(), Role.class);
                    attachment.setSender(senderBean);
                }

                if (message.has("order")) {
                    JSONObject orderJson = message.getJSONObject("order");
                    ChatOrderModel orderModel = JsonUtils.fromJson(orderJson.toString(), ChatOrderModel.class);
                    attachment.setOrder(orderModel);
                }

                if (playSound) {
                    JSONObject orderJson = message.getJSONObject("order");
                    ChatOrderModel orderModel = JsonUtils.fromJson(orderJson.toString(), ChatOrderModel.class);
                    // A missing sender gets a fixed anonymous label, and a type 2 sender gets a
                    // planner prefix before the nickname.
                    String name = senderBean == null ? "佚名" : senderBean.getType() == 2 ? "计划员:" + senderBean.getNickname() : senderBean.getNickname();
                    ShareOrderHelper.getInstance().shareOrder(bottomSnackbarRoot, ChatRoomFragment.this, orderModel, name);
                }

                if (playSound && attachment.getType() == 10) {
                    // The last argument comes from the key_allow_plan_alert preference, which
                    // defaults to true.
                    soundPlayer.play(DomainConfig.getInstance().getApplication(), R.raw.plan, SpUtils.getBoolean("key_allow_plan_alert", true));
                }

                messageInfoBean.setMessage(dataBean);
                adapter.addData(messageInfoBean);

            } catch (Exception e) {
                e.printStackTrace();
                LogFacade.logError("msg:--->" + e.getMessage());
            }
        }
    }

    /**
     * Adds a local item that carries only text and an attachment type. The event handler uses 113
     * and 114 for room mute changes and 115 for red packet claims.
     */
    private void addNoticeMessage(String content, int type) {
        ServerMessageInfoBean messageInfoBean = new ServerMessageInfoBean();
        DataBean dataBean = new DataBean();
        dataBean.setContent(content);
        Attachment attachment = new Attachment();
        attachment.setType(type);
        dataBean.setAttachment(attachment);
        messageInfoBean.setMessage(dataBean);
        adapter.addData(messageInfoBean);
    }

    /**
     * Red packet events of all three kinds are parsed by ChatMessageFactory using the event name
     * passed in.
     */
    private void addChatMessage(JSONObject object, String event) {
        ServerMessageInfoBean messageInfoBean = ChatMessageFactory.parseRedPacket(object, event);
        adapter.addData(messageInfoBean);
    }


    /**
     * Also records the payload's chatRoomId as ChatManager.currentRoomId, which the red packet
     * dialog later uses. A member for whom ChatManager.hasMemberId is true, other than the user,
     * gets a distinct followed-member tip. The online count shows "999+" from 1000 upward.
     */
    private void onUserJoin(String msgJson) {
        try {
            JSONObject joinObj = new JSONObject(msgJson);
            String openid = joinObj.getString("openid");
            String nickname = joinObj.getString("nickname");
            ChatManager.getInstance().currentRoomId = joinObj.getString("chatRoomId");
            // Needs ChatManager.account to be set; a null account throws here, which the
            // JSONException catch does not handle.
            if (!TextUtils.isEmpty(openid) && !openid.equals(ChatManager.getInstance().account.openid)
                    && ChatManager.getInstance().hasMemberId(openid)) {
                showTopTip(String.format("您关注的 %s 进入了房间", nickname), -1);
            } else {
                showTopTip(String.format("%s 进入了房间", nickname), -1);
            }
            int onlineNumbers = joinObj.getInt("currentOnlineNumbers");
            onlineCountView.setText(onlineNumbers > 999 ? "999+" : String.valueOf(onlineNumbers));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the join event, the leave fields sit inside a nested message object. Every exception
     * is caught here, so a malformed payload only prints a trace.
     */
    private void onUserLeave(JSONObject msgObject) {
        try {
            JSONObject message = msgObject.getJSONObject("message");
            String nickname = message.getString("nickname");
            String openid = message.getString("openid");
            if (!TextUtils.isEmpty(openid) && !openid.equals(ChatManager.getInstance().account.openid)
                    && ChatManager.getInstance().hasMemberId(openid)) {
                showTopTip(String.format("您关注的 %s 离开了房间", nickname), -1);
            } else {
                showTopTip(String.format("%s离开了房间", nickname), -1);
            }

            int onlineNumbers = message.getInt("currentOnlineNumbers");
            onlineCountView.setText(onlineNumbers > 999 ? "999+" : String.valueOf(onlineNumbers));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both outcomes close the loading dialog opened by compressAndUpload; only a failure adds a
     * toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUploadPicStatus(VisibilityEvent event) {
        if (event.success) {
            dismissLoading();
        } else {
            dismissLoading();
            ToastUtils.show("文件上传失败");
        }
    }

    /**
     * Handles an event only when its type is set and this page is visible. event.message must be
     * empty or equal to roomId, so events for other rooms are dropped. The string type maps to an
     * int code and then to its action; unknown types stay -1 and do nothing. Any exception is
     * logged and skips the final scroll.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void composeChatRoomBridgeEvent(CommandEvent event) {
        int eventType = -1;
        if (event != null && !TextUtils.isEmpty(event.type) && getUserVisibleHint()) {
            if (TextUtils.isEmpty(event.message) || event.message.equals(roomId)) {
                try {
                    // Evaluated once per event. It is the same type-above-0 test findViews uses to
                    // hide the customer-service button.
                    final boolean isServiceMode = ChatManager.getInstance().account != null && ChatManager.getInstance().account.type > 0;
                    switch (event.type) {
                        case "init":
                            eventType = 0;
                            break;
                        case "initRoom":
                            eventType = 1;
                            break;
                        case "systemNotify":
                            eventType = 2;
                            break;
                        case "joinRoomNotallowedNotify":
                            eventType = 3;
                            break;
                        case "dialogue":
                            eventType = 4;
                            break;
                        case "deleteMessage":
                            eventType = 5;
                            break;
                        case "todayScore":
                            eventType = 6;
                            break;
                        case "speciallyRedPacket":
                            eventType = 7;
                            break;
                        case "flauntRedPacket":
                            eventType = 8;
                            break;
                        case "commonRedPacket":
                            eventType = 9;
                            break;
                        case "joinRoomNotify":
                            eventType = 10;
                            break;
                        case "memberShutup":
                            eventType = 11;
                            break;
                        case "memberReleaseShutup":
                            eventType = 12;
                            break;
                        case "leaveRoomNotify":
                            eventType = 13;
                            break;
                        case "roomShutup":
                            eventType = 14;
                            break;
                        case "roomReleaseShutup":
                            eventType = 15;
                            break;
                        case "shareOrder":
                            eventType = 16;
                            break;
                        case "precisePlan":
                            eventType = 17;
                            break;
                        case "exceptionNotify":
                            eventType = 18;
                            break;
                        case "getRedPacketNotify":
                            eventType = 19;
                            break;
                        case "getChatRecordsSuc":
                            eventType = 20;
                            break;
                        case "getChatRecordsFail":
                            eventType = 21;
                            break;
                        case "deleteAllMsg":
                            eventType = 22;
                            break;
                        case "transferMessage":
                            eventType = 23;
                            break;
                        case "roomDeleteNotify":
                            eventType = 24;
                            break;
                        case "removeFromRoomNotify":
                            eventType = 25;
                            break;
                        case "releaseFromRoomNotify":
                            eventType = 26;
                            break;
                    }

                    boolean shouldScrollToBottom = false;
                    switch (eventType) {

                        // Restores presence: it shows the online info, allows speaking, puts the
                        // red packet tab back at index 2 if absent, and joins the room named in
                        // event.message.
                        case 26:
                            if (onlineInfoLayout.getVisibility() == View.GONE) {
                                onlineInfoLayout.setVisibility(View.VISIBLE);
                            }
                            canSpeak = true;
                            if (!moreActions.contains(redPacketTab)) {
                                moreActions.add(2, redPacketTab);
                            }
                            ChatManager.getInstance().joinRoom(event.message);

                            break;

                        // Takes away presence: it hides the online info, blocks red packets
                        // through canSpeak and removes the red packet tab. The user stays on the
                        // screen.
                        case 25:
                            onlineInfoLayout.setVisibility(View.GONE);
                            canSpeak = false;
                            moreActions.remove(redPacketTab);
                            break;

                        // Connection init: rejoins when a room id is known, forgets pending
                        // mentions, and refreshes the login icon and the customer-service button
                        // for the account now in ChatManager.
                        case 0:
                            if (getUserVisibleHint() && !TextUtils.isEmpty(roomId)) {
                                ChatManager.getInstance().joinRoom(roomId);
                            }
                            mentionStack.clear();
                            loginImage.setVisibility(AccountProvider.getInstance().isLoggedIn() ? View.GONE : View.VISIBLE);
                            chatServiceView.setVisibility(isServiceMode ? View.GONE : View.VISIBLE);
                            break;

                        // The order matters: initMoreActions clears the list before
                        // refreshMoreActions appends role entries. Pull-to-refresh is enabled
                        // here, and the payload is the room's history as a JSON array string.
                        case 1:
                            initMoreActions();
                            refreshLayout.setEnabled(true);
                            refreshMoreActions();
                            JSONArray msgArray = new JSONArray((String) event.payload);
                            loadHistoryMessages(msgArray);
                            shouldScrollToBottom = true;
                            // A logged-in service account gets Integer.MAX_VALUE here. Every other
                            // account gets MAX_INPUT_LENGTH, the same value initInputLayout uses.
                            if (isServiceMode && AccountProvider.getInstance().isLoggedIn()) {
                                inputLayout.setMaxLength(true, Integer.MAX_VALUE);
                            } else {
                                inputLayout.setMaxLength(true, MAX_INPUT_LENGTH);
                            }
                            break;

                        case 2:
                            addSystemMessage((JSONObject) event.payload, false);
                            shouldScrollToBottom = true;
                            break;

                        // Join denied: the spinner stops and the server text is both listed and
                        // shown as a tip. Speaking, the online info and the red packet tab are
                        // then withdrawn, just as in case 25.
                        case 3:
                            refreshLayout.setRefreshing(false);
                            addSystemMessage((JSONObject) event.payload, true);
                            canSpeak = false;
                            moreActions.remove(redPacketTab);
                            onlineInfoLayout.setVisibility(View.GONE);
                            shouldScrollToBottom = true;
                            break;

                        case 4:
                            handleReceivedMessage((String) event.payload);
                            shouldScrollToBottom = true;
                            break;
                        // The payload string carries a message object whose messageIds field
                        // removeMessages reads.
                        case 5: // deleteMessage
                            removeMessages(new JSONObject((String) event.payload));
                            break;
                        // A failed history page only stops the spinner and leaves pulling enabled.
                        case 21:
                            refreshLayout.setRefreshing(false);
                            break;
                        // Member mute and unmute notices are listed without a tip.
                        case 11:
                        case 12:
                            addSystemMessage((JSONObject) event.payload, false);
                            shouldScrollToBottom = true;
                            break;
                        case 6:
                            addTodayScoreMessage(new JSONObject((String) event.payload));
                            shouldScrollToBottom = true;
                            break;
                        case 7:  // speciallyRedPacket 专属红包
                        case 8:  // flauntRedPacket 炫耀红包
                        case 9:  // commonRedPacket 普通红包
                            addChatMessage(new JSONObject((String) event.payload), event.type);
                            shouldScrollToBottom = true;
                            break;
                        case 10: // joinRoomNotify
                            onUserJoin((String) event.payload);
                            break;
                        case 13: // leaveRoomNotify
                            onUserLeave(new JSONObject((String) event.payload));
                            break;
                        case 14: // roomShutup 开启群禁言
                            addNoticeMessage((String) event.payload, 113);
                            shouldScrollToBottom = true;
                            break;
                        case 15: // roomReleaseShutup 解除群禁言
                            addNoticeMessage((String) event.payload, 114);
                            shouldScrollToBottom = true;
                            break;
                        case 16: // shareOrder
                            addOrderMessage(new JSONObject((String) event.payload), true);
                            shouldScrollToBottom = true;
                            break;
                        case 17: // precisePlan
                            addOrderMessage(new JSONObject((String) event.payload), true);
                            shouldScrollToBottom = true;
                            break;
                        case 18: // exceptionNotify
                            showTopTip((String) event.payload, 1000);
                            break;
                        case 19: // getRedPacketNotify
                            // The payload is either a list of claims, giving one notice per entry,
                            // or a JSON string for one claim. Each notice is built from the
                            // receiver and sender nicknames.
                            if (event.payload instanceof List) {
                                List<RedPackageModel> redPackages = (List<RedPackageModel>) event.payload;
                                for (int i = 0; i < redPackages.size(); i++) {
                                    addNoticeMessage(redPackages.get(i).receiverNickname + "领取了" + redPackages.get(i).senderNickname + "的", 115);
                                }
                            } else if (event.payload instanceof String) {
                                JSONObject object = new JSONObject((String) event.payload);
                                addNoticeMessage(object.getString("receiverNickname") + "领取了" + object.getString("senderNickname") + "的", 115);
                            }
                            shouldScrollToBottom = true;
                            break;
                        // Prepends an older page under its own header and scrolls to the top
                        // instead of the bottom. An empty page gets an all-loaded header and turns
                        // pulling off. Otherwise lastMessageId moves to the first item of the
                        // page.
                        case 20: // getChatRecordsSuc
                            refreshLayout.setRefreshing(false);
                            List<ServerMessageInfoBean> historyMessages = (List<ServerMessageInfoBean>) event.payload;
                            ServerMessageInfoBean allHistoryBean = new ServerMessageInfoBean();
                            DataBean dataBean = new DataBean();
                            dataBean.setMessageType(-1);
                            if (historyMessages == null || historyMessages.isEmpty()) {
                                historyMessages = new ArrayList<>();
                                dataBean.setContent("已加载所有历史消息");
                                refreshLayout.setEnabled(false);
                            } else {
                                lastMessageId = historyMessages.get(0).getMessageId();
                                dataBean.setContent(TimeUtils.formatTime(historyMessages.get(0).getTimestamp()));
                            }
                            Attachment attachment = new Attachment();
                            attachment.setType(-1);
                            dataBean.setAttachment(attachment);
                            allHistoryBean.setMessage(dataBean);
                            historyMessages.add(0, allHistoryBean);
                            adapter.addData(0, historyMessages);
                            chatList.smoothScrollToPosition(0);
                            break;
                        // Sends a deleteMessage event for this room with messageIds set to ALL;
                        // the list is not changed locally here.
                        case 22:
                            Map<String, String> variables = new HashMap<>();
                            variables.put("roomId", roomId);
                            variables.put("messageIds", "ALL");
                            ChatManager.getInstance().sendEvent(variables, "deleteMessage");
                            break;
                        // A transferred message is parsed and added like a dialogue, but without
                        // the mention checks.
                        case 23:
                            ServerMessageInfoBean message = JsonUtils.fromJson((String) event.payload, ServerMessageInfoBean.class);
                            adapter.addData(message);
                            shouldScrollToBottom = true;
                            break;
                        // The room was deleted, so the dialog below offers only a way out.
                        case 24:
                            showKickedDialog();
                            break;
                        default:
                            break;
                    }
                    if (shouldScrollToBottom) {
                        scrollToBottom();
                    }
                } catch (Exception e) {
                    LogFacade.logError("ChatRoomMsg-->msg:" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Cannot be cancelled; its only button finishes the host activity.
     */
    private void showKickedDialog() {
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle("温馨提示")
                .setMessage("该房间已被管理员解散，点击离开该房间!")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .create()
                .show();
    }

    /**
     * When the list holds more than 100 items, the oldest one is removed, only one per call, so
     * 101 items become 100. Its mention is dropped too when it counted as one. The list then jumps
     * to the newest item if it was already at the bottom and the user had not scrolled, or if the
     * newest item was sent by the current account.
     */
    private void scrollToBottom() {
        // Measured before the trim, so it reflects where the user was when the message arrived.
        boolean isScrollOver = !chatList.canScrollVertically(1);
        List<ServerMessageInfoBean> messages = adapter.getData();
        if (!messages.isEmpty()) {
            if (messages.size() > 100) {
                ServerMessageInfoBean infoBean = messages.remove(0);
                Attachment attachment = infoBean.getMessage().getAttachment();
                if (attachment != null && attachment.getType() == 0) {
                    // Only type 0 items whose receiver is the current account are taken off the
                    // badge here.
                    if (attachment.getReceiver() != null && ChatManager.getInstance().account.openid.equals(attachment.getReceiver().getOpenid())) {
                        removeMention(infoBean);
                    }
                } else if (attachment != null && attachment.getType() == 12) {
                    List<Role> receivers = attachment.getReceiverList();
                    if (receivers != null && receivers.contains(ChatManager.getInstance().currentRole)) {
                        removeMention(infoBean);
                    }
                }
                adapter.notifyItemRemoved(0);
            }

            LogFacade.logDebug("msg:------------------>size--->" + messages.size());
            // Needs ChatManager.account; a null account would throw here and end in the event
            // handler's catch.
            Attachment attachment = messages.get(messages.size() - 1).getMessage().getAttachment();
            boolean isCurrentSender = false;
            if (attachment != null) {
                Role sender = attachment.getSender();
                if (sender != null && sender.getOpenid().equals(ChatManager.getInstance().account.openid)) {
                    isCurrentSender = true;
                }
            }

            if (isScrollOver || isCurrentSender) {
                if (!userScrolled || isCurrentSender) {
                    chatList.scrollToPosition(messages.size() - 1);
                }
            }
        }
    }

    /**
     * Inflates the tip layout into the top root each time and shows it with the given duration;
     * callers pass -1, -2 or 1000.
     */
    private void showTopTip(String content, int duration) {
        View topSnackBarView = EasySnackBar.convertToContentView(topSnackbarRoot, R.layout.layout_chat_top_tips);
        ((TextView) topSnackBarView.findViewById(R.id.tvTips)).setText(content);
        EasySnackBar.make(topSnackbarRoot, topSnackBarView, duration, true).show();
    }

    @Subscribe
    public void hideInputEvent(HideInputEvent event) {
        // Only the hideInput action closes the panels; other actions are ignored.
        if ("hideInput".equals(event.action)) {
            if (inputLayout != null) {
                inputLayout.hideAll();
            }
        }
    }

    /**
     * Hall instances show no connection tips. States -1, 0, 1 and 3 use duration -2, state 2 uses
     * -1, and other states show nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectionStateEvent event) {
        if (inHall) {
            return;
        }
        switch (event.state) {
            case -1:
                showTopTip("连接已断开", -2);
                break;
            case 0:
                showTopTip("正在初始化连接", -2);
                break;
            case 1:
                showTopTip("正在连接到聊天室", -2);
                break;
            case 2:
                showTopTip("已连接到聊天室", -1);
                break;
            case 3:
                showTopTip("连接已断开，正在尝试重连", -2);
                break;
            default:
                break;
        }
    }

    /**
     * Any non-empty text shows a connecting tip and empties the list, so the next initRoom event
     * refills it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TextEvent event) {
        if (!TextUtils.isEmpty(event.text)) {
            if (adapter != null) {
                showTopTip("正在连接", -2);
                adapter.setNewData(null);
            }
        }
    }

    /**
     * The lottery is taken only while the host is a resumed BuyHallActivity; in any other host the
     * event is ignored.
     */
    @Subscribe
    public void refreshBetEvent(TaggedEvent<LotteryModel> tagEvent) {
        if (getActivity() instanceof BuyHallActivity) {
            if (((BuyHallActivity) getActivity()).isResumed()) {
                LogFacade.logInfo("inHall");
                lottery = tagEvent.data;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The login icon is refreshed for every result. A RESULT_OK from BetActivity must carry
        // the lottery under "data", because its id is read right away.
        super.onActivityResult(requestCode, resultCode, data);
        if (loginImage != null) {
            loginImage.setVisibility(AccountProvider.getInstance().isLoggedIn() ? View.GONE : View.VISIBLE);
        }
        if (requestCode == BET_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            initMessage = (ServerInitMessage) data.getSerializableExtra("ServerInitMessage");
            lottery = data.getParcelableExtra("data");
            Tally.getInstance().lotteryId = lottery.lotteryId;
        }
    }

    /**
     * Opens SendRedPacketDialog for the tapped tab, using ChatManager.currentRoomId, which
     * onUserJoin sets, rather than roomId. The explanation is shown whenever needReset is false.
     */
    private final class RedPacketTabListener implements ChatMoreItem.ChatMoreItemListener {
        @Override
        public void onItemClick(ChatMoreItem item) {
            boolean isLoggedIn = !ChatManager.getInstance().needReset;
            SendRedPacketDialog.newInstance(ChatRoomFragment.this, item.type, item.event, item.hint, ChatManager.getInstance().currentRoomId, "")
                    .setShowExplain(isLoggedIn)
                    .setDimAmount(0.5F)
                    .setOutCancel(false)
                    .show(getFragmentManager());
        }
    }

    /**
     * Runs on an EventBus background thread and only replaces the lottery field.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void refreshData(LotterySelectedEvent event) {
        lottery = event.getLottery();
    }

    /**
     * Opens the same follow dialog as an avatar tap, for the member chosen in the operation
     * dialog.
     */
    @Override
    public void onInfo(Role member, String nickName, String groupName) {
        // 弹关注dialog
        PersonProfileModel profileModel = new PersonProfileModel();
        profileModel.member = member;
        new FollowDialog.Builder(getContext(), profileModel, false, ChatRoomFragment.this, null, null).build().show();
    }

    /**
     * Accounts of type 0 or below cannot share into a room whose chat is disabled. The order comes
     * from the transferModel that onPrivateChatClick stored, so a message without an order cannot
     * be shared.
     */
    @Override
    public void onRoomSelected(ServerInitMessage message, int roomType) {
        if (ChatManager.getInstance().account.type <= 0) {
            if (!message.isEnableChat()) {
                ToastUtils.show("聊天室禁言中");
                return;
            }
        }

        final String shareRoomId = message.getRoomId();
        String openid = ChatManager.getInstance().account.openid;
        ChatOrderModel order = ChatManager.getInstance().transferModel.attachment.getOrder();
        if (order == null) {
            ToastUtils.show("该消息无法分享");
        } else {
            toggleLoading("分享中...");
            LotteryApi.getInstance()
                    .shareOrder(shareRoomId, openid, String.valueOf(order.orderId), order.subId, order.type)
                    .compose(RxSchedulers.ioMain())
                    .compose(ChatRoomFragment.this.bindToLifecycle())
                    .subscribe(new BaseObserver<Object>() {
                        @Override
                        protected void onSuccess(long systemTime, Object message) {
                            dismissLoading();
                            ToastUtils.show("分享成功！");
                        }

                        @Override
                        protected void onFailure(int status, String errorMsg) {
                            super.onFailure(status, errorMsg);
                            dismissLoading();
                            ToastUtils.show(errorMsg);
                        }
                    });
        }
    }

    @Override
    public void onKeyboardToggle(boolean showKeyboard) {
        // Keyboard toggles are passed to InputKeyboardHelper together with this fragment.
        InputKeyboardHelper.onKeyboardToggle(this, showKeyboard);
    }


}
