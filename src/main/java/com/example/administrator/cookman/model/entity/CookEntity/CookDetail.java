/*
 * A recipe that can be packed into an Android Parcel so it can be passed between screens. The
 * constructor reads fields in exactly the order writeToParcel writes them. menuId travels in the
 * parcel even though it has no getter here.
 */
package com.example.administrator.cookman.model.entity.CookEntity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One recipe. ctgIds are the tags it is listed under.
 */
public class CookDetail implements Parcelable {
    private String menuId;
    private String name;
    private String thumbnail;
    private String ingredients;
    private String method;
    private List<String> ctgIds;

    /**
     * Reads must stay in the same order as writeToParcel: five strings, then the tag list.
     * Reordering one side shifts every later field into the wrong slot.
     */
    protected CookDetail(Parcel in) {
        menuId = in.readString();
        name = in.readString();
        thumbnail = in.readString();
        ingredients = in.readString();
        method = in.readString();
        ctgIds = in.createStringArrayList();
    }

    /**
     * The Parcelable contract needs this static CREATOR to rebuild recipes, and typed arrays of
     * them, from a parcel.
     */
    public static final Creator<CookDetail> CREATOR = new Creator<CookDetail>() {
        @Override
        public CookDetail createFromParcel(Parcel in) {
            return new CookDetail(in);
        }

        @Override
        public CookDetail[] newArray(int size) {
            return new CookDetail[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getIngredients() {
        return ingredients;
    }

    public String getMethod() {
        return method;
    }

    public List<String> getCtgIds() {
        return ctgIds;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(menuId);
        dest.writeString(name);
        dest.writeString(thumbnail);
        dest.writeString(ingredients);
        dest.writeString(method);
        // Pairs with createStringArrayList in the constructor.
        dest.writeStringList(ctgIds);
    }
}
