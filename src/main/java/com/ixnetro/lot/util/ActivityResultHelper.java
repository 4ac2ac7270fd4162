/*
 * Lets callers start an activity and get its result through a callback instead of overriding
 * onActivityResult. A headless ResultFragment is attached to the activity under the tag
 * "AvoidOnResult", reused if one is already there, and every start request goes through it.
 */
package com.ixnetro.lot.util;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;

public class ActivityResultHelper {

    private ResultFragment fragment;

    public interface ResultCallback {
        void onResult(int resultCode, Intent data);
    }

    public ActivityResultHelper(Activity activity) {
        fragment = getOrAddFragment(activity);
    }

    private ResultFragment getOrAddFragment(Activity activity) {
        ResultFragment fragment = findFragment(activity);
        if (fragment == null) {
            fragment = new ResultFragment();
            FragmentManager fm = activity.getFragmentManager();
            fm.beginTransaction().add(fragment, "AvoidOnResult").commitAllowingStateLoss();
            // Runs the add at once, so the fragment is attached before the first startForResult
            // and a helper created right after finds it by tag.
            fm.executePendingTransactions();
        }
        return fragment;
    }

    private ResultFragment findFragment(Activity activity) {
        FragmentManager fm = activity.getFragmentManager();
        return (ResultFragment) fm.findFragmentByTag("AvoidOnResult");
    }

    public void startForResult(Intent intent, ResultCallback callback) {
        fragment.startForResult(intent, callback);
    }

    public void startForResult(Class<?> clazz, ResultCallback callback) {
        // Builds an explicit intent from the fragment's host activity.
        Intent intent = new Intent(fragment.getActivity(), clazz);
        startForResult(intent, callback);
    }
}
