/*
 * Builds the chat input bar from its inflated layout and keeps its modes consistent: typing with
 * the soft keyboard, hold-to-talk voice, the emoji grid or the more grid, where opening one closes
 * the others. Clicks and mode changes are reported to the ChatInputListener set through
 * setInputListener, which is also handed to each MoreAction so actions can send through it. A
 * global layout listener, registered only while attached, detects the keyboard opening and closing
 * and closes both grids when it opens. Voice recording runs through VoiceHelper, driven by touches
 * on the record button and a timer; finished recordings go to onSendVoice, while cancelled or
 * too-short ones are deleted.
 */
package com.example.chatinput;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.chatinput.listener.ChatInputListener;
import com.example.chatinput.more.MoreAction;
import com.example.chatinput.util.VoiceHelper;
import com.example.chatinput.utils.KeyboardUtil;
import com.example.chatinput.widget.SpEditText;
import com.ixnetro.lot.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat input panel: a text box with mentions, hold-to-talk voice input, an emoji panel, a
 * "more" panel of actions, and (in chat rooms) clear, lock and mention buttons. Sends and state
 * changes go to the screen's ChatInputListener.
 */
public class InputLayout extends LinearLayout {

    /**
     * Request code for the microphone permission; the hosting activity's
     * onRequestPermissionsResult receives it with the answer.
     */
    private static final int RECORD_PERMISSION_REQUEST = 0x7A01;

    private final SpEditText editText;
    private final TextView voiceButton;
    private final TextView recordButton;
    private final TextView emojiButton;
    private final TextView moreButton;
    private final TextView sendButton;
    private final TextView clearButton;
    private final TextView lockButton;
    private final TextView mentionButton;
    private final GridView emojiPanel;
    private final GridView morePanel;
    /**
     * Shared by the more grid's adapter and its click listener, so a grid position indexes
     * straight into this list.
     */
    private final List<MoreAction> moreActions = new ArrayList<>();
    private final MoreActionAdapter moreAdapter = new MoreActionAdapter();
    private final VoiceHelper voiceHelper;

    private ChatInputListener listener;
    /**
     * True while the record button replaces the text box; changed only through setVoiceInput.
     */
    private boolean voiceInput;
    private boolean locked;
    /**
     * Last keyboard state seen by keyboardWatcher, so the listener hears only real changes and not
     * every layout pass.
     */
    private boolean keyboardShown;
    /**
     * Set while the finger is dragged well above the record button; read on ACTION_UP to choose
     * between cancelling and sending.
     */
    private boolean cancelRecording;

    /**
     * Posted when recording starts and removed by finishRecording and cancelRecording, so a
     * pending timer never ends a later recording early.
     */
    private final Runnable maxDurationReached = this::finishRecording;

