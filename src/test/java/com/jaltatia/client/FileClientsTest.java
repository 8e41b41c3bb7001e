/*
 * Exercises the upload, download and delete clients end to end against a local FileServer, then
 * checks the server's folder and raw HTTP answers directly. The helpers build a seeded random temp
 * file, wrap it in an upload bean under path "android", map a returned URL back to the file the
 * server keeps, and fetch a URL without the clients. One server, started once, serves every test,
 * so its folder and request log carry over between tests; refusedUploads therefore compares counts
 * before and after a call instead of assuming they start empty.
 */
package com.jaltatia.client;

import static org.junit.Assert.*;

import com.jaltatia.api.auth.Mac;
import com.jaltatia.api.util.TokenUrl;
import com.jaltatia.beans.DeleFileBean;
import com.jaltatia.beans.DownFileBean;
import com.jaltatia.beans.UploadFileBean;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

import stub.server.FileServer;

/**
 * The file clients against the stand-in file server on 127.0.0.1, signing with the keys the chat
 * code uses (the server's default keys).
 */
public class FileClientsTest {

	/**
	 * Every signed call uses this pair; the refusal cases change only the secret or pass nulls, so
	 * a 401 can be put down to the signature alone.
	 */
	static final String KEY = "YOUR_APP_KEY", SECRET = "YOUR_APP_SECRET";
	static FileServer fs;

	/**
	 * Runs once for the class, so all tests share the static fs and everything stored in it.
	 */
	@BeforeClass
	public static void server() throws Exception {
		fs = FileServer.start();
	}

	static File localFile(String name, int size) throws Exception {
		byte[] data = new byte[size];
		// Seeding with the size makes the content depend only on the size, so two calls with 70000
		// give equal bytes; each call gets its own temp directory, so a name is never overwritten.
		new Random(size).nextBytes(data);
		File f = new File(Files.createTempDirectory("up").toFile(), name);
		Files.write(f.toPath(), data);
		return f;
	}

	static UploadFileBean bean(String key, String secret, File file) {
		UploadFileBean bean = new UploadFileBean(key, secret);
		bean.setFile(file);
		// This path puts uploads under the server's "android/" prefix, which the first test
		// asserts on the returned URL.
		bean.setPath("android");
		return bean;
	}

	/** The file the server keeps for one of its URLs. */
	static File kept(Object url) {
		// Cuts the server's base URL off the front and resolves the rest against fs.folder(), so
		// base + "android/x.jpg" maps to folder/android/x.jpg; the URL must start with that base.
		return new File(fs.folder(), String.valueOf(url).substring(fs.url("").length()));
	}

