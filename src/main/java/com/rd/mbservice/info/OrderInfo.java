package com.rd.mbservice.info;

/**
 * 预约订单（INTER00023 orderInfoList 的一项）
 */
public class OrderInfo {
}
