/*
 * Application base that sets up process-wide state in onCreate. It keeps a static reference to
 * itself, a string-keyed object cache and a cache folder. It then starts analytics and runs the
 * initEntity hook, the GSON deserializer setup, the manifest-based server configuration and the
 * image loader. Subclasses register response entity classes by scanning a package for
 * BusinessEntity-annotated classes or by naming classes directly, and can add rspCode enum
 * parsers. The server settings, HTTP session id and cache can be copied into a Bundle and back.
 */
package com.jaltatia.mobile.leviathan.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonDeserializer;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tendcloud.tenddata.TCAgent;
import com.jaltatia.mobile.leviathan.R;
import com.jaltatia.mobile.leviathan.business.annotation.BusinessEntity;
import com.jaltatia.mobile.leviathan.entity.ResponseEntity;
import com.jaltatia.mobile.leviathan.net.HttpFactory;
import com.jaltatia.mobile.leviathan.net.IHttpManager;
import com.jaltatia.mobile.leviathan.parser.ResponseParser;
import com.jaltatia.mobile.leviathan.parser.json.GSONParser;
import com.jaltatia.mobile.leviathan.utils.SDcardUtil;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 应用程序基类，需要在AndroidManifest中添加<br>
 * <li>server_port</li> 服务器端口<br>
 * <li>server_ip</li> 服务器IP<br>
 * <li>server_path</li> 服务器路径<br>
 */
public class BaseApplication extends Application {

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	// 全局变量区域 静态变量

	/** Loader ID生成器 */
	public static final AtomicInteger ID_GENERATOR = new AtomicInteger();
	
	/** 服务器IP key */
	public static final String SERVER_IP = "server_ip";
	/** 服务器初始path key */
	public static final String SERVER_PATH = "server_path";
	/** 服务器初始port key */
	public static final String SERVER_PORT = "server_port";
	/** 系统配置名 */
	public static final String SYSTEM_PREFERENCES_NAME = "xhrd";
	
	/**
	 * initConn replaces this with the package name, so log lines written before it runs use the
	 * default value.
	 */
	public static String TAG = "com.jaltatia.core";
	/**
	 * 缓存文件夹
	 */
	private File cacheFolder;
	/**
	 * 服务器IP
	 */
	private String serverIp;
	/**
	 * 服务器PORT
	 */
	private int serverPort;
	/**
	 * 服务器PATH
	 */
	private String serverPath;

	/**
     * 以下参数请注意回收
     */
	private Map<String, Object> mCacheMap;
	
	/** 当前应用实例 */
	private static BaseApplication mApp;

	/** 是否是测试模式 */
	private boolean mTestMode;
	
