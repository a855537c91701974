package com.zentadex.xmgjj.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Description:贷款信息查询实体 基本信息
 */
public class LoanGjjInfo implements Parcelable {

	/**
	 * 贷款申请编号
	 */
	private String text1;

	/**
	 * 贷款账号
	 */
	private String text2;

	/**
	 * 借款人姓名
	 */
	private String text3;

	/**
	 * 证件类型
	 */
	private String text4;

	/**
	 * 证件号码
	 */
	private String text5;

	/**
	 * 币种
	 */
	private String text6;

	/**
	 * 贷款金额
	 */
	private String text7;

	/**
	 * 贷款余额
	 */
	private String text8;

	/**
	 * 贷款年利率
	 */
	private String text9;

	/**
	 * 总期数
	 */
	private String text10;

	/**
	 * 宽限期
	 */
	private String text11;

	/**
	 * 还款类型
	 */
	private String text12;

	/**
	 * 还款间隔
	 */
	private String text13;

	/**
	 * 贷款日期
	 */
	private String text14;

	/**
	 * 延期次数
	 */
	private String text15;

	/**
	 * 到期日期
	 */
	private String text16;

	/**
	 * 是否逾期
	 */
	private String text17;

	/**
	 * 逾期期数
	 */
	private String text18;

	/**
	 * 逾期金额
	 */
	private String text19;

	/**
	 * 累计逾期期数
	 */
	private String text20;

	/**
	 * 是否结息
	 */
	private String text21;

	/**
	 * 利息金额
	 */
	private String text22;

	/**
	 * 还款方式
	 */
	private String text23;

	/**
	 * 应扣手续费
	 */
	private String text24;

	/**
	 * 已扣手续费
	 */
	private String text25;

	/**
	 * 委托收款银行
	 */
	private String text26;
	/**
	 * 委托收款账号
	 */
	private String text27;

	/**
	 * 委托扣款银行
	 */
	private String text28;
	/**
	 * 委托扣款账号
	 */
	private String text29;

	/**
	 * 委托扣款周期
	 */
	private String text30;
	/**
	 * 经办人名称
	 */
	private String text31;

	/**
	 * 联系电话
	 */
	private String text32;
	/**
	 * 公司地址
	 */
	private String text33;

	/**
	 * 联系电话
	 */
	private String text34;

	/**
	 * @return 委托收款账号
	 */
	public String getText27() {
		return text27;
	}

	/**
	 * @param text25
	 *            the text25 to set
	 */
	public void setText25(String text25) {
		this.text25 = text25;
	}

	/**
	 * @return the text28
	 */
	public String getText28() {
		return text28;
	}

	/**
	 * @param text26
	 *            the text26 to set
	 */
	public void setText26(String text26) {
		this.text26 = text26;
	}

	/***
	 * 
	 * @return 委托扣款账号
	 */
	public String getText29() {
		return text29;
	}

	/**
	 * @param text27
	 *            the text27 to set
	 */
	public void setText27(String text27) {
		this.text27 = text27;
	}

	/**
	 * @return the text30
	 */
	public String getText30() {
		return text30;
	}

	/**
	 * @param text28
	 *            the text28 to set
	 */
	public void setText28(String text28) {
		this.text28 = text28;
	}

	/**
	 * @return the text32
	 */
	public String getText32() {
		return text32;
	}

	/**
	 * @param text29
	 *            the text29 to set
	 */
	public void setText29(String text29) {
		this.text29 = text29;
	}

	/**
	 * @param text30
	 *            the text30 to set
	 */
	public void setText30(String text30) {
		this.text30 = text30;
	}

	/**
	 * @param text31
	 *            the text31 to set
	 */
	public void setText31(String text31) {
		this.text31 = text31;
	}

	/**
	 * @param text32
	 *            the text32 to set
	 */
	public void setText32(String text32) {
		this.text32 = text32;
	}

	/**
	 * @return 联系电话
	 */
	public String getText34() {
		return text34;
	}

	/**
	 * @param text33
	 *            the text33 to set
	 */
	public void setText33(String text33) {
		this.text33 = text33;
	}

	/**
	 * @return 贷款申请编号
	 */
	public String getText1() {
		return text1;
	}

	/**
	 * @param text34
	 *            the text34 to set
	 */
	public void setText34(String text34) {
		this.text34 = text34;
	}

