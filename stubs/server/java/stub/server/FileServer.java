/*
 * Stand-in for the product's file server (upload, fetch and delete of chat images/voices and other
 * files), which can't be had. It runs on 127.0.0.1 and answers what com.jaltatia.client sends:
 *  - POST /upload?e=<s>&forwardUrl=..&path=<dir>&token=<AK:sig>, multipart with one part "file"
 *    (UploadFileForAndroidCient, UploadFileCient): keeps the file as <folder>/<dir>/<unique>.<ext>
 *    and answers 200 {"url":"http://127.0.0.1:<port>/<dir>/<unique>.<ext>"}.
 *  - GET /<dir>/<name>: the file, 200 with Accept-Ranges: bytes, or 206 for a "Range: bytes=a-[b]"
 *    request. A GET carrying a token (DownFileClient's signed branch, TokenUrl) must be signed right.
 *  - GET /moved/<dir>/<name>: 302 to /<dir>/<name>, a relative Location as servers may send.
 *  - POST /delete?e=<s>&forwardUrl=..&url=<file url>&token=<AK:sig> (DeleFileClient): deletes the
 *    file, 200 {"result":"success"}, or 404 when there is no such file.
 * The token is checked as the clients sign it with com.jaltatia.api.auth.Mac: "AK:" + URL-safe
 * Base64 of HmacSHA1(SK, the signed text); a missing or wrong one gives 401 {"result":...}. The keys
 * come from the system properties fileserver.accessKey / fileserver.secretKey, by default the ones
 * the chat code signs with (YOUR_APP_KEY / YOUR_APP_SECRET).
 * Use: FileServer fs = FileServer.start(); (singleton, loopback, free port; or start(port) for a
 * given one) then fs.port(), fs.folder() (a temp folder), fs.url(name). start() sets the
 * system properties jaltatia.uploadUrl and jaltatia.delUrl (read by com.jaltatia.util.ConnPropUtil
 * for "uploadUrl"/"delUrl", no scheme) to this server, on every call: call it in each test class's
 * @BeforeClass (Robolectric and plain JUnit classes load their own copy). For the engine's
 * branches a test may turn off Range support (ranges = false: whole file, 200, no Accept-Ranges)
 * or slow the serving down (bytesPerSecond > 0). requests lists what it was sent, e.g.
 * "GET /a/b.bin bytes=100-".
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class FileServer {

	public static final String UPLOAD_SETTING = "jaltatia.uploadUrl";
	public static final String DELETE_SETTING = "jaltatia.delUrl";

	private static FileServer instance;
	private final HttpServer http;
	private final File folder;
	private final AtomicInteger seq = new AtomicInteger();
	/** false: GET ignores Range and sends the whole file with 200 and no Accept-Ranges. */
	public volatile boolean ranges = true;
	/** Each request as "METHOD path" plus " " + its Range header if it has one. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	/** > 0: GET sends at about this many bytes per second. */
	public volatile long bytesPerSecond = 0;

	/** The shared server; each call points the upload/delete settings at it again. */
	public static synchronized FileServer start() throws IOException {
		if (instance == null) {
			instance = start(0);
		}
		instance.setting();
		return instance;
	}

	/** A new server on the given port (0: a free one); it takes over the upload/delete settings. */
	public static FileServer start(int port) throws IOException {
		FileServer fs = new FileServer(port, Files.createTempDirectory("fileserver").toFile());
		fs.setting();
		return fs;
	}

	private void setting() {
		System.setProperty(UPLOAD_SETTING, "127.0.0.1:" + port() + "/upload");
		System.setProperty(DELETE_SETTING, "127.0.0.1:" + port() + "/delete");
	}

	private FileServer(int port, File folder) throws IOException {
		this.folder = folder;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", ex -> {
			try {
				handle(ex);
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, "{\"result\":\"" + e + "\"}");
			} finally {
				ex.close();
			}
		});
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "FileServer");
			t.setDaemon(true);
			return t;
		}));
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public File folder() {
		return folder;
	}

	/** The http URL of a file kept under the folder, e.g. url("a/b.bin"). */
	public String url(String name) {
		return "http://127.0.0.1:" + port() + "/" + name;
	}

	private void handle(HttpExchange ex) throws Exception {
		URI uri = ex.getRequestURI();
		String path = uri.getRawPath();
		String query = uri.getRawQuery();
		Map<String, String> q = params(query);
		String method = ex.getRequestMethod();
		String range = ex.getRequestHeaders().getFirst("Range");
		requests.add(method + " " + path + (range == null ? "" : " " + range));
		if ("POST".equals(method) && path.equals("/upload")) {
			if (!signedRight(query, q.get("token"))) {
				send(ex, 401, "{\"result\":\"bad token\"}");
				return;
			}
			upload(ex, q.get("path"));
		} else if ("POST".equals(method) && path.equals("/delete")) {
			if (!signedRight(query, q.get("token"))) {
				send(ex, 401, "{\"result\":\"bad token\"}");
				return;
			}
			String url = q.get("url");
			File f = url == null ? null : file(URI.create(url).getRawPath());
			if (f == null || !f.isFile() || !f.delete()) {
				send(ex, 404, "{\"result\":\"resource is not exist\"}");
			} else {
				send(ex, 200, "{\"result\":\"success\"}");
			}
		} else if ("GET".equals(method) && path.startsWith("/moved/")) {
			ex.getResponseHeaders().set("Location", path.substring("/moved".length()));
			ex.sendResponseHeaders(302, -1);
		} else if ("GET".equals(method)) {
			// a signed fetch covers the path (without its leading '/') and the query
			if (q.containsKey("token") && !signedRight(path.substring(1) + "?" + query, q.get("token"))) {
				send(ex, 401, "{\"result\":\"bad token\"}");
				return;
			}
			File f = file(path);
			if (f == null || !f.isFile()) {
				send(ex, 404, "{\"result\":\"resource is not exist\"}");
				return;
			}
			serve(ex, f);
		} else {
			send(ex, 405, "{\"result\":\"not allowed\"}");
		}
	}

	/** token is "AK:sig" over signed less its "&token=..." tail. */
	private boolean signedRight(String signed, String token) throws Exception {
		if (signed == null || token == null) {
			return false;
		}
		int t = signed.lastIndexOf("&token=");
		if (t >= 0) {
			signed = signed.substring(0, t);
		}
		String ak = System.getProperty("fileserver.accessKey", "YOUR_APP_KEY");
		String sk = System.getProperty("fileserver.secretKey", "YOUR_APP_SECRET");
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(sk.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		String sig = Base64.getUrlEncoder().encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)));
		return token.equals(ak + ":" + sig);
	}

	private void upload(HttpExchange ex, String dir) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0) {
			send(ex, 400, "{\"result\":\"not multipart\"}");
			return;
		}
		String boundary = type.substring(b + 9).replace("\"", "").split(";")[0].trim();
		byte[] body = ex.getRequestBody().readAllBytes();
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int headStart = pos + delim.length + 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
			int next = indexOf(body, delim, headStart);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
			if (head.contains("name=\"file\"")) {
				String original = between(head, "filename=\"", "\"");
				String ext = original != null && original.lastIndexOf('.') >= 0 ? original.substring(original.lastIndexOf('.')) : "";
				String rel = (safe(dir) ? dir + "/" : "") + System.currentTimeMillis() + "_" + seq.incrementAndGet() + ext;
				File f = new File(folder, rel);
				f.getParentFile().mkdirs();
				// the part's data ends with CRLF before the next delimiter
				Files.write(f.toPath(), java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2));
				send(ex, 200, "{\"url\":\"" + url(rel) + "\"}");
				return;
			}
			pos = next;
		}
		send(ex, 400, "{\"result\":\"no file part\"}");
	}

	private void serve(HttpExchange ex, File f) throws Exception {
		long len = f.length(), from = 0, to = len - 1;
		int status = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (ranges) {
			ex.getResponseHeaders().set("Accept-Ranges", "bytes");
			if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
				String[] r = range.substring(6).split("-", -1);
				from = Long.parseLong(r[0].trim());
				if (r.length > 1 && !r[1].trim().isEmpty()) {
					to = Math.min(Long.parseLong(r[1].trim()), len - 1);
				}
				if (from > to) {
					ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
					ex.sendResponseHeaders(416, -1);
					return;
				}
				status = 206;
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
			}
		}
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		ex.sendResponseHeaders(status, to - from + 1);
		try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
			in.seek(from);
			byte[] buf = new byte[8192];
			long left = to - from + 1;
			while (left > 0) {
				int n = in.read(buf, 0, (int) Math.min(buf.length, left));
				if (n < 0) {
					break;
				}
				out.write(buf, 0, n);
				left -= n;
				long rate = bytesPerSecond;
				if (rate > 0) {
					Thread.sleep(Math.max(1, n * 1000L / rate));
				}
			}
		} catch (IOException e) {
			// the client closed the connection (a paused download)
		}
	}

	/** The file for a URL path under the folder, or null for a path leaving it. */
	private File file(String rawPath) throws Exception {
		String p = URLDecoder.decode(rawPath, "UTF-8");
		for (String s : p.split("/")) {
			if (s.equals("..")) {
				return null;
			}
		}
		return new File(folder, p);
	}

	private static boolean safe(String dir) {
		return dir != null && dir.matches("[A-Za-z0-9_\\-]+(/[A-Za-z0-9_\\-]+)*");
	}

	private static Map<String, String> params(String query) throws Exception {
		Map<String, String> m = new HashMap<String, String>();
		if (query != null) {
			for (String kv : query.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
				}
			}
		}
		return m;
	}

	private static String between(String s, String a, String b) {
		int i = s.indexOf(a);
		if (i < 0) {
			return null;
		}
		int j = s.indexOf(b, i + a.length());
		return j < 0 ? null : s.substring(i + a.length(), j);
	}

	private static int indexOf(byte[] data, byte[] pat, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) {
				if (data[i + j] != pat[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static void send(HttpExchange ex, int status, String json) throws IOException {
		byte[] b = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}
}
