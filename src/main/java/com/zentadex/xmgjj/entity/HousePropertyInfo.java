/*
 * Carries one property record between Android components as a Parcelable: ten text fields plus
 * three typed lists. The Parcel constructor must read values in exactly the order writeToParcel
 * writes them, and the framework uses CREATOR to rebuild instances. The short-named setters below
 * forward each wire key to one of the plain setters, so a parser can fill the record by key name.
 */
package com.zentadex.xmgjj.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class HousePropertyInfo extends EntityMarker implements Parcelable{

    /**
     * These strings are parcelled in declaration order. A new field must be inserted at the same
     * position in both writeToParcel and the Parcel constructor; otherwise every later value is
     * read into the wrong field.
     */
    private String certNo;
    private String address;
    private String area;
    private String buildYear;
    private String structure;
    private String floor;
    private String usage;
    private String price;
    private String registerDate;
    private String remark;
    /**
     * The lists are parcelled as typed lists using each element type's CREATOR. A null list is
     * written as a marker and comes back as null, while an empty list comes back empty.
     */
    private List<Owner> owners;
    private List<Mortgage>mortgages;
    private List<LandTransferPeriod>landTransferPeriods;

    /**
     * Leaves every field null until the setters fill them in.
     */
    public HousePropertyInfo(){

    }
    /**
     * Reads in writeToParcel's order: ten strings, then owners, mortgages and landTransferPeriods.
     */
    protected HousePropertyInfo(Parcel in) {
        certNo = in.readString();
        address = in.readString();
        area = in.readString();
        buildYear = in.readString();
        structure = in.readString();
        floor = in.readString();
        usage = in.readString();
        price = in.readString();
        registerDate = in.readString();
        remark = in.readString();
        owners = in.createTypedArrayList(Owner.CREATOR);
        mortgages = in.createTypedArrayList(Mortgage.CREATOR);
        landTransferPeriods = in.createTypedArrayList(LandTransferPeriod.CREATOR);
    }

    /**
     * The framework calls this to rebuild instances from a Parcel. newArray only allocates an
     * array of nulls of the requested size.
     */
    public static final Creator<HousePropertyInfo> CREATOR = new Creator<HousePropertyInfo>() {
        @Override
        public HousePropertyInfo createFromParcel(Parcel in) {

            return new HousePropertyInfo(in);
        }

        @Override
        public HousePropertyInfo[] newArray(int size) {

            return new HousePropertyInfo[size];
        }
    };

    public String getCertNo() {
        return certNo;
    }

    public void setCertNo(String certNo) {
        this.certNo = certNo;
    }

    public void setOwners(List<Owner> owners) {
        this.owners = owners;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setMortgages(List<Mortgage> mortgages) {
        this.mortgages = mortgages;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setLandTransferPeriods(List<LandTransferPeriod> landTransferPeriods) {
        this.landTransferPeriods = landTransferPeriods;
    }

    public String getBuildYear() {
        return buildYear;
    }

    public void setBuildYear(String buildYear) {
        this.buildYear = buildYear;
    }


    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public void setStructure(String structure) {
        this.structure = structure;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setRegisterDate(String registerDate) {
        this.registerDate = registerDate;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    // ---- 权证报文(qzinfo)字段的写入名, JsonParser.parseHouseInfoList 调用 ----
    // 各键与上面的字段按同一顺序一一对应(qzh, fwzl, fwyt, jzmj, jzjg, zcs, sjrq, djrq, cqlysj, jyje),
    // HouseInfoAdapter 即按此读取: getArea() 显示在"用途"栏, getBuildYear() 显示在"面积"栏。

    /** 权证号 qzh, 存入 certNo。 */
    public void setQzh(String qzh) {
        setCertNo(qzh);
    }

    /** 房屋坐落 fwzl, 存入 address。 */
    public void setFwzl(String fwzl) {
        setAddress(fwzl);
    }

    /** 房屋用途 fwyt, 存入 area(适配器的用途栏读 getArea)。 */
    public void setFwyt(String fwyt) {
        setArea(fwyt);
    }

    /** 建筑面积 jzmj, 存入 buildYear(适配器的面积栏读 getBuildYear)。 */
    public void setJzmj(String jzmj) {
        setBuildYear(jzmj);
    }

    /** 建筑结构 jzjg, 存入 structure。 */
    public void setJzjg(String jzjg) {
        setStructure(jzjg);
    }

    /** 总层数 zcs, 存入 floor。 */
    public void setZcs(String zcs) {
        setFloor(zcs);
    }

    /** 收件日期 sjrq, 存入 usage。 */
    public void setSjrq(String sjrq) {
        setUsage(sjrq);
    }

    /** 登记日期 djrq, 存入 price。 */
    public void setDjrq(String djrq) {
        setPrice(djrq);
    }

    /** 产权来源时间 cqlysj, 存入 registerDate。 */
    public void setCqlysj(String cqlysj) {
        setRegisterDate(cqlysj);
    }

    /** 交易金额 jyje, 存入 remark。 */
    public void setJyje(String jyje) {
        setRemark(jyje);
    }

    /**
     * writeTypedList calls each element's own writeToParcel, so the element types must stay
     * Parcelable, with their write and read orders matched.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(certNo);
        dest.writeString(address);
        dest.writeString(area);
        dest.writeString(buildYear);
        dest.writeString(structure);
        dest.writeString(floor);
        dest.writeString(usage);
        dest.writeString(price);
        dest.writeString(registerDate);
        dest.writeString(remark);
        dest.writeTypedList(owners);
        dest.writeTypedList(mortgages);
        dest.writeTypedList(landTransferPeriods);
    }
}