	public String getText2() {
		return text2;
	}

	/**
	 * @param text1
	 *            the Text1 to set
	 */
	public void setText1(String text1) {
		this.text1 = text1;
	}

	public String getText3() {
		return text3;
	}

	/**
	 * @param text2
	 *            the Text2 to set
	 */
	public void setText2(String text2) {
		this.text2 = text2;
	}

	public String getText4() {
		return text4;
	}

	/**
	 * @param text3
	 *            the Text3 to set
	 */
	public void setText3(String text3) {
		this.text3 = text3;
	}

	public String getText5() {
		return text5;
	}

	/**
	 * @param text4
	 *            the Text4 to set
	 */
	public void setText4(String text4) {
		this.text4 = text4;

	}

	public String getText6() {
		return text6;
	}

	/**
	 * @param text5
	 *            the Text5 to set
	 */
	public void setText5(String text5) {
		this.text5 = text5;
	}

	public String getText7() {
		return text7;
	}

	/**
	 * @param text6
	 *            the Text6 to set
	 */
	public void setText6(String text6) {
		this.text6 = text6;
	}

	public String getText8() {
		return text8;
	}

	/**
	 * @param text7
	 *            the Text7 to set
	 */
	public void setText7(String text7) {
		this.text7 = text7;
	}

	public String getText9() {
		return text9;
	}

	/**
	 * @param text8
	 *            the Text8 to set
	 */
	public void setText8(String text8) {
		this.text8 = text8;
	}

	public String getText10() {
		return text10;
	}

	/***
	 * @param text9
	 *            the Text9 to set
	 */
	public void setText9(String text9) {
		this.text9 = text9;
	}

	public String getText11() {
		return text11;
	}

	/**
	 * @param text10
	 *            the Text10 to set
	 */
	public void setText10(String text10) {
		this.text10 = text10;
	}

	public String getText12() {
		return text12;
	}

	/**
	 * @param text11
	 *            the Text11 to set
	 */
	public void setText11(String text11) {
		this.text11 = text11;
	}

	public String getText14() {
		return text14;
	}

	/**
	 * @param text12
	 *            the Text12 to set
	 */
	public void setText12(String text12) {
		this.text12 = text12;
	}

	public String getText15() {
		return text15;
	}

	/**
	 * @param text13
	 *            the Text13 to set
	 */
	public void setText13(String text13) {
		this.text13 = text13;
	}

	public String getText16() {
		return text16;
	}

	/**
	 * @param text14
	 *            the Text14 to set
	 */
	public void setText14(String text14) {
		this.text14 = text14;
	}

	public String getText17() {
		return text17;
	}

	/**
	 * @param text15
	 *            the Text15 to set
	 */
	public void setText15(String text15) {
		this.text15 = text15;
	}

	public String getText18() {
		return text18;
	}

	/**
	 * @param text16
	 *            the Text16 to set
	 */
	public void setText16(String text16) {
		this.text16 = text16;
	}

	public String getText19() {
		return text19;
	}

	/**
	 * @param text17
	 *            the Text17 to set
	 */
	public void setText17(String text17) {
		this.text17 = text17;
	}

	public String getText20() {
		return text20;
	}

	/**
	 * @param text18
	 *            the Text18 to set
	 */
	public void setText18(String text18) {
		this.text18 = text18;
	}

	public String getText21() {
		return text21;
	}

	/**
	 * @param text19
	 *            the Text19 to set
	 */
	public void setText19(String text19) {
		this.text19 = text19;
	}

	public String getText22() {
		return text22;
	}

	/**
	 * @param text20
	 *            the Text20 to set
	 */
	public void setText20(String text20) {
		this.text20 = text20;
	}

	public String getText23() {
		return text23;
	}

	/**
	 * @param text21
	 *            the Text21 to set
	 */
	public void setText21(String text21) {
		this.text21 = text21;
	}

	public String getText24() {
		return text24;
	}

	/**
	 * @param text22
	 *            the Text22 to set
	 */
	public void setText22(String text22) {
		this.text22 = text22;
	}

	public String getText25() {
		return text25;
	}

	/**
	 * @param text23
	 *            the Text23 to set
	 */
	public void setText23(String text23) {
		this.text23 = text23;
	}

	public String getText26() {
		return text26;
	}

	/**
	 * @param text24
	 *            the Text24 to set
	 */
	public void setText24(String text24) {
		this.text24 = text24;
	}