    /**
     * Only Serializable or Parcelable cache values are copied, others are dropped; a value that is
     * both goes in as Serializable because that test comes first.
     */
    public void saveInstanceState(Bundle outState) {
        outState.putString(SERVER_IP, serverIp);
        outState.putInt(SERVER_PORT, serverPort);
        outState.putString(SERVER_PATH, serverPath);
        outState.putString("session_id", HttpFactory.getInstance().getSessionId());
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : mCacheMap.entrySet()) {
            if (entry.getValue() instanceof Serializable) {
                bundle.putSerializable(entry.getKey(), (Serializable) entry.getValue());
            } else if (entry.getValue() instanceof Parcelable) {
                bundle.putParcelable(entry.getKey(), (Parcelable) entry.getValue());
            }
        }
        outState.putBundle("mCacheMap", bundle);
    }
    
    
    
    protected void initTalkingData() {
        TCAgent.init(this,getString(R.string.talkingdata_app_id),Build.MODEL);
    }
    
    /**
     * Expects a Bundle written by saveInstanceState, called after onCreate; restored cache entries
     * are merged in and replace existing values with the same key.
     */
    public void restoreInstaceState(Bundle savedInstanceState) {
        serverIp = savedInstanceState.getString(SERVER_IP);
        serverPort = savedInstanceState.getInt(SERVER_PORT);
        serverPath = savedInstanceState.getString(SERVER_PATH);
        
        IHttpManager httpManager = HttpFactory.getInstance();
        httpManager.setSessionId(savedInstanceState.getString("session_id"));
        
        Bundle bundle = savedInstanceState.getBundle("mCacheMap");
        for(String key : bundle.keySet()){
            mCacheMap.put(key, bundle.get(key));
        }
    }

	@Override
	public void onCreate() {
		// Set before anything else so getApp already returns this instance during the init calls
		// below.
		mApp = this;
		super.onCreate();
		mCacheMap = new HashMap<String, Object>(); 
		// Uses external storage when SDcardUtil reports it ready, otherwise the internal cache
		// directory.
		cacheFolder = SDcardUtil.isSDcardReady() ? getExternalCacheDir() : getCacheDir();
		
		initTalkingData();
		initEntity();
		initGSONParser();
		initConn();
		initImageManager(getApplicationContext());
		
		TCAgent.LOG_ON = false;
		TCAgent.setReportUncaughtExceptions(true);
	}

	
	private void initImageManager(Context context) {
		// Loader threads run below normal priority; LIFO means the most recently requested images
		// load first, and the memory cache gets 30 percent of the limit.
		ImageLoaderConfiguration.Builder loaderCfgBuilder = new ImageLoaderConfiguration.Builder(context)
		 .threadPriority(Thread.NORM_PRIORITY - 2)
		 .denyCacheImageMultipleSizesInMemory()
		 .discCacheFileNameGenerator(new Md5FileNameGenerator())
		 .tasksProcessingOrder(QueueProcessingType.LIFO)
		 .memoryCacheSizePercentage(30);
		
	    
		ImageLoader.getInstance().init(loaderCfgBuilder.build());
	}

	/**
	 * 初始化GSON解析器
	 */
	protected void initGSONParser() {
		GSONParser.addDeserializer(ResponseEntity.class, new ResponseParser());
	}

	/**
	 * 初始化通信方式
	 */
	protected void initConn() {
		// Missing keys are only logged: getString then yields null and getInt yields 0, so a
		// missing port gives a URL with port 0.
		Bundle metaData = null;
		try {
			ApplicationInfo info = this.getPackageManager().getApplicationInfo(
					this.getPackageName(), PackageManager.GET_META_DATA);
			metaData = info.metaData;
			TAG = info.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "can not get meta data from AndroidManifest.xml", e);
		}
		if(metaData == null) {
			Log.e(TAG, "meta-data is unavailable.");
		} else {
			if (!metaData.containsKey(SERVER_IP)) {
				Log.e(TAG, "server ip is unavailable.");
			}
			this.serverIp = metaData.getString(SERVER_IP);
			if (!metaData.containsKey(SERVER_PORT)) {
				Log.e(TAG, "server port is unavailable.");
			}
			this.serverPort = metaData.getInt(SERVER_PORT);
			if (!metaData.containsKey(SERVER_PATH)) {
				Log.e(TAG, "server path is unavailable.");
			}
			this.serverPath = metaData.getString(SERVER_PATH);
		}
	}
	
	/**
	 * Lists every class name in the app's dex file and loads those starting with the prefix; it is
	 * a plain string prefix, so "a.b" also matches "a.bc". A null or empty name does nothing, and
	 * a class that fails to load is logged and skipped.
	 */
	protected final void initEntityByPackage(String packageName) {
	    if(!TextUtils.isEmpty(packageName)) {
    		try {
    			DexFile df = new DexFile(getPackageResourcePath());
    				Enumeration<String> es = df.entries();
    				while (es.hasMoreElements()) {
    					String classPath = es.nextElement();
    					try {
    						if (classPath.startsWith(packageName)) {
        						Class<?> clazz = Class.forName(classPath);
        						initEntityByClass(clazz);
        					}
    					} catch (NoClassDefFoundError e) {
    	        			Log.e(TAG, "load class failed. class: " + classPath);
    	        		} catch (ClassNotFoundException e) {
    	        			Log.e(TAG, "init entity by package failed. entity: " + classPath);
    	        		}
    				}
    				df.close();
    		} catch (IOException e) {
    			Log.e(TAG, "load dex file failed. path: " + getPackageResourcePath(), e);
    		}
	    }
	}
	
	/**
	 * 初始化业务实体
	 */
	protected void initEntity() {
	}
	
	protected final void initEntityByClass(Class<?> clazz) {
		if (clazz.isAnnotationPresent(BusinessEntity.class)) {
			// The annotation's requestCode is the key ResponseParser uses to find the TypeToken
			// for a response.
			ResponseParser.registerClass(clazz.getAnnotation(BusinessEntity.class).requestCode(), TypeToken.get(clazz));
		}
	}
	
	/**
	 * Registers the deserializer with GSON and the enum type with ResponseParser under the field
	 * name "rspCode".
	 */
	protected final void registerExternalRspCodeParser(Class<? extends Enum<?>> clazz, JsonDeserializer<? extends Enum<?>> parser) {
		addEnumByClass("rspCode", clazz, parser);
	}

	private final void addEnumByClass(String name, Class<? extends Enum<?>> clazz, JsonDeserializer<? extends Enum<?>> parser) {
		// A non-enum class is skipped with a debug log instead of an exception.
		if(!clazz.isEnum()) {
			Log.d(TAG, "class: " + clazz + " is not enum, just ignored.");
		} else {
			GSONParser.addDeserializer(clazz, parser);
			ResponseParser.registerEnumParser(name, TypeToken.get(clazz));
		}
	}

		
	/**
	 * 获取缓存文件夹 优先SD卡，无SD卡则系统管理
	 * 
	 * @return
	 */
	public File getCacheFolder() {
		return cacheFolder;
	}

	/**
	 * 获取服务器PORT
	 * 
	 * @return
	 */
	public int getServerPort() {
		return serverPort;
	}

	/**
	 * 设置服务器IP
	 * 
	 * @param serverIp
	 */
	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	/**
	 * 获取服务器path
	 * 
	 * @return
	 */
	public String getServerPath() {
		return serverPath;
	}
	
	public boolean isTestMode() {
        return mTestMode;
    }
	
	

	/**
	 * 获取服务器URL
	 * 
	 * @return
	 */
	public String getServerUrl() {
		return String.format("http://%s:%s/%s", serverIp, serverPort,
				serverPath);
	}
	
	/**
	 * The cast is unchecked: a wrong target type fails with ClassCastException at the caller's
	 * assignment, not here.
	 */
	public <T> T removeFromCacheMap(String key) {
        return (T) mCacheMap.remove(key);
    }
	
	/**
	 * Returns the value so a call can store and use it in one expression.
	 */
	public Object saveToCacheMap(String key, Object value) {
		mCacheMap.put(key, value);
		return value;
	}
	
	@SuppressWarnings("unchecked")
	public <T> T getFromCacheMap(String key) {
		return (T) mCacheMap.get(key);
	}
	
	/**
	 * 获取当前应用实例
	 * 
	 * @return 当前应用实例
	 */
	public static BaseApplication getApp() {
		return mApp;
	}
	
	/**
	 * 获取Loader ID
	 * 
	 * @return
	 */
	public static int getLoaderId() {
		// Returns 0, 1, 2 and so on; when the counter reaches Integer.MAX_VALUE it returns that
		// value and resets the counter to 0, so ids never go negative.
		return ID_GENERATOR.get() == Integer.MAX_VALUE ? ID_GENERATOR
				.getAndSet(0) : ID_GENERATOR.getAndIncrement();
	}
}
