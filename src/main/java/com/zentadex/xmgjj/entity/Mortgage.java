/*
 * Holds one mortgage entry as eleven raw Strings: receipt, approval and note dates, the contract
 * and registration numbers, the debt period bounds, the guarantee amount and two whether-flags.
 * Setters fill it and Parcel moves it. writeToParcel writes the fields in declaration order, and
 * the Parcel constructor, reached through CREATOR, reads them in that same order. MortgageContract
 * extends this class without adding fields, so contract and certificate mortgages share one
 * layout.
 */
package com.zentadex.xmgjj.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 权证下的一条抵押信息(dyxx)。Parcelable, 随 HousePropertyInfo 一起写入 Parcel。
 */
public class Mortgage implements Parcelable {

    private String sjrq;    //收件日期
    private String dyhth;   //抵押合同号
    private String dybh;    //抵押编号
    private String txqzh;   //他项权证号
    private String sprq;    //审批日期
    private String zwqxz;   //债务期限止
    private String dbje;    //担保金额
    private String sfzge;   //是否最高额
    private String zwqxq;   //债务期限起
    private String sfyg;    //是否预告
    private String fjrq;    //附记日期

    public Mortgage() {

    }

    /**
     * 读取顺序须与 writeToParcel 一致。
     */
    protected Mortgage(Parcel in) {
        // Eleven reads pair with eleven writes. The debt period start zwqxq is read after dbje and
        // sfzge rather than next to zwqxz, because that is where writeToParcel puts it.
        sjrq = in.readString();
        dyhth = in.readString();
        dybh = in.readString();
        txqzh = in.readString();
        sprq = in.readString();
        zwqxz = in.readString();
        dbje = in.readString();
        sfzge = in.readString();
        zwqxq = in.readString();
        sfyg = in.readString();
        fjrq = in.readString();
    }

    public static final Creator<Mortgage> CREATOR = new Creator<Mortgage>() {
        @Override
        public Mortgage createFromParcel(Parcel in) {
            return new Mortgage(in);
        }

        @Override
        public Mortgage[] newArray(int size) {
            return new Mortgage[size];
        }
    };

    public void setSjrq(String sjrq) {
        this.sjrq = sjrq;
    }

    public void setDyhth(String dyhth) {
        this.dyhth = dyhth;
    }

    public void setDybh(String dybh) {
        this.dybh = dybh;
    }

    public void setTxqzh(String txqzh) {
        this.txqzh = txqzh;
    }

    public void setSprq(String sprq) {
        this.sprq = sprq;
    }

    public void setZwqxz(String zwqxz) {
        this.zwqxz = zwqxz;
    }

    public void setDbje(String dbje) {
        this.dbje = dbje;
    }

    public void setSfzge(String sfzge) {
        this.sfzge = sfzge;
    }

    public void setZwqxq(String zwqxq) {
        this.zwqxq = zwqxq;
    }

    public void setSfyg(String sfyg) {
        this.sfyg = sfyg;
    }

    public void setFjrq(String fjrq) {
        this.fjrq = fjrq;
    }

    @Override
    public int describeContents() {
        // Zero, because the Parcel holds only strings.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sjrq);
        dest.writeString(dyhth);
        dest.writeString(dybh);
        dest.writeString(txqzh);
        dest.writeString(sprq);
        dest.writeString(zwqxz);
        dest.writeString(dbje);
        dest.writeString(sfzge);
        dest.writeString(zwqxq);
        dest.writeString(sfyg);
        dest.writeString(fjrq);
    }
}
