package com.example.chatinput.listener;

/**
 * What the chat input panel reports to its screen. The three sends must be handled; the rest are
 * notifications a screen overrides only when it reacts to them.
 */
public interface ChatInputListener {

    void onSend(String text);

    /**
     * A recorded voice message: its length in milliseconds and the audio file.
     */
    void onSendVoice(long duration, String file);

    /**
     * Content produced by a more-panel action, e.g. the path of a picked image.
     */
    <T> void onSendItem(T item);

    /** The soft keyboard opened or closed. */
    default void onKeyboardToggle(boolean open) {
    }

    /** The voice button was tapped in text mode. */
    default void onVoiceInputClick() {
    }

    /** The keyboard button was tapped in voice mode. */
    default void onKeyboardClick() {
    }

    /** Voice input (hold to talk) was switched on or off. */
    default void onVoiceInputToggle(boolean voiceInput) {
    }

    /** The emoji button was tapped. */
    default void onEmojiClick() {
    }

    /** The emoji panel was shown or hidden. */
    default void setEmoticonVisible(boolean visible) {
    }

    /** The more panel was shown or hidden. */
    default void setMoreVisible(boolean visible) {
    }

    /** Asks the screen to hand the more panel its actions again, after an action changed. */
    default void resetMoreActions() {
    }

    /** The clear-screen button was tapped. */
    default void onClearScreen() {
    }

    /** The lock button was toggled: while locked, new messages do not scroll the list. */
    default void setUserScrolled(boolean userScrolled) {
    }

    /** The mention (@) button was tapped. */
    default void mentionUser() {
    }
}
