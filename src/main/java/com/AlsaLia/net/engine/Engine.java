/*
 * Runs a single shared download engine on Android. init records device and app details into the
 * shared EngineConstants, then starts two threads that share two task lists. Callers enqueue a
 * DownloadInfo through addDownloadTask, which rejects duplicates by URL and wraps the info in an
 * HttpDownload. The queue thread moves tasks from downloadTaskQueue to downloadingList and starts
 * a worker thread for each while runningTaskCount is below EngineConstants.maxDownlodTaskRunning;
 * the monitor thread reports progress for listed tasks, drops those in state 1 and re-enqueues
 * those in state 2. Pauses, notifyEngineTaskFinish and notifyEngine free or recheck slots by
 * waking maxTaskLock, and init must run first because it creates the lists every other method
 * locks on.
 */
package com.AlsaLia.net.engine;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.AlsaLia.net.engine.download.DownloadInfo;
import com.AlsaLia.net.engine.download.DownloadTask;
import com.AlsaLia.net.engine.download.httpDownload.HttpDownload;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public class Engine {

	/**
	 * Tasks waiting for a slot, taken from the head in order. It is also the lock that adders,
	 * pausers, the monitor and stopEngine hold while reading or changing either list.
	 */
	private List<DownloadTask> downloadTaskQueue;

	/**
	 * Tasks already handed to worker threads. They stay here until the monitor drops them, and the
	 * list doubles as the monitor thread's wait and notify object.
	 */
	private List<DownloadTask> downloadingList;

	/**
	 * Number of slots in use. The queue thread raises it; notifyEngineTaskFinish and pauses of
	 * listed tasks lower it, and both clamp it at zero.
	 */
	private int runningTaskCount = 0;

	/**
	 * The queue thread waits on this while every slot is taken, and anything that frees a slot
	 * notifies it.
	 */
	private Object maxTaskLock = new Object();

	/**
	 * Loop flag for both threads. stopEngine clears it, but each thread only rechecks it after its
	 * current wait returns.
	 */
	private boolean running = true;

	private Thread monitorThread;

	private Thread queueExecuteThread;

	public AppApiInterface appApiInterface = null;
	public Context context = null;

	private Engine() {
	}

	private static Engine instance = null;


	/**
	 * Creates the instance lazily. Once stopEngine clears it, the next call builds a fresh Engine
	 * that needs init again.
	 */
	public static Engine getInstance() {
		if (instance == null) {
			instance = new Engine();
		}
		return instance;
	}

	/**
	 * Resets the counter and creates new lists before doing anything else, because those lists are
	 * the locks that all the other methods use. A null appArgs is replaced by one with empty
	 * product_id, channel and sub_channel. Either way, ver, oem, mbl, device_identifier, ua and
	 * resolution are written into it, and the object is stored as EngineConstants.serverConfig.
	 */
	public void init(AppApiInterface api, Context context, JSONObject appArgs) throws Exception {
		LogUtil.debug(EngineConstants.LogTag, "begin to init engine...appArgs:" + appArgs
				+ " engineVersion:" + EngineConstants.versionCode);
		running = true;
		runningTaskCount = 0;
		downloadingList = new ArrayList<DownloadTask>();
		downloadTaskQueue = new ArrayList<DownloadTask>();

		this.appApiInterface = api;
		this.context = context;

		EngineConstants.deviceId = ((TelephonyManager) getInstance().context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

		DisplayMetrics metrics = getInstance().context.getResources().getDisplayMetrics();
		// For example, a 1080 by 1920 screen gives "1080_1920".
		EngineConstants.resolution = metrics.widthPixels + "_" + metrics.heightPixels;
		
		EngineConfigInfo config = api.getEngineConfigInfo();
		applyConfig(config);
		if (appArgs == null) {
			appArgs = new JSONObject();
			appArgs.put("product_id", "");
			appArgs.put("channel", "");
			appArgs.put("sub_channel", "");
		}

		appArgs.put("ver", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "");

		// optString returns "" for a missing key, so oem is always present afterward, either with
		// its own value or empty.
		appArgs.put("oem",appArgs.optString("oem"));
		appArgs.put("mbl", android.os.Build.VERSION.RELEASE);
		appArgs.put("device_identifier", EngineConstants.deviceId);
		appArgs.put("ua",android.os.Build.MODEL);
		appArgs.put("resolution",EngineConstants.resolution);

		EngineConstants.serverConfig = appArgs;
		LogUtil.debug(EngineConstants.LogTag, "appArgs:" + appArgs.toString());

		// Registration runs on its own thread so init does not block on it; a failure there is
		// only logged and the engine keeps running.
		new Thread() {
			@Override
			public void run() {
				try {
					EngineUtil.registP2sp();
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.error(EngineConstants.LogTag, "init engine error:"+e.toString());
				}
			}
		}.start();

		// The threads start last so that they see the lists and settings prepared above.
		startThreads();
	}

	/**
	 * Throws on a null config, which makes init fail before any thread starts. Otherwise it copies
	 * the log path and log level into EngineConstants.
	 */
	private void applyConfig(EngineConfigInfo config) throws Exception {
		if (config == null) {
			LogUtil.error(EngineConstants.LogTag, "Wrong parameters to engine!");
			throw new Exception();
		}

		EngineConstants.logDir = config.getLogPath();
		EngineConstants.LOG_LEVEL = config.getLOG_LEVEL();
	}

	private void startThreads() {
		// The thread sleeps on downloadingList until the list holds a task. Each round it then
		// updates progress, retries failed tasks every fifth round, and waits progressInterval ms.
		// With a progressInterval of 1000, failed tasks are checked roughly every five seconds.
		monitorThread = new Thread("monitorThread") {
			@Override
			public void run() {
				LogUtil.debug(EngineConstants.LogTag, "monitorThread has been started...");
				int checkErrorTaskTimeCount = 0;
				while (running) {
					try {
						synchronized (downloadingList) {
							if (downloadingList.size() <= 0) {
								LogUtil.debug(EngineConstants.LogTag, "There is no task in monitorThread ,wait...");
								downloadingList.wait();
							}
						}
						// Under the queue lock, which the queue thread holds while it changes
						// downloadingList, so no round sees the list half changed; restarts take
						// that lock again in addDownloadTask.
						synchronized (downloadTaskQueue) {
							updateTaskProgress();

							// check for failed tasks every fifth round
							if (++checkErrorTaskTimeCount >= 5) {
								checkErrorTaskTimeCount = 0;
								restartFailedTasks();
							}
						}

						synchronized (downloadingList) {
							// This is a timed wait, so the notifyAll from the queue thread after
							// it adds a task cuts the interval short.
							downloadingList.wait(EngineConstants.progressInterval);
						}
					} catch (Exception e) {
						LogUtil.error(EngineConstants.LogTag, "Excpetion in monitorThread,e:" + e.toString());
						e.printStackTrace();
					}
				}
			}
		};

		// Takes tasks off the queue while slots are free. It waits for a slot after leaving the
		// downloadTaskQueue lock, so addDownloadTask never blocks on it; notifyEngine,
		// notifyEngineTaskFinish or a pause wakes maxTaskLock.
		queueExecuteThread = new Thread("quequeExecuteThread") {
			@Override
			public void run() {
				LogUtil.debug(EngineConstants.LogTag, "quequeExcuteThread has been started...");

				while (running) {
					try {
						LogUtil.debug(EngineConstants.LogTag, "engine try to synchronize the downloadTaskQueue-lock to add task.");
						synchronized (downloadTaskQueue) {
							// The loop rechecks the size after each wake-up; addDownloadTask's
							// notifyAll is what ends this wait.
							while (downloadTaskQueue.size() <= 0) {
								LogUtil.debug(EngineConstants.LogTag, "There is no task in downloadTaskQueque ,wait...");
								downloadTaskQueue.wait();
							}
							LogUtil.debug(EngineConstants.LogTag, "new task in downloadTaskQueque,prepare to excute the task...");

							if (runningTaskCount >= EngineConstants.maxDownlodTaskRunning) {
								// No task is taken this round; it waits for a slot below.
								LogUtil.debug(EngineConstants.LogTag, "The running task number is reach the max runningTaskNumber,wait until prevenient task finish...");
							} else {
								synchronized (maxTaskLock) {
									// The slot is counted before the worker starts, so a fast
									// finish calling notifyEngineTaskFinish cannot push the count
									// below the number of tasks actually running.
									runningTaskCount++;
								}

								// The task comes from the head of the queue, so a task added with
								// index 0 runs next.
								final DownloadTask downloadTask = downloadTaskQueue.remove(0);
								LogUtil.debug(EngineConstants.LogTag, "currentRunningTaskNumber++:" + runningTaskCount);
								new Thread() {
									@Override
									public void run() {
										LogUtil.debug(EngineConstants.LogTag,
												"start new thread to load file:" + downloadTask.downloadInfo.mFileName);
										downloadTask.downLoadFile();
										LogUtil.debug(EngineConstants.LogTag,
												"Finish one task,currentRunningTaskNumber:" + runningTaskCount);
									}
								}.start();
								// Listed tasks in state 5 are the ones the monitor reports
								// progress for, and the ones that make addDownloadTask refuse the
								// same URL.
								downloadTask.downloadInfo.mState = 5;
								LogUtil.debug(EngineConstants.LogTag, "engine try to synchronize the downloadingList-lock to add task.");
								synchronized (downloadingList) {
									LogUtil.debug(EngineConstants.LogTag, "engine successful to synchronize the downloadingList-lock.");
									// An older entry with the same URL is dropped first, so a
									// restarted task keeps one entry in the list instead of two.
									for (int i = 0; i < downloadingList.size(); i++) {
										if (downloadingList.get(i).downloadInfo.mUrl.equals(downloadTask.downloadInfo.mUrl)) {
											downloadingList.remove(i);
										}
									}
									downloadingList.add(downloadTask);
									// Wakes the monitor if it is waiting on an empty list or
									// sitting out its interval.
									downloadingList.notifyAll();
									LogUtil.debug(EngineConstants.LogTag, "engine successful to un-synchronize the downloadingList-lock to add task.");
								}
							}
						}
						// This wait happens after leaving the queue lock. For example, with a
						// maximum of 3 and a count of 3, it blocks until a finish or a pause
						// brings the count down to 2.
						synchronized (maxTaskLock) {
							while (runningTaskCount >= EngineConstants.maxDownlodTaskRunning) {
								maxTaskLock.wait();
							}
						}
					} catch (Exception e) {
						LogUtil.error(EngineConstants.LogTag, "Excpetion in quequeExcuteThread,e:" + e.toString());
						e.printStackTrace();
					}
					LogUtil.debug(EngineConstants.LogTag, "engine un-synchronize the downloadTaskQueue-lock to add task.");
				}
			}
		};

		monitorThread.start();
		queueExecuteThread.start();
	}

	/**
	 * A null downloadInfo throws. A URL already in the queue is refused only when mIsNewTask is
	 * set, and a URL in downloadingList only when that entry is in state 5. Errors during these
	 * checks are logged and the add goes ahead. An index of 0 or more inserts at that position,
	 * and a negative index appends.
	 */
	public void addDownloadTask(DownloadInfo downloadInfo, int index) throws Exception {
		if (downloadInfo == null) {
			LogUtil.error(EngineConstants.LogTag, "the parameter in method addDownloadTask(DownloadInfo downloadInfo) can't be null!");
			throw new Exception();
		}

		LogUtil.debug(EngineConstants.LogTag, "new task is added to engine,downloadInfo:" + downloadInfo);

		try {
			// Under the queue lock, as the queue thread, the monitor and pauses change these lists.
			synchronized (downloadTaskQueue) {
				if (downloadTaskQueue != null && downloadTaskQueue.size() > 0) {
					for (int i = 0; i < downloadTaskQueue.size(); i++) {
						if (downloadInfo.mUrl.equals(downloadTaskQueue.get(i).downloadInfo.mUrl) && downloadInfo.mIsNewTask) {
							LogUtil.error(EngineConstants.LogTag,
									"Find the downloadTask already  in 'downloadTaskQueue'.Cancel to add the task!");
							return;
						}
					}
				}
			}
		} catch (Exception e) {
			LogUtil.error(EngineConstants.LogTag, "Exception,when check if the task in downloadTaskQueue-list.");
			e.printStackTrace();
		}

		try {
			synchronized (downloadTaskQueue) {
				if (downloadingList != null && downloadingList.size() > 0) {
					for (int i = 0; i < downloadingList.size(); i++) {
						if (downloadInfo.mUrl.equals(downloadingList.get(i).downloadInfo.mUrl)
							&& (downloadingList.get(i).downloadInfo.mState == 5)) {
							LogUtil.error(EngineConstants.LogTag,
									"Find the downloadTask already in 'downloadingList'.Cancel to add the task!");
							return;
						}
					}
				}
			}
		} catch (Exception e) {
			LogUtil.error(EngineConstants.LogTag, "Exception,when check if the task in downloading-list.");
			e.printStackTrace();
		}


		try {
			// When no file name is given, it is taken from the URL through EngineUtil.getFileName.
			// If that also yields nothing, the name becomes "noNameFile" plus the host, so host
			// example.com gives "noNameFileexample.com". A malformed URL makes new URL throw,
			// which is reported as download error -1, and the task is dropped.
			if ((downloadInfo.mFileName == null) || (downloadInfo.mFileName.equals(""))) {
				downloadInfo.mFileName = EngineUtil.getFileName(downloadInfo.mUrl);
				if ((downloadInfo.mFileName == null) || (downloadInfo.mFileName.equals(""))) {
					downloadInfo.mFileName = "noNameFile" + new URL(downloadInfo.mUrl).getHost();
				}
				LogUtil.error(EngineConstants.LogTag, "The download file name is null,fetch the filename from url:" + downloadInfo.mFileName);
			}
		} catch (Exception e) {
			LogUtil.error(EngineConstants.LogTag, "Filed to fetch the file name of the task,cancle to download,e:" + e.toString());
			e.printStackTrace();
			new HttpDownload(downloadInfo).notifyDownloadError(downloadInfo, -1);
			return;
		}

		// Marks the task as queued; the check below adds it only if it is still in state 6 and
		// otherwise logs it as paused.
		downloadInfo.mState = 6;
		final DownloadTask newDownloadTask = new HttpDownload(downloadInfo);
		try {
			LogUtil.debug(EngineConstants.LogTag, downloadInfo.mFileName + " try to synchronize the downloadTaskQueue-lock to add task.");
			synchronized (downloadTaskQueue) {
				LogUtil.debug(EngineConstants.LogTag, downloadInfo.mFileName + " successful to synchronize the downloadTaskQueue-lock to add task.");

				if(newDownloadTask.downloadInfo.mState == 6){
					if (index >= 0) {
						// An index larger than the queue size makes List.add throw
						// IndexOutOfBoundsException. The catch below only logs it, so the task is
						// not queued.
						downloadTaskQueue.add(index, newDownloadTask);
					} else {
						downloadTaskQueue.add(newDownloadTask);
					}
				}else{
					LogUtil.error(EngineConstants.LogTag, downloadInfo.mFileName + " has been paused");
				}

				// Wakes the queue thread if it is waiting on an empty queue.
				downloadTaskQueue.notifyAll();
				LogUtil.debug(EngineConstants.LogTag, "Successful to add a new HttpdownLoadTask for " + downloadInfo.mFileName);
			}
		} catch (Exception e) {
			LogUtil.error(EngineConstants.LogTag, "Excpetion when add new downloadTask into downloadTaskQueque,e:" + e.toString());
			e.printStackTrace();
		}
	}

	private void addDownloadTaskByUrl(String url, String targetPath, String fileName) throws Exception {
		if (url == null || targetPath == null) {
			LogUtil.error(
					EngineConstants.LogTag,
					"Wrong parameters ,can't execute the download task,url:" + url + ",targetPath:" + targetPath
							+ ",fileName:" + fileName);
			throw new Exception();
		} else {
			DownloadInfo downloadInfo = new DownloadInfo();
			downloadInfo.mUrl = url;
			downloadInfo.mDestination = targetPath;
			downloadInfo.mFileName = fileName;

			if (fileName == null || fileName.equals("")) {
				downloadInfo.mFileName = downloadInfo.mUrl.substring(downloadInfo.mUrl.lastIndexOf("/") + 1,
						downloadInfo.mUrl.length());
			}

			LogUtil.debug(EngineConstants.LogTag, "Perpare to download only by url,ur:" + downloadInfo.mUrl
					+ ",path:" + downloadInfo.mDestination + ",fileName:" + downloadInfo.mFileName);

			addDownloadTask(downloadInfo, EngineConstants.defaultLocation);
		}
	}

	/**
	 * Wakes the queue thread so it compares runningTaskCount with maxDownlodTaskRunning again, for
	 * example after the maximum was raised.
	 */
	public void notifyEngine() {
		LogUtil.debug(EngineConstants.LogTag, "notify Engine,current max task number is:"
				+ EngineConstants.maxDownlodTaskRunning);
		synchronized (maxTaskLock) {
			maxTaskLock.notifyAll();
		}
	}

	/**
	 * Matches tasks by URL. Queued matches are stopped and removed. Listed matches that are not
	 * already stopped and not in state 2 are stopped and set to state 3. It throws when nothing
	 * matched, and any failure is logged and rethrown as a plain Exception.
	 */
	public synchronized void pauseDownloadTask(DownloadInfo downloadInfo) throws Exception {
		try {
			LogUtil.debug(EngineConstants.LogTag, "try to pause the downloadTask in engine.url:" + downloadInfo.mUrl);
			boolean foundInQueue = false;
			boolean foundInList = false;
			// The queue lock keeps the queue thread and the monitor from changing the lists meanwhile.
			synchronized (downloadTaskQueue) {
				if (downloadTaskQueue != null && downloadTaskQueue.size() > 0) {
					for (int i = 0; i < downloadTaskQueue.size(); i++) {
						if (downloadInfo.mUrl.equals(downloadTaskQueue.get(i).downloadInfo.mUrl)) {
							LogUtil.debug(EngineConstants.LogTag,
									"Find the downloadTask that intent to pause in 'downloadTaskQueue'.");
							DownloadTask pausedTask = downloadTaskQueue.get(i);
							pausedTask.stopTask();

							downloadTaskQueue.remove(pausedTask);
							foundInQueue = true;
						}
					}
				}

				if (downloadingList != null && downloadingList.size() > 0) {
					for (int i = 0; i < downloadingList.size(); i++) {
						if (downloadInfo.mUrl.equals(downloadingList.get(i).downloadInfo.mUrl) && !downloadingList.get(i).isTaskStop
								&& downloadingList.get(i).downloadInfo.mState != 2) {
							LogUtil.debug(EngineConstants.LogTag,
									"Find the downloadTask that intent to pause in 'downloadingList'.");
							downloadingList.get(i).stopTask();
							downloadingList.get(i).downloadInfo.mState = 3;

							foundInList = true;
						}
					}
				}
			}

			if (!foundInQueue && !foundInList) {
				LogUtil.error(EngineConstants.LogTag, "Failed to pause downloadTask,url" + downloadInfo.mUrl);
				throw new Exception("can't find itin engine");
			} else {
				if (foundInList) {
					LogUtil.debug(EngineConstants.LogTag,
							"engine try to synchronize the maxDownloadTaskLock-lock to add task22.");
					// Only listed tasks held a slot, so only a match in the list frees one here
					// and wakes the queue thread.
					synchronized (maxTaskLock) {
						runningTaskCount--;
						if (runningTaskCount <= 0) {
							runningTaskCount = 0;
						}
	
						maxTaskLock.notifyAll();
						LogUtil.debug(
								EngineConstants.LogTag,
								"Notify the thread in maxDownloadTaskLoack!currentRunningTaskNumber2--:"
										+ runningTaskCount);
					}
				}

				// restartFailedTasks measures its waiting time from mStopTime.
				downloadInfo.mStopTime = System.currentTimeMillis();
			}

			LogUtil.debug(EngineConstants.LogTag, "Successful to pause the downloadTask in engine.");
		} catch (Exception e) {
			LogUtil.error(EngineConstants.LogTag, "Failed to pause downloadTask,e:" + e.toString());
			e.printStackTrace();
			throw new Exception();
		}
	}

	/**
	 * The state is set to 3 before pausing. A failed pause, such as a task not found, is only
	 * logged, so the files are deleted anyway. The path is mDestination and mFileName joined with
	 * no separator, so mDestination is expected to end with one.
	 */
	public synchronized void deleteDownloadTask(DownloadInfo downloadInfo) throws Exception {
		LogUtil.debug(EngineConstants.LogTag, "try to delte the downloadTask in engine.");
		try {
			try {
				downloadInfo.mState = 3;
				this.pauseDownloadTask(downloadInfo);
			} catch (Exception e) {
				LogUtil.error(EngineConstants.LogTag, "The downloadTask maybe has been paused before.");
				e.printStackTrace();
			}

			FileUtil.deleteFile(downloadInfo.mDestination + downloadInfo.mFileName);
			// Also removes the .cfg file kept beside the download.
			FileUtil.deleteFile(downloadInfo.mDestination + downloadInfo.mFileName+".cfg");

		} catch (Exception e) {
			LogUtil.error(EngineConstants.LogTag, "Failed to delete downloadTask,e:" + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the monitor thread while it holds the queue lock; addDownloadTask takes that same
	 * lock again, which Java monitors allow. Only with a connection, a state 2 task is re-added
	 * once mReconncectTimes times 30 s have passed since mStopTime. For example, the first retry
	 * waits 0 s and the third waits 60 s. The state 2 entry does not block the re-add, because
	 * only state 5 entries do.
	 */
	private void restartFailedTasks() {
		if (EngineUtil.isConnectingInternet()) {
			long currentTime = System.currentTimeMillis();
			for (int i = 0; i < downloadingList.size(); i++) {
				if (downloadingList.get(i).downloadInfo.mState == 2 
					&& (currentTime - downloadingList.get(i).downloadInfo.mStopTime) >= (downloadingList.get(i).downloadInfo.mReconncectTimes * 30 * 1000)) {
					try {
						LogUtil.error(EngineConstants.LogTag, "restart task,name:"
								+ downloadingList.get(i).downloadInfo.mName + ",id:"
								+ downloadingList.get(i).downloadInfo.mId);

						addDownloadTask(downloadingList.get(i).downloadInfo, EngineConstants.defaultLocation);

						downloadingList.get(i).downloadInfo.mReconncectTimes++;
						downloadingList.remove(i);
						// Steps back after the removal so that the element moved into index i is
						// not skipped.
						i--;
					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.error(EngineConstants.LogTag, "Failed to restart task,name:"
								+ downloadingList.get(i).downloadInfo.mName + ",id:"
								+ downloadingList.get(i).downloadInfo.mId);
					}
				}
			}
		}
	}

	/**
	 * For each listed task in state 5, it recomputes rate, percentage and average rate, then tells
	 * the listeners and the app and writes the cfg file. Entries in state 1 are removed.
	 */
	private void updateTaskProgress() {
		for (int i = 0; i < downloadingList.size(); i++) {
			if (downloadingList.get(i).downloadInfo.mState == 5) {
				DownloadInfo downloadInfo = downloadingList.get(i).downloadInfo;

				// The rate is bytes in this gap divided by the interval in seconds; for example,
				// 500000 bytes over a 2000 ms interval gives 250000.
				downloadInfo.mRate = downloadInfo.downloadedInGap / (EngineConstants.progressInterval / 1000);
				// a falling rate only moves a tenth of the way down per round
				if (downloadInfo.mRate < downloadingList.get(i).tempRate) {
					LogUtil.debug(EngineConstants.LogTag, "modify modify rate,the real rate is:" + downloadInfo.mRate);
					// For example, a previous rate of 100000 and a measured 50000 give 100000 −
					// 5000 = 95000. A rise is taken in full.
					downloadInfo.mRate = downloadingList.get(i).tempRate
							- ((downloadingList.get(i).tempRate - downloadInfo.mRate) * 0.1);
					downloadingList.get(i).tempRate = downloadInfo.mRate;
				} else if (downloadInfo.mRate > downloadingList.get(i).tempRate) {
					downloadingList.get(i).tempRate = downloadInfo.mRate;
				}
				// Resets the gap count so that the next round measures only new bytes.
				downloadInfo.downloadedInGap = 0;

				if (downloadInfo.mTotalBytes != 0) {
					downloadInfo.mPercentage = (double) downloadInfo.mCurrentBytes / downloadInfo.mTotalBytes;
					// The percentage is capped at 0.9999, so this path never reports 100%.
					if (downloadInfo.mPercentage >= 0.9999d) {
						downloadInfo.mPercentage = 0.9999d;
						LogUtil.error(EngineConstants.LogTag, "the Percentage is more than 100%,check the error!!");
					}
				}

				// Gives bytes per second over the active time, with mStopmillis excluded; for
				// example, 6000000 bytes over 3000 active ms gives 2000000.
				downloadInfo.mAverageRate = 1000
						* ((double) downloadInfo.mCurrentBytes / (System.currentTimeMillis() - downloadInfo.mStartTime
								- downloadInfo.mStopmillis));

				for (DownloadListener l : downloadInfo.listeners) {
					if (l != null)
						l.onProgress(downloadInfo.objectId, downloadInfo.mTotalBytes, downloadInfo.mCurrentBytes,
								downloadInfo.mRate, downloadInfo.mAverageRate, downloadInfo.mPercentage);
				}

				appApiInterface.notifyApp(downloadInfo);

				if (downloadingList.get(i) != null) {
					downloadingList.get(i).writeCfgFile();
				}
			} else if (downloadingList.get(i).downloadInfo.mState == 1) {
				downloadingList.remove(i);
				i--;
			}
		}
	}

	/**
	 * These four methods hand the request straight to HttpHelper, and the SSL variants use its
	 * secure calls.
	 */
	public byte[] querryResByHttp(HttpGet hg) throws Exception {
		return HttpHelper.fetchBytesDefault(hg);
	}

	public byte[] requestByHttpPost(HttpPost hp, List<NameValuePair> params) throws Exception {
		return HttpHelper.postBytesDefault(hp, params);
	}

	public byte[] querryResBySSLHttp(HttpGet hg) throws Exception {
		return HttpHelper.fetchBytesDefaultSecure(hg);
	}

	public byte[] requestBySSLHttpPost(HttpPost hp, List<NameValuePair> params) throws Exception {
		return HttpHelper.postBytesSecure(hp, params);
	}

	/**
	 * Clears the loop flag and stops every queued and listed task. Queued tasks, and listed ones
	 * in state 5 or 6, are set to state 3 and stamped. The infos of all of them go to
	 * notifyAppEngineClose. The lists themselves are left as they are.
	 */
	public void stopEngine() {
		try {
			LogUtil.debug(EngineConstants.LogTag, "begin to stop engine...");

			running = false;
			List<DownloadInfo> stoppedTasks = new ArrayList<DownloadInfo>();

			// Under the queue lock, as the queue thread, the monitor and pauses change these lists.
			synchronized (downloadTaskQueue) {
				for (int i = 0; i < downloadTaskQueue.size(); i++) {
					downloadTaskQueue.get(i).stopTask();
					downloadTaskQueue.get(i).downloadInfo.mState = 3;
					downloadTaskQueue.get(i).downloadInfo.mStopTime = System.currentTimeMillis();

					stoppedTasks.add(downloadTaskQueue.get(i).downloadInfo);
				}

				for (int i = 0; i < downloadingList.size(); i++) {
					downloadingList.get(i).stopTask();

					if (downloadingList.get(i).downloadInfo.mState == 5 
						|| downloadingList.get(i).downloadInfo.mState == 6) {
						downloadingList.get(i).downloadInfo.mState = 3;
						downloadingList.get(i).downloadInfo.mStopTime = System.currentTimeMillis();
					}

					stoppedTasks.add(downloadingList.get(i).downloadInfo);
				}
			}

			appApiInterface.notifyAppEngineClose(stoppedTasks);
			// The next getInstance call builds a new engine, which must be initialized before use.
			instance = null;
			LogUtil.debug(EngineConstants.LogTag, "successful to stop engine...");
		} catch (Exception e) {
			LogUtil.error(EngineConstants.LogTag, "failed to stop engine.e:" + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Frees one slot and wakes the queue thread. The clamp keeps the count at 0 rather than -1 if
	 * a pause already freed this task's slot.
	 */
	public void notifyEngineTaskFinish( ) {
		LogUtil.debug(EngineConstants.LogTag, "engine try to synchronize the maxDownloadTaskLock-lock.");
		try {
			synchronized (maxTaskLock) {
				LogUtil.debug(EngineConstants.LogTag, "engine successful to synchronize the maxDownloadTaskLock-lock.");
				runningTaskCount--;
				if (runningTaskCount < 0) {
					runningTaskCount = 0;
				}

				maxTaskLock.notifyAll();
				LogUtil.debug(EngineConstants.LogTag,
						"Notify the thread in maxDownloadTaskLoack!currentRunningTaskNumber--:" + runningTaskCount);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.error(EngineConstants.LogTag, "Error,when notify engine task finish,e:" + e.toString());
		}
	}


	/**
	 * Returns null rather than an empty list when the queue is empty or not yet created.
	 */
	public List<DownloadInfo> getAllWaitingTask(){
		List<DownloadInfo> waitingTask = null;
		if (downloadTaskQueue != null && downloadTaskQueue.size() > 0) {
			waitingTask = new ArrayList<DownloadInfo>();
			// Under the queue lock, as the queue thread and pauses take tasks off the queue.
			synchronized (downloadTaskQueue) {
				for(int i = 0; i < downloadTaskQueue.size();i++){
					if (downloadTaskQueue.get(i).downloadInfo != null) {
						waitingTask.add(downloadTaskQueue.get(i).downloadInfo);
					}
				}
			}
		}
		
		return waitingTask;
	}
	
	
	/**
	 * Works like the URL version but matches on objectId. It neither stamps mStopTime nor logs
	 * before throwing when nothing matches.
	 */
	public synchronized void pauseDownloadTask(long id) throws Exception {
		try {
			boolean foundInQueue = false;
			boolean foundInList = false;

			// The queue lock keeps the queue thread and the monitor from changing the lists meanwhile.
			synchronized (downloadTaskQueue) {
				if (downloadTaskQueue != null && downloadTaskQueue.size() > 0) {
					for (int i = 0; i < downloadTaskQueue.size(); i++) {
						if (id == downloadTaskQueue.get(i).downloadInfo.objectId) {
							LogUtil.debug(EngineConstants.LogTag,
									"Find the downloadTask that intent to pause in 'downloadTaskQueue'.");
							DownloadTask pausedTask = downloadTaskQueue.get(i);
							pausedTask.stopTask();

							downloadTaskQueue.remove(pausedTask);
							foundInQueue = true;
						}
					}
				}

				if (downloadingList != null && downloadingList.size() > 0) {
					for (int i = 0; i < downloadingList.size(); i++) {
						if (id == downloadingList.get(i).downloadInfo.objectId && !downloadingList.get(i).isTaskStop
								&& downloadingList.get(i).downloadInfo.mState != 2) {
							LogUtil.debug(EngineConstants.LogTag,
									"Find the downloadTask that intent to pause in 'downloadingList'.");
							downloadingList.get(i).stopTask();
							downloadingList.get(i).downloadInfo.mState = 3;

							foundInList = true;
						}
					}
				}
			}

			if (!foundInQueue && !foundInList) {
				throw new Exception("can't find itin engine");
			} else {
				if (foundInList) {
					LogUtil.debug(EngineConstants.LogTag,
							"engine try to synchronize the maxDownloadTaskLock-lock to add task22.");
					synchronized (maxTaskLock) {
						runningTaskCount--;
						if (runningTaskCount <= 0) {
							runningTaskCount = 0;
						}
	
						maxTaskLock.notifyAll();
						LogUtil.debug(
								EngineConstants.LogTag,
								"Notify the thread in maxDownloadTaskLoack!currentRunningTaskNumber2--:"
										+ runningTaskCount);
					}
				}
			}
		} catch (Exception e) {
			LogUtil.error(EngineConstants.LogTag, "Failed to pause downloadTask,e:" + e.toString());
			e.printStackTrace();
			throw new Exception();
		}
	}
}
