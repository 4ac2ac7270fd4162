package com.example.chatinput.listener;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.Window;
import android.view.WindowManager;

/**
 * The usual reactions of a chat screen's window to the input panel: while the keyboard is the
 * input, the window resizes so the message list stays above it; while a panel or voice input
 * replaces the keyboard, the window pans instead, so closing the keyboard does not make the
 * layout jump before the panel appears. The host is the Activity or Fragment that listens.
 */
public final class InputKeyboardHelper {

    private InputKeyboardHelper() {
    }

    public static void onKeyboardToggle(ChatInputListener host, boolean open) {
        if (open) {
            setKeyboardInput(host, true);
        }
    }

    public static void onKeyboardClick(ChatInputListener host) {
        setKeyboardInput(host, true);
    }

    public static void onVoiceInputClick(ChatInputListener host) {
        setKeyboardInput(host, false);
    }

    public static void onVoiceInputToggle(ChatInputListener host, boolean voiceInput) {
        setKeyboardInput(host, !voiceInput);
    }

    public static void onEmojiClick(ChatInputListener host) {
        setKeyboardInput(host, false);
    }

    public static void setEmoticonVisible(ChatInputListener host, boolean visible) {
        setKeyboardInput(host, !visible);
    }

    public static void setMoreVisible(ChatInputListener host, boolean visible) {
        setKeyboardInput(host, !visible);
    }

    private static void setKeyboardInput(ChatInputListener host, boolean keyboard) {
        Activity activity = null;
        if (host instanceof Activity) {
            activity = (Activity) host;
        } else if (host instanceof Fragment) {
            activity = ((Fragment) host).getActivity();
        }
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        int state = window.getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE;
        int adjust = keyboard ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        window.setSoftInputMode(state | adjust);
    }
}
