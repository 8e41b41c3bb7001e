/*
 * Copies one file to another on its own thread in 8 KiB chunks. The caller starts it and is not
 * told when it ends.
 */
package com.rd.mbservice.voice.thread;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 复制数据库文件的线程
 */
public class CopyDB extends Thread {

	private File from;
	private File to;

	public CopyDB(File from, File to) {
		this.from = from;
		this.to = to;
	}

	@Override
	public void run() {
		try {
			InputStream in = new FileInputStream(from);
			OutputStream out = new FileOutputStream(to);
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the file, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
