/*
 * Runs private chat screens by merging two database reads into one adapter list: a live query of
 * the latest messages, held in historyMessages, and paged queries of older ones, added to
 * localMessages. Each change to either source rebuilds messages from both and reverses the result.
 * openChat sets the target and picks the service role from the two open ids, and loadMessages then
 * starts both reads once. loadUnreadRecords saves server records to the database and reports one
 * record through a hook. Voice sends upload the file, update the stored message and send it over
 * the socket, while image sends hand compressed files to FileUploader and clear the loading view
 * on a VisibilityEvent.
 */
package com.ixnetro.lot.component.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.example.chatinput.util.VoiceHelper;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.base.ui.BaseActivity;
import com.ixnetro.base.utils.DomainConfig;
import com.ixnetro.base.utils.HashUtils;
import com.ixnetro.base.utils.JsonUtils;
import com.ixnetro.base.utils.ToastUtils;
import com.ixnetro.lot.adapter.PrivateChatAdapter;
import com.ixnetro.lot.db.DatabaseRepository;
import com.ixnetro.lot.entity.Role;
import com.ixnetro.lot.entity.VoiceBean;
import com.ixnetro.lot.event.VisibilityEvent;
import com.ixnetro.lot.model.DialogueModel;
import com.ixnetro.lot.model.PrivateClientDataModel;
import com.ixnetro.lot.model.PrivateDataModel;
import com.ixnetro.lot.okhttp.FileUploader;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.okhttp.ResponseHandler;
import com.ixnetro.lot.util.ChatManager;
import com.ixnetro.lot.util.ChatSocketManager;
import com.ixnetro.lot.util.LogFacade;
import com.ixnetro.lot.util.PrivateChatHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.shaohui.advancedluban.Luban;
import me.shaohui.advancedluban.OnCompressListener;

