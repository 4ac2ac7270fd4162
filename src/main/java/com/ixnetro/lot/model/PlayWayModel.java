/*
 * A play way passed between Android components: method and class names, help texts, its sub play
 * way and its layout list. The Parcel constructor reads the fields in the order writeToParcel
 * writes them. The nested SubPlayWayTypeModel and the list of PlayWayLayoutModel items are handled
 * by their own Parcelable code.
 */
package com.ixnetro.lot.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PlayWayModel implements Parcelable {
    public String lotteryMethodName;
    public String lotterySpareMethodName;
    public String lotteryClassName;
    public String topPlayName;
    public String info;
    public String example;
    public String simpleInfo;
    public SubPlayWayTypeModel subPlayWayModel;
    public List<PlayWayLayoutModel> layout;

    public PlayWayModel() {
    }

    protected PlayWayModel(Parcel in) {
        lotteryMethodName = in.readString();
        lotterySpareMethodName = in.readString();
        lotteryClassName = in.readString();
        topPlayName = in.readString();
        info = in.readString();
        example = in.readString();
        simpleInfo = in.readString();
        // readParcelable needs this class loader to find SubPlayWayTypeModel's CREATOR. A null
        // that was written reads back as null.
        subPlayWayModel = in.readParcelable(SubPlayWayTypeModel.class.getClassLoader());
        // Names PlayWayLayoutModel.CREATOR directly because writeTypedList stores the items
        // without their class names.
        layout = in.createTypedArrayList(PlayWayLayoutModel.CREATOR);
    }

    public static final Creator<PlayWayModel> CREATOR = new Creator<PlayWayModel>() {
        @Override
        public PlayWayModel createFromParcel(Parcel in) {
            return new PlayWayModel(in);
        }

        @Override
        public PlayWayModel[] newArray(int size) {
            return new PlayWayModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lotteryMethodName);
        dest.writeString(lotterySpareMethodName);
        dest.writeString(lotteryClassName);
        dest.writeString(topPlayName);
        dest.writeString(info);
        dest.writeString(example);
        dest.writeString(simpleInfo);
        // writeParcelable records the class name ahead of the object, and readParcelable in the
        // constructor relies on it.
        dest.writeParcelable(subPlayWayModel, flags);
        dest.writeTypedList(layout);
    }
}
