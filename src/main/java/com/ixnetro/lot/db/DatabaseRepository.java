package com.ixnetro.lot.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RxRoom;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixnetro.base.utils.DomainConfig;
import com.ixnetro.base.utils.JsonUtils;
import com.ixnetro.lot.entity.Role;
import com.ixnetro.lot.model.DialogueModel;
import com.ixnetro.lot.model.PrivateClientDataModel;
import com.ixnetro.lot.model.PrivateDataModel;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * The chat store: private messages, chat members and the conversation list with its unread
 * counts, kept per chat account. The database opens on first use (the socket's init may come
 * before any chat screen); writes run in order on one background thread, and the list queries
 * re-emit whenever their tables change.
 * <p>
 * A message is filed under its chat id, which the private chat screen loads; customer-service
 * messages are filed under the own account's openid, so that chat reads as one conversation.
 */
public class DatabaseRepository {
    private MessageDatabase database;
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The chat account the unread counts are kept for, set by updateUnreadCount.
     */
    private String openid;

    private DatabaseRepository() {
    }

    public static DatabaseRepository getInstance() {
        return InstanceHolder.instance;
    }

    public interface Callback2<T> {
        void onSuccess(T t);

        void onError(Throwable e);
    }

    /**
     * Opens the database the first time; later calls keep the open one.
     */
    public synchronized void register(Context context) {
        if (database == null) {
            database = Room.databaseBuilder(context.getApplicationContext(), MessageDatabase.class, MessageDatabase.NAME)
                    .allowMainThreadQueries()
                    .build();
        }
    }

    private MessageDatabase db() {
        register(DomainConfig.getInstance().getApplication());
        return database;
    }

    // ---- chat members

    public void insertRole(Role role) {
        if (role == null || TextUtils.isEmpty(role.getOpenid())) {
            return;
        }
        List<Role> roles = new ArrayList<>();
        roles.add(role);
        insertRoles(roles);
    }

    public void insertRoles(List<Role> roles) {
        if (roles == null || roles.isEmpty()) {
            return;
        }
        write(() -> {
            SupportSQLiteStatement stmt = db().compileStatement("INSERT OR REPLACE INTO role (openid, json) VALUES (?, ?)");
            for (Role role : roles) {
                if (role != null && !TextUtils.isEmpty(role.getOpenid())) {
                    stmt.bindString(1, role.getOpenid());
                    stmt.bindString(2, JsonUtils.toJson(role));
                    stmt.executeInsert();
                }
            }
        });
    }

    /**
     * The stored member with this openid, or null.
     */
    public Role getRole(String openid) {
        if (openid == null) {
            return null;
        }
        try (Cursor cursor = db().query("SELECT json FROM role WHERE openid = ?", new Object[]{openid})) {
            return cursor.moveToFirst() ? JsonUtils.fromJson(cursor.getString(0), Role.class) : null;
        }
    }

    // ---- messages

    /**
     * Stores a message another member sent to this account and counts it as unread.
     */
    public void saveMessage(PrivateClientDataModel model) {
        if (model == null || model.data == null) {
            return;
        }
        model.data.dialogueId = dialogueOf(model, false);
        write(() -> {
            db().messageDao().insert(model);
            touchDialogue(model, true);
        });
    }

    /**
     * Stores a message; mine tells whether this account sent it. The callback, if any, hears on
     * the main thread once the row is written.
     */
    public void insertMessage(PrivateClientDataModel model, boolean mine, Callback2<PrivateClientDataModel> callback) {
        model.data.dialogueId = dialogueOf(model, mine);
        write(() -> {
            db().messageDao().insert(model);
            touchDialogue(model, !mine);
        }, model, callback);
    }

    /**
     * Stores messages received while offline; the server's unread summary already counts them.
     */
    public void insertMessageList(List<PrivateClientDataModel> models) {
        if (models == null || models.isEmpty()) {
            return;
        }
        for (PrivateClientDataModel model : models) {
            model.data.dialogueId = dialogueOf(model, false);
        }
        write(() -> db().messageDao().insertAll(models));
    }

    public void updateMessage(PrivateClientDataModel model) {
        write(() -> db().messageDao().update(model));
    }

