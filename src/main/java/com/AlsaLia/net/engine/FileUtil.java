/*
 * Plain stream helpers read and write whole text files as UTF-8. RandomDataFile wraps one
 * RandomAccessFile for block threads that each write their own byte ranges. Every write names its
 * position and holds the object's lock, so concurrent writers never move each other's file
 * pointer.
 */
package com.AlsaLia.net.engine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * The engine's file helpers: the .cfg text files and the data file the block threads share.
 */
public class FileUtil {

	/** Deletes the file at path; false when there was none or it couldn't be deleted. */
	public static boolean deleteFile(String path) {
		File file = new File(path);
		// The exists check means a missing file returns false without calling delete.
		return file.exists() && file.delete();
	}

	/** The whole file as UTF-8 text. */
	public static String readFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			// The whole file is buffered in memory before decoding.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/** Replaces the file's content with text, as UTF-8. */
	public static void writeFile(File file, String text) throws IOException {
		// FileOutputStream creates the file or truncates an existing one, but it does not create a
		// missing folder.
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/**
	 * A file written at given positions by several threads at once. Opening creates it (and its
	 * folder) and throws when that fails, e.g. for a name the file system refuses.
	 */
	public static class RandomDataFile {

		private RandomAccessFile file;

		/** pos: where the file pointer starts. */
		public RandomDataFile(String path, long pos) throws IOException {
			File parent = new File(path).getParentFile();
			if (parent != null) {
				// The result of mkdirs is not checked. If the folder still doesn't exist, the
				// RandomAccessFile constructor throws.
				parent.mkdirs();
			}
			file = new RandomAccessFile(path, "rw");
			file.seek(pos);
		}

		/** Writes len bytes of buf from off at pos; returns len, or -1 when it fails or is closed. */
		public synchronized int write(byte[] buf, int off, int len, long pos) {
			try {
				file.seek(pos);
				file.write(buf, off, len);
				return len;
			} catch (Exception e) {
				LogUtil.error(EngineConstants.LogTag, "RandomDataFile write error:" + e.toString());
				return -1;
			}
		}

		/**
		 * Synchronized so close can't run in the middle of a write. A write after close fails and
		 * returns -1.
		 */
		public synchronized void close() throws IOException {
			file.close();
		}
	}
}
