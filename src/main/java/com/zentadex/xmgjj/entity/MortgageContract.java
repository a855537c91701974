package com.zentadex.xmgjj.entity;

/**
 * 购房合同下的一条抵押信息(dyxx), 由 JsonParser.parseHouseInfoList 填入 HouseContractInfo;
 * 字段与产权证下的抵押信息 Mortgage 相同。
 */
public class MortgageContract extends Mortgage {
}
