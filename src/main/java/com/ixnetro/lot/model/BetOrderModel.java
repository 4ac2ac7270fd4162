/*
 * A bet order record with public fields that can be passed between Android components as a
 * Parcelable. The Parcel constructor and writeToParcel must keep the same field order, and CREATOR
 * lets the framework rebuild single instances and arrays.
 */
package com.ixnetro.lot.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BetOrderModel implements Parcelable {
    public long oid;
    public String orderId;
    public int subId;
    public int lotteryId;
    public String lotteryName;
    public String issue;
    public String groupName;
    public String playName;
    public String content;
    public double totalFee;
    public double winFee;
    public String betTime;
    public int status;

    public BetOrderModel() {
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them. If they fall out of step,
     * every later field is read from the wrong bytes.
     */
    protected BetOrderModel(Parcel in) {
        oid = in.readLong();
        orderId = in.readString();
        subId = in.readInt();
        lotteryId = in.readInt();
        lotteryName = in.readString();
        issue = in.readString();
        groupName = in.readString();
        playName = in.readString();
        content = in.readString();
        totalFee = in.readDouble();
        winFee = in.readDouble();
        betTime = in.readString();
        status = in.readInt();
    }

    public static final Creator<BetOrderModel> CREATOR = new Creator<BetOrderModel>() {
        @Override
        public BetOrderModel createFromParcel(Parcel in) {
            return new BetOrderModel(in);
        }

        @Override
        public BetOrderModel[] newArray(int size) {
            return new BetOrderModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any new field must be written here and read in the constructor at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(oid);
        dest.writeString(orderId);
        dest.writeInt(subId);
        dest.writeInt(lotteryId);
        dest.writeString(lotteryName);
        dest.writeString(issue);
        dest.writeString(groupName);
        dest.writeString(playName);
        dest.writeString(content);
        dest.writeDouble(totalFee);
        dest.writeDouble(winFee);
        dest.writeString(betTime);
        dest.writeInt(status);
    }
}
