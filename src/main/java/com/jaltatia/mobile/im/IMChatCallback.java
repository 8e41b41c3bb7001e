package com.jaltatia.mobile.im;

/**
 * Codes passed to onError and onProgress.
 */
public interface IMChatCallback {
	
	/**
	 * 登录失败
	 */
	public static final int ERROR_LOGIN_FAILED = 1;
	/**
	 * 连接失败
	 */
	public static final int ERROR_CONNECT_FAILED = 2;
	/**
	 * 账号已经被使用
	 */
	public static final int ERROR_ALREADY_LOGIN = 3;
	/**
	 * 发送消息出错
	 */
	public static final int ERROR_SEND_ERROR = 4;
	/**
	 * 连接被打断
	 */
	public static final int ERROR_CONNECTION_BROKEN = 5;
	/**
	 * 注册的账号已经存在
	 */
	public static final int ERROR_REGISTER_ACCOUNT_EXISTS = 6 ;
	/**
	 * 重新连接fail
	 */
	public static final int RECONNECTION_FIALED = 7;
	/**
	 * 重新连接In
	 */
	public static final int RECONNECTION_IN = 8;
	/**
	 * 重新连接successful
	 */
	public static final int RECONNECTION_SUCCESSFUL = 11;
	/**
	 * 连接关闭
	 */
	public static final int ERROR_CONNECTION_CLOSED = 10;
	/**
	 * 被踢掉线
	 */
	public static final int ERROR_CONNECTION_KICKED = 9;
	/**
	 * 操作成功
	 */
	public void onSuccess();
	
	/**
	 * 进度提示
	 */
	public void onProgress(int progressCode, String message);
	/**
	 * 操作出错
	 */
	public void onError(int errorCode, String message);
}
