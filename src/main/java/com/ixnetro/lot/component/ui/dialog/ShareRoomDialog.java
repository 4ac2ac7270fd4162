/*
 * Lets the user pick where a pending transfer message goes: a chat room or an online friend,
 * chosen by the flag passed to newInstance. For rooms it fetches the room list from LotteryApi and
 * caches each result in ChatManager.initMessages, falling back to that cache when the request
 * fails. For friends it lists ChatManager.roles directly. A tap sends ChatManager.transferModel
 * through ChatManager.sendTransferMessage; when the dialog was not opened from a chat room, a room
 * tap is handed to a RoomSelectListener instead. The pending request is disposed and the listener
 * cleared in onDestroyView.
 */
package com.ixnetro.lot.component.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.base.listener.ClickListener;
import com.ixnetro.lot.R;
import com.ixnetro.lot.entity.Role;
import com.ixnetro.lot.entity.ServerInitMessage;
import com.ixnetro.lot.model.TransferMessageModel;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.okhttp.ResponseHandler;
import com.ixnetro.lot.util.ChatManager;
import com.ixnetro.lot.util.DisplayUtils;
import com.ixnetro.lot.util.LogFacade;
import com.ixnetro.lot.util.UserLevelIcons;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.ViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 选择聊天室/好友-對話方塊
 */
public class ShareRoomDialog extends BaseNiceDialog {

    private RecyclerView recyclerView;
    private RoomAdapter roomAdapter;
    /**
     * Kept so onDestroyView can dispose the room request if it is still running.
     */
    private ResponseHandler<List<ServerInitMessage>> roomListCallback;
    private RoomSelectListener listener;

    /**
     * 1 shows rooms and 2 shows friends; any other value leaves the list without an adapter and
     * the title unchanged.
     */
    private int flag;
    /**
     * When true, picking a room sends the transfer message itself; when false, the choice goes to
     * listener.
     */
    private boolean fromChatRoom;

    public static ShareRoomDialog newInstance(int flag) {
        return newInstance(flag, false);
    }

