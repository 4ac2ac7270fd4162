/*
 * Tests the chat InputLayout under Robolectric by hosting it in a bare AppCompatActivity and
 * recording what its ChatInputListener receives: sent texts, the mention spans at the moment of
 * sending, and voice durations. The tests cover the send button's visibility, mention spans
 * (order, null data, whole deletion, loss on edits inside a mention) and voice recording, timed by
 * advancing the main looper's clock.
 */
package com.example.chatinput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;

import com.example.chatinput.listener.ChatInputListener;
import com.example.chatinput.util.VoiceHelper;
import com.example.chatinput.widget.SpEditText;
import com.ixnetro.lot.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatInputTest {

    private InputLayout inputLayout;
    private SpEditText editText;
    private final List<String> sentTexts = new ArrayList<>();
    private final List<Long> sentVoices = new ArrayList<>();
    /**
     * Captured inside onSend because the layout clears its text and spans after the callback, as
     * the assertions that follow the tap show.
     */
    private SpEditText.SpanData[] spansAtSend;

    @Before
    public void setUp() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        inputLayout = new InputLayout(activity);
        activity.setContentView(inputLayout);
        editText = inputLayout.findViewById(R.id.chatinput_edit);
        inputLayout.setInputListener(new ChatInputListener() {
            @Override
            public void onSend(String text) {
                sentTexts.add(text);
                spansAtSend = inputLayout.getSpanData();
            }

            @Override
            public void onSendVoice(long duration, String file) {
                sentVoices.add(duration);
            }

            @Override
            public <T> void onSendItem(T item) {
            }
        });
    }

    @Test
    public void sendingTextHandsOverTextAndMentionsThenClears() {
        View send = inputLayout.findViewById(R.id.chatinput_send);
        // The send button stays hidden while the input is empty.
        assertEquals(View.GONE, send.getVisibility());

        // A mention is inserted as its display text plus a data value; the plain text is appended
        // after it.
        inputLayout.insertMention("@Tom ", "tom");
        editText.getText().append("hello");
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();

        assertEquals(1, sentTexts.size());
        assertEquals("@Tom hello", sentTexts.get(0));
        assertEquals(1, spansAtSend.length);
        assertEquals("tom", spansAtSend[0].getData());
        assertEquals(0, editText.length());
        assertEquals(0, inputLayout.getSpanData().length);
        assertEquals(View.GONE, send.getVisibility());
    }

    @Test
    public void mentionsKeepOrderAndAreDeletedWhole() {
        inputLayout.insertMention("@所有人 ", null);
        inputLayout.insertMention("@Ann ", "ann");
        SpEditText.SpanData[] spans = inputLayout.getSpanData();
        assertEquals(2, spans.length);
        assertTrue("@所有人 ".contentEquals(spans[0].getText()));
        assertNull(spans[0].getData());
        assertEquals("ann", spans[1].getData());

        Editable text = editText.getText();
        // Text "@所有人 @Ann " has length 10. Deleting only its last character, the space of "@Ann ",
        // removes the whole mention and leaves "@所有人 " with one span.
        text.delete(text.length() - 1, text.length());
        assertEquals("@所有人 ", text.toString());
        assertEquals(1, inputLayout.getSpanData().length);

        // Inserting inside a mention keeps the typed character but drops that mention's span.
        text.insert(2, "x");
        assertEquals("@所x有人 ", text.toString());
        assertEquals(0, inputLayout.getSpanData().length);

        inputLayout.insertMention("@Bo ", "bo");
        // Replacing the whole input with an empty string leaves no spans.
        inputLayout.setInputText("");
        assertEquals(0, inputLayout.getSpanData().length);
    }

    @Test
    public void voiceShorterThanOneSecondIsDroppedAndLongVoiceStopsAtSixtySeconds() {
        inputLayout.findViewById(R.id.chatinput_voice).performClick();
        View record = inputLayout.findViewById(R.id.chatinput_record);
        assertEquals(View.VISIBLE, record.getVisibility());

        press(record, MotionEvent.ACTION_DOWN);
        // idleFor advances the looper clock, so 600 ms of recording passes without real waiting; a
        // release before one second sends nothing.
        idle(Duration.ofMillis(600));
        press(record, MotionEvent.ACTION_UP);
        assertTrue(sentVoices.isEmpty());

        press(record, MotionEvent.ACTION_DOWN);
        idle(Duration.ofMillis(2600));
        press(record, MotionEvent.ACTION_UP);
        assertEquals(1, sentVoices.size());
        // A 2600 ms recording is expected to format as "3".
        assertEquals("3", VoiceHelper.getDuration(sentVoices.get(0)));

        press(record, MotionEvent.ACTION_DOWN);
        // After 61 seconds the recording has already been sent at MAX_DURATION without a release,
        // and the later release adds nothing.
        idle(Duration.ofSeconds(61));
        assertEquals(2, sentVoices.size());
        assertEquals(VoiceHelper.MAX_DURATION, (long) sentVoices.get(1));
        press(record, MotionEvent.ACTION_UP);
        assertEquals(2, sentVoices.size());

        press(record, MotionEvent.ACTION_DOWN);
        idle(Duration.ofSeconds(3));
        // A cancel after 3 seconds sends nothing.
        press(record, MotionEvent.ACTION_CANCEL);
        assertEquals(2, sentVoices.size());
    }

    private static void press(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, at point (10, 10); the event is recycled once
        // dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void idle(Duration duration) {
        // Runs every main-looper task that falls due within the duration, moving the clock
        // forward.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
