/*
 * Each task's DownloadInfo holds a list of these listeners, and the engine calls every one of them
 * as that task progresses, learns its size, finishes or fails. This runs in parallel with the
 * app-wide AppApiInterface callbacks.
 */
package com.AlsaLia.net.engine;

import com.AlsaLia.net.engine.download.DownloadInfo;

/**
 * Per-task callbacks, kept in DownloadInfo.listeners. They run on the engine's threads.
 */
public interface DownloadListener {

	/** Each progress round: bytes in total and so far, rate and average in bytes/s, fraction done. */
	void onProgress(long objectId, long totalBytes, long currentBytes, double rate, double averageRate, double percentage);

	void onFinish(DownloadInfo downloadInfo);

	/**
	 * Carries no error code, unlike AppApiInterface.notifyDownloadError.
	 */
	void onError(DownloadInfo downloadInfo);

	/** The file size became known (downloadInfo.mTotalBytes). */
	void notifyDownloadInfo(DownloadInfo downloadInfo);
}