    /**
     * Runs on every layout pass of the tree; when the keyboard appears both grids close, so a grid
     * and the keyboard are not shown together.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener keyboardWatcher = () -> {
        boolean shown = KeyboardUtil.isSoftInputShown(this);
        if (shown != keyboardShown) {
            keyboardShown = shown;
            if (shown) {
                hideEmojiPanel();
                hideMorePanel();
            }
            if (listener != null) {
                listener.onKeyboardToggle(shown);
            }
        }
    };

    public InputLayout(Context context) {
        this(context, null);
    }

    public InputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot is true, so the layout's views become children of this view and the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.chatinput_layout, this, true);
        editText = findViewById(R.id.chatinput_edit);
        voiceButton = findViewById(R.id.chatinput_voice);
        recordButton = findViewById(R.id.chatinput_record);
        emojiButton = findViewById(R.id.chatinput_emoji);
        moreButton = findViewById(R.id.chatinput_more);
        sendButton = findViewById(R.id.chatinput_send);
        clearButton = findViewById(R.id.chatinput_clear);
        lockButton = findViewById(R.id.chatinput_lock);
        mentionButton = findViewById(R.id.chatinput_mention);
        emojiPanel = findViewById(R.id.chatinput_emoji_panel);
        morePanel = findViewById(R.id.chatinput_more_panel);
        voiceHelper = new VoiceHelper(context);

        // showToolButtons defaults to false, so clear, lock and mention stay hidden unless the XML
        // sets it; the TypedArray is recycled as soon as it is read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InputLayout);
        boolean showTools = a.getBoolean(R.styleable.InputLayout_showToolButtons, false);
        a.recycle();
        int toolVisibility = showTools ? VISIBLE : GONE;
        clearButton.setVisibility(toolVisibility);
        lockButton.setVisibility(toolVisibility);
        mentionButton.setVisibility(toolVisibility);

        final String[] emojis = getResources().getStringArray(R.array.chatinput_emojis);
        // The resource id 0 is never inflated because getView builds its own TextView, reusing
        // convertView only when it already is one.
        emojiPanel.setAdapter(new ArrayAdapter<String>(context, 0, emojis) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
                view.setText(emojis[position]);
                view.setTextSize(24);
                view.setGravity(android.view.Gravity.CENTER);
                view.setPadding(0, 8, 0, 8);
                return view;
            }
        });
        emojiPanel.setOnItemClickListener((parent, view, position, id) -> {
            // getSelectionStart returns -1 when the text box has no selection, so it is clamped to
            // 0; the emoji is then inserted at the start instead of throwing.
            int start = Math.max(editText.getSelectionStart(), 0);
            editText.getText().insert(start, emojis[position]);
        });
        morePanel.setAdapter(moreAdapter);
        morePanel.setOnItemClickListener((parent, view, position, id) -> moreActions.get(position).onClick());

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Send and more share a slot: with text only send is shown, with an empty box only
                // more.
                boolean hasText = s.length() > 0;
                sendButton.setVisibility(hasText ? VISIBLE : GONE);
                moreButton.setVisibility(hasText ? GONE : VISIBLE);
            }
        });
        // A tap in the text box will bring up the keyboard, so the grids close on finger-up;
        // returning false lets the EditText still move its cursor and take focus.
        editText.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                hideEmojiPanel();
                hideMorePanel();
            }
            return false;
        });
        sendButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSend(editText.getText().toString());
            }
            // Clearing the box fires afterTextChanged, which swaps the send button back to more.
            editText.setText("");
        });
        // Switching to voice closes the keyboard and both grids first and then asks for the
        // microphone; switching back reopens the keyboard on the text box.
        voiceButton.setOnClickListener(v -> {
            if (voiceInput) {
                if (listener != null) {
                    listener.onKeyboardClick();
                }
                setVoiceInput(false);
                KeyboardUtil.showKeyboard(editText);
            } else {
                if (listener != null) {
                    listener.onVoiceInputClick();
                }
                hideAll();
                setVoiceInput(true);
                requestRecordPermission();
            }
        });
        emojiButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onEmojiClick();
            }
            // Tapping emoji while its grid is open returns to the keyboard; otherwise voice mode,
            // the more grid and the keyboard are closed before the grid opens.
            if (emojiPanel.getVisibility() == VISIBLE) {
                hideEmojiPanel();
                KeyboardUtil.showKeyboard(editText);
            } else {
                setVoiceInput(false);
                hideMorePanel();
                hideSoftInput();
                showPanel(emojiPanel);
            }
        });
        // Unlike emoji, opening the more grid leaves voice mode as it is.
        moreButton.setOnClickListener(v -> {
            if (morePanel.getVisibility() == VISIBLE) {
                hideMorePanel();
            } else {
                hideEmojiPanel();
                hideSoftInput();
                showPanel(morePanel);
            }
        });
        clearButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClearScreen();
            }
        });
        lockButton.setOnClickListener(v -> {
            locked = !locked;
            // The label shows what the next tap will do: "unlock" while locked.
            lockButton.setText(locked ? R.string.chatinput_unlock : R.string.chatinput_lock);
            if (listener != null) {
                listener.setUserScrolled(locked);
            }
        });
        mentionButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.mentionUser();
            }
        });
        // Returning true for DOWN keeps the MOVE, UP and CANCEL events of the gesture coming to
        // this listener.
        recordButton.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startRecording();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (voiceHelper.isRecording()) {
                        // getY is relative to the button's top, so a negative value beyond its
                        // height means the finger is more than one button height above it; with a
                        // 120 px button, y = -130 cancels and y = -100 sends.
                        cancelRecording = event.getY() < -v.getHeight();
                        recordButton.setText(cancelRecording ? R.string.chatinput_release_to_cancel : R.string.chatinput_release_to_send);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (cancelRecording) {
                        cancelRecording();
                    } else {
                        finishRecording();
                    }
                    return true;
                // The system took the gesture away, so the recording is discarded rather than
                // sent.
                case MotionEvent.ACTION_CANCEL:
                    cancelRecording();
                    return true;
                default:
                    return false;
            }
        });
    }

    public void setInputListener(ChatInputListener listener) {
        this.listener = listener;
        // Actions already in the list get the new listener here; actions added later get it in
        // setMoreActions.
        for (MoreAction action : moreActions) {
            action.setInputListener(listener);
        }
    }

    /**
     * Shows these actions in the more panel.
     */
    public void setMoreActions(List<MoreAction> actions) {
        // Replaces the list in place, since the adapter and click listener read this same list,
        // then hands each action the current listener, which may still be null.
        moreActions.clear();
        moreActions.addAll(actions);
        for (MoreAction action : moreActions) {
            action.setInputListener(listener);
        }
        moreAdapter.notifyDataSetChanged();
    }

