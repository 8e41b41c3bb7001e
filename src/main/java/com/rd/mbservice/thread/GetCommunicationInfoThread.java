/*
 * Fetches the VoIP account for one order and returns it through the DataBack callback. The class
 * does not extend Thread, so run() does its work on whatever thread calls it. It builds a
 * RequestVo with the GetVoipAccountParser and the SOAP content for orderId, then posts it through
 * NetUtil. It shows a toast if no account comes back.
 */
package com.rd.mbservice.thread;

import android.content.Context;

import com.rd.mbservice.config.MyApplication;
import com.rd.mbservice.info.RequestVo;
import com.rd.mbservice.info.VoipInfo;
import com.rd.mbservice.parser.GetVoipAccountParser;
import com.rd.mbservice.soap.NetUtil;

import java.util.Map;

public class GetCommunicationInfoThread {
	private DataBack  dataBack;
	private String orderId;
	private Context context;

	public GetCommunicationInfoThread(Context context, String orderId, DataBack dataBack) {
		this.dataBack = dataBack;
		this.orderId = orderId;
		this.context = context;
	}

	public void run() {


					RequestVo requestVo=new RequestVo();
					requestVo.context=context;
					requestVo.jsonParser=new GetVoipAccountParser();
					requestVo.requestSoap=GetVoipAccountParser.getSoapContent(orderId);
					Object object = NetUtil
					.post(requestVo);
					Map<String, Object> result=null;
					if(object!=null&&object instanceof Map){
						result=(Map<String, Object>) object;
					}
					// Success needs a VoipInfo under "data". A non-Map response, a missing key or
					// a value of another type all skip the callback.
					if(result!=null&&result.containsKey("data")){
						Object data= result.get("data");
						if(data instanceof VoipInfo){
							dataBack.getVoipInfo((VoipInfo)data);
						return;
						}

					}
					// Reached only when no VoipInfo was delivered, so the callback is never called
					// on failure.
					MyApplication.getInstance().showToast("抱歉，访问网络异常，请重启客户端！");
	}
	public interface DataBack{
		public void getVoipInfo(VoipInfo info);
	}

}
