/*
 * Static checks that match an entire input string against one regular expression per field kind,
 * returning false for null or empty input before matching. The class also has a helper that masks
 * the middle of a string with asterisks.
 */
package com.ixnetro.lot.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class ValidateUtils {

    // 用户真实名称
    public static boolean isValidRealName(String value) {
        if (TextUtils.isEmpty(value)) return false;
        String patternString = "^[\\u4E00-\\u9FA5\u00b7]{2,15}$";
        return Pattern.matches(patternString, value);
    }

    // 汉字
    public static boolean isValidChineseText(String value) {
        if (TextUtils.isEmpty(value)) return false;
        String patternString = "^[\\u4E00-\\u9FA5\u00b7]{3,20}$";
        return Pattern.matches(patternString, value);
    }

    // 数字 + 大小写字母 + 汉字 + 下划线 + 减号
    public static boolean isValidUsername(String value) {
        if (TextUtils.isEmpty(value)) return false;
        String patternString = "^[-_a-zA-Z0-9\\u4E00-\\u9FA5]+$";
        return Pattern.matches(patternString, value);
    }

    // qq号
    public static boolean isValidQq(String value) {
        if (TextUtils.isEmpty(value)) return false;
        // Allows five to thirteen digits in total, with no leading zero.
        String patternString = "^[1-9][0-9]{4,12}$";
        return Pattern.matches(patternString, value);
    }

    // 登录密码
    public static boolean isValidPassword(String value) {
        if (TextUtils.isEmpty(value)) return false;
        String patternString = "^[\\S]{6,20}$";
        return Pattern.matches(patternString, value);
    }

    // 邮箱
    public static boolean isValidEmail(String value) {
        if (TextUtils.isEmpty(value)) return false;
        String patternString = "^[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$";
        return Pattern.matches(patternString, value);
    }

    // 手机号
    public static boolean isValidPhone(String value) {
        if (TextUtils.isEmpty(value)) return false;
        String patternString = "^1[3|4|5|7|8|9][0-9]\\d{8}$";
        return Pattern.matches(patternString, value);
    }

    // url
    public static boolean isValidUrl(String value) {
        if (TextUtils.isEmpty(value)) return false;
        // The whole string must match, and the last character cannot be . , ; : ! or ?, so a
        // trailing dot fails.
        String patternString = "(https?|ftp|file)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]";
        return Pattern.matches(patternString, value);
    }


    /**
     * Keeps the first startUnmaskedLength and last endUnmaskedLength characters and replaces each
     * other character with *, so the length is unchanged. For example, 11 characters with 3 and 4
     * keep indices 0-2 and 7-10 and star indices 3-6. Empty or null input returns an empty string.
     */
    public static String maskString(String input, int startUnmaskedLength, int endUnmaskedLength) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        StringBuilder maskedString = new StringBuilder();
        int strLen = input.length();
        for (int i = 0; i < strLen; i++) {
            if (i < startUnmaskedLength || i >= (strLen - endUnmaskedLength)) {
                maskedString.append(input.charAt(i));
            } else {
                maskedString.append("*");
            }
        }
        return maskedString.toString();
    }

}
