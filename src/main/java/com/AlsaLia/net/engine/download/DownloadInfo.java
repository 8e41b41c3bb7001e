/*
 * Holds one download's request parameters, progress counters, state and callbacks as public
 * mutable fields that download tasks read and update directly. The five-argument constructor makes
 * sure mDestination ends with a separator, so callers can build the target path as mDestination +
 * mFileName. updateExtendAttr and getExtendAttr keep free-form extra attributes in the single JSON
 * string extendAttr and re-parse it on every call. clone uses Object.clone, a shallow field copy,
 * so the copy shares the listeners list, bitmap and context with the original.
 */
package com.AlsaLia.net.engine.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.AlsaLia.net.engine.DownloadListener;
import com.AlsaLia.net.engine.EngineConstants;
import com.AlsaLia.net.engine.LogUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadInfo implements Serializable, Cloneable{

	private static final long serialVersionUID = 1L;
	/** 下载地址 */
	public String mUrl;
	/** 文件名 */
	public String mFileName;
	/** 对象名 */
	public String mName;
	/** 对象ID */
	public long mId;
	/** 存放路径 */
	public String mDestination;
	/** 用户标识 */
	public String mUserAgent;
	public String mMimeType;
	public String mOriginalUrl;
	public String mRedirectFileName;
	/** 当前下载文件包名 */
	public String packageName;
	public String mUserName;
	public String mPassWord;
	/** 图片标识 */
	public String mImageUrl;
	/** 资源类型 */
	public String mResType;
	
	public String resourceID;// 资源ID
	public String regeistID;

	/** 下载开始时间*/
	public long mStartTime= 0;
	/** 下载结束时间*/
	public long mFinishTime= 0;
	/** 下载暂停时间 */
	public long mStopTime=0 ;
	public int mReconncectTimes=1;
	/** 回掉方法 */
	public ArrayList<DownloadListener> listeners;
	/** 扩展属性(json) */
	public String extendAttr;
	/**
	 * Set at construction to the creation time in milliseconds, by either constructor.
	 */
	public long objectId = System.currentTimeMillis();
	public String resType;
	/** 下载协议类型 */
	public int mProtocol;
	/** 文件大小 */
	public long mTotalBytes = 0;
	/** 当前已下载大小 */
	public long mCurrentBytes = 0;
	/** 下载百分比 */
	public double mPercentage;
	/** 下载平均速率 */
	public double mAverageRate;
	/** 下载速率 */
	public double mRate;
	/** 下载Block信息*/
	public String mBlockInfo;
	/** Block数目 */
	public int mBlock = 1;
	/**
	 * 1 finished, 2 failed, 3 paused or stopped, 5 running, 6 queued.
	 */
	public int mState;   //下载状态。
	
	public boolean isFirst = true;
	
	public boolean isReady = false;
	
	public Bitmap mImageData = null;
	
	/**
	 * Leaves every field at its declared default, so mDestination and listeners stay null until a
	 * caller sets them.
	 */
	public DownloadInfo(){
		
	}
	
	public DownloadInfo(String name, String fileName, String url,String imageUrl,String destination) {
		// With a null name the exception is only printed, and the object is returned with name,
		// file name, URLs and destination all left null.
		if (null == name) {
			try {
				throw new Exception("mUrl and mDestination should not be null");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else{
			this.mName = name;
			this.mFileName = fileName;
			this.mUrl = url;
			this.mImageUrl = imageUrl;
			// Example: "/sdcard/dl" becomes "/sdcard/dl/" and "/sdcard/dl/" is kept as is;
			// destination must not be null once name is given.
			if (destination.endsWith(File.separator)){
				this.mDestination = destination;
			}else{
				this.mDestination = destination + File.separator;
			}
		}
	}
	
	
	public Boolean hasOperate=false;
	public long downloadedInGap = 0;

	public long mStopmillis = 0;
	public boolean mIsNewTask = true;
	
	public int score = 0;
	
	public int taskPostion;
	
	public boolean useSSL = false;
	
	/**
	 * 将新扩展属性放入json
	 * @param key 新属性key
	 * @param value 新属性value
	 * */
	public  void updateExtendAttr(String key, Object value){
		try {
			JSONObject jsPackage ;
			// The stored JSON is parsed and rewritten as a whole, so earlier keys survive and an
			// existing key gets its value replaced; with extendAttr {"a":1},
			// updateExtendAttr("b",2) leaves an object holding both a and b.
			if (TextUtils.isEmpty(extendAttr)){
				jsPackage = new JSONObject();
			}else{
				jsPackage = new JSONObject(this.extendAttr);
			}
			jsPackage.put(key, value);
			extendAttr = jsPackage.toString();
		} catch (JSONException e) {
			// If the old string is not valid JSON, the new value is dropped and extendAttr stays
			// as it was.
			LogUtil.error(EngineConstants.LogTag, "updateExtend attr:" + key +"value:"+ value.toString() + "e："+ e.toString());
		}
	}
	
	
	/**
	 * 获取扩展属性中指定属性值
	 * */
	public Object getExtendAttr(String key){
		JSONObject jsonObject;
		Object value = null;
		try {
			// Invalid JSON and a missing key both throw, since JSONObject.get throws for an absent
			// key, and both end with null being returned.
			jsonObject = new JSONObject(this.extendAttr);
			value = jsonObject.get(key);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return value;
	}


	@Override
	public String toString() {
		return "DownloadInfo [downloadedInGap=" + downloadedInGap
				+ ", hasOperate=" + hasOperate + ", isFirst=" + isFirst
				+ ", isReady=" + isReady + ", mAverageRate=" + mAverageRate
				+ ", mBlock=" + mBlock + ", mBlockInfo=" + mBlockInfo
				+ ", mContext=" + mContext + ", mCurrentBytes="
				+ mCurrentBytes + ", mDestination=" + mDestination
				+ ", mFileName=" + mFileName + ", mFinishTime=" + mFinishTime
				+ ", mId=" + mId + ", mImageData=" + mImageData
				+ ", mImageUrl=" + mImageUrl + ", mIsNewTask=" + mIsNewTask
				+ ", mMimeType=" + mMimeType + ", mName=" + mName
				+ ", mPassWord=" + mPassWord + ", mPercentage=" + mPercentage
				+ ", mProtocol=" + mProtocol + ", mRate=" + mRate
				+ ", mRedirectFileName=" + mRedirectFileName + ", mResType="
				+ mResType + ", mStartTime=" + mStartTime + ", mState="
				+ mState + ", mStopTime=" + mStopTime + ", mStopmillis="
				+ mStopmillis + ", mTotalBytes=" + mTotalBytes + ", mUrl="
				+ mUrl + ", mUserAgent=" + mUserAgent + ", mUserName="
				+ mUserName + ", packageName=" + packageName + ", regeistID="
				+ regeistID + ", resourceID=" + resourceID + ", score="
				+ score + ", type=" + resType + ", extendAttr" + extendAttr + ", taskPostion=" + taskPostion + "]";
	}
	
	/** 上下文 */
	public Context mContext;
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Only fields are copied, so editing the clone's listeners list also changes the
		// original's.
		return super.clone();
	}
}
