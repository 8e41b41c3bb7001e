/*
 * Builds request envelopes and posts them as form data to ConfigInfo.BASE_URL. genRequestSoap
 * produces the JSON that callers place in RequestVo.requestSoap. post sends it as the "json" field
 * and hands the response to vo.jsonParser, acting on two response codes first. Every failure shows
 * the same toast and returns null, so callers must treat null as failure. hasNetwork is a separate
 * check on the active network.
 */
package com.rd.mbservice.soap;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rd.mbservice.activity.SplashActivity;
import com.rd.mbservice.config.ConfigInfo;
import com.rd.mbservice.config.MyApplication;
import com.rd.mbservice.info.RequestVo;
import com.rd.mbservice.log.LOG;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.json.JSONException;

public class NetUtil {
	
	/**
	 * Read once, when NetUtil is first initialized.
	 */
	private static final String Url4Json = ConfigInfo.BASE_URL;

	
	//向服务器发POST请求
	public static Object post(RequestVo vo) {
		
		LOG.LOG(LOG.INFO,NetUtil.class.getSimpleName(),"请求地址  "+Url4Json);
		// A new client is made for each call, and only the connect phase is limited, to 15*1000 =
		// 15,000 ms.
		HttpClient httpclient = new HttpClient();
		
		
		//设置HTTP头格式为UTF-8
		httpclient.getParams().setParameter("http.protocol.content-charset", "UTF-8");
		httpclient.getHttpConnectionManager().getParams().setConnectionTimeout(15*1000);
		PostMethod post = new PostMethod(Url4Json);

		String requestJson =  vo.requestSoap;
		
		// Form-encoded body with one parameter named "json" that holds the whole envelope.
		post.setRequestBody(new NameValuePair[]{
                new NameValuePair("json",requestJson)
		});
		
		// only the size is logged, the body carries the session token
		LOG.LOG(LOG.INFO,NetUtil.class.getSimpleName()," 请求报文长度"+(requestJson == null ? 0 : requestJson.length()));
		try {
			// The status code is only logged; the body is parsed whatever the HTTP status.
			int statusCode = httpclient.executeMethod(post);
			
			Log.i(NetUtil.class.getSimpleName(),"Response status code: " + statusCode);
			String rspJson=post.getResponseBodyAsString();
			LOG.LOG(LOG.INFO,NetUtil.class.getSimpleName(),"返回的json长度" + (rspJson == null ? 0 : rspJson.length()));
           
			String  code  =vo.jsonParser.getResponseCode(rspJson);
			// Parsing still goes on after this, so the caller also gets the parsed result.
			if("10400002".equals(code)){
				System.out.println("NetUtil------10400002");
				ConfigInfo.clearConfig();
			}
			if("10100007".equals(code)){
				Log.i(NetUtil.class.getSimpleName(),"Response status code: " + statusCode);
				Log.i(NetUtil.class.getSimpleName(),"Response : the user did not login");
				ConfigInfo.setLoginStatus(false);
				//token失效跳转到登录页
				Handler handler = new Handler(MyApplication.getInstance().getMainLooper());
				handler.post(new Runnable(){
					@Override
					public void run(){
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						intent.setClass(MyApplication.getInstance(), SplashActivity.class);
						MyApplication.getInstance().startActivity(intent);
					}
				});
				
			}
			
			return vo.jsonParser.parseJSON(rspJson);
			
		} catch (HttpException e) {
			showToast("请求网络异常，可能信号不好，请检查网络稍候再试");
			e.printStackTrace();
		} catch (IOException e) {
			showToast("请求网络异常，可能信号不好，请检查网络稍候再试");
			e.printStackTrace();
		} catch (JSONException e) {
			showToast("请求网络异常，可能信号不好，请检查网络稍候再试");
			e.printStackTrace();
		} catch (Exception e) {
			showToast("请求网络异常，可能信号不好，请检查网络稍候再试");
			e.printStackTrace();
		}
		return null;  

	}
	/**
	 * 提示用户异常状态.
	 */
	public static void showToast(final String message){
	
		//网络异常，GPRS连接不好，将会提示用户网络不好
		Handler handler = new Handler(MyApplication.getInstance().getMainLooper());
		handler.post(new Runnable(){
			@Override
			public void run() {
				Toast.makeText(MyApplication.getInstance(), message, Toast.LENGTH_LONG).show();
			}
		});
		
	}

	
	/**
	 *验证手机网络
	 */
	public static boolean hasNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isNetCon = false;
        System.out.println("---------------------refore---hasNetwork-----");
        // False both when there is no active network and when the active one reports itself
        // unavailable.
        if (networkInfo == null || !networkInfo.isAvailable()) {//无网络
            isNetCon = false;
            System.out.println("---------------------don't---hasNetwork-----");
            
        } else {
            isNetCon = true;
            System.out.println("------------------------hasNetwork-----");
            
        }

	    return isNetCon;
	}	

	/**
	 *   请求报文格式封装
	 * @param reqCode  请求码
	 * @param requestParam  实际请求报文数据
	 * @return  
	 */
	public static String genRequestSoap(Context context, String reqCode,Map<String, Object> requestParam) {
		Gson gson = new Gson();
		
		Map<String, Object> requestSoap = new HashMap<String, Object>();
		Map<String, String> requestHeader = new HashMap<String, String>();
		requestHeader.put("reqCode", reqCode);
		requestHeader.put("reqTime", System.currentTimeMillis()+"");
		requestHeader.put("transactionId", UUID.randomUUID().toString());
		String tokenId =ConfigInfo.getTokenId();
		// A missing token, or the literal string "null", is sent as "0".
		if("null".equals(tokenId)||TextUtils.isEmpty(tokenId)){
			requestHeader.put("tokenId",  "0");
		}else {
			requestHeader.put("tokenId",  tokenId);
		}
	
		requestSoap.put("reqHeader", requestHeader);
		// With requestParam null the envelope reads {"reqHeader":{reqCode, reqTime in ms, a random
		// transactionId, tokenId},"data":""}. The new UUID makes each call's transactionId
		// different.
		if(requestParam!=null){
			requestSoap.put("data", requestParam);
		}else{
			requestSoap.put("data", "");
		}
		return gson.toJson(requestSoap);
	}


}
