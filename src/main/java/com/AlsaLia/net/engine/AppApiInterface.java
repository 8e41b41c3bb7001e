/*
 * The app implements these callbacks to hand the engine its configuration and to hear about each
 * task: progress, size, errors, completion, follow-up tasks from QDA files and the task list left
 * at shutdown.
 */
package com.AlsaLia.net.engine;

import com.AlsaLia.net.engine.download.DownloadInfo;

import java.util.List;

/**
 * The app's side of the engine: its settings and what the engine tells it. Calls come from the
 * engine's threads.
 */
public interface AppApiInterface {

	/**
	 * Supplies the log folder and log level that the engine copies into EngineConstants.
	 */
	EngineConfigInfo getEngineConfigInfo();

	/** Each progress round of a running task. */
	void notifyApp(DownloadInfo downloadInfo);

	/** stopEngine: the queued and running tasks, stopped, for the app to keep. */
	void notifyAppEngineClose(List<DownloadInfo> downloadInfos);

	/** errorCode: 0 network, 1 file deleted, 2 disk full, -1 other. */
	void notifyDownloadError(DownloadInfo downloadInfo, int errorCode);

	/**
	 * Called once a task's file is complete.
	 */
	void notifyDownloadFinish(DownloadInfo downloadInfo);

	/** The file size became known. */
	void notifyDownloadInfo(DownloadInfo downloadInfo);

	/** A finished QDA file lists these further downloads; selection is the one it names first. */
	void notifyQdaTasksToDownload(List<DownloadInfo> downloadInfoList, int selection);
}
