/*
 * Holds one house purchase contract as raw Strings, plus its mortgage and owner lists. A parser
 * fills it through setters named after the response keys. The list display reads it through four
 * descriptive getters, each of which maps back onto one of those keys. Unlike Mortgage and Owner,
 * this class is not Parcelable, so it cannot itself go into a Bundle even though its list elements
 * can.
 */
package com.zentadex.xmgjj.entity;

import java.util.List;

/**
 * 购房合同信息(htinfo), 由 JsonParser.parseHouseInfoList 填充, 与 HousePropertyInfo 同列于
 * HouseInfoAdapter 中(合同行显示合同号、房屋坐落、房屋用途、建筑面积)。
 */
public class HouseContractInfo extends EntityMarker {

    private String hth;     //合同号
    private String barq;    //备案日期
    private String fwyt;    //房屋用途
    private String slrq;    //受理日期
    private String htje;    //合同金额
    private String jzmj;    //建筑面积
    private String yszh;    //预售证号
    private String fwzl;    //房屋坐落
    /**
     * The elements are MortgageContract, which shares every field of Mortgage. The setter stores
     * the list reference as passed, so later changes the caller makes to that list show here too.
     */
    private List<MortgageContract> mortgageContracts;  //抵押信息
    private List<Owner> owners;                        //权属人

    /**
     * 合同号(hth)。
     */
    public String getContractNo() {
        return hth;
    }

    public void setHth(String hth) {
        this.hth = hth;
    }

    public void setBarq(String barq) {
        this.barq = barq;
    }

    /**
     * 房屋用途(fwyt)。
     */
    public String getPurpose() {
        return fwyt;
    }

    public void setFwyt(String fwyt) {
        this.fwyt = fwyt;
    }

    public void setSlrq(String slrq) {
        this.slrq = slrq;
    }

    public void setHtje(String htje) {
        this.htje = htje;
    }

    /**
     * 建筑面积(jzmj)。
     */
    public String getArea() {
        return jzmj;
    }

    public void setJzmj(String jzmj) {
        this.jzmj = jzmj;
    }

    public void setYszh(String yszh) {
        this.yszh = yszh;
    }

    /**
     * 房屋坐落(fwzl)。
     */
    public String getAddress() {
        return fwzl;
    }

    public void setFwzl(String fwzl) {
        this.fwzl = fwzl;
    }

    public void setMortgageContracts(List<MortgageContract> mortgageContracts) {
        this.mortgageContracts = mortgageContracts;
    }

    public void setOwners(List<Owner> owners) {
        this.owners = owners;
    }
}