    /**
     * Both values travel in the fragment arguments and are read back in onCreate, before
     * convertView branches on them.
     */
    public static ShareRoomDialog newInstance(int flag, boolean fromChatRoom) {
        ShareRoomDialog dialog = new ShareRoomDialog();
        Bundle arguments = new Bundle();
        arguments.putInt("key_flag", flag);
        arguments.putBoolean("key_from_chat_room", fromChatRoom);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            flag = arguments.getInt("key_flag");
            fromChatRoom = arguments.getBoolean("key_from_chat_room");
        }
    }

    @Override
    public int intLayoutId() {
        return R.layout.dialog_share_room;
    }

    @Override
    public void convertView(ViewHolder holder, BaseNiceDialog dialog) {
        holder.setOnClickListener(R.id.imv_chat_cancel, new ClickListener() {
            @Override
            public void onViewClick(View v) {
                dismiss();
            }
        });
        recyclerView = (RecyclerView) holder.getView(R.id.rcv_customer_scene);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        if (flag == 1) {
            holder.setText(R.id.tv_share_title, "请选择聊天室");
            // Starts with no data; loadRooms fills it once the request answers.
            roomAdapter = new RoomAdapter(null);
            recyclerView.setAdapter(roomAdapter);
            loadRooms();
        }else if (flag == 2){
            holder.setText(R.id.tv_share_title, "请选择好友");
            recyclerView.setAdapter(new AccountAdapter(ChatManager.getInstance().roles));
            // With more than five friends the list is pinned at 240dp so the dialog stops growing;
            // with five or fewer the layout's own height stays.
            if (ChatManager.getInstance().roles.size() > 5) {
                float h = DisplayUtils.dpToPx(getContext(), 240f);
                ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
                layoutParams.height = (int) h;
                recyclerView.setLayoutParams(layoutParams);
            }
        }
    }

    private void loadRooms() {
        roomListCallback = new ResponseHandler<List<ServerInitMessage>>() {
            @Override
            protected void onSuccess(long timestamp, List<ServerInitMessage> data) {
                updateRoomList(data);
                for (ServerInitMessage message : data) {
                    ChatManager.getInstance().initMessages.put(message.getRoomId(), message);
                }
            }

            @Override
            protected void onFailure(int errorCode, String errorMessage) {
                LogFacade.logError(errorMessage);
                // Falls back to rooms cached by an earlier successful load; a fresh list is built
                // because updateRoomList removes entries from the list it receives.
                updateRoomList(new ArrayList<>(ChatManager.getInstance().initMessages.values()));
            }
        };
        // The request runs on the io scheduler and the callbacks on the main thread, through
        // RxSchedulers.ioMain.
        LotteryApi.getInstance().getServerInitMessages().compose(RxSchedulers.ioMain()).subscribe(roomListCallback);
    }

    private void updateRoomList(List<ServerInitMessage> room) {
        // rooms of type 2 are not offered for sharing
        for (Iterator<ServerInitMessage> i = room.iterator(); i.hasNext(); ) {
            ServerInitMessage message = i.next();
            if (message.getType() == 2) i.remove();
        }

        // The filtered list replaces whatever the adapter showed before.
        roomAdapter.setNewData(room);

        // Same cap as the friend list: six or more rooms fix the height at 240dp.
        if (room.size() > 5) {
            float h = DisplayUtils.dpToPx(getContext(), 240f);
            ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
            layoutParams.height = (int) h;
            recyclerView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onDestroyView() {
        // Disposing stops a late response from calling updateRoomList after the views are gone.
        if (roomListCallback != null && !roomListCallback.isDisposed()) {
            roomListCallback.dispose();
        }
        listener = null;
        super.onDestroyView();
    }

    public void setOnRoomSelectListener(RoomSelectListener listener) {
        this.listener = listener;
    }

    public interface RoomSelectListener {
        /**
         * The only call in this dialog passes 0 as type.
         */
        void onRoomSelected(ServerInitMessage room, int type);
    }

    private final class RoomAdapter extends BaseQuickAdapter<ServerInitMessage, BaseViewHolder> {

        private RoomAdapter(List<ServerInitMessage> data) {
            super(R.layout.item_room, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ServerInitMessage item) {
            bindRoom(helper, item);
        }

        protected void bindRoom(final BaseViewHolder helper, final ServerInitMessage room) {
            helper.setText(R.id.tv_item_room, room.getName());
            // The current room gets an orange "(当前房间)" suffix after its name, rendered from HTML.
            if (room.getRoomId().equals(ChatManager.getInstance().currentRoomId)) {
                helper.setText(R.id.tv_item_room, Html.fromHtml(room.getName() + "<font color='#ffa500'>" + "(当前房间)" + "</font>"));
            }
            // The secret marker's visibility follows whether the room is type 4.
            helper.setGone(R.id.tv_secret, room.getType() == 4);
            // Only the name view takes clicks, not the whole row.
            helper.getView(R.id.tv_item_room).setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    if (fromChatRoom) {
                        TransferMessageModel model = ChatManager.getInstance().transferModel;
                        // Without a pending transfer nothing is sent and the dialog stays open.
                        if (model == null) return;

                        // Sends to the room id with target type 1; the friend list uses type 2
                        // with an openid.
                        ChatManager.getInstance().sendTransferMessage(model.attachment, model.content, room.getRoomId(), 1);
                    } else {
                        if (listener != null) listener.onRoomSelected(room, 0);
                    }

                    // Reached after either sending or notifying the listener, so both paths close
                    // the dialog.
                    dismiss();

                }
            });
        }
    }


    private final class AccountAdapter extends BaseQuickAdapter<Role, BaseViewHolder> {

        private AccountAdapter(List<Role> data) {
            super(R.layout.item_chatonline_accounts, data);
        }

        @Override
        protected void convert(final BaseViewHolder helper, final Role item) {
            bindAccount(helper, item);
        }

        protected void bindAccount(final BaseViewHolder helper, final Role role) {
            helper.setText(R.id.tv_chatonline_nickname, role.getNickname());
            // Shows the default avatar while loading and when the image fails, with no fade
            // animation.
            Glide.with(mContext)
                    .load(role.getHeadImg())
                    .apply(new RequestOptions()
                            .dontAnimate()
                            .placeholder(R.drawable.default_avatar)
                            .error(R.drawable.default_avatar)
                    )
                    .into((ImageView) helper.getView(R.id.imv_chatonline_photo));

            helper.setBackgroundRes(R.id.imv_chat_level, UserLevelIcons.getLevelIcon(role.getLevel()));
            helper.itemView.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    TransferMessageModel model = ChatManager.getInstance().transferModel;
                    if (model != null) {
                        // The chosen friend is recorded in ChatManager.adminRole before the
                        // message goes to their openid with target type 2; with no pending
                        // transfer the tap does nothing and the dialog stays open.
                        ChatManager.getInstance().adminRole = role;
                        ChatManager.getInstance().sendTransferMessage(model.attachment, model.content, role.getOpenid(), 2);
                        dismiss();
                    }
                }
            });
        }
    }
}
