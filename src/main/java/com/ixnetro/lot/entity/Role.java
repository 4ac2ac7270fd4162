/*
 * Describes one chat member, with profile fields, a selected flag and two numeric ids. It can be
 * passed between components as a Parcelable. Hash-based sets and maps file members by openid
 * alone.
 */
package com.ixnetro.lot.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Role implements Parcelable {
    private String openid;
    private String nickname;
    private String headImg;
    private int type;
    private int level;
    private String identity;
    private int authority;
    private boolean selected;
    private String markName;
    private String userTarget;
    private long userId;
    private long id;
    private String appid;
    private String title;

    public Role() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A field added to one method
     * must go at the same position in the other, or every later field is read from the wrong
     * bytes.
     */
    protected Role(Parcel in) {
        openid = in.readString();
        nickname = in.readString();
        headImg = in.readString();
        type = in.readInt();
        level = in.readInt();
        identity = in.readString();
        authority = in.readInt();
        // selected travels as one byte: 1 for true, 0 for false.
        selected = in.readByte() != 0;
        markName = in.readString();
        userTarget = in.readString();
        userId = in.readLong();
        id = in.readLong();
        appid = in.readString();
        title = in.readString();
    }

    /**
     * Parcelable requires this public static CREATOR field so a Role can be rebuilt from a Parcel.
     */
    public static final Creator<Role> CREATOR = new Creator<Role>() {
        @Override
        public Role createFromParcel(Parcel in) {
            return new Role(in);
        }

        @Override
        public Role[] newArray(int size) {
            return new Role[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(openid);
        dest.writeString(nickname);
        dest.writeString(headImg);
        dest.writeInt(type);
        dest.writeInt(level);
        dest.writeString(identity);
        dest.writeInt(authority);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(markName);
        dest.writeString(userTarget);
        dest.writeLong(userId);
        dest.writeLong(id);
        dest.writeString(appid);
        dest.writeString(title);
    }

    public String getOpenid() {
        return openid;
    }

    /**
     * openid drives equals and hashCode, so changing it on a Role already used as a set element or
     * map key leaves it filed under the old hash.
     */
    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public int getAuthority() {
        return authority;
    }

    public void setAuthority(int authority) {
        this.authority = authority;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * markName and userTarget have getters but no setters here.
     */
    public String getMarkName() {
        return markName;
    }

    public String getUserTarget() {
        return userTarget;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * id has a setter but no getter here.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Members are the same member when their openids match, wherever the objects came from.
     */
    @Override
    public boolean equals(Object o) {
        // A null openid matches nothing but the same object, so two Roles that both lack an openid
        // are unequal.
        return this == o || o instanceof Role && openid != null && openid.equals(((Role) o).openid);
    }

    @Override
    public int hashCode() {
        // A null openid hashes to 0, consistent with equals.
        return openid == null ? 0 : openid.hashCode();
    }
}