    /**
     * Enables or disables typing, voice, emoji and the more panel; disabling also closes them.
     */
    public void setInputEnabled(boolean enabled) {
        // Disabling also ends a recording in progress and deletes its file.
        if (!enabled) {
            hideAll();
            cancelRecording();
        }
        editText.setEnabled(enabled);
        voiceButton.setEnabled(enabled);
        recordButton.setEnabled(enabled);
        emojiButton.setEnabled(enabled);
        moreButton.setEnabled(enabled);
        sendButton.setEnabled(enabled);
    }

    /**
     * Puts the panel in its first state: empty text input, keyboard and panels closed.
     */
    public void initInput() {
        setVoiceInput(false);
        hideAll();
        editText.setText("");
    }

    /**
     * Closes the soft keyboard; returns whether it was open.
     */
    public boolean hideSoftInput() {
        // The state is read before hiding so the caller learns whether anything was closed.
        boolean shown = KeyboardUtil.isSoftInputShown(editText);
        KeyboardUtil.hideKeyboard(editText);
        return shown;
    }

    /**
     * Closes the emoji panel; returns whether it was open.
     */
    public boolean hideEmojiPanel() {
        return hidePanel(emojiPanel);
    }

    /**
     * Closes the more panel; returns whether it was open.
     */
    public boolean hideMorePanel() {
        return hidePanel(morePanel);
    }

    public void hideAll() {
        hideSoftInput();
        hideEmojiPanel();
        hideMorePanel();
    }

    /**
     * Hides the clear and lock buttons (narrow screens reach them from the more panel instead).
     */
    public void hideToolButtons() {
        clearButton.setVisibility(GONE);
        lockButton.setVisibility(GONE);
    }

    /**
     * Limits the text to maxLength characters when enabled, else removes the limit.
     */
    public void setMaxLength(boolean enabled, int maxLength) {
        // An empty filter array removes every filter on the box, not only a length limit.
        editText.setFilters(enabled ? new InputFilter[]{new InputFilter.LengthFilter(maxLength)} : new InputFilter[0]);
    }

    public void setInputText(String text) {
        editText.setText(text);
        // Moves the cursor to the end of the new text.
        editText.setSelection(editText.length());
    }

    /**
     * Inserts a mention at the cursor; data comes back with it from getSpanData().
     */
    public void insertMention(String text, Object data) {
        // Leaves voice mode first, because the text box is hidden there.
        setVoiceInput(false);
        editText.insertMention(text, data);
    }

