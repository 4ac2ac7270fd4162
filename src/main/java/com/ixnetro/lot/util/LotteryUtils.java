/*
 * Formats lottery draw data for display: durations as clock text, ball numbers as zodiac
 * characters, colour names, colour and drawable resource ids, and font-tagged markup strings. The
 * static lotteries list and selectedLottery are shared state that other code fills, and
 * getSelectedLottery and findLotteryByClassName read them. Two colour schemes coexist: ball
 * strings are classed by getBallColorName against three fixed lists covering 1–49, while small
 * integers use the red, green and blue arrays repeated in the label, circle and colour lookups.
 * Ball strings that fail to parse become 0 through parseBallNumber, except in
 * formatBallWithZodiac.
 */
package com.ixnetro.lot.util;

import android.content.Context;
import android.text.TextUtils;

import com.ixnetro.lot.R;
import com.ixnetro.lot.model.LotteryModel;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class LotteryUtils {
    /**
     * Loaded lottery list; while null or empty, getSelectedLottery falls back to a placeholder and
     * findLotteryByClassName returns null.
     */
    public static List<LotteryModel> lotteries;
    /**
     * Written by setSelectedLottery; while null, getSelectedLottery substitutes a default without
     * storing it.
     */
    public static LotteryModel selectedLottery;
    /** Six-mark config as the server last sent it (LhcConfigLoader). */
    public static Object lhcConfig;

    /**
     * Twelve zodiac characters in cycle order; getZodiacName indexes into it, so this order
     * decides which character each ball gets.
     */
    private static final String ZODIACS = "鼠牛虎兔龙蛇马羊猴鸡狗猪";
    /**
     * The six characters isDomestic accepts; each also appears in ZODIACS, because the test looks
     * up single characters taken from it.
     */
    private static final String DOMESTIC_ZODIACS = "牛马羊鸡狗猪";

    /**
     * Treats duration as seconds and returns hh:mm:ss, each part padded to two digits; negative
     * input shows as 00:00:00. Example: 3725 gives second 5 and minute 62, then hour 1 and minute
     * 2, so 01:02:05. Hours are not capped, so 100 hours prints three digits. The context argument
     * is not read.
     */
    public static String formatDuration(Context context, long duration) {
        String dur = "";
        if (duration < 0) {
            duration = 0;
        }
        long second = duration % 60;
        long minute = duration / 60;
        long hour = 0;
        // Minutes become hours only once they reach 60; below that, hour stays 0 and prints as 00.
        if (minute >= 60) {
            hour = minute / 60;
            minute %= 60;
        }
        if (hour > 0)
            dur = dur.concat(padNumber(hour)).concat(":");
        else {
            dur = dur.concat("00:");
        }
        if (minute > 0)
            dur = dur.concat(padNumber(minute)).concat(":");
        else {
            dur = dur.concat("00:");
        }
        if (second > 0)
            dur = dur.concat(padNumber(second));
        else
            dur = dur.concat("00");
        return dur;
    }

    public static void setSelectedLottery(LotteryModel lottery) {
        selectedLottery = lottery;
    }

    /**
     * Resolution order: the stored selection, else the first loaded lottery, else a new
     * placeholder. Neither fallback is written back, so a call made after the list loads can
     * return a different lottery, and every placeholder call returns a fresh object.
     */
    public static LotteryModel getSelectedLottery() {
        if (selectedLottery == null) {
            if (lotteries != null && lotteries.size() > 0) {
                return lotteries.get(0);
            }
            // Fallback when no lottery list has been loaded yet
            LotteryModel fallback = new LotteryModel();
            fallback.lotteryId = 3;
            fallback.name = "北京PK10";
            return fallback;
        }
        return selectedLottery;
    }

    /**
     * Adds a leading zero only below 10, so 7 becomes 07 and 123 stays 123.
     */
    private static String padNumber(long t) {
        return (t < 10) ? "0".concat(t + "") : t + "";
    }

    /**
     * Returns the zodiac character for a ball in 1–49, or an empty string for empty, non-numeric
     * (parsed as 0) or out-of-range input.
     */
    public static String formatBallNumber(Context context, String code) {
        if (TextUtils.isEmpty(code))
            return "";
        if (parseBallNumber(code) > 49 || parseBallNumber(code) < 1)
            return "";
        return getZodiacName(parseBallNumber(code));
    }

    /**
     * Pads a one-character ball to two digits and substring-matches it against the three lists.
     * Because entries are two digits separated by a comma and space, a two-digit number matches
     * only itself. Anything in no list, such as 00 or 50, falls back to red, so the result is one
     * of red, green or blue.
     */
    public static String getBallColorName(String ball) {
        String redNumber = "01, 02, 07, 08, 12, 13, 18, 19, 23, 24, 29, 30, 34, 35, 40, 45, 46";
        String greenNumber = "05, 06, 11, 16, 17, 21, 22, 27, 28, 32, 33, 38, 39, 43, 44, 49";
        String blueNumber = "03, 04, 09, 10, 14, 15, 20, 25, 26, 31, 36, 37, 41, 42, 47, 48";
        String ballNumber = padTwo(ball);
        if (redNumber.contains(ballNumber))
            return "red";
        if (greenNumber.contains(ballNumber))
            return "green";
        if (blueNumber.contains(ballNumber))
            return "blue";
        return "red";
    }

    /**
     * Wraps txt in a font tag using the same red as red balls, with a space inside the tag after
     * the text.
     */
    public static String highlightRed(String txt) {
        return String.format("<font color='#c7371f'>%s </font>", txt);
    }

    public static int getBallColorRes(String code) {
        switch (getBallColorName(code)) {
            case "red":
                return R.color.ball_red;
            case "green":
                return R.color.ball_green;
            case "blue":
                return R.color.ball_blue;
        }
        return R.color.ball_yellow;
    }

    /**
     * Normal-state circle drawable picked by the ball's colour name; getBallCirclePressedRes below
     * is the pressed counterpart with the same mapping.
     */
    public static int getBallCircleNormalRes(String code) {
        switch (getBallColorName(code)) {
            case "red":
                return R.drawable.circle_red_n;
            case "green":
                return R.drawable.circle_green_n;
            case "blue":
                return R.drawable.circle_blue_n;
        }
        return R.drawable.shape_circle_n;
    }

    public static int getBallCirclePressedRes(String code) {
        switch (getBallColorName(code)) {
            case "red":
                return R.drawable.circle_red_p;
            case "green":
                return R.drawable.circle_green_p;
            case "blue":
                return R.drawable.circle_blue_p;
        }
        return R.drawable.shape_circle_p;
    }

    /**
     * Pads only one-character input; an empty string becomes "0", which getBallColorName then
     * finds inside the red list.
     */
    private static String padTwo(String numberStr) {
        return ((numberStr.length() < 2) ? ("0".concat(numberStr)) : numberStr);
    }

    /**
     * Returns 0 for any string Integer.parseInt rejects, null and empty included, after printing
     * the stack trace; formatBallNumber then rejects it and getBallCircleRes maps it to gray.
     */
    private static int parseBallNumber(String b) {
        try {
            return Integer.parseInt(b);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Ball 1 carries the zodiac of the current year, each next ball the zodiac before it, so 13,
     * 25, 37 and 49 share the zodiac of 1.
     */
    public static String getZodiacName(int num) {
        // Index of the current year's character in ZODIACS, in the range 0–11.
        int yearIndex = (Calendar.getInstance().get(Calendar.YEAR) - 4) % 12;
        // Steps back one place per ball and adds 12 before the last modulo so negative remainders
        // wrap into 0–11. Example: with yearIndex 8, ball 2 gives 7, and ball 13 gives (8 − 12) %
        // 12 = −4, then 8, the same as ball 1. Ball 0 gives 9, the character after ball 1's.
        int index = ((yearIndex - (num - 1)) % 12 + 12) % 12;
        return String.valueOf(ZODIACS.charAt(index));
    }

    /**
     * True when the ball's zodiac is a farm animal (家禽), false for a wild one (野兽).
     */
    public static boolean isDomestic(int num) {
        return DOMESTIC_ZODIACS.contains(getZodiacName(num));
    }

    /**
     * Same colour choice as getBallColorName, with the ball text and a trailing space wrapped in a
     * font tag; the final return repeats the red case.
     */
    public static String formatColoredBall(String ball) {
        switch (getBallColorName(ball)) {
            case "red":
                return String.format("<font color='#c7371f'>%s </font>", ball);
            case "green":
                return String.format("<font color='#54a866'>%s </font>", ball);
            case "blue":
                return String.format("<font color='#5a9fe3'>%s </font>", ball);
        }
        return String.format("<font color='#c7371f'>%s </font>", ball);
    }

    /**
     * Maps the three colour names in the cases to colour resources; any other name gets gray, and
     * a null name throws NullPointerException from the string switch.
     */
    public static int getColorRes(String colorName) {
        switch (colorName) {
            case "红波":
                return R.color.ball_red;
            case "蓝波":
                return R.color.ball_blue;
            case "绿波":
                return R.color.ball_green;
            default:
                return R.color.ball_gray;
        }
    }

    /**
     * Joins every number but the last as coloured balls, then a dark plus sign and the last one.
     * Example: "03,05,08" gives 03 in blue, 05 in green, then + and 08 in red. With withZodiac the
     * last ball also shows its zodiac in brackets. A single number yields only the plus sign and
     * that number.
     */
    public static String formatSumExpression(String orig, boolean withZodiac) {
        String[] numbers = orig.split(",");
        String res = "";
        for (int i = 0; i < numbers.length; i++) {
            if (i < numbers.length - 1)
                res = res.concat(formatColoredBall(numbers[i]));
            else {
                String sum = "";
                if (withZodiac)
                    sum = formatBallWithZodiac(numbers[i]);
                else
                    sum = formatColoredBall(numbers[i]);
                res = res.concat("<font color='#272727'> + </font>").concat(sum);
            }
        }
        return res;
    }

    /**
     * The ball must parse with Integer.valueOf, which throws NumberFormatException on non-numeric
     * text instead of falling back to 0 as parseBallNumber does.
     */
    private static String formatBallWithZodiac(String ball) {
        String ballWithZodiac = "";
        switch (getBallColorName(ball)) {
            case "red":
                ballWithZodiac = String.format(
                        "<font color='#c7371f'>%s(%s)</font>",
                        ball,
                        getZodiacName(Integer.valueOf(ball)));
                break;
            case "green":
                ballWithZodiac = String.format(
                        "<font color='#54a866'>%s(%s)</font>",
                        ball,
                        getZodiacName(Integer.valueOf(ball)));
                break;
            case "blue":
                ballWithZodiac = String.format(
                        "<font color='#5a9fe3'>%s(%s)</font>",
                        ball,
                        getZodiacName(Integer.valueOf(ball)));
                break;
            default:
                ballWithZodiac = String.format(
                        "<font color='#c7371f'>%s(%s)</font>",
                        ball,
                        getZodiacName(Integer.valueOf(ball)));
                break;
        }
        return ballWithZodiac;
    }

    /**
     * Builds the same "a b + c" shape as formatSumExpression, but shows each ball's zodiac
     * character in its colour instead of the number.
     */
    public static String formatSumText(String ballStr) {
        String sum = "";
        String[] balls = ballStr.split(",");
        for (int i = 0; i < balls.length; i++) {
            if (i < balls.length - 1) {
                sum = sum.concat(colorizeBall(balls[i]));
            } else
                sum = sum.concat("<font color='#272727'> + </font>").concat(colorizeBall(balls[i]));
        }
        return sum;
    }

    /**
     * Colours by the ball string but names the zodiac of its parsed number; non-numeric text is
     * coloured red and gets the zodiac of ball 0.
     */
    private static String colorizeBall(String ball) {
        String colorfulStr = "";
        switch (getBallColorName(ball)) {
            case "red":
                colorfulStr = String.format("<font color='#c7371f'>%s </font>", getZodiacName(parseBallNumber(ball)));
                break;
            case "green":
                colorfulStr = String.format("<font color='#54a866'>%s </font>", getZodiacName(parseBallNumber(ball)));
                break;
            case "blue":
                colorfulStr = String.format("<font color='#5a9fe3'>%s </font>", getZodiacName(parseBallNumber(ball)));
                break;
            default:
                colorfulStr = String.format("<font color='#c7371f'>%s </font>", getZodiacName(parseBallNumber(ball)));
                break;
        }
        return colorfulStr;
    }

    /**
     * Checks red, then green, then blue; the three arrays share no number, and anything in none of
     * them, such as 0, 13, 14 or 27, gets the 无 label.
     */
    public static String getZodiacLabel(int num) {
        int red[] = {3, 6, 9, 12, 15, 18, 21, 24};
        int green[] = {1, 4, 7, 10, 16, 19, 22, 25};
        int blue[] = {2, 5, 8, 11, 17, 20, 23, 26};
        for (int n : red) {
            if (num == n)
                return "红";
        }
        for (int n : green) {
            if (num == n)
                return "绿";
        }
        for (int n : blue) {
            if (num == n)
                return "蓝";
        }
        return "无";
    }

    /**
     * Same lookup as getZodiacLabel, but returns the label inside a font tag of the matching
     * colour, or a dark gray tag for the fallback.
     */
    public static String getZodiacLabelHtml(int num) {
        int red[] = {3, 6, 9, 12, 15, 18, 21, 24};
        int green[] = {1, 4, 7, 10, 16, 19, 22, 25};
        int blue[] = {2, 5, 8, 11, 17, 20, 23, 26};
        for (int n : red) {
            if (num == n)
                return String.format(Locale.CHINA, "<font color='#c7371f'>%s</font>", "红");
        }
        for (int n : green) {
            if (num == n)
                return String.format(Locale.CHINA, "<font color='#54a866'>%s</font>", "绿");
        }
        for (int n : blue) {
            if (num == n)
                return String.format(Locale.CHINA, "<font color='#5a9fe3'>%s</font>", "蓝");
        }
        return String.format(Locale.CHINA, "<font color='#454545'>%s</font>", "无");
    }

    /**
     * Uses the same three arrays plus a gray set, and isBorder picks the _p drawable over _n.
     * Numbers in no set, such as 28 or any negative value, get the yellow normal drawable whatever
     * isBorder is.
     */
    private static int getCircleResByNumber(int num, boolean isBorder) {
        int red[] = {3, 6, 9, 12, 15, 18, 21, 24};
        int green[] = {1, 4, 7, 10, 16, 19, 22, 25};
        int blue[] = {2, 5, 8, 11, 17, 20, 23, 26};
        int gray[] = {0, 13, 14, 27};
        for (int n : red) {
            if (num == n)
                return ((!isBorder) ? R.drawable.circle_red_n : R.drawable.circle_red_p);
        }
        for (int n : green) {
            if (num == n)
                return ((!isBorder) ? R.drawable.circle_green_n : R.drawable.circle_green_p);
        }
        for (int n : blue) {
            if (num == n)
                return ((!isBorder) ? R.drawable.circle_blue_n : R.drawable.circle_blue_p);
        }
        for (int n : gray) {
            if (num == n)
                return ((!isBorder) ? R.drawable.circle_gray_n : R.drawable.circle_gray_p);
        }
        return R.drawable.circle_yellow_n;
    }

    /**
     * Non-numeric text parses to 0 and so lands in the gray set.
     */
    public static int getBallCircleRes(String txt, boolean isBorder) {
        return getCircleResByNumber(parseBallNumber(txt), isBorder);
    }

    /**
     * Name-based counterpart of getCircleResByNumber; unknown names get gray rather than yellow,
     * and null throws from the string switch.
     */
    public static int getColorCircleRes(String name, boolean isBorder) {
        switch (name) {
            case "红波":
                return ((!isBorder) ? R.drawable.circle_red_n : R.drawable.circle_red_p);
            case "绿波":
                return ((!isBorder) ? R.drawable.circle_green_n : R.drawable.circle_green_p);
            case "蓝波":
                return ((!isBorder) ? R.drawable.circle_blue_n : R.drawable.circle_blue_p);
            default:
                return ((!isBorder) ? R.drawable.circle_gray_n : R.drawable.circle_gray_p);
        }
    }

    /**
     * Uses the same three arrays; every number outside them, the gray set included, gets
     * ball_gray.
     */
    public static int getBallColorResByNumber(int number) {
        int red[] = {3, 6, 9, 12, 15, 18, 21, 24};
        int green[] = {1, 4, 7, 10, 16, 19, 22, 25};
        int blue[] = {2, 5, 8, 11, 17, 20, 23, 26};
        for (int n : red) {
            if (number == n)
                return R.color.ball_red;
        }
        for (int n : green) {
            if (number == n)
                return R.color.ball_green;
        }
        for (int n : blue) {
            if (number == n)
                return R.color.ball_blue;
        }
        return R.color.ball_gray;
    }

    /**
     * Linear scan returning the first lottery whose lotteryClassName equals name exactly; null
     * when the list is unloaded or empty, name is empty, or nothing matches.
     */
    public static LotteryModel findLotteryByClassName(String name) {
        if (lotteries == null || lotteries.isEmpty() || TextUtils.isEmpty(name))
            return null;
        for (LotteryModel lot : lotteries) {
            if (name.equals(lot.lotteryClassName))
                return lot;
        }
        return null;
    }

    /**
     * Expects two-digit strings 01–10. The default shares the 01 branch, so an unpadded "1" or any
     * other text also gets the 01 drawable, and null throws from the switch.
     */
    public static int getPk10BallRes(String numStr) {
        switch (numStr) {
            case "01":
            default:
                return R.drawable.shape_pk10_01;
            case "02":
                return R.drawable.shape_pk10_02;
            case "03":
                return R.drawable.shape_pk10_03;
            case "04":
                return R.drawable.shape_pk10_04;
            case "05":
                return R.drawable.shape_pk10_05;
            case "06":
                return R.drawable.shape_pk10_06;
            case "07":
                return R.drawable.shape_pk10_07;
            case "08":
                return R.drawable.shape_pk10_08;
            case "09":
                return R.drawable.shape_pk10_09;
            case "10":
                return R.drawable.shape_pk10_10;
        }
    }
}
