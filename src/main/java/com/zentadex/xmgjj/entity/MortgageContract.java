package com.zentadex.xmgjj.entity;

/**
 * 购房合同下的一条抵押信息(dyxx), 由 JsonParser.parseHouseInfoList 填入 HouseContractInfo。
 */
public class MortgageContract {

    private String fjrq;    //附记日期
    private String sjrq;    //收件日期
    private String dyhth;   //抵押合同号
    private String dybh;    //抵押编号
    private String sprq;    //审批日期
    private String zwqxz;   //债务期限止
    private String dbje;    //担保金额
    private String sfzge;   //是否最高额
    private String zwqxq;   //债务期限起

    public void setFjrq(String fjrq) {
        this.fjrq = fjrq;
    }

    public void setSjrq(String sjrq) {
        this.sjrq = sjrq;
    }

    public void setDyhth(String dyhth) {
        this.dyhth = dyhth;
    }

    public void setDybh(String dybh) {
        this.dybh = dybh;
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
}
