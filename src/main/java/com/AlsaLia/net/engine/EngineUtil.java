/*
 * Stateless static helpers for the engine. Network checks go through the ConnectivityManager of
 * Engine.getInstance().context, storage checks read Environment, QDALoader turns a finished QDA
 * file into new DownloadInfo tasks, and MD5Manager hashes a file in 8 KB chunks. The p2sp calls
 * never succeed, so a caller takes its failure path.
 */
package com.AlsaLia.net.engine;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.AlsaLia.net.engine.download.DownloadInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helpers the engine calls: network and disk state, file names, QDA files and the p2sp service.
 * The p2sp service (fast URLs, registration, MD5 reports) is outside code with no server here:
 * its calls answer as a service that is not there, so tasks keep their plain URLs.
 */
public class EngineUtil {

	/** Registers the device with the p2sp service; always fails, as there is none. */
	public static void registP2sp() throws Exception {
		throw new Exception("p2sp service not available");
	}

	/** The fast URL and p2sp address for url; always fails, as there is no p2sp service. */
	public static String[] getFastUrl(String url, int timeoutMs) throws Exception {
		throw new Exception("p2sp service not available, keep url:" + url);
	}

	/** Reports a finished file's MD5 to the p2sp service; false, as there is none. */
	public static boolean postMD5(String url, String md5, long size) {
		return false;
	}

	/** URLs the p2sp service can't take: anything but plain http. */
	public static boolean checkInFilter(String url) {
		return url == null || !url.startsWith("http://");
	}

	/** The last path segment of url, decoded, e.g. "b.apk" for "http://h/a/b.apk?x=1"; "" if none. */
	public static String getFileName(String url) {
		try {
			// Spaces are escaped first because URI rejects a raw space. getRawPath keeps the
			// %-escapes, so decoding happens exactly once: "/a%20b%2B.apk" gives "a b+.apk".
			// URLDecoder also turns a literal '+' into a space.
			String path = new URI(url.replace(" ", "%20")).getRawPath();
			// An opaque URI such as "mailto:x" has no path.
			if (path == null) {
				return "";
			}
			// A path ending in "/" gives "", because the substring starts past the last slash.
			return URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), "UTF-8");
		} catch (Exception e) {
			LogUtil.error(EngineConstants.LogTag, "getFileName error:" + e.toString());
			return "";
		}
	}

	/**
	 * There is no context until the engine has one, and then both network checks return false.
	 */
	private static NetworkInfo activeNetwork() {
		Context context = Engine.getInstance().context;
		if (context == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isConnectingInternet() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected();
	}

	/** Whether the active network is the cmwap APN, which needs its proxy; false before init. */
	public static boolean isUsingCmwap() {
		NetworkInfo info = activeNetwork();
		// For mobile networks getExtraInfo carries the APN name, which is compared
		// case-insensitively.
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE
				&& "cmwap".equalsIgnoreCase(info.getExtraInfo());
	}

	/** Bytes free for downloads on the external storage, or the data partition without one. */
	public static long getAvailableSpace() {
		// External storage is used only while it is mounted. Otherwise the data partition's free
		// space is reported.
		File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
		return dir.getUsableSpace();
	}

	/** A QDA file (name ending ".qda") lists further downloads. */
	public static boolean isQdaTask(String fileName) {
		return fileName != null && fileName.toLowerCase().endsWith(".qda");
	}

	/**
	 * Reads a QDA file, JSON {"selection":n,"tasks":[{"name","fileName","url"},...]}, into tasks
	 * saved beside it with the QDA's image URL. An unreadable file gives no tasks.
	 */
	public static class QDALoader {
		public List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
		/**
		 * Stays -1 when the JSON has no "selection" or the file can't be parsed.
		 */
		public int selection = -1;

		public QDALoader(String path, String imageUrl) {
			try {
				File file = new File(path);
				// Any failure, such as a missing file, bad JSON or a task without "url", ends in
				// the catch. Tasks added before the failure stay in the list, so a bad entry in
				// the middle leaves a partial list.
				JSONObject qda = new JSONObject(FileUtil.readFile(file));
				selection = qda.optInt("selection", -1);
				JSONArray tasks = qda.getJSONArray("tasks");
				for (int i = 0; i < tasks.length(); i++) {
					JSONObject t = tasks.getJSONObject(i);
					// The display name falls back to fileName when "name" is absent. Every task is
					// saved in the QDA file's own folder.
					downloadInfoList.add(new DownloadInfo(t.optString("name", t.optString("fileName")),
							t.optString("fileName"), t.getString("url"), imageUrl, file.getParent()));
				}
			} catch (Exception e) {
				LogUtil.error(EngineConstants.LogTag, "QDALoader error:" + e.toString());
			}
		}
	}

	public static class MD5Manager {

		/** The file's MD5 as lower-case hex; null when it can't be read. */
		public static String getQCMD5(String path) {
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				InputStream in = new FileInputStream(path);
				try {
					byte[] buf = new byte[8192];
					int n;
					// read returns -1 at end of file, which ends the loop.
					while ((n = in.read(buf)) > 0) {
						md.update(buf, 0, n);
					}
				} finally {
					in.close();
				}
				StringBuilder sb = new StringBuilder();
				for (byte b : md.digest()) {
					// The & 0xff makes each byte unsigned, so byte -1 becomes 255 and prints "ff"
					// rather than "ffffffff". The result is always 32 hex digits.
					sb.append(String.format("%02x", b & 0xff));
				}
				return sb.toString();
			} catch (Exception e) {
				LogUtil.error(EngineConstants.LogTag, "getQCMD5 error:" + e.toString());
				// A missing file or an unavailable MD5 algorithm also ends here.
				return null;
			}
		}
	}
}
