package com.rd.mbservice.thread;

import android.os.Looper;
import android.widget.Toast;

import com.rd.mbservice.config.ConfigInfo;
import com.rd.mbservice.config.MyApplication;
import com.rd.mbservice.info.RequestVo;
import com.rd.mbservice.parser.GetTokenAndUpdateInfoParser;
import com.rd.mbservice.soap.NetUtil;

import java.util.Map;

public class GetTokenThread extends Thread {

	@Override
	public void run() {
		super.run();
		RequestVo requestVo = null;
		// prepare() lets this background thread show a Toast. loop() at the end serves it and keeps
		// the thread alive afterwards; without a Toast the looper is quit first, so run() returns.
		Looper.prepare();
		requestVo = new RequestVo();
		requestVo.requestSoap = GetTokenAndUpdateInfoParser.getSoapContent();
		requestVo.jsonParser = new GetTokenAndUpdateInfoParser();
		requestVo.context = MyApplication.getInstance();
		Object result = NetUtil.post(requestVo);
		if (result != null && result instanceof Map) {
			// A map without "tokenId" passes null to setTokenId.
			ConfigInfo.setTokenId((String) ((Map<String, Object>) result).get("tokenId"));
			Looper.myLooper().quit();
		} else {
			Toast.makeText(MyApplication.getInstance(), "抱歉！缓存数据异常，请重启客户端，再试",
					Toast.LENGTH_LONG).show();
		}
		Looper.loop();
	}

}
