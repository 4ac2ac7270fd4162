/*
 * Describes one lottery: its current and previous issue, last drawn numbers, deadline and display
 * data. It is parcelled between components and serves as a list entry through MultiItemEntity,
 * with every instance reporting item type 0. indexDesc and isShowing are not written to the
 * Parcel, so they return to their defaults after a round trip.
 */
package com.ixnetro.lot.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class LotteryModel implements Parcelable, MultiItemEntity {

    public String currentIssue = "";
    public long deadline;
    public String icon;
    public String lastIssue;
    public String lastLuckyNumbers = "";
    public String lotteryClassName = "";
    public int lotteryId;
    public String name;
    public String type;
    public long showTime;

    public String indexDesc;

    public boolean isShowing = false;

    public LotteryModel() {

    }

    /**
     * Reads the ten parcelled fields in writeToParcel's order. Keep both methods in step when
     * adding a field.
     */
    protected LotteryModel(Parcel in) {
        currentIssue = in.readString();
        deadline = in.readLong();
        icon = in.readString();
        lastIssue = in.readString();
        lastLuckyNumbers = in.readString();
        lotteryClassName = in.readString();
        lotteryId = in.readInt();
        name = in.readString();
        type = in.readString();
        showTime = in.readLong();
    }

    public static final Creator<LotteryModel> CREATOR = new Creator<LotteryModel>() {
        @Override
        public LotteryModel createFromParcel(Parcel in) {
            return new LotteryModel(in);
        }

        @Override
        public LotteryModel[] newArray(int size) {
            return new LotteryModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getItemType() {
        return 0;
    }

    /**
     * Builds a separate instance field by field. lotteryClassName, indexDesc and isShowing are not
     * assigned, so the copy keeps their initial values rather than this instance's.
     */
    public LotteryModel copy() {
        LotteryModel model = new LotteryModel();
        model.currentIssue = currentIssue;
        model.deadline = deadline;
        model.icon = icon;
        model.lastIssue = lastIssue;
        model.lastLuckyNumbers = lastLuckyNumbers;
        model.lotteryId = lotteryId;
        model.name = name;
        model.type = type;
        model.showTime = showTime;
        return model;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(currentIssue);
        dest.writeLong(deadline);
        dest.writeString(icon);
        dest.writeString(lastIssue);
        dest.writeString(lastLuckyNumbers);
        dest.writeString(lotteryClassName);
        dest.writeInt(lotteryId);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeLong(showTime);
    }
}
