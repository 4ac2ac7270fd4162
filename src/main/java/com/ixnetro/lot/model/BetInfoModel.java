/*
 * Holds one bet slip line and passes it between Android components as a Parcelable. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, and CREATOR hands
 * that constructor to the framework. copy() builds a second instance field by field, and the
 * getters and setters give plain access.
 */
package com.ixnetro.lot.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One line of the bet slip: the picked numbers of one play way with its count, unit price and
 * money.
 */
public class BetInfoModel implements Parcelable {
    private int playId;
    private String type;
    private String titleName;
    private List<String> data;
    private int betCount;
    private long unitPrize;
    private double betMoney;
    private float odds;
    private float rebate;
    private float maxPrize;
    private float minPrize;
    private int showDivFlag;

    public BetInfoModel() {
    }

    /**
     * Reads an int, two strings, a string list, an int, a long, a double, four floats and an int,
     * in that order. Reordering or adding a field on one side only shifts every later read and
     * corrupts the object.
     */
    protected BetInfoModel(Parcel in) {
        playId = in.readInt();
        type = in.readString();
        titleName = in.readString();
        // createStringArrayList returns null when a null list was written, so data can come back
        // null.
        data = in.createStringArrayList();
        betCount = in.readInt();
        unitPrize = in.readLong();
        betMoney = in.readDouble();
        odds = in.readFloat();
        rebate = in.readFloat();
        maxPrize = in.readFloat();
        minPrize = in.readFloat();
        showDivFlag = in.readInt();
    }

    /**
     * The framework finds this static CREATOR field by name and uses it to rebuild single
     * instances and arrays from a Parcel.
     */
    public static final Creator<BetInfoModel> CREATOR = new Creator<BetInfoModel>() {
        @Override
        public BetInfoModel createFromParcel(Parcel in) {
            return new BetInfoModel(in);
        }

        @Override
        public BetInfoModel[] newArray(int size) {
            return new BetInfoModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor, so no content flags apply.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the wire format. It must match the Parcel constructor field for
        // field, and a new field goes in both places at the same position.
        dest.writeInt(playId);
        dest.writeString(type);
        dest.writeString(titleName);
        dest.writeStringList(data);
        dest.writeInt(betCount);
        dest.writeLong(unitPrize);
        dest.writeDouble(betMoney);
        dest.writeFloat(odds);
        dest.writeFloat(rebate);
        dest.writeFloat(maxPrize);
        dest.writeFloat(minPrize);
        dest.writeInt(showDivFlag);
    }

    /**
     * A field-by-field copy; the picked numbers list is shared, not copied.
     */
    public BetInfoModel copy() {
        BetInfoModel model = new BetInfoModel();
        model.playId = playId;
        model.type = type;
        model.titleName = titleName;
        // Because the list is shared, a change made through either object's getData() shows in
        // both.
        model.data = data;
        model.betCount = betCount;
        model.unitPrize = unitPrize;
        model.betMoney = betMoney;
        model.odds = odds;
        model.rebate = rebate;
        model.maxPrize = maxPrize;
        model.minPrize = minPrize;
        model.showDivFlag = showDivFlag;
        return model;
    }

    public int getPlayId() {
        return playId;
    }

    public void setPlayId(int playId) {
        this.playId = playId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }

    public int getBetCount() {
        return betCount;
    }

    public void setBetCount(int betCount) {
        this.betCount = betCount;
    }

    public long getUnitPrize() {
        return unitPrize;
    }

    public void setUnitPrize(long unitPrize) {
        this.unitPrize = unitPrize;
    }

    public double getBetMoney() {
        return betMoney;
    }

    public void setBetMoney(double betMoney) {
        this.betMoney = betMoney;
    }

    public float getOdds() {
        return odds;
    }

    public void setOdds(float odds) {
        this.odds = odds;
    }

    public float getRebate() {
        return rebate;
    }

    public void setRebate(float rebate) {
        this.rebate = rebate;
    }

    public float getMaxPrize() {
        return maxPrize;
    }

    public void setMaxPrize(float maxPrize) {
        this.maxPrize = maxPrize;
    }

    public float getMinPrize() {
        return minPrize;
    }

    public void setMinPrize(float minPrize) {
        this.minPrize = minPrize;
    }

    public int getShowDivFlag() {
        return showDivFlag;
    }

    public void setShowDivFlag(int showDivFlag) {
        this.showDivFlag = showDivFlag;
    }
}