    /**
     * Stores an image message again once its upload is done, then tells the callback.
     */
    public void updateImageMessage(PrivateClientDataModel model, boolean mine, Callback2<PrivateClientDataModel> callback) {
        model.data.dialogueId = dialogueOf(model, mine);
        write(() -> db().messageDao().update(model), model, callback);
    }

    /**
     * Puts model in place of the message stored under msgId.
     */
    public void replaceMessage(String msgId, PrivateClientDataModel model) {
        model.data.dialogueId = dialogueOf(model, false);
        write(() -> {
            db().messageDao().deleteByMsgId(msgId);
            db().messageDao().insert(model);
        });
    }

    /**
     * The server's receipt for a sent message: state 1 with the server's time when it went
     * through, 2 when it failed.
     */
    public void updateReceipt(String msgId, boolean success, long timestamp) {
        write(() -> {
            PrivateClientDataModel model = db().messageDao().getByKey(msgId);
            if (model == null) {
                return;
            }
            model.msgState = success ? 1 : 2;
            if (success && model.data != null) {
                model.data.timestamp = timestamp;
            }
            db().messageDao().update(model);
        });
    }

    /**
     * Stores the message that hands a customer-service chat over to another member.
     */
    public void saveServiceTransmit(JSONObject message) {
        PrivateClientDataModel model = new PrivateClientDataModel();
        model.event = "serviceChatTransmitNotify";
        model.msgState = 1;
        model.data = JsonUtils.fromJson(message.toString(), PrivateDataModel.class);
        model.msgId = model.data.chatId + "-" + model.data.timestamp;
        saveMessage(model);
    }

    /**
     * The messages of a conversation that arrive from now on; each change re-emits the whole list.
     */
    public Observable<List<PrivateClientDataModel>> queryLatestMessages(String dialogueId) {
        return db().messageDao().getNewerMessages(dialogueId, System.currentTimeMillis()).map(this::withFlags).toObservable();
    }

    /**
     * One page of a conversation, the newest messages before timestamp first.
     */
    public Single<List<PrivateClientDataModel>> queryMessages(String dialogueId, long timestamp, int limit) {
        return db().messageDao().getOlderMessages(dialogueId, timestamp, limit).map(this::withFlags);
    }

    // ---- conversations and unread counts

    /**
     * Stores the conversation list the server sent, keeping the unread counts already known.
     */
    public void insertDialogues(List<DialogueModel> dialogues) {
        if (dialogues == null || dialogues.isEmpty()) {
            return;
        }
        write(() -> {
            for (DialogueModel dialogue : dialogues) {
                String peer = dialogue.openId != null && dialogue.openId.equals(dialogue.sender) ? dialogue.receiver : dialogue.sender;
                SupportSQLiteStatement stmt = db().compileStatement("INSERT OR REPLACE INTO dialogue (chatId, openId, peer, timestamp, unread, json)"
                        + " VALUES (?, ?, ?, ?, COALESCE((SELECT unread FROM dialogue WHERE chatId = ?), 0), ?)");
                bind(stmt, 1, dialogue.chatId);
                bind(stmt, 2, dialogue.openId);
                bind(stmt, 3, peer);
                stmt.bindLong(4, dialogue.timestamp);
                bind(stmt, 5, dialogue.chatId);
                stmt.bindString(6, JsonUtils.toJson(dialogue));
                stmt.executeInsert();
            }
        });
    }

    /**
     * The conversations of a chat account; each change re-emits the whole list.
     */
    public Observable<List<DialogueModel>> queryDialogues(String openid) {
        return RxRoom.createFlowable(db(), new String[]{"dialogue"}, new Callable<List<DialogueModel>>() {
            @Override
            public List<DialogueModel> call() {
                List<DialogueModel> dialogues = new ArrayList<>();
                try (Cursor cursor = db().query("SELECT json, unread FROM dialogue WHERE openId = ?", new Object[]{openid})) {
                    while (cursor.moveToNext()) {
                        DialogueModel dialogue = JsonUtils.fromJson(cursor.getString(0), DialogueModel.class);
                        dialogue.redDotCount = cursor.getInt(1);
                        dialogues.add(dialogue);
                    }
                }
                return dialogues;
            }
        }).toObservable();
    }

    /**
     * Removes a conversation and its messages.
     */
    public void deleteChat(String chatId) {
        write(() -> {
            execute("DELETE FROM dialogue WHERE chatId = ?", chatId);
            execute("DELETE FROM message WHERE chatId = ?", chatId);
        });
    }

