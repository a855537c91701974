/*
 * Holds one loan acceptance record as text fields plus a list of borrower entries, with a getter
 * and setter for each field and no other logic. Every value, including amounts, rates and dates,
 * stays a String, so any parsing or formatting is up to the code that reads it. The class and its
 * nested borrower type both implement Serializable, so a whole record, borrowers included, can
 * pass through Java serialization.
 */
package com.zentadex.xmgjj.entity;

import java.io.Serializable;
import java.util.List;

/**
 * No constructor is declared, so only the implicit no-argument one exists and every field starts
 * as null until its setter runs. No serialVersionUID is declared either, so the JVM derives one
 * from the class shape; adding, removing or retyping a field changes that value and makes copies
 * serialized before the change fail to deserialize.
 */
public class Acceptance implements Serializable {
    private String applyCustName;
    private String applyGjjDkAmt;
    private String applyIdNo;
    private String barq;       //办结日期
    private String busDkAmt;
    private String busDkBankCode;
    private String djrq;      //抵押登记日期
    private String firstAmt;
    private String fwyt;
    private String fwzl;       //房屋地址
    private String gjjDkRate;   //公积金利率
    private String htTotalAmt;
    private String htno;
    private String jyje;
    private String jzjg;
    private String jzmj;
    private String wqDate;  //网签日期
    private String yearLimit;   //年限
    private String yszh;
    private String zcs;
    /**
     * Serializing an Acceptance also writes this list and each element in it, so the list
     * implementation itself must be serializable or writing the object throws
     * NotSerializableException.
     */
    private List<LoanPersonInfoBean> loanPersonInfo;    //借款人集合

    public String getApplyCustName() {
        return applyCustName;
    }

    public String getApplyGjjDkAmt() {
        return applyGjjDkAmt;
    }

    public String getApplyIdNo() {
        return applyIdNo;
    }

    public String getBarq() {
        return barq;
    }

    public String getBusDkAmt() {
        return busDkAmt;
    }

    public String getBusDkBankCode() {
        return busDkBankCode;
    }

    public String getDjrq() {
        return djrq;
    }

    public String getFirstAmt() {
        return firstAmt;
    }

    public String getFwyt() {
        return fwyt;
    }

    public String getFwzl() {
        return fwzl;
    }

    public String getGjjDkRate() {
        return gjjDkRate;
    }

    public String getHtTotalAmt() {
        return htTotalAmt;
    }

    public String getHtno() {
        return htno;
    }

    public String getJyje() {
        return jyje;
    }

    public String getJzjg() {
        return jzjg;
    }

    public String getJzmj() {
        return jzmj;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it show up in this
     * record; it is null if never set.
     */
    public List<LoanPersonInfoBean> getLoanPersonInfo() {
        return loanPersonInfo;
    }

    public String getWqDate() {
        return wqDate;
    }

    public String getYearLimit() {
        return yearLimit;
    }

    public String getYszh() {
        return yszh;
    }

    public String getZcs() {
        return zcs;
    }

    public void setApplyCustName(String applyCustName) {
        this.applyCustName = applyCustName;
    }

    public void setApplyGjjDkAmt(String applyGjjDkAmt) {
        this.applyGjjDkAmt = applyGjjDkAmt;
    }

    public void setApplyIdNo(String applyIdNo) {
        this.applyIdNo = applyIdNo;
    }

    public void setBarq(String barq) {
        this.barq = barq;
    }

    public void setBusDkAmt(String busDkAmt) {
        this.busDkAmt = busDkAmt;
    }

    public void setBusDkBankCode(String busDkBankCode) {
        this.busDkBankCode = busDkBankCode;
    }

    public void setDjrq(String djrq) {
        this.djrq = djrq;
    }

    public void setFirstAmt(String firstAmt) {
        this.firstAmt = firstAmt;
    }

    public void setFwyt(String fwyt) {
        this.fwyt = fwyt;
    }

    public void setFwzl(String fwzl) {
        this.fwzl = fwzl;
    }

    public void setGjjDkRate(String gjjDkRate) {
        this.gjjDkRate = gjjDkRate;
    }

    public void setHtTotalAmt(String htTotalAmt) {
        this.htTotalAmt = htTotalAmt;
    }

    public void setHtno(String htno) {
        this.htno = htno;
    }

    public void setJyje(String jyje) {
        this.jyje = jyje;
    }

    public void setJzjg(String jzjg) {
        this.jzjg = jzjg;
    }

    public void setJzmj(String jzmj) {
        this.jzmj = jzmj;
    }

    /**
     * Keeps the caller's list reference as is, so later changes to that list are visible through
     * this record.
     */
    public void setLoanPersonInfo(List<LoanPersonInfoBean> loanPersonInfo) {
        this.loanPersonInfo = loanPersonInfo;
    }

    public void setWqDate(String wqDate) {
        this.wqDate = wqDate;
    }

    public void setYearLimit(String yearLimit) {
        this.yearLimit = yearLimit;
    }

    public void setYszh(String yszh) {
        this.yszh = yszh;
    }

    public void setZcs(String zcs) {
        this.zcs = zcs;
    }

    /**
     * Declared static, so it holds no reference to an enclosing Acceptance and can be created and
     * serialized on its own; like the outer class it relies on a JVM-computed serialVersionUID, so
     * changing its fields also breaks older serialized copies.
     */
    public static class LoanPersonInfoBean implements Serializable{
        private String custName;     //姓名
        private String custType;
        private String idNo;        //身份证号
        private String igyfs;
        /**
         * isCqr and isEd hold flags as strings rather than booleans; no value set is checked or
         * enforced here.
         */
        private String isCqr;  //是否产权人
        private String isEd;   //是否贷款人
        /**
         * Stored as text, so no numeric range is enforced and several borrowers' shares are not
         * checked against each other.
         */
        private String zyfe;    //贷款占比

        public String getCustName() {
            return custName;
        }

        public String getCustType() {
            return custType;
        }

        public String getIdNo() {
            return idNo;
        }

        public String getIgyfs() {
            return igyfs;
        }

        public String getIsCqr() {
            return isCqr;
        }

        public String getIsEd() {
            return isEd;
        }

        public String getZyfe() {
            return zyfe;
        }

        public void setCustName(String custName) {
            this.custName = custName;
        }

        public void setCustType(String custType) {
            this.custType = custType;
        }

        public void setIdNo(String idNo) {
            this.idNo = idNo;
        }

        public void setIgyfs(String igyfs) {
            this.igyfs = igyfs;
        }

        public void setIsCqr(String isCqr) {
            this.isCqr = isCqr;
        }

        public void setIsEd(String isEd) {
            this.isEd = isEd;
        }

        public void setZyfe(String zyfe) {
            this.zyfe = zyfe;
        }
    }
}
