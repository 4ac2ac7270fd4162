/*
 * Shows or hides the soft keyboard for a view through the activity's InputMethodManager.
 */
package com.example.administrator.cookman.util;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {
    public static void setKeyboardVisible(Activity activity, View view, boolean visible) {
        if (visible) {

            InputMethodManager inputMethodManager = (InputMethodManager) activity
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            // Flag 0 asks for the keyboard for the given view without extra show options.
            inputMethodManager.showSoftInput(view, 0);
        } else {

            InputMethodManager inputMethodManager = (InputMethodManager) activity
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            // Hiding targets the window holding the view, found through the view's window token.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