	static int get(String url, File to) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Only a 200 body is copied, since getInputStream throws on an error status; Files.copy
		// refuses an existing target, so every call needs a new file name.
		int code = c.getResponseCode();
		if (code == 200) {
			try (InputStream in = c.getInputStream()) {
				Files.copy(in, to.toPath());
			}
		}
		return code;
	}

	@Test
	public void chatUploadThenDownloadAndDelete() throws Exception {
		// as IMConversation2 uploads a picture: path "android", the extension as file type
		File pic = localFile("pic.jpg", 70000);
		Map<String, Object> up = new UploadFileForAndroidCient().uploadFile(bean(KEY, SECRET, pic), "jpg");
		assertEquals(200, up.get("status"));
		String url = (String) up.get("url");
		assertTrue(url, url.startsWith(fs.url("android/")) && url.endsWith(".jpg"));
		assertArrayEquals(Files.readAllBytes(pic.toPath()), Files.readAllBytes(kept(url).toPath()));

		// a public download of that URL, named after its last segment
		DownFileBean down = new DownFileBean();
		down.setPath(url);
		File dir = Files.createTempDirectory("down").toFile();
		// The trailing separator is part of the save path; the next assertion finds the file in
		// dir under the URL's last segment.
		down.setSavePath(dir.getPath() + File.separator);
		Map<String, Object> got = DownFileClient.downFile(down);
		assertEquals(200, got.get("status"));
		assertArrayEquals(Files.readAllBytes(pic.toPath()),
				Files.readAllBytes(new File(dir, url.substring(url.lastIndexOf('/') + 1)).toPath()));

		DeleFileBean del = new DeleFileBean(KEY, SECRET);
		del.setUrl(url);
		assertEquals(200, DeleFileClient.deleteFile(del).get("status"));
		assertFalse(kept(url).exists());
		// Deleting the same URL again is reported as 404 with the server's message, not as
		// success.
		Map<String, Object> again = DeleFileClient.deleteFile(del);
		assertEquals(404, again.get("status"));
		assertEquals("resource is not exist", again.get("result"));
	}

	@Test
	public void jvmUploadThenSignedDownloadAndTokenUrl() throws Exception {
		File voice = localFile("voice.mp4", 30000);
		byte[] data = Files.readAllBytes(voice.toPath());
		Map<String, Object> up = UploadFileCient.uploadFile(bean(KEY, SECRET, voice));
		assertEquals(200, up.get("status"));
		String url = (String) up.get("url");
		// The URL minus the base is the file's name on the server, used below as the token URL's
		// path.
		String name = url.substring(fs.url("").length());

		// signed private download (key, secret and space name set)
		DownFileBean down = new DownFileBean(KEY, SECRET);
		// With key, secret and space name set the download is signed, and setFileName overrides
		// the segment-based name.
		down.setSpaceName("space");
		down.setPath(url);
		down.setFileName("signed.mp4");
		File dir = Files.createTempDirectory("down").toFile();
		down.setSavePath(dir.getPath() + File.separator);
		assertEquals(200, DownFileClient.downFile(down).get("status"));
		assertArrayEquals(data, Files.readAllBytes(new File(dir, "signed.mp4").toPath()));

		// a signed private URL: good with the right secret, refused with another
		String host = "127.0.0.1:" + fs.port();
		String signed = TokenUrl.takeTokenUrl(host, name + "?w=100&h=50", new Mac(KEY, SECRET));
		assertEquals(200, get(signed, new File(dir, "token.mp4")));
		assertArrayEquals(data, Files.readAllBytes(new File(dir, "token.mp4").toPath()));
		// Same key, different secret: the server's 401 shows the token is checked against the
		// secret.
		String forged = TokenUrl.takeTokenUrl(host, name + "?w=100&h=50", new Mac(KEY, "other"));
		assertEquals(401, get(forged, new File(dir, "forged.mp4")));
		// a bare parameter and a value holding '=' are kept as given
		String kept = TokenUrl.takeTokenUrl(host, name + "?thumb&s=a=b", new Mac(KEY, SECRET));
		// The assertion pins the order s=a=b, then thumb, then the appended token, with the '='
		// inside the value left alone.
		assertTrue(kept, kept.contains("&s=a=b&thumb&token="));
		assertEquals(200, get(kept, new File(dir, "kept.mp4")));

		// a file the server hasn't: the caller gets its status and message
		down.setPath(fs.url("android/missing.mp4"));
		Map<String, Object> missing = DownFileClient.downFile(down);
		assertEquals(404, missing.get("status"));
		assertEquals("resource is not exist", missing.get("result"));
	}

	@Test
	public void refusedUploads() throws Exception {
		File pic = localFile("refused.jpg", 1000);
		// The request log is shared with the other tests, so only its growth is measured.
		int before = fs.requests.size();
		// no keys: refused before any request
		Map<String, Object> noKeys = new UploadFileForAndroidCient().uploadFile(bean(null, null, pic), "jpg");
		assertEquals(401, noKeys.get("status"));
		assertEquals(before, fs.requests.size());

		// signed with another secret: the server refuses it and keeps nothing
		long files = Files.walk(fs.folder().toPath()).count();
		Map<String, Object> bad = new UploadFileForAndroidCient().uploadFile(bean(KEY, "wrong", pic), "jpg");
		assertEquals(401, bad.get("status"));
		assertNull(bad.get("url"));
		assertEquals(files, Files.walk(fs.folder().toPath()).count());
	}
}
