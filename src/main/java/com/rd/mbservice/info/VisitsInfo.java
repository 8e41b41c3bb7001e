package com.rd.mbservice.info;

/**
 * 出诊信息（DoctorStatus.visitsInfo）
 */
public class VisitsInfo {
}
