package com.AlsaLia.net.engine;

/**
 * What HttpHelper.requestEntity reports of a response to the task that asked.
 */
public interface CallBackInterface {

	/** The body length (-1 unknown, 0 no body) and whether the server serves Range requests. */
	void FileSizeCallback(long fileSize, boolean isBrokenpointResume);

	/** The Location of a redirect being followed. */
	void RedirectUrlCallback(String redirectUrl);
}
