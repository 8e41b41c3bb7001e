package com.jaltatia.mobile.im;

import java.io.File;

/**
 * 定义一个语音的消息内容
 *
 */
public class VoiceMessageBody implements MessageBody {
	private File mVoiceFile;
	private int mLen;

	/**
	 * @param voiceFile 语音文件
	 * @param len 语音的长度
	 */
	public VoiceMessageBody(File voiceFile, int len) {
		mVoiceFile = voiceFile;
		mLen = len;
	}

	@Override
	public String getContent() {
		// The content is the file's absolute path; a null file makes this throw
		// NullPointerException.
		return mVoiceFile.getAbsolutePath();
	}

	/**
	 * 获取语音的长度
	 *
	 * @return 语音的长度
	 */
	public int getLen() {
		return mLen;
	}

}