import okhttp3.Request;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public abstract class BasePrivateChatActivity extends BaseActivity {

    /**
     * Holds the live latest-messages subscription; a non-null value also stops loadMessages from
     * starting the database reads a second time, and onDestroy disposes it.
     */
    protected Disposable dbDisposable;
    protected PrivateChatAdapter adapter;
    protected SwipeRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    /**
     * The same list instance is handed to the adapter, and refreshMessageList clears and refills
     * it in place.
     */
    protected List<PrivateClientDataModel> messages = new ArrayList<>();
    /**
     * Replaced as a whole on every emission of the live query.
     */
    protected List<PrivateClientDataModel> historyMessages = new ArrayList<>();
    /**
     * Grows by one page per successful loadDbMessages call; nothing in this class clears it.
     */
    protected List<PrivateClientDataModel> localMessages = new ArrayList<>();
    protected String targetId;
    /**
     * Set by the first successful page so that onDbMessagesLoaded and the initial scroll happen
     * only once.
     */
    private boolean dbLoaded;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Flags that a chat screen exists; onDestroy sets it back to false.
        ChatManager.getInstance().ready = true;
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }


    /**
     * Subscribes only when there is no active subscription; each emission replaces
     * historyMessages, rebuilds the list and scrolls to its last index.
     */
    private void subscribeMessages(String targetId) {
        if (dbDisposable == null || dbDisposable.isDisposed()) {
            dbDisposable = DatabaseRepository.getInstance().queryLatestMessages(targetId)
                    .compose(RxSchedulers.ioMain())
                    .subscribe(new Consumer<List<PrivateClientDataModel>>() {
                        @Override
                        public void accept(List<PrivateClientDataModel> privateMessageModels) {
                            historyMessages = privateMessageModels;
                            refreshMessageList();
                            if (messages != null && !messages.isEmpty()) {
                                recyclerView.smoothScrollToPosition(messages.size() - 1);
                            }
                        }
                    }, Throwable::printStackTrace);
        }
    }

    /**
     * Pages by the timestamp of the adapter's first item, falling back to the current time when
     * the adapter is empty or that timestamp is 0; for example, a first item stamped 1000 asks the
     * database for 20 messages relative to 1000.
     */
    protected void loadDbMessages(String targetId) {
        long timestamp = !adapter.getData().isEmpty() && adapter.getData().get(0).data.timestamp != 0 ? adapter.getData().get(0).data.timestamp : System.currentTimeMillis();
        DatabaseRepository.getInstance().queryMessages(targetId, timestamp, 20)
                .compose(RxSchedulers.ioMain())
                .subscribe(new SingleObserver<List<PrivateClientDataModel>>() {
                    @Override
                    public void onSubscribe(Disposable p) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onSuccess(List<PrivateClientDataModel> messageModels) {
                        LogFacade.logInfo("loadDbData onSuccess with size: " + (messageModels == null ? 0 : messageModels.size()));
                        // Stops the pull-to-refresh spinner whether or not the page had rows.
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                        if (messageModels != null && !messageModels.isEmpty()) {
                            localMessages.addAll(messageModels);
                        }
                        // Rebuilds even for an empty page so the adapter always reflects both
                        // sources.
                        refreshMessageList();
                        // Later pages, such as those from pull-to-refresh, skip the hook and the
                        // scroll so the user's position is kept.
                        if (!dbLoaded) {
                            dbLoaded = true;
                            onDbMessagesLoaded(messageModels);
                            if (messages != null && !messages.isEmpty()) {
                                recyclerView.smoothScrollToPosition(messages.size() - 1);
                            }
                        }
                    }
                });
    }

    protected void onDbMessagesLoaded(List<PrivateClientDataModel> messageModels) {

    }

    /**
     * Concatenates history, then local, then reverses everything: history [h1, h2] and local [l1]
     * become [h1, h2, l1], then [l1, h2, h1].
     */
    protected void refreshMessageList() {
        messages.clear();
        if (historyMessages != null) {
            messages.addAll(historyMessages);
        }
        if (localMessages != null) {
            messages.addAll(localMessages);
        }
        Collections.reverse(messages);
        adapter.setNewData(messages);
    }

    /**
     * Needs adapter set, because loadDbMessages reads it; runs only for a non-empty target while
     * no subscription exists.
     */
    protected void loadMessages(String targetId) {
        if (!TextUtils.isEmpty(targetId) && dbDisposable == null) {
            loadDbMessages(targetId);
            // 订阅历史消息
            subscribeMessages(targetId);
        }
    }

    /**
     * An empty id clears serviceRole; otherwise the id is resolved on the io scheduler, and a null
     * result leaves the previous role in place.
     */
    protected void loadRole(String serviceId) {
        if (TextUtils.isEmpty(serviceId)) {
            ChatManager.getInstance().serviceRole = null;
        } else {
            Single.just(serviceId).observeOn(Schedulers.io())
                    .subscribe(new SingleObserver<String>() {
                        @Override
                        public void onSubscribe(Disposable p) {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onSuccess(String s) {
                            applyRole(s);
                        }

                        private void applyRole(String serviceId) {
                            Role role = ChatManager.getInstance().resolveSender(serviceId, null);
                            if (role != null) {
                                ChatManager.getInstance().serviceRole = role;
                            }
                        }
                    });
        }
    }

    /**
     * On success each server record is wrapped with a newly generated msgId and saved; the hook
     * then gets the first server record, or, with none, the first local message's data or null,
     * which is also the failure path.
     */
    protected void loadUnreadRecords(String targetId) {
        LotteryApi.getInstance().loadPrivateData(this, targetId, new ResponseHandler<List<PrivateDataModel>>() {
            @Override
            protected void onSuccess(long systemTime, List<PrivateDataModel> modelList) {
                LogFacade.logInfo("getServiceUnreadRecord onSuccess with size: " + (modelList == null ? 0 : modelList.size()));
                if (modelList != null && !modelList.isEmpty()) {
                    for (PrivateDataModel model : modelList) {
                        PrivateClientDataModel message = new PrivateClientDataModel();
                        message.data = model;
                        message.msgId = HashUtils.generateId();
                        DatabaseRepository.getInstance().saveMessage(message);
                    }
                    onUnreadRecordLoaded(modelList.get(0));
                } else {
                    if (localMessages != null && !localMessages.isEmpty()) {
                        onUnreadRecordLoaded(localMessages.get(0).data);
                    } else {
                        onUnreadRecordLoaded(null);
                    }
                }
            }

            @Override
            protected void onFailure(int failureCode, String failureInfo) {
                if (localMessages != null && !localMessages.isEmpty()) {
                    onUnreadRecordLoaded(localMessages.get(0).data);
                } else {
                    onUnreadRecordLoaded(null);
                }
            }
        });
    }

    protected void onUnreadRecordLoaded(PrivateDataModel privateDataModel) {

    }

    /**
     * Requests the first 20 dialogues from offset 0, bound to the activity lifecycle; the result
     * is only logged.
     */
    protected void loadDialogues() {
        LotteryApi.getInstance().getPrivateDialogues(targetId, 0, 20)
                .compose(RxSchedulers.ioMain())
                .compose(bindLifecycle())
                .subscribe(new ResponseHandler<List<DialogueModel>>() {
                    @Override
                    protected void onSuccess(long systemTime, List<DialogueModel> modelList) {
                        LogFacade.logInfo(modelList.toString());
                    }

                });
    }

    /**
     * Builds the message from the local file first, so an upload failure stores the local path and
     * length; a successful upload with a data field stores the server VoiceBean, then sends over
     * the socket or, if disconnected, stores the local values again as failed.
     */
    protected void sendVoice(final long voiceTime, String path) {
        File voiceFile = new File(path);
        VoiceBean voiceData = new VoiceBean();
        // The duration string is parsed here; a non-numeric value throws before any upload starts.
        voiceData.setLength(Integer.parseInt(VoiceHelper.getDuration(voiceTime)));
        voiceData.setUrl(path);
        PrivateClientDataModel messageData = PrivateChatHelper.getInstance().buildVoiceMessage(getMessageType(), targetId, voiceData, 2);
        FileUploader.getInstance().uploadFile(DomainConfig.getInstance().getFileDomain() + "/upload/voice"
                , VoiceHelper.getDuration(voiceTime)
                , voiceFile
                , "audio/amr-wb"
                , new FileUploader.UploadCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        LogFacade.logInfo(e.getMessage());
                        updateVoiceMessage(messageData, false, voiceData);
                    }

                    @Override
                    public void onSuccess(Request request, String response) {
                        try {
                            JSONObject responseObject = new JSONObject(response);
                            if (!responseObject.has("data")) {
                                updateVoiceMessage(messageData, false, voiceData);
                                return;
                            } else {
                                // Marks the message state 0 with the server's url and length
                                // before the socket send below.
                                updateVoiceMessage(messageData, true, JsonUtils.fromJson(responseObject.getJSONObject("data").toString(), VoiceBean.class));
                            }

                            // 保存并发送消息
                            if (ChatSocketManager.getInstance().getSocketClient().isConnected()) {
                                // Content holds the uploaded url after updateVoiceMessage; it is
                                // replaced with placeholder text only in the JSON that is sent.
                                messageData.data.content = "[声音消息]";
                                ChatSocketManager.getInstance().getSocketClient().send(JsonUtils.toJson(messageData));
                            } else {
                                updateVoiceMessage(messageData, false, voiceData);
                            }
                        } catch (JSONException e) {
                            // A malformed response is only printed; any update already made stays
                            // in the database.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Compresses before upload; the loading view shown on success is dismissed by
     * updataUploadStatus when a VisibilityEvent arrives.
     */
    protected void sendImage(final String imagePath) {
        // 压缩图片
        Luban.compress(this, new File(imagePath))
                .setMaxSize(1024)
                .putGear(Luban.CUSTOM_GEAR)
                .launch(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File compressFile) {
                        toggleLoading("正在发送图片");
                        FileUploader.getInstance().uploadImageWithMessage(compressFile, imagePath, targetId, getMessageType());
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.show("图片压缩失败");
                        dismissLoading();
                    }
                });

    }

    /**
     * Runs on the main thread; both outcomes clear the loading view, and only a failure shows a
     * toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updataUploadStatus(VisibilityEvent visibilityEvent) {
        if (visibilityEvent.success) {
            dismissLoading();
        } else {
            dismissLoading();
            ToastUtils.show("文件上传失败");
        }
    }


    /**
     * Does nothing unless the message has data and an attachment; otherwise copies url and length
     * into the voice attachment, mirrors the url into content, sets msgState to 0 on success or 2
     * on failure, and persists.
     */
    private void updateVoiceMessage(PrivateClientDataModel messageData, boolean success, VoiceBean voiceData) {
        if (messageData.data == null || messageData.data.attachment == null) {
            return;
        }
        messageData.data.attachment.getVoice().setUrl(voiceData.getUrl());
        messageData.data.attachment.getVoice().setLength(voiceData.getLength());
        messageData.data.content = voiceData.getUrl();
        messageData.msgState = success ? 0 : 2;
        DatabaseRepository.getInstance().updateMessage(messageData);
    }

    /**
     * Records the open conversation here and in PrivateChatHelper, which onDestroy resets to an
     * empty string; the role is loaded for whichever open id is not the account's, so an account
     * openid equal to openId1 loads openId2.
     */
    protected void openChat(String targetId, String openId1, String openId2) {
        this.targetId = targetId;
        PrivateChatHelper.getInstance().currentTarget = targetId;
        // 当前玩家客服openId
        if (ChatManager.getInstance().account.openid.equals(openId1)) {
            loadRole(openId2);
        } else {
            loadRole(openId1);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the live query so it no longer refreshes views of a destroyed screen.
        if (dbDisposable != null && !dbDisposable.isDisposed()) {
            dbDisposable.dispose();
        }
        PrivateChatHelper.getInstance().currentTarget = "";
        ChatManager.getInstance().ready = false;
    }

    /**
     * Default type null; subclasses override it, and voice and image messages are built with it.
     */
    protected String getMessageType() {
        return null;
    }
}
