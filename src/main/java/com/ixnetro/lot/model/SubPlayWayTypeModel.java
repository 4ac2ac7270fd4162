/*
 * Describes one sub play within a group, with enable and shortcut flags, sort order, selection
 * limits and a prize range, and is parcelled between components. getRealPrice turns the range into
 * the prize for the current account's share rate. isShowOdds decides whether odds appear at all.
 */
package com.ixnetro.lot.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixnetro.base.provider.AccountProvider;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class SubPlayWayTypeModel implements Parcelable {


    public SubPlayWayTypeModel() {

    }

    /**
     * Reads in writeToParcel's order, which differs from declaration order because
     * lotteryClassName sits between minPrize and minSel. Booleans come back from bytes, where any
     * nonzero value means true.
     */
    protected SubPlayWayTypeModel(Parcel in) {
        enabled = in.readByte() != 0;
        groupId = in.readInt();
        lotteryId = in.readInt();
        maxPrize = in.readDouble();
        maxSel = in.readInt();
        minPrize = in.readDouble();
        lotteryClassName = in.readString();
        minSel = in.readInt();
        name = in.readString();
        playId = in.readInt();
        shortcut = in.readByte() != 0;
        sort = in.readInt();
    }

    public static final Creator<SubPlayWayTypeModel> CREATOR = new Creator<SubPlayWayTypeModel>() {
        @Override
        public SubPlayWayTypeModel createFromParcel(Parcel in) {
            return new SubPlayWayTypeModel(in);
        }

        @Override
        public SubPlayWayTypeModel[] newArray(int size) {
            return new SubPlayWayTypeModel[size];
        }
    };

    /**
     * True only when maxPrize is positive and an account is logged in.
     */
    public boolean isShowOdds() {
        return maxPrize > 0 && AccountProvider.getInstance().isLoggedIn();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeInt(groupId);
        dest.writeInt(lotteryId);
        dest.writeDouble(maxPrize);
        dest.writeInt(maxSel);
        dest.writeDouble(minPrize);
        dest.writeString(lotteryClassName);
        dest.writeInt(minSel);
        dest.writeString(name);
        dest.writeInt(playId);
        dest.writeByte((byte) (shortcut ? 1 : 0));
        dest.writeInt(sort);
    }

    public boolean enabled;
    public int groupId;
    public int lotteryId;
    public double maxPrize;
    public int maxSel;
    public double minPrize;
    public String lotteryClassName;
    public int minSel;
    public String name;
    public int playId;
    public boolean shortcut;
    public int sort;

    /**
     * Interpolates in double precision from minPrize toward maxPrize by the share rate over a base
     * of 9, then rounds half-up to five places. Example: minPrize 1.9 and maxPrize 2.0 give 2.0 at
     * share rate 9, and 1.9 at share rate 0.
     */
    public double getRealPrice() {
        double userRebate = AccountProvider.getInstance().getShareRate(lotteryClassName);
        double baseRebate = 9;
        return BigDecimal.valueOf(minPrize + (maxPrize - minPrize) * userRebate / baseRebate).setScale(5, RoundingMode.HALF_UP).doubleValue();
    }
}
