/*
 * Describes the layout of one play: its column count, selection limits, number groups and prize
 * strings, all parcelled between components. getRealPrizes produces the pipe-separated prize list
 * actually shown, with one entry per group.
 */
package com.ixnetro.lot.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixnetro.base.provider.AccountProvider;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PlayWayLayoutModel implements Parcelable {


    public PlayWayLayoutModel() {

    }

    /**
     * Reads in writeToParcel's order, including lotteryClassName, which getRealPrizes uses to
     * look up the share rate.
     */
    protected PlayWayLayoutModel(Parcel in) {
        col = in.readInt();
        id = in.readInt();
        ints = in.readString();
        maxPrizes = in.readString();
        maxSel = in.readInt();
        minSel = in.readInt();
        numbers = in.readString();
        playId = in.readInt();
        prizes = in.readString();
        lotteryClassName = in.readString();
    }

    public static final Creator<PlayWayLayoutModel> CREATOR = new Creator<PlayWayLayoutModel>() {
        @Override
        public PlayWayLayoutModel createFromParcel(Parcel in) {
            return new PlayWayLayoutModel(in);
        }

        @Override
        public PlayWayLayoutModel[] newArray(int size) {
            return new PlayWayLayoutModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(col);
        dest.writeInt(id);
        dest.writeString(ints);
        dest.writeString(maxPrizes);
        dest.writeInt(maxSel);
        dest.writeInt(minSel);
        dest.writeString(numbers);
        dest.writeInt(playId);
        dest.writeString(prizes);
        dest.writeString(lotteryClassName);
    }

    public int col;
    public int id;
    public String ints;
    public String maxPrizes;
    public int maxSel;
    public int minSel;
    public String numbers;
    public int playId;

    public String prizes = "";

    public String lotteryClassName;

    /**
     * Chooses among three cases. With no prizes it returns placeholders. With prizes but no
     * maxPrizes it returns prizes unchanged. When both are present it interpolates each pair by
     * the share rate over a base of 9. TextUtils.isEmpty treats null as empty, so a null prizes
     * also takes the placeholder branch.
     */
    public String getRealPrizes() {
        String ret;
        if (TextUtils.isEmpty(this.prizes)) {
            // no prizes known: one "-1" placeholder per number group
            StringBuilder builder = new StringBuilder();
            String[] split = numbers.split("\\|");
            for (String s : split) {
                builder.append("|-1");
            }
            // Each pass adds a leading separator, so the first one is stripped: numbers "a|b|c"
            // gives "|-1|-1|-1", then "-1|-1|-1".
            ret = builder.toString().replaceFirst("\\|", "");
        } else if (TextUtils.isEmpty(this.maxPrizes)) {
            ret = this.prizes;
        } else {
            float baseRebate = 9;
            String[] splitPrize = prizes.split("\\|");
            String[] splitMax = maxPrizes.split("\\|");
            float userRebate = AccountProvider.getInstance().getShareRate(lotteryClassName);
            StringBuilder builder = new StringBuilder();
            // Loops over the prize count, so maxPrizes needs at least as many entries as prizes.
            // Example: prizes "1.9|9.5", maxPrizes "2.0|10.0" and share rate 4.5 give
            // "1.95000|9.75000". toPlainString keeps all five scaled digits.
            for (int i = 0; i < splitPrize.length; i++) {
                float min = Float.parseFloat(splitPrize[i]);
                float max = Float.parseFloat(splitMax[i]);
                builder.append(BigDecimal.valueOf(min + (max - min) * userRebate / baseRebate).setScale(5, RoundingMode.HALF_UP).toPlainString());
                // Places a separator only between entries, never after the last one.
                if (i != splitPrize.length - 1) {
                    builder.append("|");
                }
            }

            ret = builder.toString();

        }

        return ret;
    }

}
