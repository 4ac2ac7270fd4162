/*
 * A play-way group (ids, name and sub play ways) that can be parcelled. Its fields are read back
 * in the order writeToParcel writes them, and CREATOR routes the framework to that constructor.
 */
package com.ixnetro.lot.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PlayWayTypeModel implements Parcelable {
    public int groupId;
    public int lotteryId;
    public String name;
    public List<SubPlayWayTypeModel> playWayData;

    public PlayWayTypeModel() {
    }

    protected PlayWayTypeModel(Parcel in) {
        groupId = in.readInt();
        lotteryId = in.readInt();
        name = in.readString();
        // writeTypedList stores the items without class names, so the read must name
        // SubPlayWayTypeModel.CREATOR. A null list reads back as null.
        playWayData = in.createTypedArrayList(SubPlayWayTypeModel.CREATOR);
    }

    public static final Creator<PlayWayTypeModel> CREATOR = new Creator<PlayWayTypeModel>() {
        @Override
        public PlayWayTypeModel createFromParcel(Parcel in) {
            return new PlayWayTypeModel(in);
        }

        @Override
        public PlayWayTypeModel[] newArray(int size) {
            return new PlayWayTypeModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(groupId);
        dest.writeInt(lotteryId);
        dest.writeString(name);
        dest.writeTypedList(playWayData);
    }
}
