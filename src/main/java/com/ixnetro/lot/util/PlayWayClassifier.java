/*
 * Maps a play-method name to a step code. The code is 1 when the name matches the first group of
 * fragments or exact names, 2 when it matches the second group, and -1 otherwise.
 */
package com.ixnetro.lot.util;

import android.text.TextUtils;

/**
 * 遊戲分類。
 *
 */
public class PlayWayClassifier {
    public static int classify(String methodName) {
        // The value -1 is kept for a null or empty name and for any name that matches neither
        // group.
        int step = -1;
        // Fragments use contains, so "after2duplex" matches "2duplex", while the selected names
        // must match exactly. This group is tested first, so a name that fits both groups gets 1.
        if (!TextUtils.isEmpty(methodName) && (
                methodName.contains("StarDirectly")
                        || methodName.contains("3directly")
                        || methodName.contains("2directly")
                        || methodName.contains("same2single")
                        || methodName.contains("2duplex")
                        || methodName.contains("duplex2in2")
                        || methodName.contains("optionalImproper6")
                        || methodName.contains("optionalImproper7")
                        || methodName.contains("optionalImproper8")
                        || methodName.contains("optionalImproper9")
                        || methodName.contains("optionalImproper10")
                        || methodName.contains("optionalImproper11")
                        || methodName.equals("selected4in4")
                        || methodName.equals("selected3in2")
                        || methodName.equals("selected3in3")
                        || methodName.equals("selected2in2")
                        || methodName.equals("selected2inExtra")
                        || methodName.equals("selected2inBunch")
        )) {
            step = 1;
        } else if (!TextUtils.isEmpty(methodName) && (
                methodName.contains("3duplex")
                        || methodName.contains("duplex3in3")
                        || methodName.contains("duplex4in4")
                        || methodName.contains("duplex5in5")
                        || methodName.contains("duplex6in5")
                        || methodName.contains("duplex7in5")
                        || methodName.contains("duplex8in5")
        )) {
            // Example: "before3duplex" holds no first-group fragment but does contain "3duplex",
            // so it lands here with 2.
            step = 2;
        }
        return step;
    }
}
