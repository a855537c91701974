/*
 * Holds one land use period as three raw Strings: the start, the end and the land use.
 * writeToParcel writes tdsqnxq, tdsqnxz and tdyt in that order, and the Parcel constructor reads
 * them back in the same order through CREATOR. The class has setters but no getters.
 */
package com.zentadex.xmgjj.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 土地出让年限(tdcrnx)的一段。Parcelable, 随 HousePropertyInfo 一起写入 Parcel。
 */
public class LandTransferPeriod implements Parcelable {

    private String tdsqnxq; //土地使用年限起
    private String tdsqnxz; //土地使用年限止
    private String tdyt;    //土地用途

    public LandTransferPeriod() {

    }

    /**
     * 读取顺序须与 writeToParcel 一致。
     */
    protected LandTransferPeriod(Parcel in) {
        tdsqnxq = in.readString();
        tdsqnxz = in.readString();
        tdyt = in.readString();
    }

    public static final Creator<LandTransferPeriod> CREATOR = new Creator<LandTransferPeriod>() {
        @Override
        public LandTransferPeriod createFromParcel(Parcel in) {
            return new LandTransferPeriod(in);
        }

        @Override
        public LandTransferPeriod[] newArray(int size) {
            return new LandTransferPeriod[size];
        }
    };

    public void setTdsqnxq(String tdsqnxq) {
        this.tdsqnxq = tdsqnxq;
    }

    public void setTdsqnxz(String tdsqnxz) {
        this.tdsqnxz = tdsqnxz;
    }

    public void setTdyt(String tdyt) {
        this.tdyt = tdyt;
    }

    @Override
    public int describeContents() {
        // Zero, because only strings are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tdsqnxq);
        dest.writeString(tdsqnxz);
        dest.writeString(tdyt);
    }
}
