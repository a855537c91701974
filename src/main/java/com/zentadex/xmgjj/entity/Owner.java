/*
 * Holds one owner as four raw Strings: name, ID type, ID number and share. writeToParcel writes
 * the four fields in declaration order, and the Parcel constructor reads them back through
 * CREATOR; a new field must go in at the same position in both. The share is kept as text, so
 * nothing here checks that the owners' shares add up to a whole.
 */
package com.zentadex.xmgjj.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 权属人(qsr), 权证与合同信息中的一名产权人。Parcelable, 随 HousePropertyInfo 一起写入 Parcel。
 */
public class Owner implements Parcelable {

    private String name;    //姓名
    private String zjlx;    //证件类型
    private String zjhm;    //证件号码
    private String zyfe;    //占有份额

    public Owner() {

    }

    /**
     * 读取顺序须与 writeToParcel 一致。
     */
    protected Owner(Parcel in) {
        name = in.readString();
        zjlx = in.readString();
        zjhm = in.readString();
        zyfe = in.readString();
    }

    public static final Creator<Owner> CREATOR = new Creator<Owner>() {
        @Override
        public Owner createFromParcel(Parcel in) {
            return new Owner(in);
        }

        @Override
        public Owner[] newArray(int size) {
            return new Owner[size];
        }
    };

    public void setName(String name) {
        this.name = name;
    }

    public void setZjlx(String zjlx) {
        this.zjlx = zjlx;
    }

    public void setZjhm(String zjhm) {
        this.zjhm = zjhm;
    }

    public void setZyfe(String zyfe) {
        this.zyfe = zyfe;
    }

    @Override
    public int describeContents() {
        // Zero, because only strings are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(zjlx);
        dest.writeString(zjhm);
        dest.writeString(zyfe);
    }
}
