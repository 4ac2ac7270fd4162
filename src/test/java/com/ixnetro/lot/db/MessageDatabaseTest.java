/*
 * Tests the Room MessageDatabase through its PrivateClientDataDao, against a fresh in-memory
 * database for each test. message builds a private-chat record with the chat, sender, receiver and
 * dialogue fixed, so tests vary only its id, time and text. One test goes round insert, read by
 * msgId, update and delete. The other inserts three messages and reads them back as a page ordered
 * by time.
 */
package com.ixnetro.lot.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.arch.persistence.room.Room;

import com.ixnetro.lot.entity.Attachment;
import com.ixnetro.lot.entity.Role;
import com.ixnetro.lot.model.PrivateClientDataModel;
import com.ixnetro.lot.model.PrivateDataModel;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageDatabaseTest {
    private MessageDatabase database;
    private PrivateClientDataDao dao;

    @Before
    public void open() {
        // The database lives in memory, so each test starts empty and nothing reaches disk.
        // allowMainThreadQueries lets the DAO's plain calls run on the test thread, which Room
        // would otherwise reject.
        database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), MessageDatabase.class)
                .allowMainThreadQueries()
                .build();
        dao = database.messageDao();
    }

    @After
    public void close() {
        // Closing after each test discards the in-memory data along with the database.
        database.close();
    }

    /**
     * The nested attachment and its sender are included so the first test can check that they
     * survive a round trip through storage.
     */
    private static PrivateClientDataModel message(String msgId, long timestamp, String content) {
        Role sender = new Role();
        sender.setOpenid("friend");
        sender.setNickname("Friend");
        Attachment attachment = new Attachment();
        attachment.setType(1);
        attachment.setSender(sender);
        PrivateDataModel data = new PrivateDataModel();
        data.chatId = "chat-1";
        data.sender = "friend";
        data.receiver = "me";
        data.content = content;
        data.type = 1;
        data.timestamp = timestamp;
        data.attachment = attachment;
        // Both dialogueId and sender are "friend", the key the paging test queries with.
        data.dialogueId = "friend";
        PrivateClientDataModel model = new PrivateClientDataModel();
        model.event = "privateChat";
        model.msgId = msgId;
        model.msgState = 1;
        model.data = data;
        return model;
    }

    @Test
    public void storesAPrivateMessageAndReadsItBack() {
        dao.insert(message("m1", 1000L, "hello"));

        // Looks the record up by the msgId it was inserted with.
        PrivateClientDataModel stored = dao.getByKey("m1");
        assertEquals("privateChat", stored.event);
        assertEquals(1, stored.msgState);
        assertEquals("hello", stored.data.content);
        assertEquals("chat-1", stored.data.chatId);
        assertEquals(1000L, stored.data.timestamp);
        assertEquals(1, stored.data.attachment.getType());
        assertEquals("Friend", stored.data.attachment.getSender().getNickname());

        // The copy that was read back is changed and passed to update, which writes it over the
        // stored row; the re-read then shows 2.
        stored.msgState = 2;
        dao.update(stored);
        assertEquals(2, dao.getByKey("m1").msgState);

        dao.deleteByMsgId("m1");
        // After the delete, a lookup by the same key returns null rather than failing.
        assertNull(dao.getByKey("m1"));
    }

    @Test
    public void pagesAConversationNewestFirst() {
        dao.insert(message("m1", 1000L, "one"));
        dao.insert(message("m2", 2000L, "two"));
        dao.insert(message("m3", 3000L, "three"));

        // The cut-off of 3000 is exclusive, so m3 at exactly 3000 is left out. That leaves two
        // messages, newest first, well under the limit of 20.
        List<PrivateClientDataModel> page = dao.getOlderMessages("friend", 3000L, 20).blockingGet();
        assertEquals(2, page.size());
        assertEquals("two", page.get(0).data.content);
        assertEquals("one", page.get(1).data.content);
        // A dialogue with no stored messages gives an empty page.
        assertEquals(0, dao.getOlderMessages("someone else", 3000L, 20).blockingGet().size());
    }
}