    /**
     * Makes openid the chat account whose unread counts are kept from now on.
     */
    public void updateUnreadCount(String openid) {
        this.openid = openid;
    }

    /**
     * Marks read the conversation with this chat id, or the one filed under this openid.
     */
    public void resetUnreadCount(String id) {
        write(() -> execute("UPDATE dialogue SET unread = 0 WHERE chatId = ? OR peer = ?", id, id));
    }

    /**
     * The unread total of a chat account; each change re-emits it.
     */
    public Observable<Integer> getUnreadCount(String openid) {
        return RxRoom.createFlowable(db(), new String[]{"dialogue"}, new Callable<Integer>() {
            @Override
            public Integer call() {
                try (Cursor cursor = db().query("SELECT COALESCE(SUM(unread), 0) FROM dialogue WHERE openId = ?", new Object[]{openid})) {
                    return cursor.moveToFirst() ? cursor.getInt(0) : 0;
                }
            }
        }).toObservable();
    }

    // ---- helpers

    private String dialogueOf(PrivateClientDataModel model, boolean mine) {
        String other = mine ? model.data.receiver : model.data.sender;
        // Type -3 is the customer-service screen's own "已选择咨询" notice, stored without an event.
        boolean service = model.data.type == -3 || model.event != null && (model.event.contains("ervice") || model.event.startsWith("leaveMessage"));
        return openid != null && (service || other == null) ? openid : model.data.chatId;
    }

    /**
     * The list's view type is not stored, so rows read back get it again: 3 for a scene list,
     * 1 for what this account sent, 2 for the rest.
     */
    private List<PrivateClientDataModel> withFlags(List<PrivateClientDataModel> models) {
        for (PrivateClientDataModel model : models) {
            if (model.flag == 0 && model.data != null) {
                model.flag = model.data.type == -2 ? 3 : openid != null && openid.equals(model.data.sender) ? 1 : 2;
            }
        }
        return models;
    }

    /**
     * Brings the conversation row of a message up to date: its last message and time and, for a
     * received message, one more unread.
     */
    private void touchDialogue(PrivateClientDataModel model, boolean received) {
        PrivateDataModel data = model.data;
        if (TextUtils.isEmpty(data.chatId)) {
            return;
        }
        DialogueModel dialogue = new DialogueModel();
        dialogue.chatId = data.chatId;
        dialogue.openId = received ? data.receiver : data.sender;
        dialogue.sender = data.sender;
        dialogue.receiver = data.receiver;
        dialogue.content = data.content;
        dialogue.type = data.type;
        dialogue.timestamp = data.timestamp;
        dialogue.attachment = data.attachment;
        SupportSQLiteStatement stmt = db().compileStatement("INSERT OR REPLACE INTO dialogue (chatId, openId, peer, timestamp, unread, json)"
                + " VALUES (?, ?, ?, ?, COALESCE((SELECT unread FROM dialogue WHERE chatId = ?), 0) + ?, ?)");
        bind(stmt, 1, dialogue.chatId);
        bind(stmt, 2, dialogue.openId);
        bind(stmt, 3, data.dialogueId);
        stmt.bindLong(4, dialogue.timestamp);
        bind(stmt, 5, dialogue.chatId);
        stmt.bindLong(6, received ? 1 : 0);
        stmt.bindString(7, JsonUtils.toJson(dialogue));
        stmt.executeInsert();
    }

    private void execute(String sql, String... args) {
        SupportSQLiteStatement stmt = db().compileStatement(sql);
        for (int i = 0; i < args.length; i++) {
            bind(stmt, i + 1, args[i]);
        }
        stmt.executeUpdateDelete();
    }

    private static void bind(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    private void write(Runnable work) {
        writer.execute(() -> {
            try {
                db().runInTransaction(work);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void write(Runnable work, PrivateClientDataModel model, Callback2<PrivateClientDataModel> callback) {
        writer.execute(() -> {
            try {
                db().runInTransaction(work);
                if (callback != null) {
                    mainHandler.post(() -> callback.onSuccess(model));
                }
            } catch (Exception e) {
                if (callback != null) {
                    mainHandler.post(() -> callback.onError(e));
                }
            }
        });
    }

    private static class InstanceHolder {
        static DatabaseRepository instance = new DatabaseRepository();
    }
}
