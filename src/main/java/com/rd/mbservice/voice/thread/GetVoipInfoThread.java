/*
 * Sends an order-update SOAP request for one order and, on success, stores the doctor's VoIP
 * credentials as the app's cloud VoIP account and marks the order as handled. The response is used
 * only when it is a Map whose "data" entry is a VoipInfo; any other response, or an empty orderId,
 * leaves all state untouched. A looper is attached if the thread has none, then quit before loop()
 * is called, so loop() returns at once and the worker ends.
 */
package com.rd.mbservice.voice.thread;

import android.os.Looper;
import android.text.TextUtils;

import com.rd.mbservice.config.ConfigInfo;
import com.rd.mbservice.config.MyApplication;
import com.rd.mbservice.info.RequestVo;
import com.rd.mbservice.info.UserInfo;
import com.rd.mbservice.info.VoipInfo;
import com.rd.mbservice.log.LOG;
import com.rd.mbservice.parser.UpdateOrderParser;
import com.rd.mbservice.soap.NetUtil;

import java.util.Map;

/**
 * 获取voip相关信息
 */
public class GetVoipInfoThread implements Runnable{
	private String targetVoipId;
	private String userVoipId;
	private String orderId;
	
	public GetVoipInfoThread(String targetVoipId, String userVoipId){
		this.targetVoipId = targetVoipId;
		this.userVoipId = userVoipId;
	}
	public GetVoipInfoThread(String targetVoipId, String userVoipId, String orderId){
		this.targetVoipId = targetVoipId;
		this.userVoipId = userVoipId;
		this.orderId = orderId;
	}
	/**
	 * Only constructors that set orderId lead to a request; the two-argument one leaves it null,
	 * so run() sends nothing.
	 */
	public GetVoipInfoThread(String orderId){
		this.orderId = orderId;
	}

	@Override
	public void run() {
		updateOrder();
	}
	
	private void updateOrder(){
		if (Looper.myLooper() == null) Looper.prepare();

		RequestVo request = new RequestVo();
		request.context = MyApplication.getInstance();
		request.jsonParser = new UpdateOrderParser();
		
		if(!TextUtils.isEmpty(orderId)){
			request.requestSoap = UpdateOrderParser.getSoapContent(orderId);
			Object responseObj = NetUtil.post(request);
			if(responseObj instanceof Map<?, ?>){
				Map<?, ?> map = (Map<?, ?>) responseObj;
				Object infoObj = map.get("data");
				if(infoObj instanceof VoipInfo){
					LOG.LOG(LOG.INFO, this.getClass().getSimpleName(), "request INTER00035 success");
					VoipInfo info = (VoipInfo) infoObj;
					UserInfo user = new UserInfo();
					user.setVoipAccount(info.getDocVoipAccount());
					user.setSubAccountSid(info.getDocSubAccountSid());
					user.setSubToken(info.getDocSubToken());
					user.setVoipPwd(info.getDocViopPwd());
					ConfigInfo.setCloudVoipAccount(user);
					MyApplication.getInstance().imOrderInfo.put(orderId, true);
					ConfigInfo.setOrderStatus(orderId);
				}
			}
		}		
		
		Looper.myLooper().quit();
		Looper.loop();
	}

}
