/*
 * A headless, retained fragment that starts activities and passes each result to the callback
 * stored under its request code.
 */
package com.ixnetro.lot.util;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class ResultFragment extends Fragment {

    private Map<Integer, ActivityResultHelper.ResultCallback> callbacks = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the callbacks map through configuration changes of the host
        // activity.
        setRetainInstance(true);
    }

    public void startForResult(Intent intent, ActivityResultHelper.ResultCallback callback) {
        // The callback's hashCode serves as both the map key and the request code. The entry is
        // removed when its result arrives, so each stored callback fires once.
        callbacks.put(callback.hashCode(), callback);
        startActivityForResult(intent, callback.hashCode());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results whose request code has no stored callback are ignored.
        ActivityResultHelper.ResultCallback callback = callbacks.remove(requestCode);
        if (callback != null) {
            callback.onResult(resultCode, data);
        }
    }
}
