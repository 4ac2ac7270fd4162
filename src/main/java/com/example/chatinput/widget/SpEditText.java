/*
 * Keeps mentions whole by watching each edit: beforeTextChanged sorts the mentions the coming
 * change touches into ones to delete entirely and ones to drop back to plain text, and
 * afterTextChanged carries that out once the text has changed. insertMention adds the spans this
 * watcher guards, and getSpanData reads them back in text order.
 */
package com.example.chatinput.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import com.ixnetro.lot.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Edit text that holds mentions ("@name ") as whole units: each carries its data (e.g. the
 * mentioned account), a deletion that touches a mention removes all of it, and typing inside a
 * mention turns it back into plain text.
 */
public class SpEditText extends AppCompatEditText {

    /**
     * A mention in the text: what was inserted and the data that came with it.
     */
    public static class SpanData extends ForegroundColorSpan {

        private final CharSequence text;
        private final Object data;

        SpanData(int color, CharSequence text, Object data) {
            super(color);
            this.text = text;
            this.data = data;
        }

        public CharSequence getText() {
            return text;
        }

        public Object getData() {
            return data;
        }
    }

    /**
     * Filled in beforeTextChanged and emptied in afterTextChanged of the same edit; the else-if
     * puts a span in one list at most.
     */
    private final List<SpanData> deletedSpans = new ArrayList<>();
    private final List<SpanData> brokenSpans = new ArrayList<>();
    private boolean fixing;

    public SpEditText(Context context) {
        super(context);
        init();
    }

    public SpEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (fixing || !(s instanceof Spanned)) {
                    return;
                }
                Spanned spanned = (Spanned) s;
                for (SpanData span : spanned.getSpans(0, s.length(), SpanData.class)) {
                    int spanStart = spanned.getSpanStart(span);
                    int spanEnd = spanned.getSpanEnd(span);
                    // A pure deletion overlapping the mention, e.g. backspace at 4 in "@bob " at
                    // 0..5 (start 4, count 1, after 0), marks it for removal; a replacement over
                    // it or an insertion strictly inside breaks it; typing at either edge leaves
                    // it whole.
                    if (count > 0 && after == 0 && start < spanEnd && start + count > spanStart) {
                        deletedSpans.add(span);
                    } else if ((count > 0 && start < spanEnd && start + count > spanStart)
                            || (count == 0 && start > spanStart && start < spanEnd)) {
                        brokenSpans.add(span);
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (fixing) {
                    return;
                }
                // Raised before the deletes below, which fire this watcher again; otherwise the
                // nested beforeTextChanged would add to the list being iterated.
                fixing = true;
                for (SpanData span : deletedSpans) {
                    int spanStart = s.getSpanStart(span);
                    int spanEnd = s.getSpanEnd(span);
                    s.removeSpan(span);
                    // In the backspace example the span now covers 0..4 and those chars go; a
                    // detached span reports -1 and an empty one has nothing left.
                    if (spanStart >= 0 && spanEnd > spanStart) {
                        s.delete(spanStart, spanEnd);
                    }
                }
                for (SpanData span : brokenSpans) {
                    s.removeSpan(span);
                }
                deletedSpans.clear();
                brokenSpans.clear();
                fixing = false;
            }
        });
    }

    /**
     * Inserts text as one mention at the cursor, carrying data (may be null, e.g. for "@所有人 ").
     */
    public void insertMention(String text, Object data) {
        Editable editable = getText();
        int start = getSelectionStart();
        // With no cursor (-1) or one past the end, the mention is appended.
        if (start < 0 || start > editable.length()) {
            start = editable.length();
        }
        editable.insert(start, text);
        SpanData span = new SpanData(ContextCompat.getColor(getContext(), R.color.chatinput_mention), text, data);
        // Exclusive at both ends, so text typed just before or after stays outside; e.g. "@bob "
        // inserted at 3 spans 3..8 and the cursor moves to 8.
        editable.setSpan(span, start, start + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setSelection(start + text.length());
    }

    /**
     * The mentions in the text, in the order they appear.
     */
    public SpanData[] getSpanData() {
        final Editable editable = getText();
        SpanData[] spans = editable.getSpans(0, editable.length(), SpanData.class);
        // Sorted by start offset so the result follows the text; offsets are non-negative, so
        // subtracting them cannot overflow.
        Arrays.sort(spans, (a, b) -> editable.getSpanStart(a) - editable.getSpanStart(b));
        return spans;
    }
}
