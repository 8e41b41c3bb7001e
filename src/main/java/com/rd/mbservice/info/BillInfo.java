package com.rd.mbservice.info;

import java.util.List;

/**
 * 月结算信息 (INTER30059): the month's total and its settlements.
 */
public class BillInfo {

	/** 结算总金额 */
	private String totalAmount;
	private List<SettleInfo> settleList;

	public String getTotalAmount() {
		return totalAmount;
	}
	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}
	public List<SettleInfo> getSettleList() {
		return settleList;
	}
	public void setSettleList(List<SettleInfo> settleList) {
		this.settleList = settleList;
	}
}
