/*
 * A withdrawal record that can be parcelled field by field. Here processedTime is a string,
 * whereas the recharge record keeps a long timestamp.
 */
package com.ixnetro.lot.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RecordWithdrawModel implements Parcelable {
    public String orderId;
    public int status;
    public double amount;
    public String applyTime;
    public String bank;
    public String collectionAccount;
    public String payee;
    public String processedTime;
    public String remark;

    public RecordWithdrawModel() {
    }

    /**
     * After orderId, status and amount come six strings in a row. If two of them are swapped on
     * one side only, nothing fails, but their values are silently exchanged.
     */
    protected RecordWithdrawModel(Parcel in) {
        orderId = in.readString();
        status = in.readInt();
        amount = in.readDouble();
        applyTime = in.readString();
        bank = in.readString();
        collectionAccount = in.readString();
        payee = in.readString();
        processedTime = in.readString();
        remark = in.readString();
    }

    public static final Creator<RecordWithdrawModel> CREATOR = new Creator<RecordWithdrawModel>() {
        @Override
        public RecordWithdrawModel createFromParcel(Parcel in) {
            return new RecordWithdrawModel(in);
        }

        @Override
        public RecordWithdrawModel[] newArray(int size) {
            return new RecordWithdrawModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This must stay in step with the Parcel constructor, which CREATOR's createFromParcel calls.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        dest.writeInt(status);
        dest.writeDouble(amount);
        dest.writeString(applyTime);
        dest.writeString(bank);
        dest.writeString(collectionAccount);
        dest.writeString(payee);
        dest.writeString(processedTime);
        dest.writeString(remark);
    }
}
