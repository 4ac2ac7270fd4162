/*
 * A recharge record that can be passed between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel share one field order, and CREATOR lets the framework rebuild
 * single instances and arrays.
 */
package com.ixnetro.lot.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RecordRechargeModel implements Parcelable {
    public String orderId;
    public int status;
    public int type;
    public double amount;
    public String applyTime;
    public String paymentPlatform;
    public String depositor;
    public long processedTimestamp;

    public RecordRechargeModel() {
    }

    /**
     * Reads orderId, status, type, amount, three strings and then processedTimestamp. Reading out
     * of step with writeToParcel shifts every later field.
     */
    protected RecordRechargeModel(Parcel in) {
        orderId = in.readString();
        status = in.readInt();
        type = in.readInt();
        amount = in.readDouble();
        applyTime = in.readString();
        paymentPlatform = in.readString();
        depositor = in.readString();
        processedTimestamp = in.readLong();
    }

    public static final Creator<RecordRechargeModel> CREATOR = new Creator<RecordRechargeModel>() {
        @Override
        public RecordRechargeModel createFromParcel(Parcel in) {
            return new RecordRechargeModel(in);
        }

        @Override
        public RecordRechargeModel[] newArray(int size) {
            return new RecordRechargeModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A new field must be added here and in the constructor at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        dest.writeInt(status);
        dest.writeInt(type);
        dest.writeDouble(amount);
        dest.writeString(applyTime);
        dest.writeString(paymentPlatform);
        dest.writeString(depositor);
        dest.writeLong(processedTimestamp);
    }
}