	/**
	 * Returns 0 because the object holds only strings and no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the 34 fields in a fixed order, text1 to text34. The Parcel carries no field names,
	 * so this order must match the reads in LoanGjjInfo(Parcel) exactly. Inserting, removing or
	 * reordering a field on one side only shifts every later value into the wrong field. Null
	 * fields are written as null strings and read back as null.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// A new field goes after text34, both here and in the reading constructor, at the same
		// position.
		parcel.writeString(text1);
		parcel.writeString(text2);
		parcel.writeString(text3);
		parcel.writeString(text4);
		parcel.writeString(text5);
		parcel.writeString(text6);
		parcel.writeString(text7);
		parcel.writeString(text8);
		parcel.writeString(text9);
		parcel.writeString(text10);
		parcel.writeString(text11);
		parcel.writeString(text12);
		parcel.writeString(text13);
		parcel.writeString(text14);
		parcel.writeString(text15);
		parcel.writeString(text16);
		parcel.writeString(text17);
		parcel.writeString(text18);
		parcel.writeString(text19);
		parcel.writeString(text20);
		parcel.writeString(text21);
		parcel.writeString(text22);
		parcel.writeString(text23);
		parcel.writeString(text24);
		parcel.writeString(text25);
		parcel.writeString(text26);
		parcel.writeString(text27);
		parcel.writeString(text28);
		parcel.writeString(text29);
		parcel.writeString(text30);
		parcel.writeString(text31);
		parcel.writeString(text32);
		parcel.writeString(text33);
		parcel.writeString(text34);

	}

	/**
	 * Leaves every field null until the setters fill it.
	 */
	public LoanGjjInfo() {

	}

	/**
	 * Reads in the same order writeToParcel writes. Each readString takes the next value, so one
	 * missing or extra read misaligns all later fields. The constructor is protected, so code
	 * outside the package and subclasses gets instances from a Parcel through CREATOR.
	 */
	protected LoanGjjInfo(Parcel parcel) {
		this.text1 = parcel.readString();
		this.text2 = parcel.readString();
		this.text3 = parcel.readString();
		this.text4 = parcel.readString();
		this.text5 = parcel.readString();
		this.text6 = parcel.readString();
		this.text7 = parcel.readString();
		this.text8 = parcel.readString();
		this.text9 = parcel.readString();
		this.text10 = parcel.readString();
		this.text11 = parcel.readString();
		this.text12 = parcel.readString();
		this.text13 = parcel.readString();
		this.text14 = parcel.readString();
		this.text15 = parcel.readString();
		this.text16 = parcel.readString();
		this.text17 = parcel.readString();
		this.text18 = parcel.readString();
		this.text19 = parcel.readString();
		this.text20 = parcel.readString();
		this.text21 = parcel.readString();
		this.text22 = parcel.readString();
		this.text23 = parcel.readString();
		this.text24 = parcel.readString();
		this.text25 = parcel.readString();
		this.text26 = parcel.readString();
		this.text27 = parcel.readString();
		this.text28 = parcel.readString();
		this.text29 = parcel.readString();
		this.text30 = parcel.readString();
		this.text31 = parcel.readString();
		this.text32 = parcel.readString();
		this.text33 = parcel.readString();
		this.text34 = parcel.readString();
	}

	/**
	 * Android looks up this public static field by the name CREATOR when unparcelling. Renaming it
	 * or making it non-static stops LoanGjjInfo from being read back from a Parcel or an Intent
	 * extra.
	 */
	public final static Parcelable.Creator<LoanGjjInfo> CREATOR = new Parcelable.Creator<LoanGjjInfo>() {

		// Helper that createFromParcel delegates to; the framework itself calls only the interface
		// methods below.
		public LoanGjjInfo createInfo(Parcel source) {
			return new LoanGjjInfo(source);
		}

		// Returns an array of nulls of the requested size for the framework to fill.
		public LoanGjjInfo[] createArray(int size) {
			return new LoanGjjInfo[size];
		}

		// Builds the object by running the reading constructor on the source.
		@Override
		public LoanGjjInfo createFromParcel(Parcel source) {
			return createInfo(source);
		}

		// Size comes from the framework; the new array holds no elements yet.
		@Override
		public LoanGjjInfo[] newArray(int size) {
			return createArray(size);
		}

	};
}
