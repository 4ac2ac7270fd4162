package com.ixnetro.lot.component.ui.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opened on exit: a translucent screen with no layout that clears the task by finishing at once,
 * so no screen of the app is left holding on to it.
 */
public class FixLeakActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
