/*
 * Runs the real download Engine under Robolectric against a local FileServer, whose speed and
 * Range support each test sets, and checks the downloaded files byte by byte. Each test gets a
 * fresh temp folder and an initialised Engine. App and Listener record every callback as a string
 * in events; the engine's threads write there while the test thread polls it with await. The tests
 * cover Range blocks, pause and resume through the .cfg file, servers without Range, delete and
 * stopEngine, slot release, redirects and name clashes, and NetManager's GET and POST.
 */
package com.AlsaLia.net.engine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.AlsaLia.net.engine.download.DownloadInfo;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rd.motherbaby.http.util.NetManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.ApiServer;
import stub.server.FileServer;

/**
 * The download engine against the stand-in file server (FileServer) on 127.0.0.1, and HttpHelper's
 * GET/POST as NetManager uses them.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {

	/**
	 * Started once for the whole class and shared by all tests; tearDown puts its settings back.
	 */
	static FileServer fs;
	Engine engine;
	File dest;
	/** What the app and the listeners were told, in order. */
	final List<String> events = new CopyOnWriteArrayList<String>();
	/**
	 * Every task the engine reported at its close, through notifyAppEngineClose.
	 */
	final List<DownloadInfo> closed = new CopyOnWriteArrayList<DownloadInfo>();

	/**
	 * The app side the engine talks to. The config points downloads at dest, and each notification
	 * becomes an "app:" event with the file name, plus the size for notifyDownloadInfo.
	 */
	class App implements AppApiInterface {
		public EngineConfigInfo getEngineConfigInfo() {
			return new EngineConfigInfo(dest.getPath(), android.util.Log.DEBUG);
		}
		public void notifyApp(DownloadInfo i) { events.add("app:progress " + i.mFileName); }
		public void notifyAppEngineClose(List<DownloadInfo> l) { closed.addAll(l); }
		public void notifyDownloadError(DownloadInfo i, int code) { events.add("app:error " + i.mFileName); }
		public void notifyDownloadFinish(DownloadInfo i) { events.add("app:finish " + i.mFileName); }
		public void notifyDownloadInfo(DownloadInfo i) { events.add("app:size " + i.mFileName + " " + i.mTotalBytes); }
		public void notifyQdaTasksToDownload(List<DownloadInfo> l, int s) { }
	}

	/** Records the listener calls; at onFinish it also checks the file already holds the right bytes. */
	class Listener implements DownloadListener {
		final byte[] expected;
		Listener(byte[] expected) { this.expected = expected; }
		/**
		 * Only a progress call from mid-download, with every figure in range, is recorded, as
		 * "progress <total>".
		 */
		public void onProgress(long id, long total, long cur, double rate, double avg, double pct) {
			// the average rate keeps its fraction: bytes per millisecond are not cut to a whole number
			if (cur > 0 && cur < total && pct > 0 && pct < 1 && avg > 0 && avg % 1000 != 0) {
				events.add("progress " + total);
			}
		}
		public void onFinish(DownloadInfo i) {
			// Compares the whole file on disk with the served bytes; a missing or shorter file
			// shows as "finish short".
			events.add((Arrays.equals(expected, read(i)) ? "finish " : "finish short ") + i.mFileName);
		}
		public void onError(DownloadInfo i) { }
		public void notifyDownloadInfo(DownloadInfo i) { events.add("size " + i.mTotalBytes); }
	}

	@BeforeClass
	public static void servers() throws Exception {
		// ApiServer is started here for the POST test. FileServer's handle is kept for its URLs,
		// its throttle and its request log.
		ApiServer.start();
		fs = FileServer.start();
	}

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// A new temp folder per test, so the files and .cfg files of one test never meet another
		// test's.
		dest = Files.createTempDirectory("dl").toFile();
		// The engine is a singleton; init binds it to App and the Robolectric application.
		engine = Engine.getInstance();
		engine.init(new App(), app, null);
	}

	@After
	public void tearDown() {
		// stopEngine replaces the singleton. A test that already stopped the engine leaves a
		// different instance here, so nothing is stopped twice.
		if (Engine.getInstance() == engine) {
			engine.stopEngine();
		}
		// These statics outlive each test, so they go back to Range support on, no throttle and
		// three running tasks.
		fs.ranges = true;
		fs.bytesPerSecond = 0;
		EngineConstants.maxDownlodTaskRunning = 3;
	}

	/** Puts size random bytes on the server as dl/name. */
	static byte[] serve(String name, int size) throws Exception {
		byte[] data = new byte[size];
		// Seeded with the size, so the bytes are the same on every run, and two files of equal
		// size get equal contents.
		new Random(size).nextBytes(data);
		File f = new File(fs.folder(), "dl/" + name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
		return data;
	}

	/** A task as the app makes one: name, file name, URL, image URL, folder. */
	DownloadInfo task(String name, byte[] data) {
		// The Listener is given the expected bytes, so its onFinish can check the file.
		DownloadInfo info = new DownloadInfo(name, name, fs.url("dl/" + name), null, dest.getPath());
		info.listeners = new ArrayList<DownloadListener>();
		info.listeners.add(new Listener(data));
		return info;
	}

	byte[] read(DownloadInfo info) {
		try {
			return Files.readAllBytes(new File(dest, info.mFileName).toPath());
		} catch (Exception e) {
			// null never equals the expected array, so a missing file shows as "finish short".
			return null;
		}
	}

	static void await(String what, Callable<Boolean> cond) throws Exception {
		// Polls every 20 ms and fails after 30 s, naming the condition it waited for.
		long end = System.currentTimeMillis() + 30000;
		while (!cond.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	List<String> requests(String name) {
		List<String> l = new ArrayList<String>();
		for (String r : fs.requests) {
			// The server logs "GET <path>", plus " bytes=<from>-<to>" when a Range was sent. The
			// name must be given as it appears in the request, percent-encoded.
			if (r.startsWith("GET /dl/" + name)) {
				l.add(r);
			}
		}
		return l;
	}

	/** Pauses info once it has some bytes, then checks the task stopped and kept its .cfg. */
	void pauseMidway(DownloadInfo info) throws Exception {
		await("some bytes", () -> info.mCurrentBytes > 200000);
		engine.pauseDownloadTask(info);
		// 3 is the state that pause, delete and stopEngine all leave.
		assertEquals(3, info.mState);
		// Two lengths taken 500 ms apart must match, so no block thread may still be writing.
		Thread.sleep(500);
		long kept = new File(dest, info.mFileName).length();
		Thread.sleep(500);
		assertEquals("nothing written after the pause", kept, new File(dest, info.mFileName).length());
		assertTrue(kept < info.mTotalBytes);
		// The .cfg left beside a paused file is what a resume continues from.
		assertTrue(new File(dest, info.mFileName + ".cfg").exists());
		assertFalse(events.contains("finish " + info.mFileName));
	}

	@Test
	public void downloadsInOneToThreeRangeBlocksWithProgress() throws Exception {
		// an unknown size: one request for the whole file, throttled so progress rounds come; its
		// name has characters HttpGet refuses, so the URL is rebuilt with the path encoded
		fs.bytesPerSecond = 2000000; // about 2 s: at least one progress round falls inside it
		byte[] one = serve("one[1].bin", 4 * 1024 * 1024 + 5);
		DownloadInfo first = task("one[1].bin", one);
		engine.addDownloadTask(first, -1);
		// a size the app already knows (over 5 MiB): three Range blocks at once
		byte[] three = serve("three.bin", 6 * 1024 * 1024 + 7);
		DownloadInfo second = task("three.bin", three);
		// Setting mTotalBytes before adding the task is what makes the engine split it into
		// blocks.
		second.mTotalBytes = three.length;
		engine.addDownloadTask(second, -1);

		await("both finished", () -> events.contains("app:finish one[1].bin") && events.contains("app:finish three.bin"));
		assertTrue(events.toString(), events.contains("size " + one.length));
		assertTrue(events.contains("app:size one[1].bin " + one.length));
		assertTrue(events.contains("progress " + one.length));
		assertTrue(events.contains("app:progress one[1].bin"));
		// onFinish came only once every block was in the file
		assertTrue(events.toString(), events.contains("finish one[1].bin"));
		assertTrue(events.toString(), events.contains("finish three.bin"));
		assertArrayEquals(one, read(first));
		assertArrayEquals(three, read(second));
		assertEquals(1, first.mState);
		// clone carries mUrl over unchanged.
		assertEquals(first.mUrl, ((DownloadInfo) first.clone()).mUrl);
		// Finished downloads leave no .cfg behind.
		assertFalse(new File(dest, "one[1].bin.cfg").exists());
		assertFalse(new File(dest, "three.bin.cfg").exists());
		// A single request with no Range, in which [ and ] went out as %5B and %5D.
		assertEquals(Arrays.asList("GET /dl/one%5B1%5D.bin"), requests("one%5B1%5D.bin"));
		List<String> blocks = requests("three.bin");
		// The 6,291,463 bytes are split three ways. The first two blocks get 2,097,154 each and
		// the last takes the remainder, 2,097,155, so the ranges end at 2097153, 4194307 and
		// 6291462.
		assertEquals(3, blocks.size());
		assertTrue(blocks.contains("GET /dl/three.bin bytes=0-2097153"));
		assertTrue(blocks.contains("GET /dl/three.bin bytes=2097154-4194307"));
		assertTrue(blocks.contains("GET /dl/three.bin bytes=4194308-6291462"));
	}

	@Test
	public void pausedDownloadResumesFromItsCfg() throws Exception {
		// 3 MiB at 1,000,000 B/s takes about 3 s, which leaves time to pause after 200,000 bytes.
		fs.bytesPerSecond = 1000000;
		byte[] data = serve("paused.bin", 3 * 1024 * 1024);
		DownloadInfo info = task("paused.bin", data);
		engine.addDownloadTask(info, -1);
		pauseMidway(info);
		long kept = new File(dest, "paused.bin").length();

		// Unthrottled so the resume ends quickly.
		fs.bytesPerSecond = 0;
		engine.addDownloadTask(info, -1);
		await("finished", () -> events.contains("app:finish paused.bin"));
		assertTrue(events.contains("finish paused.bin"));
		assertArrayEquals(data, read(info));
		// the second request asked only for the rest
		List<String> got = requests("paused.bin");
		// One request before the pause and one after it.
		assertEquals(2, got.size());
		String range = got.get(1).substring("GET /dl/paused.bin bytes=".length());
		long from = Long.parseLong(range.substring(0, range.indexOf('-')));
		// The resume starts no later than the bytes already on disk and runs to the last byte,
		// 3145727.
		assertTrue(from > 0 && from <= kept);
		assertEquals(String.valueOf(data.length - 1), range.substring(range.indexOf('-') + 1));
	}

	@Test
	public void serverWithoutRangeSupportGivesTheWholeFileAgainOnResume() throws Exception {
		// The server now ignores Range and always sends the whole file from byte 0.
		fs.ranges = false;
		fs.bytesPerSecond = 1000000;
		byte[] data = serve("norange.bin", 3 * 1024 * 1024 + 1);
		DownloadInfo info = task("norange.bin", data);
		engine.addDownloadTask(info, -1);
		pauseMidway(info);

		fs.bytesPerSecond = 0;
		engine.addDownloadTask(info, -1);
		await("finished", () -> events.contains("app:finish norange.bin"));
		assertTrue(events.contains("finish norange.bin"));
		// An exact match means the restarted whole-file reply was not appended to the bytes kept
		// from before the pause.
		assertArrayEquals(data, read(info));
		assertFalse(events.contains("app:error norange.bin"));
	}

	@Test
	public void deleteRemovesTheTaskAndItsFilesAndStopEngineStopsTheRest() throws Exception {
		fs.bytesPerSecond = 500000;
		// One slot only, so a second task must wait.
		EngineConstants.maxDownlodTaskRunning = 1;
		byte[] data = serve("deleted.bin", 2 * 1024 * 1024);
		DownloadInfo deleted = task("deleted.bin", data);
		deleted.listeners.clear(); // a task may have no listeners
		engine.addDownloadTask(deleted, -1);
		await("some bytes", () -> deleted.mCurrentBytes > 100000);
		// Deleted while transferring; after a second, neither the file nor its .cfg may exist.
		engine.deleteDownloadTask(deleted);
		Thread.sleep(1000);
		assertFalse(new File(dest, "deleted.bin").exists());
		assertFalse(new File(dest, "deleted.bin.cfg").exists());
		assertEquals(3, deleted.mState);

		// one running, one waiting for the single slot
		DownloadInfo running = task("running.bin", serve("running.bin", 2 * 1024 * 1024));
		DownloadInfo waiting = task("waiting.bin", serve("waiting.bin", 1000));
		engine.addDownloadTask(running, -1);
		await("running", () -> running.mCurrentBytes > 100000);
		engine.addDownloadTask(waiting, -1);
		Thread.sleep(300); // the queue thread now waits for the slot
		// adding more while every slot is busy returns at once
		DownloadInfo later = task("later.bin", serve("later.bin", 1000));
		engine.addDownloadTask(later, -1);
		// Waiting tasks come back in the order they were added.
		assertEquals(Arrays.asList(waiting, later), engine.getAllWaitingTask());

		// stopEngine reports every task, running or waiting, through notifyAppEngineClose.
		engine.stopEngine();
		assertTrue(closed.contains(running) && closed.contains(waiting) && closed.contains(later));
		assertEquals(3, running.mState);
		assertEquals(3, waiting.mState);
		long kept = new File(dest, "running.bin").length();
		Thread.sleep(1000);
		// The running file keeps its length after the stop, and the waiting file was never
		// created.
		assertEquals(kept, new File(dest, "running.bin").length());
		assertFalse(new File(dest, "waiting.bin").exists());
		// The singleton is replaced by one that has not been initialised, so its context is null.
		assertNotSame(engine, Engine.getInstance());
		assertNull(Engine.getInstance().context);
	}

	@Test
	public void tasksPausedRightAfterAddingKeepNoSlot() throws Exception {
		EngineConstants.maxDownlodTaskRunning = 1;
		// At 100,000 B/s, each 100,000-byte file needs about a second.
		fs.bytesPerSecond = 100000; // none can finish before its pause
		for (int i = 0; i < 40; i++) {
			DownloadInfo info = task("added" + i + ".bin", serve("added" + i + ".bin", 100000));
			// Added and paused at once, forty times over a single slot. after.bin can only finish
			// if none of the paused tasks still holds that slot; otherwise await times out.
			engine.addDownloadTask(info, -1);
			engine.pauseDownloadTask(info);
		}
		byte[] data = serve("after.bin", 1000);
		engine.addDownloadTask(task("after.bin", data), -1);
		await("finished", () -> events.contains("finish after.bin"));
	}

	@Test
	public void relativeRedirectsAndAFolderNamedLikeTheFile() throws Exception {
		// the server answers /moved/dl/<name> with "Location: /dl/<name>"; a known size: Range blocks
		byte[] known = serve("moved.bin", 3 * 1024 * 1024);
		DownloadInfo first = task("moved.bin", known);
		first.mUrl = fs.url("moved/dl/moved.bin");
		first.mTotalBytes = known.length;
		engine.addDownloadTask(first, -1);
		// Waits for either outcome, so a failed download is reported by the assertion below, with
		// the events, rather than by a timeout.
		await("done", () -> events.contains("app:finish moved.bin") || events.contains("app:error moved.bin"));
		assertTrue(events.toString(), events.contains("finish moved.bin"));

		// an unknown size keeps the URL it was sent on, so the resume asks there
		fs.bytesPerSecond = 1000000;
		byte[] data = serve("moved2.bin", 3 * 1024 * 1024);
		DownloadInfo second = task("moved2.bin", data);
		second.mUrl = fs.url("moved/dl/moved2.bin");
		engine.addDownloadTask(second, -1);
		pauseMidway(second);
		fs.bytesPerSecond = 0;
		engine.addDownloadTask(second, -1);
		await("done", () -> events.contains("app:finish moved2.bin") || events.contains("app:error moved2.bin"));
		assertTrue(events.toString(), events.contains("finish moved2.bin"));

		// a name without extension that is taken by a folder: the file gets a new name
		assertTrue(new File(dest, "report").mkdir());
		byte[] report = serve("report", 1000);
		DownloadInfo third = task("report", report);
		engine.addDownloadTask(third, -1);
		// mFileName is read again on each poll, because the engine gives this task a new name
		// starting with "file".
		await("finished", () -> events.contains("app:finish " + third.mFileName) && third.mFileName.startsWith("file"));
		assertArrayEquals(report, read(third));
	}

	@Test
	public void httpHelperGetAndPostAsNetManagerUsesThem() throws Exception {
		// as in the app, which sends these through an engine it never inits
		engine.stopEngine();
		assertNull(Engine.getInstance().context);
		byte[] data = serve("get.bin", 100000);
		NetManager net = new NetManager();
		// getRequest returns the body bytes.
		assertArrayEquals(data, net.getRequest(fs.url("dl/get.bin")));
		try {
			net.getRequest(fs.url("dl/missing.bin"));
			// Any exception counts here; its type is not checked.
			fail("a 404 must throw");
		} catch (Exception expected) {
		}

		// a form POST to the API server, UTF-8 encoded: it echoes the header's reqCode and transactionId
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The space and the & would break the form body unless the value were encoded, so getting
		// them back unchanged checks the encoding.
		params.add(new BasicNameValuePair("json",
				"{\"reqHeader\":{\"reqCode\":\"NOSUCH1\",\"tokenId\":\"0\",\"transactionId\":\"编号 1&2\"},\"data\":{}}"));
		byte[] reply = net.postRequest(ApiServer.start().baseUrl(), params);
		JSONObject header = JSON.parseObject(new String(reply, "UTF-8")).getJSONObject("rspHeader");
		assertEquals("NOSUCH1", header.getString("reqCode"));
		assertEquals("编号 1&2", header.getString("transactionId"));
	}
}
