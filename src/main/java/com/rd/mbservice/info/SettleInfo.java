/*
 * Holds one settlement record: consume type, amount, date, status, order id and service user id,
 * with plain accessors. Amount and status are kept as Strings, and the date is a long that reads
 * as 0 until set. toString joins all six fields for logging.
 */
package com.rd.mbservice.info;

public class SettleInfo {
	
	/**
	 * 消费类型
	 */
	private String consumeType;
	/**
	 * 结算金额
	 */
	private String settleAmount;
	/**
	 * 结算时间
	 */
	private long settleDate;
	/**
	 * 结算状态
	 */
	private String settleStatus;
	/**
	 * 订单编号
	 */
	private String orderId;
	/**
	 * 服务人员ID
	 */
	private String docUserId;
	
	@Override
	public String toString() {
		// String concatenation writes null fields as the text "null", so a half-filled record
		// still prints every field.
		return "SettleInfo [consumeType=" + consumeType + 
				", settleAmount=" + settleAmount + 
				", settleDate=" + settleDate + 
				", settleStatus=" + settleStatus + 
				", orderId=" + orderId + 
				", docUserId=" + docUserId + "]";
	}
	
	public String getConsumeType() {
		return consumeType;
	}
	public void setConsumeType(String consumeType) {
		this.consumeType = consumeType;
	}
	public String getSettleAmount() {
		return settleAmount;
	}
	public void setSettleAmount(String settleAmount) {
		this.settleAmount = settleAmount;
	}
	public long getSettleDate() {
		return settleDate;
	}
	public void setSettleDate(long settleDate) {
		this.settleDate = settleDate;
	}
	public String getSettleStatus() {
		return settleStatus;
	}
	public void setSettleStatus(String settleStatus) {
		this.settleStatus = settleStatus;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getDocUserId() {
		return docUserId;
	}
	public void setDocUserId(String docUserId) {
		this.docUserId = docUserId;
	}

}
