package com.rd.mbservice.thread;

import android.content.Context;
import android.text.TextUtils;

import com.rd.mbservice.config.ConfigInfo;
import com.rd.mbservice.config.MyApplication;
import com.rd.mbservice.info.DoctorStatus;
import com.rd.mbservice.info.RequestVo;
import com.rd.mbservice.parser.SearchDoctorStsInfoParser;
import com.rd.mbservice.soap.NetUtil;

import java.util.Map;

/**
 * <b>功能描述</b> :异步获取医生状态设置
 */
public class GetSettingThread extends Thread {
	private Map<String, Object> results;
	private Context context;

	private RequestVo requestVo = new RequestVo();
	public GetSettingThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		super.run();
		requestVo= new RequestVo();
		requestVo.jsonParser = new SearchDoctorStsInfoParser();
		requestVo.requestSoap = SearchDoctorStsInfoParser.getSoapContent(ConfigInfo.getUserInfo()[0]);
		Object response = null;
		// The post is made only when the first user-info entry is non-empty and a network is
		// available. Otherwise response stays null and doctorStatus keeps its old value.
		if (!TextUtils.isEmpty(ConfigInfo.getUserInfo()[0])
				&& NetUtil.hasNetwork(MyApplication.getInstance())) {
			response = NetUtil.post(requestVo);
		}
		if (response instanceof Map<?, ?>) {
			results = (Map<String, Object>) response;
		}
		// Only the "00000000" code replaces the shared MyApplication.doctorStatus. Any other code
		// leaves it unchanged.
		if (results != null && "00000000".equals(results.get("rspCode"))) {
			MyApplication.doctorStatus = (DoctorStatus) results.get("data");
		}
	}
}
