/*
 * Keeps the app's settings and session data in one private SharedPreferences file named cfgInfo,
 * and exposes them as static getter and setter pairs. It also defines constants for service
 * endpoints, error codes and interface codes that are fixed when the class loads. Every accessor
 * fetches the preferences again through getcfg or getEditor. Getters read with a fixed default;
 * setters write, commit, and in most cases return the commit result. Some static fields are
 * computed at class load from MyApplication.getInstance(), a system property and V8ConfigFile, so
 * those must work before ConfigInfo is first touched. The rest are device helpers (IMEI, MAC,
 * model, version), private-file copying, MD5 hex hashing and a colored text builder.
 */
package com.rd.mbservice.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.rd.mbservice.activity.MainActivity;
import com.rd.mbservice.info.UserInfo;
import com.rd.mbservice.log.LOG;
import com.rd.mbservice.utils.config.V8ConfigFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ConfigInfo {

	/**
	 * ARGB color applied to the nickname and its colon in getDongtaiContent.
	 */
	private static final int COLOR_NAME = 0xFF003366;

	/**
	 * Returned unchanged by getSubjectID.
	 */
	private static final String SUBJECT_ID = "main";

	public static final String clientType = "_main";

	/**
	 * Working directories chosen by getHomeDirFromModel. The second is used only when Build.MODEL
	 * equals the single model string compared there, and the first on every other device.
	 */
	public static final String CONFIG_HOME_DIR_1 = "/sdcard/xhrdv2.0/";
	public static final String CONFIG_HOME_DIR_2 = "/MH900/xhrdv2.0/";

	public static final int FLAG_0 = 0;
	public static final int FLAG_1 = 1;
	public static final int FLAG_2 = 2;

	public static final int HISTORYR_ITEM_COUNT = 10;

	// 提交的操作系統類型
	public static String OS = "android";

	public static final String VERSION_CODE_PER = "";

	public static final String FOLDER_SUF = "";
	public static final String SERVICE_NAME_SUF = "";

	/**
	 * Because this is null, CA_URL below is always read from V8ConfigFile while the class
	 * initializes.
	 */
	public static final String DEFAULT_CA_URL = null;

	/**
	 * Preference key under which setApkCode2Cfg writes the apk code and getApkCodeFromCfg reads
	 * it.
	 */
	public static final String m_sApkCodeCfgTag = "APKCODE";
	public static final String m_sApkCodeFileName = "apkcode";
	public static final String m_sDefaultApkCode = "UNION_A_B_V1.0.0_20150508";

	/**
	 * Fallback used when the system property mbservice.api is unset. Because it is not null, the
	 * BASE_URL initializer never reaches its V8ConfigFile branch, and setting the property
	 * replaces this value entirely.
	 */
	public static final String DEFAULT_BASE_URL = "http://api.example:9528/service/interface";

	
	// 手机端流程集
	public static final String BASE_URL = System.getProperty("mbservice.api", DEFAULT_BASE_URL == null ? getV8Config(V8ConfigFile.BASE_URL) : DEFAULT_BASE_URL);
	
	/**
	 * Read from V8ConfigFile during class initialization, so that file must be loadable by then.
	 * The detail URL below keeps BASE_URL up to, but not including, its last slash and appends a
	 * fixed path; for example x/service/interface becomes x/service/news/... A BASE_URL with no
	 * slash gives lastIndexOf -1, and substring then throws during class initialization.
	 */
	public static final String CA_URL = (DEFAULT_CA_URL == null ? getV8Config(V8ConfigFile.CA_URL) : DEFAULT_CA_URL);

	// 资讯详情底层URL
	public static final String INFORDETAIL_URL = BASE_URL.substring(0,
				BASE_URL.lastIndexOf("/")) + "/news/FyTermNews!showDetail.action?";

	// 提示服务器
	public static final String IM_SERVICE_IP = "203.0.113.205 ";

	public static final int TOP_LOG_LEVEL = 4;

	public static final int TRUE = 1;
	public static final int FALSE = 0;

	// 请求消息错误类型
	// 消息格式为空
	public static final String ERROR_REQUEST_MESSAGE_NULL = "10100001";
	// 消息格式非json
	public static final String ERROR_REQUEST_MESSAGE_FORMAT = "10100002";
	// 消息缺少必要字段
	public static final String ERROR_REQUEST_MESSAGE_PARAMETER_MISSING = "10100003";
	// 消息字段类型不匹配
	public static final String ERROR_REQUEST_MESSAGE_PARAMETER_TYPE = "10100004";
	// token验证失败（不存在或过期）
	public static final String ERROR_REQUEST_TOKEN_INEXISTENCEOREXPIRE = "10100005";
	// json格式错误
	public static final String ERROR_REQUEST_JSON_FORMAT = "10100008";
	// 服务不存在
	public static final String ERROR_REQUEST_SERVICE_INTERFACE = "10100006";
	// 多设备登录
	public static final String ERROR_REQUEST_ISREPEATLOGIN = "10100016";

	/**
	 * Evaluated once at class load, so MyApplication.getInstance() must already return the running
	 * application, or initializing ConfigInfo throws. Each of the three service names below is
	 * this package name followed by a fixed class path.
	 */
	public static final String PACKAGE_NOW = MyApplication.getInstance().getPackageName();

	public static final String NOTIFI_SERVICE_NAME = PACKAGE_NOW
		+ ".com.sansec.pushClient.NotificationService";
	public static final String DOWANLOAD_SERVICE_NAME = PACKAGE_NOW
			+ ".com.sansec.service.DownloadService2";
	public static final String PULL_MESSAGE_NAME = PACKAGE_NOW
			+ ".com.sansec.service.PullMessageService";

	/**
	 * Tag passed to LOG.LOG by every error branch in this class. It is not final, so reassigning
	 * it changes the tag of all later log lines.
	 */
	public static String LOGTAG = "ConfigInfo";

	// 登陆标志位
	public static final int LOGIN = 0;
	/**
	 * Values for the tagLogin preference. getTagLogin falls back to 1, the same value as UN_LOGIN,
	 * when nothing is stored.
	 */
	public static final int UN_LOGIN = 1;

	public static final String Founder_User_Name = "demo_user";
	public static final String Founder_User_Password = "PASSWORD_PLACEHOLDER";

	/**
	 * Shared scratch slots. Almost every accessor overwrites cfg or cfgEdit with a fresh handle
	 * before using it, so no method depends on what an earlier call left here.
	 */
	private static SharedPreferences cfg = null;
	private static SharedPreferences.Editor cfgEdit = null;
	/**
	 * In-memory copies of the four alert switches. The is...State getters read them only on the
	 * branch where no preferences handle was obtained; otherwise the stored preference wins.
	 */
	private static boolean msgState = false;
	private static boolean callState = false;
	private static boolean videoState = false;
	private static boolean appointmentState = false;

	/**
	 * Build.VERSION.SDK holds the API level as a string, so callers must parse it before comparing
	 * numerically.
	 */
	public static String getOSVersion() {

		return android.os.Build.VERSION.SDK;
	}

	public static String getApkCode() {

		String sApkCode = null;

		if (sApkCode == null) {

			sApkCode = ConfigInfo.m_sDefaultApkCode;

		}

		return sApkCode;
	}

	/**
	 * Returns null when setApkCode2Cfg has never stored a value, because null is the default
	 * passed to getString.
	 */
	public static String getApkCodeFromCfg() {
		String sApkCode = null;
		cfg = getcfg();

		sApkCode = cfg.getString(ConfigInfo.m_sApkCodeCfgTag, null);

		return sApkCode;

	}

	/**
	 * Writes the tag only when an editor was obtained; otherwise it logs a trace line and stores
	 * nothing.
	 */
	public static void setApkCode2Cfg(String sApkCodeIn) {
		cfgEdit = getEditor();

		if (cfgEdit != null) {
			cfgEdit.putString(ConfigInfo.m_sApkCodeCfgTag, sApkCodeIn);
			cfgEdit.commit();
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
	}

	/**
	 * Stored as given under IMPassword. The commit result is discarded, unlike most setters here.
	 */
	public static void setIMPassword(String password) {
		SharedPreferences.Editor mEditor = ConfigInfo.getEditor();
		mEditor.putString("IMPassword", password).commit();
	}
	/**
	 * Returns an empty string, not null, before any password has been saved.
	 */
	public static String getIMPassword() {
		SharedPreferences mPreferences = ConfigInfo.getcfg();
		String password =  mPreferences.getString("IMPassword", "");
		return password;

	}

	public static String getSubjectID() {
		return SUBJECT_ID;
	}

	/**
	 * Removes every whitespace character, so a model reported as "Ab 12 X" yields "Ab12X".
	 * createCfgFile stores this value under TerminalSpecID.
	 */
	public static String getSpecID() {
		return android.os.Build.MODEL.replaceAll("\\s", "");// 终端厂商过滤空格后结果
	}

	/**
	 * Returns an empty string until createCfgFile or setTerminalID has written TerminalID.
	 */
	public static String getTerminalID() {
		String terminalID;
		cfg = getcfg();
		terminalID = cfg.getString("TerminalID", "");
		return terminalID;

	}

	/**
	 * Exact, case-sensitive comparison. A model string with extra text or different case gets the
	 * default directory.
	 */
	public static String getHomeDirFromModel() {
		if ("MH900".equals(android.os.Build.MODEL))

			return CONFIG_HOME_DIR_2;

		else
			return CONFIG_HOME_DIR_1;

	}

	/**
	 * 判断当前应用是否第一次使用
	 * 
	 * @return
	 */
	public static boolean isCfgExist() {
		// The path is built by hand from the package name and the preference name cfgInfo used by
		// getcfg, so renaming the preferences file means changing both. The XML file exists only
		// after a first commit, so its presence means settings were written at least once.
		String cfgpath = "/data/data/"
				+ MyApplication.getInstance().getPackageName()
				+ "/shared_prefs/cfgInfo.xml";

		// Prints the computed path to standard output on every call.
		System.out.println("the cfgpath is " + cfgpath);
		File file = new File(cfgpath);
		return file.exists();
	}

	/**
	 * Every call asks the application context for the same named file in private mode, so all
	 * accessors in this class share one store.
	 */
	private static SharedPreferences getcfg() {
		SharedPreferences cfg = MyApplication.getInstance()
				.getSharedPreferences("cfgInfo", Context.MODE_PRIVATE);

		return cfg;
	}

	/**
	 * Returns a new editor each time. Puts on it take effect only when commit is called on that
	 * same editor.
	 */
	private static SharedPreferences.Editor getEditor() {
		SharedPreferences.Editor cfgEdit = getcfg().edit();

		return cfgEdit;
	}
	
	/**
	 * Writes the spec id, terminal id and model-based home directory in one commit, so all three
	 * are stored together or not at all.
	 */
	public static boolean createCfgFile(String terminalId) {
		boolean y;
		cfgEdit = getEditor();
		cfgEdit.putString("TerminalSpecID", getSpecID()); // 终端类型：终端厂商
		cfgEdit.putString("TerminalID", terminalId); // TERMINAL：终端标识
		cfgEdit.putString("HomeDir", getHomeDirFromModel()); 
		// commit writes synchronously and returns false if the write failed, so true means all
		// three values were persisted.
		y = cfgEdit.commit();
		System.out.println("[ConfigInfo Create:]--TerminalID---" + terminalId);
		return y;
	}

	// 保存历史成员id和password
	public static boolean setUserInfo(String memberAccount, String memberPassword) {
		// Account and password go in one commit. getUserInfo reads them back and clearConfig
		// removes them.
		cfgEdit = getEditor();
		cfgEdit.putString("MemberAccount", memberAccount);
		cfgEdit.putString("MemberPassword", memberPassword);
		return cfgEdit.commit();
	}

	// 获取成员信息
	public static String[] getUserInfo() {
		// Index 0 holds the account and index 1 the password. Either is null when missing, for
		// example after clearConfig.
		String[] userInfo = new String[2];
		cfg = getcfg();
		userInfo[0] = cfg.getString("MemberAccount", null);
		userInfo[1] = cfg.getString("MemberPassword", null);
		return userInfo;
	}
	
	/**
	 * Stored under voipAccount, a key separate from voipId, which setCloudVoipAccount writes.
	 */
	public static boolean setVoipAccount(String voipAccount) {
		cfgEdit = getEditor();
		cfgEdit.putString("voipAccount", voipAccount);
		return cfgEdit.commit();
	}
	
	public static String getVoipAccount() {
		String voipAccount = null;
		cfg = getcfg();
		voipAccount = cfg.getString("voipAccount", null);
		
		return voipAccount;
	}
	
	/**
	 * 保存下单号的状态
	 * @param id :下单号
	 * @param state :当前状态
	 * @return
	 */
	public static boolean setOrderId(String id, String state) {
		// The order id itself is the preference key, so it shares one namespace with every fixed
		// key in this file. An id equal to a key such as tokenId would overwrite that setting.
		cfgEdit = getEditor();
		cfgEdit.putString(id, state);
		return cfgEdit.commit();
	}

	/**
	 * 根据下单号获取保存的状态
	 * @param id :下单号
	 * @return :当前状态
	 */
	public static String getOrderId(String id) {
		// Returns null when no state was saved for this id.
		String state = null;
		cfg = getcfg();
		state = cfg.getString(id, null);
		return state;
	}
	
	//获取tokenId
	public static String getTokenId() {
		// Returns null before setTokenId runs, and again after clearConfig removes the key.
		String tokenId = null;
		cfg = getcfg();
		tokenId = cfg.getString("tokenId", null);
		return tokenId;
	}
	
	public static boolean setTokenId(String tokenId) {
		cfgEdit = getEditor();
		cfgEdit.putString("tokenId", tokenId);
		return cfgEdit.commit();
	}	
	
	//获取未读消息条数
	public static int getMsgCount() {
		// Returns 0 when no count is stored.
		int msgCount = 0;
		cfg = getcfg();
		msgCount = cfg.getInt("msgCount", 0);
		return msgCount;
	}
	
	public static boolean setMsgCount(int msgCount) {
		cfgEdit = getEditor();
		cfgEdit.putInt("msgCount", msgCount);
		return cfgEdit.commit();
	}	
	
	//获取咨询条数
	public static int getDuihuaCount() {
		// Reads the single overall counter. Per-chat counters live under separate keys handled by
		// getChatMessageCount.
		int duihuaCount = 0;
		cfg = getcfg();
		duihuaCount = cfg.getInt("duihuaCount", 0);
		return duihuaCount;
	}
	
	public static boolean setDuihuaCount(int duihuaCount) {
		// Negative input is clamped, so setDuihuaCount(-3) stores 0 and the counter never goes
		// below zero.
		if (duihuaCount < 0) {
			duihuaCount = 0;
		}
		cfgEdit = getEditor();
		cfgEdit.putInt("duihuaCount", duihuaCount);
		return cfgEdit.commit();
	}	
	
	/**
	 * Kept as a string and defaults to "480" when unset.
	 */
	public static String getDpiWidth() {
		String dpiWidth = null;
		cfg = getcfg();
		dpiWidth = cfg.getString("dpiWidth", "480");
		return dpiWidth;
	}
	
	public static boolean setDpiWidth(String dpiWidth) {
		cfgEdit = getEditor();
		cfgEdit.putString("dpiWidth", dpiWidth);
		return cfgEdit.commit();
	}
	
	/**
	 * Returns an empty string until setUsrBalance stores a value.
	 */
	public static String getUsrBalance() {
		String usrBalance = null;
		cfg = getcfg();
		usrBalance = cfg.getString("usrBalance", "");
		return usrBalance;
	}
	
	public static boolean setUsrBalance(String usrBalance) {
		boolean y;
		// A null balance is rejected with false, and the stored value stays unchanged.
		if(null == usrBalance) {
			y = false;
		}
		else {
			cfgEdit = getEditor();
			cfgEdit.putString("usrBalance", usrBalance);
			y = cfgEdit.commit();
		}
		return y;
	}
	
	//客户的等级
	public static String getUsrType() {
		String usrType = null;
		cfg = getcfg();
		usrType = cfg.getString("usrType", "");
		return usrType;
	}
	
	public static boolean setUsrType(String usrType) {
		cfgEdit = getEditor();
		cfgEdit.putString("usrType", usrType);
		return cfgEdit.commit();
	}	
	
	//会话要转给的服务人员id
	public static String getPersonTermId() {
		// Each of the following string getters has its own key and returns an empty string when
		// nothing is stored.
		String personTermId = null;
		cfg = getcfg();
		personTermId = cfg.getString("personTermId", "");
		return personTermId;
	}
	
	public static boolean setPersonTermId(String personTermId) {
		cfgEdit = getEditor();
		cfgEdit.putString("personTermId", personTermId);
		return cfgEdit.commit();
	}	
	
	//tmp公用变量
	public static String getTmpUrl() {
		String tmpUrl = null;
		cfg = getcfg();
		tmpUrl = cfg.getString("tmpUrl", "");
		return tmpUrl;
	}
	
	public static boolean setTmpUrl(String tmpUrl) {
		cfgEdit = getEditor();
		cfgEdit.putString("tmpUrl", tmpUrl);
		return cfgEdit.commit();
	}
	
	
	//获取平台的wenhao
	public static String getWenhao() {
		// Stored under wenhao, a key separate from 1QiWenHao, which get1QiWenHao reads.
		String wenHao = null;
		cfg = getcfg();
		wenHao = cfg.getString("wenhao", "");
		return wenHao;
	}
	
	public static boolean setWenhao(String wenHao) {
		cfgEdit = getEditor();
		cfgEdit.putString("wenhao", wenHao);
		return cfgEdit.commit();
	}
	
	//获取平台的loginName
	public static String getLoginName() {
		// Returns an empty string when unset. isYouke treats that empty result as having no login.
		String loginName = null;
		cfg = getcfg();
		loginName = cfg.getString("loginName", "");
		return loginName;
	}
	
	public static boolean setLoginName(String loginName) {
		cfgEdit = getEditor();
		cfgEdit.putString("loginName", loginName);
		return cfgEdit.commit();
	}	
	
		//获取平台的loginPassword
	public static String getLoginPassword() {
		String loginPassword = null;
		cfg = getcfg();
		loginPassword = cfg.getString("loginPassword", "");
		return loginPassword;
	}
	
	public static boolean setLoginPassword(String loginPassword) {
		cfgEdit = getEditor();
		cfgEdit.putString("loginPassword", loginPassword);
		return cfgEdit.commit();
	}		

		//获取平台的loginPasswordMd5
	public static String getLoginPasswordMd5() {
		// Nothing here links this key to loginPassword. setLoginPasswordMd5 stores whatever string
		// it is given.
		String loginPasswordMd5 = null;
		cfg = getcfg();
		loginPasswordMd5 = cfg.getString("loginPasswordMd5", "");
		return loginPasswordMd5;
	}
	
	public static boolean setLoginPasswordMd5(String loginPasswordMd5) {
		cfgEdit = getEditor();
		cfgEdit.putString("loginPasswordMd5", loginPasswordMd5);
		return cfgEdit.commit();
	}		

	/**
	 * Hashes value.getBytes() with MD5 and renders the 16-byte digest as 32 lowercase hex
	 * characters. Any exception, including one from a null value, is printed and the method
	 * returns null.
	 */
	public static String getPassWordMd5(String value){
		String mdStr = null;
    	try {
			//生成一个MD5加密计算摘要
			MessageDigest md = MessageDigest.getInstance("MD5");
			//计算md5函数
			md.update(value.getBytes());
			mdStr = byteArrayToHexString(md.digest());
			// Logs only that hashing happened, never the input or the digest.
			LOG.LOG(LOG.TRACE, LOGTAG, "the password md5 is computed");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mdStr;
	}
	
	/**
	 * Overrides the spec id that createCfgFile derived from the model.
	 */
	public static boolean setSpecID(String specId) {
		cfgEdit = getEditor();
		cfgEdit.putString("TerminalSpecID", specId);
		return cfgEdit.commit();
	}	
	
	public static String getTerminalSpecID() {
		String specId = null;
		cfg = getcfg();
		// Falls back to the live, whitespace-stripped model when TerminalSpecID was never stored.
		specId = cfg.getString("TerminalSpecID", getSpecID());
		return specId;
	}	
	
	//获取工作目录
		public static String getHomeDir() {
			// Uses the stored HomeDir when present and recomputes it from the model otherwise, so
			// a value from setHomeDir takes precedence over the device default.
			String homeDir = null;
			cfg = getcfg();
			homeDir = cfg.getString("HomeDir", getHomeDirFromModel());
			return homeDir;
		}	

	public static boolean setHomeDir(String homeDir) {
		cfgEdit = getEditor();
		cfgEdit.putString("HomeDir", homeDir);
		return cfgEdit.commit();
	}	
	
	public static boolean setTerminalID(String terminalID) {
		cfgEdit = getEditor();
		cfgEdit.putString("TerminalID", terminalID); 
		return cfgEdit.commit();
	}
	
	/**
	 * 上次更新下载列表的时间
	 * @return
	 */
	public static String getLastUpdateDownlistTime() {
		// Returns an empty string when nothing was recorded. The stored format is whatever the
		// caller passed to the setter.
		String time = "";
		cfg = getcfg();
		time = cfg.getString("LastUPTime", "");
		return time;
	}	
	public static boolean setLastUpdateDownlistTime(String time) {
		cfgEdit = getEditor();
		cfgEdit.putString("LastUPTime", time); 
		return cfgEdit.commit();
	}	
	
	
	/**
	 * write private file
	 * */

	public static void writePrivateFile(InputStream is, String fileName) {
		// Copies an input stream into a private app file. MODE_PRIVATE replaces any existing
		// content of that file.
		try {
			OutputStream fileOut = MyApplication.getInstance()
					.openFileOutput(fileName, Context.MODE_PRIVATE);

			// Copies in 4096-byte chunks until read returns -1. Only the count actually read is
			// written, so a short last chunk adds no stale bytes.
			byte[] buffer = new byte[4096];
			int count;
			while ((count = is.read(buffer)) != -1) {
				fileOut.write(buffer, 0, count);
			}

			fileOut.flush();
			// Also closes the caller's stream, so callers must not reuse it after this method
			// returns.
			is.close();
			fileOut.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the named asset and hands the stream to the stream overload, which closes it after
	 * copying. A missing asset is printed and nothing is written.
	 */
	public static void writePrivateFile(String assetName, String fileName) {
		try {
			InputStream is = MyApplication.getInstance().getAssets().open(assetName);
			ConfigInfo.writePrivateFile(is, fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void writePrivateFile(byte[] buffer, String fileName) {
		// A null buffer or name returns before any file is opened. An empty buffer still creates
		// an empty file.
		if (buffer == null || fileName == null)
			return;

		InputStream is = new ByteArrayInputStream(buffer);
		ConfigInfo.writePrivateFile(is, fileName);
	}

	/**
	 * Returns the telephony device id only when it has at least six characters and does not start
	 * with six zeros. For example, "000000123456" and "12345" both give null.
	 */
	public static String getIMEI() {
		TelephonyManager tm = (TelephonyManager) MyApplication.getInstance()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String sIMEI = tm.getDeviceId();

		if (sIMEI != null && sIMEI.length() >= 6) {
			if (sIMEI.substring(0, 6).equals("000000")) {
				sIMEI = null;
			}
		} else
			sIMEI = null;

		return sIMEI;
	}

	/**
	 * Reads the MAC address from the current Wi-Fi connection info.
	 */
	public static String getMacAddress() {
		WifiManager wifi = (WifiManager) MyApplication.getInstance()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * Same directory as getAppFilePath.
	 */
	public static String getCertBasePath() {
		return ConfigInfo.getAppFilePath();
	}

	/**
	 * Prefers the IMEI: the MAC is dropped whenever getIMEI returns a value. The resulting id
	 * therefore starts with IMEI on devices that report one, and with MAC otherwise.
	 */
	public static String getFirstTerminalID() {
		String sIMEI = ConfigInfo.getIMEI();
		String sMAC = ConfigInfo.getMacAddress();

		if (sIMEI != null)
			sMAC = null;

		return getTerminalIDfrom2(sIMEI, sMAC);
	}

	/**
	 * Prefixes the chosen source. IMEI "123456789012345" gives "IMEI123456789012345"; with no
	 * IMEI, MAC "aa:bb" gives "MACaa:bb"; both null gives null. An IMEI wins even when a MAC is
	 * also passed.
	 */
	public static String getTerminalIDfrom2(String sIMEI, String sMAC) {
		String termId = null;

		if (sIMEI == null) {
			if (sMAC != null) {
				termId = "MAC" + sMAC;
			}
		} else {
			termId = "IMEI" + sIMEI;
		}
		return termId;
	}

	/**
	 * Built from the package name under /data/data and ends with a slash, so callers append a file
	 * name directly.
	 */
	public static String getAppFilePath() {

		return "/data/data/" + MyApplication.getInstance().getPackageName()
				+ "/files/";

	}

	public static String getDesVersion() {

		// String concatenation turns a null version name into the text "null".
		return "" + ConfigInfo.getVersionName();

	}

	/**
	 * Returns 0 when the package manager cannot find this package.
	 */
	public static int getVersionCode() {
		int nVersionCode = 0;
		try {
			nVersionCode = (MyApplication.getInstance().getPackageManager()
					.getPackageInfo(MyApplication.getInstance()
							.getPackageName(), 0)).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return nVersionCode;
	}

	/**
	 * Returns an empty string when the package is not found.
	 */
	public static String getVersionName() {
		String sVersion = "";
		try {
			sVersion = (MyApplication.getInstance().getPackageManager()
					.getPackageInfo(MyApplication.getInstance()
							.getPackageName(), 0)).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return sVersion;
	}

	/**
	 * Always sits under the model-derived directory rather than the stored HomeDir, so setHomeDir
	 * does not move it.
	 */
	public static String getIconPath() {
		String iconPath = ConfigInfo.getHomeDirFromModel() + "icon/";
		File f = new File(iconPath);
		// Creates the directory chain on first use. The mkdirs result is not checked, and the path
		// is returned either way.
		if (!f.exists()) {
			f.mkdirs();
		}
		return iconPath;

	}

	/**
	 * Appends two hex characters per byte, so a 16-byte digest yields 32 characters with leading
	 * zeros kept.
	 */
	private static String byteArrayToHexString(byte[] bytes) {
		StringBuffer resultSb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			resultSb.append(byteToHexString(bytes[i]));
		}
		return resultSb.toString();
	}

	/**
	 * 将单个字节码转换成16进制字符串
	 * 
	 * @param b
	 *            要转换的字节码
	 * @return 16进制字符串
	 */
	private static String byteToHexString(byte b) {
		// Java bytes are signed, so negatives are shifted into 0..255. For example, -1 becomes
		// 255, which splits into 15 and 15 and gives "ff".
		int n = b;
		if (n < 0) {
			n = 256 + n;
		}
		// High nibble first, then low nibble. The byte 10 gives 0 and 10, so the result is "0a"
		// with its leading zero.
		int d1 = n / 16;
		int d2 = n % 16;
		return hexDigits[d1] + hexDigits[d2];
	}

	/**
	 * Lowercase digits indexed by nibble value 0 to 15. No static initializer above hashes
	 * anything, so this array is ready before any call uses it.
	 */
	private static final String hexDigits[] = { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

	/**
	 * 
	 * @title getDongtaiContent
	 * @description 返回格式" 昵称：动态内容"
	 * @param String
	 *            nickName 昵称
	 * @param String
	 *            msgContent 消息内容
	 * @return SpannableString 格式化后的显示内容
	 */
	public static SpannableString getDongtaiContent(String nickName,
			String msgContent) {
		// Builds "nickname:content" and colors only the nickname and the colon.
		String dongtaiContent = new String();
		// A null nickname becomes empty, so the text starts with ":" and only the colon is
		// colored.
		if (nickName == null) {
			nickName = "";
		}
		// A null msgContent is appended as the text "null" by string concatenation.
		dongtaiContent = nickName + ":" + msgContent;
		SpannableString spannable = new SpannableString(dongtaiContent);
		// The span runs from 0 to the nickname length plus one, which covers the colon. For "Ann"
		// and "hi" the text is "Ann:hi" and indices 0 to 4 are colored. EXCLUSIVE_EXCLUSIVE keeps
		// text inserted at either edge uncolored.
		spannable.setSpan(new ForegroundColorSpan(COLOR_NAME), 0,
				nickName.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}
	
	//电话号码
	public static String getmobileNbr() {
		// Each profile field below has its own key and defaults to an empty string when unset.
		String mobileNbr = null;
		cfg = getcfg();
		mobileNbr = cfg.getString("mobileNbr", "");
		return mobileNbr;
	}
	
	public static boolean setmobileNbr(String mobileNbr) {
		cfgEdit = getEditor();
		cfgEdit.putString("mobileNbr", mobileNbr);
		return cfgEdit.commit();
	}	
	
//名称
	public static String getname() {
		String name = null;
		cfg = getcfg();
		name = cfg.getString("name", "");
		return name;
	}
	
	public static boolean setname(String name) {
		cfgEdit = getEditor();
		cfgEdit.putString("name", name);
		return cfgEdit.commit();
	}	

	public static String getsex() {
		String sex = null;
		cfg = getcfg();
		sex = cfg.getString("sex", "");
		return sex;
	}
	
	public static boolean setsex(String sex) {
		cfgEdit = getEditor();
		cfgEdit.putString("sex", sex);
		return cfgEdit.commit();
	}		
		//邮箱
	public static String getemail() {
		String email = null;
		cfg = getcfg();
		email = cfg.getString("email", "");
		return email;
	}
	
	public static boolean setemail(String email) {
		cfgEdit = getEditor();
		cfgEdit.putString("email", email);
		return cfgEdit.commit();
	}	

	//QQ
	public static String getqq() {
		String qq = null;
		cfg = getcfg();
		qq = cfg.getString("qq", "");
		return qq;
	}
	
	public static boolean setqq(String qq) {
		cfgEdit = getEditor();
		cfgEdit.putString("qq", qq);
		return cfgEdit.commit();
	}
	
	//昵称
	public static String getpetName() {
		// Reads petNames, the same key that setpetNames writes, even though this getter's name is
		// singular.
		String petNames = null;
		cfg = getcfg();
		petNames = cfg.getString("petNames", "");
		return petNames;
	}
	
	public static boolean setpetNames(String petNames) {
		cfgEdit = getEditor();
		cfgEdit.putString("petNames", petNames);
		return cfgEdit.commit();
	}	
	//记录tab的位置
	public static int getFlagHome() {
		// Defaults to 0 when no tab position has been saved.
		int flagHome = 0;
		cfg = getcfg();
		flagHome = cfg.getInt("flagHome", 0);
		return flagHome;
	}
	
	public static boolean setFlagHome(int flagHome) {
		cfgEdit = getEditor();
		cfgEdit.putInt("flagHome", flagHome);
		return cfgEdit.commit();
	}
	
	public static boolean setPeriod(int period) {
		cfgEdit = getEditor();
		cfgEdit.putInt("Period", period);
		return cfgEdit.commit();
	}		

	/**
	 * Falls back to 3000 when no Period has been stored.
	 */
	public static int getPeriod() {
		cfg = getcfg();
		int period = cfg.getInt("Period", 3000);
		return period;
	}	
	
	/** 清除配置 */
	public static void clearConfig() {
		// putString with null removes these keys, so later reads return their defaults. The IM
		// flag is reset and MainActivity.logoutIMService runs only after this commit, so the
		// stored session is gone before the IM logout starts.
		cfgEdit = getEditor();
		cfgEdit.putString("tokenId", null);
		cfgEdit.putString("MemberAccount", null);
		cfgEdit.putString("MemberPassword", null);
		cfgEdit.commit();
		setLoginIMStatus(false);
		MainActivity.logoutIMService();
	}		

	
	public static boolean setFlagWifi(boolean isWifi) {
		cfgEdit = getEditor();
		cfgEdit.putBoolean("isWifi", isWifi);
		return cfgEdit.commit();
	}
	
	/**
	 * Returns false when the flag was never set.
	 */
	public static boolean getFlagWifi() {
		cfg = getcfg();
		boolean isWifi = cfg.getBoolean("isWifi", false);
		return isWifi;
	}
	
	/**
	 * Each chat has its own key: chatId "42" uses "duihuaCount-42", and a null id becomes
	 * "duihuaCount-null".
	 */
	public static int getChatMessageCount(String chatId) {
		int duihuaCount = 0;
		cfg = getcfg();
		duihuaCount = cfg.getInt("duihuaCount-" + chatId, 0);
		return duihuaCount;
	}
	
	/**
	 * Same clamp as setDuihuaCount: a negative count is stored as 0.
	 */
	public static boolean setChatMessageCount(String chatId, int duihuaCount) {
		if (duihuaCount < 0) {
			duihuaCount = 0;
		}
		cfgEdit = getEditor();
		cfgEdit.putInt("duihuaCount-" + chatId, duihuaCount);
		return cfgEdit.commit();
	}	
	
	/**
	 * Removes the key, so getChatMessageCount returns 0 again for that chat.
	 */
	public static void deleteChatMessageCount(String chatId) {
		cfgEdit = getEditor();
		cfgEdit.remove("duihuaCount-" + chatId);
		cfgEdit.commit();
	}
	
	/**
	 * Directory path only, ending in a slash; callers append the database file name.
	 */
	public static String getDatabaseFile() {
		return "/data/data/"
				+ MyApplication.getInstance().getPackageName() + "/databases/";
	}
	
	public static boolean setTagLogin(int tagLogin) {
		cfgEdit = getEditor();
		cfgEdit.putInt("tagLogin", tagLogin);
		return cfgEdit.commit();
	}	
	
	public static int getTagLogin() {
		cfg = getcfg();
		// The default 1 equals UN_LOGIN, so a store without tagLogin reads as not logged in.
		int tagLogin = cfg.getInt("tagLogin", 1);
		return tagLogin;
	}		
	
	public static boolean setIsNeedStartUpdate(boolean isNeedStartUpdate) {
		cfgEdit = getEditor();
		cfgEdit.putBoolean("isNeedStartUpdate", isNeedStartUpdate);
		return cfgEdit.commit();
	}	

	/**
	 * Returns false until setIsNeedStartUpdate(true) has been stored.
	 */
	public static boolean getIsNeedStartUpdate() {
		cfg = getcfg();
		boolean isNeedStartUpdate = cfg.getBoolean("isNeedStartUpdate", false);
		return isNeedStartUpdate;
	}	
	
	/**
	 * Returns only a suffix that begins with a comma, to be placed after a message text. For
	 * rspCode "10100005" it gives ",错误码为：10100005".
	 */
	public static String getErrDesc(String rspCode) {
		String errDesc;
		errDesc = ",错误码为：" + rspCode;
		return errDesc;
	}
	
	/**
	 * Returns false when no editor was obtained; otherwise it returns the commit result.
	 */
	public static boolean setAdsPeriod(long period) {
		boolean y=false;
		cfgEdit = getEditor();
		if (cfgEdit != null) {
			cfgEdit.putLong("AdsPeriod", period);
			y = cfgEdit.commit();
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
		return y;
	}

	public static long getAdsPeriod() {
		long adsPeriod = 0;
		cfg = getcfg();
		if (cfg != null) {
			// Falls back to 2000 when AdsPeriod is unset. The method returns 0 only on the branch
			// where no handle was obtained.
			adsPeriod = cfg.getLong("AdsPeriod", 2000);
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
		return adsPeriod;
	}
	
	public static boolean setNewsPeriod(long period) {
		boolean y=false;
		cfgEdit = getEditor();
		if (cfgEdit != null) {
			cfgEdit.putLong("NewsPeriod", period);
			y = cfgEdit.commit();
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
		return y;
	}

	public static long getNewsPeriod() {
		long newsPeriod = 0;
		cfg = getcfg();
		if (cfg != null) {
			// Falls back to 10000 when NewsPeriod is unset, and to 0 on the branch where no handle
			// was obtained.
			newsPeriod = cfg.getLong("NewsPeriod", 10000);
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
		return newsPeriod;
	}	
	
	/**
	 * Returns true when the stored login name is empty. This also covers a name that was never
	 * set, because getLoginName defaults to "".
	 */
	public static boolean isYouke() {
		boolean isYouke = false;
		String loginname = getLoginName();
		if (loginname == null || "".equals(loginname)) {
			isYouke = true;
		}else{
			isYouke = false;
		}
		return isYouke;
	}
	
	/**
	 * The setters from here on follow one pattern: write and commit only when an editor was
	 * obtained, discard the commit result, and otherwise log a trace line.
	 */
	public static void setHasReminder(boolean isTrue){
		cfgEdit = getEditor();
		if (cfgEdit != null) {
			cfgEdit.putBoolean("HasReminder", isTrue);
			cfgEdit.commit();
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
	}
	
	/**
	 * The matching getters keep their initial value when no handle was obtained, and otherwise
	 * read with the default shown.
	 */
	public static boolean getHasReminder(){
		boolean hasReminder = false;
		cfg = getcfg();
		if (cfg != null) {
			hasReminder = cfg.getBoolean("HasReminder", false);
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
		return hasReminder;
	}	

	public static void setSmsCount(String count){
		cfgEdit = getEditor();
		if (cfgEdit != null) {
			cfgEdit.putString("SmsCount", count);
			cfgEdit.commit();
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
	}
	
	/**
	 * The counters in this group are stored as strings with default "0", so callers parse them as
	 * numbers themselves.
	 */
	public static String getSmsCount(){
		String smsCount = "0";
		cfg = getcfg();
		if (cfg != null) {
			smsCount = cfg.getString("SmsCount", "0");
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
		return smsCount;
	}	

	public static void setFriendAppCount(String count){
		cfgEdit = getEditor();
		if (cfgEdit != null) {
			cfgEdit.putString("FriendApp", count);
			cfgEdit.commit();
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
	}
	
	public static String getFriendAppCount(){
		String friendAppCount = "0";
		cfg = getcfg();
		if (cfg != null) {
			friendAppCount = cfg.getString("FriendApp", "0");
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
		return friendAppCount;
	}
	
	public static void setFeedReCount(String count){
		cfgEdit = getEditor();
		if (cfgEdit != null) {
			
			cfgEdit.putString("FeedRe", count);
			cfgEdit.commit();
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
	}
	
	public static String getFeedReCount(){
		String feedReCount = "0";
		cfg = getcfg();
		if (cfg != null) {
			feedReCount = cfg.getString("FeedRe", "0");
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
		return feedReCount;
	}
	
	public static void setFeedAtCount(String count){
		cfgEdit = getEditor();
		if (cfgEdit != null) {
			
			cfgEdit.putString("FeedAt", count);
			cfgEdit.commit();
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
	}
	
	public static String getFeedAtCount(){
		String feedAtCount = "0";
		cfg = getcfg();
		if (cfg != null) {
			feedAtCount = cfg.getString("FeedAt", "0");
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
		return feedAtCount;
	}
	
	public static void setLatFeedAtDate(String date){
		cfgEdit = getEditor();
		if (cfgEdit != null) {
			
			cfgEdit.putString("LatGetFeedAtDate", date);
			cfgEdit.commit();
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
	}
	
	/**
	 * The date is whatever string the caller stored, or "0" before any write.
	 */
	public static String getLatFeedAtDate(){
		String date = "0";
		cfg = getcfg();
		if (cfg != null) {
			date = cfg.getString("LatGetFeedAtDate", "0");
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
		return date;
	}
	
	/**
	 * Stored under LatGetFeedDate, a key distinct from LatGetFeedAtDate used by the At-date pair
	 * above.
	 */
	public static void setLatFeedReDate(String date){
		cfgEdit = getEditor();
		if (cfgEdit != null) {
			
			cfgEdit.putString("LatGetFeedDate", date);
			cfgEdit.commit();
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
	}
	
	public static String getLatFeedReDate(){
		String date = "0";
		cfg = getcfg();
		if (cfg != null) {
			date = cfg.getString("LatGetFeedDate", "0");
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
		return date;
	}
	
	/**
	 * The key is spelled IsSeesion in both setter and getter. Renaming it in only one place would
	 * orphan stored values.
	 */
	public static void setIsSession(boolean is){
		cfgEdit = getEditor();
		if (cfgEdit != null) {
			
			cfgEdit.putBoolean("IsSeesion", is);
			cfgEdit.commit();
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
	}
	
	public static boolean getIsSession(){
		boolean is = false;
		cfg = getcfg();
		if (cfg != null) {
			is = cfg.getBoolean("IsSeesion", false);
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
		return is;
	}
	
	public static void setSessionId(String id){
		cfgEdit = getEditor();
		if (cfgEdit != null) {
			
			cfgEdit.putString("SessionId", id);
			cfgEdit.commit();
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
	}
	
	/**
	 * Returns null until a session id has been stored.
	 */
	public static String getSessionId(){
		String id = null;
		cfg = getcfg();
		if (cfg != null) {
			id = cfg.getString("SessionId", null);
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
		return id;
	}
	
	/**
	 * The keys FollowCount1, FansCount1 and FriedsCount1 are used verbatim by their getters; reads
	 * must use the same strings.
	 */
	public static void setFollowCount(String count){
		cfgEdit = getEditor();
		if (cfgEdit != null) {
			
			cfgEdit.putString("FollowCount1", count);
			cfgEdit.commit();
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
	}
	
	public static String getFollowCount(){
		String count = "0";
		cfg = getcfg();
		if (cfg != null) {
			count = cfg.getString("FollowCount1", "0");
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
		return count;
	}
	
	public static void setFansCount(String count){
		cfgEdit = getEditor();
		if (cfgEdit != null) {
			
			cfgEdit.putString("FansCount1", count);
			cfgEdit.commit();
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
	}
	
	public static String getFansCount(){
		String count = "0";
		cfg = getcfg();
		if (cfg != null) {
			count = cfg.getString("FansCount1", "0");
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
		return count;
	}
	
	public static void setMyFriendsCount(String count){
		cfgEdit = getEditor();
		if (cfgEdit != null) {
			
			cfgEdit.putString("FriedsCount1", count);
			cfgEdit.commit();
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
	}
	
	public static String getMyFriendsCount(){
		String count = "0";
		cfg = getcfg();
		if (cfg != null) {
			count = cfg.getString("FriedsCount1", "0");
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
		return count;
	}
	
	public static void setIsFirst(boolean isFirst){
		cfgEdit = getEditor();
		if (cfgEdit != null) {	
			cfgEdit.putBoolean("IsFirst111", isFirst);
			cfgEdit.commit();
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
	}
	
	/**
	 * Key IsFirst111 defaults to true, so this reads true until setIsFirst(false) has been
	 * committed.
	 */
	public static boolean getIsFirst(){
		boolean is = false;
		cfg = getcfg();
		if (cfg != null) {
			is = cfg.getBoolean("IsFirst111", true);
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
		return is;
	}
	
	public static void set1QiWenHao(String wenHao){
		cfgEdit = getEditor();
		if (cfgEdit != null) {	
			cfgEdit.putString("1QiWenHao", wenHao);
			cfgEdit.commit();
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
	}
	
	/**
	 * Returns null when nothing is stored, unlike getWenhao, which defaults to an empty string.
	 */
	public static String get1QiWenHao(){
		String wenhao = null;
		cfg = getcfg();
		if (cfg != null) {
			wenhao = cfg.getString("1QiWenHao", null);
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
		return wenhao;
	}
	
	/**
	 * The three binding flags are strings under separate keys. Each getter returns null until its
	 * setter has run.
	 */
	public static void setBind2Sina(String is){
		cfgEdit = getEditor();
		if (cfgEdit != null) {	
			cfgEdit.putString("SinaBind", is);
			cfgEdit.commit();
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
	}
	
	public static String getBind2Sina(){
		String is = null;
		cfg = getcfg();
		if (cfg != null) {
			is = cfg.getString("SinaBind", null);
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
		return is;
	}
	
	public static void setBind2Renren(String is){
		cfgEdit = getEditor();
		if (cfgEdit != null) {	
			cfgEdit.putString("RenrenBind", is);
			cfgEdit.commit();
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
	}
	
	public static String getBind2Renren(){	
		String is = null;
		cfg = getcfg();
		if (cfg != null) {
			is = cfg.getString("RenrenBind", null);
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
		return is;
	}
	
	public static void setBind2Tencent(String is){
		cfgEdit = getEditor();
		if (cfgEdit != null) {	
			cfgEdit.putString("TencentBind", is);
			cfgEdit.commit();
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
	}
	
	public static String getBind2Tencent(){	
		String is = null;
		cfg = getcfg();
		if (cfg != null) {
			is = cfg.getString("TencentBind", null);
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
		return is;
	}
	
	public static void setSinaUId(String is){
		cfgEdit = getEditor();
		if (cfgEdit != null) {	
			cfgEdit.putString("SinaUId", is);
			cfgEdit.commit();
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
	}
	
	/**
	 * Defaults to an empty string, whereas the next user-id getter returns null in the same
	 * situation.
	 */
	public static String getSinaUId(){	
		String is = null;
		cfg = getcfg();
		if (cfg != null) {
			is = cfg.getString("SinaUId", "");
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
		return is;
	}
	
	public static void setRenrenaUId(String is){
		cfgEdit = getEditor();
		if (cfgEdit != null) {	
			cfgEdit.putString("RenrenUId", is);
			cfgEdit.commit();
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
	}
	
	public static String getRenrenUId(){	
		String id = null;
		cfg = getcfg();
		if (cfg != null) {
			id = cfg.getString("RenrenUId", null);
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
		return id;
	}
	
	/**
	 * Returns 0 when no platform id is stored.
	 */
	public static int getPlatformId(){
		int id = 0;
		cfg = getcfg();
		if (cfg != null) {
			id = cfg.getInt("PlatformId", 0);
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
		return id;
	}
	
	public static void setPlatformId(int id){
		cfgEdit = getEditor();
		if (cfgEdit != null) {	
			cfgEdit.putInt("PlatformId", id);
			cfgEdit.commit();
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
	}
	
	/**
	 * Returns false unless setLoginByOtherPlatform(true) has been stored.
	 */
	public static boolean getLoginByOtherPlatform(){
		boolean is = false;
		cfg = getcfg();
		if (cfg != null) {
			is = cfg.getBoolean("OtherLogin", false);
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
		return is;
	}
	
	public static void setLoginByOtherPlatform(boolean is){
		cfgEdit = getEditor();
		if (cfgEdit != null) {	
			cfgEdit.putBoolean("OtherLogin", is);
			cfgEdit.commit();
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
	}
	
	/**
	 * Delegates to the V8ConfigFile singleton. The CA_URL initializer calls this during class
	 * initialization.
	 */
	public static String getV8Config(String key) {
		return V8ConfigFile.getInstance().getValue(key);
	}
	
	/**
	 * 软件是否已更新
	 * @return
	 */
	public static boolean getHasUpdated(){
		boolean hasUpdated = false;
		cfg = getcfg();
		if (cfg != null) {
			// Defaults to true, so this reads as updated until setHasUpdated(false) has been
			// stored.
			hasUpdated = cfg.getBoolean("HasUpdated", true);
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
		return hasUpdated;
	}
	
	public static void setHasUpdated(boolean is){
		cfgEdit = getEditor();
		if (cfgEdit != null) {	
			cfgEdit.putBoolean("HasUpdated", is);
			cfgEdit.commit();
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
	}

	public static boolean getNoNotice(){
		boolean noNotice = false;
		cfg = getcfg();
		if (cfg != null) {
			noNotice = cfg.getBoolean("NoNotice", false);
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
		return noNotice;
	}
	
	public static void setNoNotice(boolean is){
		cfgEdit = getEditor();
		if (cfgEdit != null) {	
			cfgEdit.putBoolean("NoNotice", is);
			cfgEdit.commit();
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
	}

	//记录最后一次版本号
	public static int getLastVersion(){
		// Returns 2019 both when nothing is stored and when no handle was obtained.
		int version = 2019;
		cfg = getcfg();
		if (cfg != null) {
			version = cfg.getInt("lastversion", 2019);
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
		return version;
	}
	
	public static void setLastVersion(int version){
		cfgEdit = getEditor();
		if (cfgEdit != null) {	
			cfgEdit.putInt("lastversion", version);
			cfgEdit.commit();
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
	}
	
	/**
	 * 判断是否第一次使用第三方登陆
	 * @return
	 */
	public static boolean getIsOtherPlatFormFirstLogin(){
		boolean isFirst = false;
		cfg = getcfg();
		if (cfg != null) {
			// Defaults to false when never set.
			isFirst = cfg.getBoolean("IsOtherPlatFormFirstLogin", false);
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
		return isFirst;
	}
	
	public static void setIsOtherPlatFormFirstLogin(boolean is){
		cfgEdit = getEditor();
		if (cfgEdit != null) {	
			cfgEdit.putBoolean("IsOtherPlatFormFirstLogin", is);
			cfgEdit.commit();
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
	}
	
	/**
	 * The argument is itself the preference key, the same one setLastRefreshTime stamps, so it
	 * shares a namespace with the fixed keys here. Returns null until that key has been stamped.
	 */
	public static String getLastRefreshTime(String lastTime){
		String time = null;
		cfg = getcfg();
		if (cfg != null) {
			time = cfg.getString(lastTime, null);
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
		return time;
	}
	
	public static void setLastRefreshTime(String name){
		// Stamps the current local time as yyyy-MM-dd HH:mm:ss, which sorts chronologically as
		// text. A new SimpleDateFormat per call avoids sharing that non-thread-safe class across
		// threads.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = df.format(new Date());
		cfgEdit = getEditor();
		if (cfgEdit != null) {	
			cfgEdit.putString(name, date);
			cfgEdit.commit();
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
	}

	/**
	 * 消息铃声状态
	 * @return
	 */
	public static boolean isMsgState() {
		boolean state;
		cfg = getcfg();
		if (cfg != null) {
			// Defaults to false when msgState was never stored.
			state = cfg.getBoolean("msgState", false);
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
			state = msgState;
		}
		return state;
	}

	/**
	 * 消息铃声状态
	 * @param msgState
	 */
	public static void setMsgState(boolean msgState) {
		// The parameter shadows the static field, which is why the fallback branch names
		// ConfigInfo.msgState explicitly.
		cfgEdit = getEditor();
		if (cfgEdit != null) {
			cfgEdit.putBoolean("msgState", msgState);
			cfgEdit.commit();
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
			// Kept only in memory on this branch, so the value does not survive a process restart.
			ConfigInfo.msgState = msgState;
		}
	}

	public static boolean isCallState() {
		boolean state;
		cfg = getcfg();
		if (cfg != null) {
			state = cfg.getBoolean("callState", false);
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
			state = callState;
		}
		return state;
	}

	/**
	 * Same pairing as the message switch: callState is stored in preferences when an editor
	 * exists, and in the static field only when none does.
	 */
	public static void setCallState(boolean callState) {
		cfgEdit = getEditor();
		if (cfgEdit != null) {
			cfgEdit.putBoolean("callState", callState);
			cfgEdit.commit();
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
			ConfigInfo.callState = callState;
		}
	}
	
	public static boolean isVideoState() {
		boolean state;
		cfg = getcfg();
		if (cfg != null) {
			state = cfg.getBoolean("videoState", false);
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
			state = videoState;
		}
		return state;
	}

	/**
	 * Unlike the other three switches, this setter updates the static copy after a successful
	 * commit, not on the fallback branch.
	 */
	public static void setVideoState(boolean videoState) {
		cfgEdit = getEditor();
		if (cfgEdit != null) {
			cfgEdit.putBoolean("videoState", videoState);
			cfgEdit.commit();
			ConfigInfo.videoState = videoState;
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
		}
	}

	public static boolean isAppointmentState() {
		boolean state;
		cfg = getcfg();
		if (cfg != null) {
			state = cfg.getBoolean("appointmentState", false);
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
			state = appointmentState;
		}
		return state;
	}

	/**
	 * Same pairing as the message and call switches, for appointmentState.
	 */
	public static void setAppointmentState(boolean appointmentState) {
		cfgEdit = getEditor();
		if (cfgEdit != null) {
			cfgEdit.putBoolean("appointmentState", appointmentState);
			cfgEdit.commit();
		} else {
			LOG.LOG(LOG.TRACE, LOGTAG, "获取配置文件句柄错误");
			ConfigInfo.appointmentState = appointmentState;
		}
	}
	
	/**
	 * Returns null when no head icon URL has been stored.
	 */
	public static String getHeadIcoUrl() {
		cfg = getcfg();
		return cfg.getString("headIcoUrl", null);
	}
	
	public static void setHeadIcoUrl(String headIcoUrl) {
		cfgEdit = getEditor();
		cfgEdit.putString("headIcoUrl", headIcoUrl);
		cfgEdit.commit();
	}

	/**
	 * Writes the four account fields from userInfo in one commit. A null userInfo throws before
	 * anything is written.
	 */
	public static void setCloudVoipAccount(UserInfo userInfo) {
		cfgEdit = getEditor();
		cfgEdit.putString("voipId", userInfo.getVoipAccount());
		cfgEdit.putString("subid", userInfo.getSubAccountSid());
		cfgEdit.putString("subToken", userInfo.getSubToken());
		cfgEdit.putString("voipPwd", userInfo.getVoipPwd());
		cfgEdit.commit();
	}
	
	/**
	 * Always returns a new UserInfo, with each field null when its key is missing.
	 */
	public static UserInfo getCloudVoipAccount() {
		cfg = getcfg();
		UserInfo userInfo = new UserInfo();
		userInfo.setVoipAccount(cfg.getString("voipId", null));
		userInfo.setSubAccountSid(cfg.getString("subid", null));
		userInfo.setSubToken(cfg.getString("subToken", null));
		userInfo.setVoipPwd(cfg.getString("voipPwd", null));
		return userInfo;
	}
	
	/**
	 * save all order status
	 * @param orderId: order id
	 * @return
	 */
	public static boolean setOrderStatus(String orderId) {
		// Appends the id to a colon-separated list: with an empty list, "A" is stored as "A", and
		// a later "B" gives "A:B". Duplicates are appended again, and no method here removes
		// entries.
		String orderInfo = getcfg().getString("orderInfo", "");
		SharedPreferences.Editor editor = getEditor();
		if (TextUtils.isEmpty(orderInfo)) {
			editor.putString("orderInfo", orderId);
		} else {
			editor.putString("orderInfo", orderInfo + ":" + orderId);
		}
		return editor.commit();
	}

	/**
	 * get all order status
	 * @return
	 */
	public static String getOrderStatus() {
		// Returns an empty string when no order id was saved; otherwise it returns the whole
		// colon-separated list built by setOrderStatus.
		String orderInfo = null;
		cfg = getcfg();
		orderInfo = cfg.getString("orderInfo", "");
		return orderInfo;
	}	
	
	/**
	 * get login status
	 * @return
	 */
	public static boolean getLoginStatus() {
		// isLogined is independent of tagLogin and isLoginedToIM; each flag has its own setter and
		// default.
		SharedPreferences cfg = getcfg();
		boolean isLogined = cfg.getBoolean("isLogined", false);
		return isLogined;
	}
	
	/**
	 * set login status
	 * @param isLogined
	 */
	public static void setLoginStatus(boolean isLogined) {
		getEditor().putBoolean("isLogined", isLogined).commit();
	}
	
	/**
	 * get login im status
	 * @return
	 */
	public static boolean getLoginIMStatus() {
		SharedPreferences cfg = getcfg();
		boolean isLogined = cfg.getBoolean("isLoginedToIM", false);
		return isLogined;
	}
	
	/**
	 * set login im status
	 * @param isLogined
	 */
	public static void setLoginIMStatus(boolean isLogined) {
		// clearConfig sets this to false just before the IM logout.
		getEditor().putBoolean("isLoginedToIM", isLogined).commit();
	}
	
	public static void setIsUserDiff(boolean isUserDiff) {
		getEditor().putBoolean("isUserDiff", isUserDiff).commit();
	}

	/**
	 * Returns false when the flag was never set.
	 */
	public static boolean isUserDiff() {
		SharedPreferences cfg = getcfg();
		boolean userDiff = cfg.getBoolean("isUserDiff", false);
		return userDiff;
	}
	
	/**
	 * Voip ids are used directly as keys, in the same namespace as all other settings. Returns
	 * null for an unknown voip id.
	 */
	public static String getTargetNameByVoip(String voip) {
		SharedPreferences cfg = getcfg();
		return cfg.getString(voip, null);
	}
	
	public static void setTargetNameByVoip(String voip, String targetName) {
		getEditor().putString(voip, targetName).commit();
	}
	
	/**
	 * Constant interface code strings, grouped by feature into list, accept, set and query pairs.
	 */
	public static class Token {
		public static final String REWRAD_HELP_LIST = "INTER230080";
		public static final String REWRAD_HELP_ACCEPT = "INTER230081";
		
		public static final String CALL_CONSULTATION_LIST = "INTER30056";
		public static final String CALL_CONSULTATION_ACCEPT_DECLINE = "INTER30057";
		
		public static final String IMAGE_CONSULTATION_LIST = "INTER30060";
		public static final String IMAGE_CONSULTATION_ACCEPT = "INTER30061";
		
		public static final String TEXT_CONSULTATION_LIST = "INTER30062";
		public static final String TEXT_CONSULTATION_DETAIL_LIST = "INTER30063";
		public static final String TEXT_CONSULTATION_ACCEPT = "INTER30064";
		public static final String TEXT_CONSULTATION_SEND = "INTER30070";
		
		public static final String NOTICE_INFO_LIST = "INTER30066";
		public static final String NOTICE_ADD_DEL_ALTER = "INTER30067";
		public static final String NOTICE_SWITCHER_STATUS_SET = "INTER30068";
		public static final String NOTICE_SWITCHER_STATUS_QUERY = "INTER30073";
		
		public static final String CONSULT_STATUS_QUERY = "INTER00026";
		public static final String CONSULT_STATUS_SET = "INTER00027";
		
	}
	
	public static class Development {

		/**
		 * A compile-time constant, so javac drops code guarded by if (DEBUG) while this is false.
		 */
		public static final boolean DEBUG = false;
	}
}