    public SpEditText.SpanData[] getSpanData() {
        return editText.getSpanData();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The keyboard watcher is registered only while attached and removed on detach, where any
        // recording is also cancelled and its file deleted.
        getViewTreeObserver().addOnGlobalLayoutListener(keyboardWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(keyboardWatcher);
        cancelRecording();
        super.onDetachedFromWindow();
    }

    private void setVoiceInput(boolean voice) {
        // Returns early when nothing changes, so the listener is not told of a toggle that did not
        // happen.
        if (voiceInput == voice) {
            return;
        }
        voiceInput = voice;
        editText.setVisibility(voice ? GONE : VISIBLE);
        recordButton.setVisibility(voice ? VISIBLE : GONE);
        voiceButton.setText(voice ? R.string.chatinput_keyboard : R.string.chatinput_voice);
        if (listener != null) {
            listener.onVoiceInputToggle(voice);
        }
    }

    private void showPanel(GridView panel) {
        panel.setVisibility(VISIBLE);
        // Notifies even if the panel was already visible.
        notifyPanel(panel, true);
    }

    private boolean hidePanel(GridView panel) {
        // Returns false without notifying when the panel is already hidden, so hideAll does not
        // report a panel closing that was never open.
        if (panel.getVisibility() != VISIBLE) {
            return false;
        }
        panel.setVisibility(GONE);
        notifyPanel(panel, false);
        return true;
    }

    private void notifyPanel(GridView panel, boolean visible) {
        if (listener == null) {
            return;
        }
        // Any panel other than the emoji grid is reported as the more grid.
        if (panel == emojiPanel) {
            listener.setEmoticonVisible(visible);
        } else {
            listener.setMoreVisible(visible);
        }
    }

    private void requestRecordPermission() {
        // Asks only when the context is an Activity and the permission is missing; startRecording
        // does not check it, and any failure of VoiceHelper.start there shows the failure toast.
        if (getContext() instanceof Activity && ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) getContext(), new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_PERMISSION_REQUEST);
        }
    }

    private void startRecording() {
        // Cleared first so a drag state from an earlier gesture does not cancel this one.
        cancelRecording = false;
        try {
            voiceHelper.start();
        } catch (IOException e) {
            Toast.makeText(getContext(), R.string.chatinput_record_failed, Toast.LENGTH_SHORT).show();
            // On failure the label stays unchanged and no timer is posted.
            return;
        }
        recordButton.setText(R.string.chatinput_release_to_send);
        // After VoiceHelper.MAX_DURATION the timer ends the recording as if the finger had been
        // lifted.
        postDelayed(maxDurationReached, VoiceHelper.MAX_DURATION);
    }

    /**
     * Ends the recording and sends it, unless it is shorter than VoiceHelper.MIN_DURATION.
     */
    private void finishRecording() {
        removeCallbacks(maxDurationReached);
        recordButton.setText(R.string.chatinput_hold_to_talk);
        // Also reached when the timer already ended the recording and the finger is lifted later;
        // the second call then does nothing.
        if (!voiceHelper.isRecording()) {
            return;
        }
        // Capped because the timer can fire slightly late, so 60012 ms becomes 60000; a recording
        // of 700 ms is below MIN_DURATION and is deleted with a toast.
        long duration = Math.min(voiceHelper.stop(), VoiceHelper.MAX_DURATION);
        if (duration < VoiceHelper.MIN_DURATION) {
            voiceHelper.getFile().delete();
            // stop returns 0 when the recorder failed to stop, and in that case no toast is shown.
            if (duration > 0) {
                Toast.makeText(getContext(), R.string.chatinput_voice_too_short, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (listener != null) {
            listener.onSendVoice(duration, voiceHelper.getFile().getAbsolutePath());
        }
    }

    /**
     * Unlike finishRecording, this does not check isRecording first, so it can run when no
     * recording is in progress.
     */
    private void cancelRecording() {
        removeCallbacks(maxDurationReached);
        recordButton.setText(R.string.chatinput_hold_to_talk);
        voiceHelper.cancel();
    }

    private class MoreActionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return moreActions.size();
        }

        @Override
        public MoreAction getItem(int position) {
            return moreActions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are just positions, since MoreAction carries no id of its own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when the grid recycles a cell; otherwise it inflates a new one
            // without attaching it, since the GridView adds it.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.chatinput_item_more, parent, false);
            MoreAction action = moreActions.get(position);
            ((ImageView) view.findViewById(R.id.chatinput_more_icon)).setImageResource(action.getIconRes());
            ((TextView) view.findViewById(R.id.chatinput_more_title)).setText(action.getTitle());
            return view;
        }
    }
}
