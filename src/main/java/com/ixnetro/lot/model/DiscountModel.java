/*
 * Carries one promotional item, with its id, title, publish date, cover and redirect URLs and
 * description, and passes it between components as a Parcelable.
 */
package com.ixnetro.lot.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DiscountModel implements Parcelable {

    public int discountoff_id;
    public String title;
    public String publish_date;
    public String cover_url;
    public String description;
    public String redirect_url;

    /**
     * Lets callers create an instance and then set the public fields directly.
     */
    public DiscountModel() {
    }

    /**
     * Reads the six fields in exactly the order writeToParcel writes them. Changing one side
     * without the other misaligns every field that follows.
     */
    protected DiscountModel(Parcel in) {
        discountoff_id = in.readInt();
        title = in.readString();
        publish_date = in.readString();
        cover_url = in.readString();
        description = in.readString();
        redirect_url = in.readString();
    }

    public static final Creator<DiscountModel> CREATOR = new Creator<DiscountModel>() {
        @Override
        public DiscountModel createFromParcel(Parcel in) {
            return new DiscountModel(in);
        }

        @Override
        public DiscountModel[] newArray(int size) {
            return new DiscountModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(discountoff_id);
        dest.writeString(title);
        dest.writeString(publish_date);
        dest.writeString(cover_url);
        dest.writeString(description);
        dest.writeString(redirect_url);
    }
}
