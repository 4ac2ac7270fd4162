package com.example.chatinput.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers.
 */
public class KeyboardUtil {

    /** Window space hidden below the visible frame beyond this is the keyboard, not a navigation bar. */
    private static final int KEYBOARD_MIN_HEIGHT_DP = 100;

    public static boolean isSoftInputShown(Activity activity) {
        return isSoftInputShown(activity.getWindow().getDecorView());
    }

    /**
     * Whether the soft keyboard covers part of the window that view is in.
     */
    public static boolean isSoftInputShown(View view) {
        View root = view.getRootView();
        Rect frame = new Rect();
        root.getWindowVisibleDisplayFrame(frame);
        int covered = root.getHeight() - frame.bottom;
        return covered > KEYBOARD_MIN_HEIGHT_DP * view.getResources().getDisplayMetrics().density;
    }

    public static void showKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
