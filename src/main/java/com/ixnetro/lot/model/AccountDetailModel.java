/*
 * Holds one account ledger entry and passes it between Android components as a Parcelable. The
 * Parcel constructor and writeToParcel must handle fields in the same sequence. That sequence is
 * not declaration order: rebateRemark travels after userId, and each nullable Double is preceded
 * by a presence byte. getType turns the integer type code into a display label.
 */
package com.ixnetro.lot.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountDetailModel implements Parcelable {

    /**
     * Reads fields strictly in writeToParcel's sequence. A presence byte of 0 restores a null
     * amount, and any other value means a double follows. Adding or reordering a field here
     * without the same change in writeToParcel shifts every later read.
     */
    protected AccountDetailModel(Parcel in) {
        account = in.readString();
        if (in.readByte() == 0) {
            afterAmount = null;
        } else {
            afterAmount = in.readDouble();
        }
        if (in.readByte() == 0) {
            beforeAmount = null;
        } else {
            beforeAmount = in.readDouble();
        }
        changedTime = in.readString();
        changedTimestamp = in.readLong();
        id = in.readInt();
        operator = in.readString();
        orderId = in.readString();
        remark = in.readString();
        type = in.readInt();
        userId = in.readInt();
        rebateRemark = in.readString();
        if (in.readByte() == 0) {
            variableAmount = null;
        } else {
            variableAmount = in.readDouble();
        }
    }

    public static final Creator<AccountDetailModel> CREATOR = new Creator<AccountDetailModel>() {
        @Override
        public AccountDetailModel createFromParcel(Parcel in) {
            return new AccountDetailModel(in);
        }

        @Override
        public AccountDetailModel[] newArray(int size) {
            return new AccountDetailModel[size];
        }
    };

    /**
     * The initial value is always replaced, because the only constructor reads this field from the
     * Parcel.
     */
    public String rebateRemark = "";

    public String account;
    /**
     * afterAmount, beforeAmount and variableAmount are boxed so that null survives parcelling
     * through the presence byte.
     */
    public Double afterAmount;
    public Double beforeAmount;
    public String changedTime;
    public long changedTimestamp;
    public int id;
    public String operator;
    public String orderId;
    public String remark;
    public int type;
    public int userId;
    public Double variableAmount;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes a 0 byte for a null amount, or a 1 byte followed by the double, matching the reads in
     * the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(account);
        if (afterAmount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(afterAmount);
        }
        if (beforeAmount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(beforeAmount);
        }
        dest.writeString(changedTime);
        dest.writeLong(changedTimestamp);
        dest.writeInt(id);
        dest.writeString(operator);
        dest.writeString(orderId);
        dest.writeString(remark);
        dest.writeInt(type);
        dest.writeInt(userId);
        dest.writeString(rebateRemark);
        if (variableAmount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(variableAmount);
        }
    }

    /**
     * Maps the type code through the switch. A code with no case, such as 12 or 23, leaves ret at
     * its initial value and returns it. Case order has no effect: 30 appears before 13, but each
     * case matches only its own value.
     */
    public String getType() {
        String ret = "";
        switch (type) {
            case 1:
                ret = "充值";
                break;
            case 2:
                ret = "提款";
                break;
            case 3:
                ret = "购彩";
                break;
            case 4:
                ret = "派奖";
                break;
            case 5:
                ret = "反水";
                break;
            case 6:
                ret = "返点";
                break;
            case 7:
                ret = "手动加款";
                break;
            case 8:
                ret = "手动减款";
                break;
            case 9:
                ret = "赠送彩金";
                break;
            case 10:
                ret = "注册赠送";
                break;
            case 11:
                ret = "撤销";
                break;
            case 30:
                ret = "其他款项";
                break;
            case 13:
                ret = "红包";
                break;
            case 20:
                ret = "代理结算";
                break;
            case 21:
                ret = "VIP晋级";
                break;
            case 22:
                ret = "活动礼金";
                break;

        }


        return ret;
    }
}
