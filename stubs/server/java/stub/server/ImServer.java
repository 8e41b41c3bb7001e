/*
 * Starts the stand-in XMPP server of the chat (Debian's prosody, configured by stubs/prosody/) with
 * stubs/prosody/start, which also registers the accounts of stubs/server/data with their IM
 * password, and points the app's IM settings (read by IMChatManager) at it:
 * mbservice.im.host=127.0.0.1, mbservice.im.port=15222, mbservice.im.service=im.local.
 * Call before IMChatManager loads (before the application is created).
 */
package stub.server;

import java.io.File;

public class ImServer {

	public static final String HOST = "127.0.0.1", SERVICE = "im.local", RUN_DIR = "/tmp/mbservice-prosody";
	public static final int PORT = 15222;
	private static boolean started;

	public static synchronized void start() {
		if (!started) {
			try {
				Process p = new ProcessBuilder("bash", "stubs/prosody/start", RUN_DIR).inheritIO().start();
				if (p.waitFor() != 0) {
					throw new IllegalStateException("stubs/prosody/start failed");
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			started = true;
		}
		System.setProperty("mbservice.im.host", HOST);
		System.setProperty("mbservice.im.port", String.valueOf(PORT));
		System.setProperty("mbservice.im.service", SERVICE);
	}

	/** Stops (true) or continues the server process, as a server that hangs would. */
	public static void pause(boolean stop) throws Exception {
		String pid = new String(java.nio.file.Files.readAllBytes(new File(RUN_DIR, "prosody.pid").toPath())).trim();
		new ProcessBuilder("kill", stop ? "-STOP" : "-CONT", pid).start().waitFor();
	}
}
