/*
 * Drives the app's IM chat under Robolectric against local XMPP and file servers: IM login and
 * logout, sending text, pictures and voice from the chat screen, receiving live and offline
 * messages, failures and resends, and playing, viewing and copying stored rows. setUp points
 * IMChatManager at the local server, resets the VoiceIMDBManager singleton, records every IM
 * broadcast in broadcasts, stores a logged-in doctor and starts IMService. Extra XMPP clients made
 * by connect play the patient, and every packet they get lands in patientInbox, which inbox
 * searches newest first. Checks read the same database the chat uses, through rows, sentRows and
 * unread. tearDown closes opened screens and logs IM out, so the next test gets a new
 * IMChatManager instance.
 */
package com.rd.mbservice;

import static com.rd.mbservice.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jaltatia.mobile.im.IMChatCallback;
import com.jaltatia.mobile.im.IMChatManager;
import com.jaltatia.mobile.im.IMConversation;
import com.jaltatia.mobile.im.IMMessage;
import com.jaltatia.mobile.im.MessageType;
import com.jaltatia.mobile.im.TextMessageBody;
import com.rd.mbservice.activity.LoginActivity;
import com.rd.mbservice.activity.MainActivity;
import com.rd.mbservice.config.ConfigInfo;
import com.rd.mbservice.config.MyApplication;
import com.rd.mbservice.db.ImageConsultationUnread;
import com.rd.mbservice.receiver.IMReceiver;
import com.rd.mbservice.service.IMService;
import com.rd.mbservice.voice.adapter.CopyAndPastePopWin;
import com.rd.mbservice.voice.db.VoiceIMDBManager;
import com.rd.mbservice.voice.model.ConversationInfo;
import com.rd.mbservice.voice.model.IMChatMsgDetail;
import com.rd.mbservice.voice.thread.MsgInsertDBThread;
import com.rd.mbservice.voice.thread.MsgUpdateDBThread;
import com.rd.mbservice.voice.voip.im.BussinessIMChatActivity;
import com.rd.mbservice.voice.voip.im.ImageShowActivity;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import stub.server.FileServer;
import stub.server.ImServer;

/** Issue 7: IM login/logout, sending, receiving, offline messages, playing/viewing/copying, through the app's classes. */
@RunWith(RobolectricTestRunner.class)
public class ImChatTest {

	/**
	 * The patient's account: the chat screens' conversation target and the key under which rows
	 * and unread counts are looked up.
	 */
	static final String PATIENT = "patient1";
	/**
	 * Kept so tests can read the file server's port, folder and URLs.
	 */
	static FileServer files;
	/**
	 * Synchronized because Smack's packet listener adds to it from its own thread while the test
	 * thread reads. Iteration still needs the list's lock by hand, as inbox takes it.
	 */
	final List<String> patientInbox = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Holds only the actions, in arrival order. Tests check contains or count repeats with
	 * Collections.frequency.
	 */
	final List<String> broadcasts = Collections.synchronizedList(new ArrayList<String>());
	XMPPConnection patient;
	/**
	 * Controllers made by openChat, destroyed in tearDown. A test that destroys one itself removes
	 * it first, so it is not destroyed twice.
	 */
	final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();
	Application app;
	ServiceController<IMService> service;

	@BeforeClass
	public static void servers() throws Exception {
		server();
		files = FileServer.start();
		ImServer.start();
		// Logging each account in once and waiting 500 ms lets the server hand any messages left
		// offline to a client that is thrown away. Later tests that count rows or broadcasts
		// therefore start from nothing.
		for (String user : new String[] { DOCTOR, PATIENT }) { // takes what earlier runs left offline
			// connect is an instance method, so a throwaway ImChatTest is made here. Its inbox,
			// holding the drained packets, is discarded with it.
			XMPPConnection c = new ImChatTest().connect(user, "drain");
			Thread.sleep(500);
			c.disconnect();
		}
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The settings are read when IMChatManager loads, which an earlier test class may have done first.
		IMChatManager.setServerIp(ImServer.HOST);
		IMChatManager.setServerPort(ImServer.PORT);
		IMChatManager.setServiceName(ImServer.SERVICE);
		// Clearing both static fields makes VoiceIMDBManager build a new helper for this test's
		// application and database, instead of reusing one bound to an earlier test's application.
		for (String f : new String[] { "databaseHelper", "instance" }) {
			Field field = VoiceIMDBManager.class.getDeclaredField(f);
			field.setAccessible(true);
			field.set(null, null);
		}
		// Registers 100000 blocks, all free and available, for external storage, so code that
		// checks free space there finds room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		IntentFilter filter = new IntentFilter(IMReceiver.IMRECEIVERACTION_CONNECT_SUCCESS);
		filter.addAction(IMReceiver.IMRECEIVERACTION_CONNECT_OFFLINE);
		filter.addAction(IMReceiver.IMRECEIVERACTION_CONNECT_CLOSED);
		filter.addAction(IMChatManager.getMessageAction());
		// Registered on the application rather than an activity, so it keeps recording after chat
		// screens are destroyed.
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				broadcasts.add(i.getAction());
			}
		}, filter);
		loggedIn();
		MyApplication.isReloginImservice = true; // as LoginActivity sets it
		// startCommand(0, 1) passes flags 0 and start id 1.
		service = Robolectric.buildService(IMService.class).create().startCommand(0, 1); // started by MainActivity
	}

	@After
	public void tearDown() {
		// Disconnect errors are ignored so a broken patient connection cannot hide the test's own
		// result.
		if (patient != null) {
			try {
				patient.disconnect();
			} catch (Exception e) {
			}
		}
		for (ActivityController<?> c : opened) {
			c.pause().stop().destroy();
		}
		// The current instance is captured so the wait below can tell, by identity, when
		// IMChatManager's static instance has been cleared or replaced.
		final Object im = imInstance();
		if (im != null && ((IMChatManager) im).isUserLogged()) {
			MainActivity.logoutIMService();
			idleUntil("IM logout", () -> imInstance() != im, 15);
		}
		// The flag is static, so it is reset to keep setUp's value from reaching later test
		// classes.
		MyApplication.isReloginImservice = false;
	}

	/**
	 * Uses the main screen's login path; the first wait is on the broadcast, so the app's
	 * receivers have been told too, not just the manager.
	 */
	@Test
	public void loginWithTheImPasswordAndAppLogoutDisconnects() {
		MainActivity.loginToImServer(); // what the main screen runs on start
		idleUntil("IM login", () -> broadcasts.contains(IMReceiver.IMRECEIVERACTION_CONNECT_SUCCESS), 15);
		assertTrue(IMChatManager.getInstance().getUser().startsWith(DOCTOR + "@" + ImServer.SERVICE));
		assertTrue(ConfigInfo.getLoginIMStatus());

		// clearConfig is expected to close the IM connection as well, which the wait below checks
		// through the closed broadcast.
		ConfigInfo.clearConfig(); // the app's logout
		idleUntil("connect closed", () -> broadcasts.contains(IMReceiver.IMRECEIVERACTION_CONNECT_CLOSED), 15);
		assertFalse(IMChatManager.getInstance().isUserLogged());
		assertFalse(ConfigInfo.getLoginIMStatus());
	}

	@Test
	public void aLoginElsewhereKicksTheDoctorOffline() throws Exception {
		imLogin();
		// A second session for the doctor makes the server end the app's session. The app must
		// report that as offline and mark both itself and ConfigInfo logged out.
		XMPPConnection other = connect(DOCTOR, ImServer.SERVICE); // same account and resource on another device
		idleUntil("offline notice", () -> broadcasts.contains(IMReceiver.IMRECEIVERACTION_CONNECT_OFFLINE), 15);
		assertFalse(IMChatManager.getInstance().isUserLogged());
		assertFalse(ConfigInfo.getLoginIMStatus());
		other.disconnect();
	}

	@Test
	public void chatSendsTextImageAndVoiceAndShowsThemAgainWhenReopened() throws Exception {
		patient = connect(PATIENT, "phone");
		// Logs in through the login screen's fields and button. nextStarted waits until the screen
		// moves on before the IM login and chat.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((android.widget.EditText) onScreen(login.findViewById(R.id.login_name_et))).setText(DOCTOR);
		((android.widget.EditText) onScreen(login.findViewById(R.id.login_password_et))).setText(PASSWORD);
		onScreen(login.findViewById(R.id.login_button)).performClick();
		nextStarted(login);
		imLogin();
		ActivityController<BussinessIMChatActivity> chat = openChat();
		BussinessIMChatActivity a = chat.get();

		a.findViewById(R.id.chatting_content_et).requestFocus();
		((android.widget.EditText) onScreen(a.findViewById(R.id.chatting_content_et))).setText("请按时复查");
		onScreen(a.findViewById(R.id.chatting_send_btn)).performClick();
		// inbox matches a regex against each packet's XML, newest first. The 20 s allows for the
		// text reaching the patient through the server.
		idleUntil("text at patient", () -> inbox("请按时复查") != null, 20);
		String text = inbox("请按时复查");
		assertTrue(text, text.contains("<account>doctor1</account>") && text.contains("<target>patient1</target>")
				&& text.contains("<nickName>王医生</nickName>"));

		pickPicture(a);
		idleUntil("image at patient", () -> inbox("type=.image") != null, 20);
		String image = inbox("type=.image");
		String url = image.replaceAll("(?s).*url=[\"'](http[^\"']+)[\"'].*", "$1");
		// The picture must have been uploaded to the local file server, so its URL carries that
		// server's port.
		assertTrue(image, url.startsWith("http://127.0.0.1:" + files.port() + "/"));

		onScreen(a.findViewById(R.id.chatting_voice_btn)).performClick();
		View record = onScreen(a.findViewById(R.id.voice_record_btn));
		// ACTION_DOWN on the record button starts a recording. The file name in
		// VoiceTools.currentRecName is read only after it.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		File voice = new File(MyApplication.getInstance().getVoiceStore(), com.rd.mbservice.voice.tools.VoiceTools.currentRecName);
		Files.write(voice.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' }); // what the recorder writes
		Thread.sleep(1200); // 1.2 s of recording: sent as 2 s (not 1)
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idleUntil("voice at patient", () -> inbox("type=.audio") != null, 20);
		// Either 2 or 3 is accepted for duration, so scheduling delays around the 1.2 s sleep do
		// not fail the test.
		assertTrue(inbox("type=.audio"), inbox("type=.audio").matches("(?s).*duration=[\"'][23][\"'].*"));
		String voiceUrl = inbox("type=.audio").replaceAll("(?s).*url=[\"'](http[^\"']+)[\"'].*", "$1");
		assertArrayEquals(Files.readAllBytes(voice.toPath()),
				Files.readAllBytes(new File(files.folder(), voiceUrl.substring(voiceUrl.indexOf('/', 7) + 1)).toPath()));

		// All three messages must reach their sent state in the database before the screen is
		// closed, or the reopened chat could show one still pending.
		idleUntil("3 sent rows", () -> sentRows() == 3, 20);
		chat.pause().stop().destroy();
		opened.remove(chat);
		// A new chat screen can only show the rows by reloading them from the database.
		ListView list = (ListView) openChat().get().findViewById(R.id.im_chat_list);
		assertEquals(3, list.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(View.GONE, row(list, i).findViewById(R.id.failed_iv).getVisibility());
		}
	}

	@Test
	public void withoutReceiptAMessageIsMarkedFailedAndCanBeResent() throws Exception {
		patient = connect(PATIENT, "phone");
		imLogin();
		BussinessIMChatActivity a = openChat().get();
		// While paused, nothing the app sends gets a receipt, so its messages must end up stored
		// with sendType 1.
		ImServer.pause(true); // the server takes nothing and answers nothing
		try {
			((android.widget.EditText) onScreen(a.findViewById(R.id.chatting_content_et))).setText("收到请回复");
			onScreen(a.findViewById(R.id.chatting_send_btn)).performClick();
			pickPicture(a); // resent as well, with the file server's url it was uploaded to
			// Up to 60 s, since both messages have to wait out their missing receipts.
			idleUntil("failed rows", () -> rows().size() == 2 && rows().stream().allMatch(r -> r.getSendType() == 1), 60);
		} finally {
			ImServer.pause(false);
		}
		// Counts image packets over a copy of the inbox, because a stream over the synchronized
		// list is not locked against the listener thread adding to it.
		idleUntil("3 tries at patient", () -> new ArrayList<>(patientInbox).stream().filter(p -> p.matches("(?s).*type=.image.*")).count() == 3, 10);
		ListView list = (ListView) a.findViewById(R.id.im_chat_list);
		// Row 0 is the text sent first. Its failed icon may appear only after the adapter rebinds,
		// hence the wait.
		idleUntil("failed row shown", () -> row(list, 0).findViewById(R.id.failed_iv).getVisibility() == View.VISIBLE, 10);
		View row = row(list, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.failed_iv).getVisibility());
		// Tapping the failed icon resends that message, and the wait asks for exactly one row in
		// the sent state afterwards.
		onScreen(row.findViewById(R.id.failed_iv)).performClick();
		idleUntil("resent row", () -> sentRows() == 1, 20);
	}

	@Test
	public void messagesSentLoggedOutOrRefusedByTheFileServerAreKeptAsFailed() throws Exception {
		String imPassword = ConfigInfo.getIMPassword();
		ConfigInfo.setIMPassword(""); // no IM password yet: the chat screen can't log in
		BussinessIMChatActivity a = openChat().get();
		((android.widget.EditText) onScreen(a.findViewById(R.id.chatting_content_et))).setText("在吗");
		onScreen(a.findViewById(R.id.chatting_send_btn)).performClick();
		// Without an IM login the text is stored as failed (sendType 1) without a server answer,
		// so 10 s is enough.
		idleUntil("failed text row", () -> rows().size() == 1 && rows().get(0).getSendType() == 1, 10);
		assertFalse(IMChatManager.getInstance().isUserLogged());

		ConfigInfo.setIMPassword(imPassword);
		imLogin();
		// the open chat takes its conversation when the connect broadcast reaches it
		idleUntil("connect broadcast", () -> broadcasts.contains(IMReceiver.IMRECEIVERACTION_CONNECT_SUCCESS), 15);
		// Cleared in finally so uploads in later tests are not refused.
		System.setProperty("fileserver.secretKey", "another secret"); // the file server refuses the upload's token
		try {
			pickPicture(a);
			idleUntil("failed image row", () -> rows().stream().anyMatch(r -> r.getImType() == 1 && r.getSendType() == 1), 20);
		} finally {
			System.clearProperty("fileserver.secretKey");
		}
		// Neither the text nor the picture may count as sent.
		assertEquals(0, sentRows());
	}

	@Test
	public void receivedMessagesAreStoredShownInTheOpenChatElseNotifiedAndCounted() throws Exception {
		patient = connect(PATIENT, "phone");
		imLogin();
		ActivityController<BussinessIMChatActivity> chat = openChat();
		ListView list = (ListView) chat.get().findViewById(R.id.im_chat_list);
		// Plain text from the patient, with no oob element.
		send("医生您好", null);
		idleUntil("shown in chat", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 15);
		assertEquals("医生您好", ((IMChatMsgDetail) list.getAdapter().getItem(0)).getMsgContent());
		// While its chat is open, the message is only shown: no unread count and no notification.
		assertEquals(0, unread().unreadCount);
		assertEquals(0, shadowOf(notifications()).getAllNotifications().size());

		// With the chat closed, an incoming picture must instead be stored, downloaded, notified
		// and counted.
		chat.pause().stop().destroy();
		opened.remove(chat);
		File pic = new File(files.folder(), "android/p1.png");
		pic.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(pic);
		// The 300 by 200 bitmap matches the width and height the oob element announces.
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		send(null, "<oob xmlns='jabber:com.dt:oob' type='image' url='" + files.url("android/p1.png") + "' width='300' height='200'/>");
		idleUntil("image stored", () -> rows().size() == 2, 15);
		IMChatMsgDetail in = rows().get(1);
		assertEquals(1, in.getImType());
		assertEquals(0, in.getMsgType());
		// Equal bytes show the stored file is the file server's picture unchanged.
		assertArrayEquals(Files.readAllBytes(pic.toPath()), Files.readAllBytes(new File(in.getFilePath()).toPath()));
		// A thumbnail with the same name is expected in a small folder beside the stored picture.
		assertTrue(new File(new File(in.getFilePath()).getParent(), "small/p1.png").exists());
		idleUntil("notification", () -> shadowOf(notifications()).getAllNotifications().size() == 1, 10);
		// contentIntent is the notification's PendingIntent. Its saved intent is what tapping the
		// notification would start.
		Intent open = shadowOf(shadowOf(notifications()).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(BussinessIMChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(PATIENT, ((ConversationInfo) open.getSerializableExtra("conversationInfo")).getToIMAccount());
		assertEquals(1, unread().unreadCount);
	}

	@Test
	public void messagesSentWhileTheDoctorWasAwayArriveAfterLogin() throws Exception {
		patient = connect(PATIENT, "phone");
		send("昨晚发烧了", null);
		// A packet in the jabber:com.dt:answer namespace shows the server has taken the message.
		// Only then does the doctor log in, so the message can only come as offline.
		idleUntil("server took it", () -> inbox("jabber:com.dt:answer") != null, 10);
		imLogin();
		idleUntil("offline message stored", () -> rows().size() == 1 && "昨晚发烧了".equals(rows().get(0).getMsgContent()), 15);
		idleUntil("unread count", () -> unread().unreadCount == 1, 10);
		// A second IMService is created. The count of message broadcasts staying at 1 shows it
		// does not announce the already stored message again.
		Robolectric.buildService(IMService.class).create(); // created again: what the receiver took is not sent again
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, Collections.frequency(broadcasts, IMChatManager.getMessageAction()));
	}

	@Test
	public void offlineMessagesThatCameBeforeTheServiceStartedAreStoredWhenItStarts() throws Exception {
		// Destroys the service that setUp started, so the offline message arrives with no service
		// running.
		service.destroy(); // at the app's first start the main screen logs in before IMService is created
		patient = connect(PATIENT, "phone");
		send("今天还疼", null);
		idleUntil("server took it", () -> inbox("jabber:com.dt:answer") != null, 10);
		imLogin();
		// The message broadcast goes out before any service exists. The service created next must
		// still store the message.
		idleUntil("message came", () -> broadcasts.contains(IMChatManager.getMessageAction()), 15);
		Robolectric.buildService(IMService.class).create();
		idleUntil("offline message stored", () -> rows().size() == 1 && "今天还疼".equals(rows().get(0).getMsgContent()), 15);
	}

	@Test
	public void chatPlaysAVoiceShowsAPictureFullSizeAndCopiesAText() throws Exception {
		File store = MyApplication.getInstance().getVoiceStore();
		File voice = new File(store, "v1.mp4"), pic = new File(store, "p2.png");
		// The file's content does not matter: ShadowMediaPlayer plays this path from the MediaInfo
		// registered below.
		Files.write(voice.toPath(), new byte[16]);
		FileOutputStream out = new FileOutputStream(pic);
		Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// MediaInfo(1000, 0) gives 1000 ms of playback with no preparation delay, so the 1500 ms
		// idle below plays it to the end.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// imType 2 is voice, 1 a picture and 0 text, as the stored rows show here. Only the voice
		// row starts unread.
		store(row("m1", 2, voice.getPath(), null, true));
		store(row("m2", 1, pic.getPath(), null, false));
		store(row("m3", 0, null, "化验单已看过", false));
		BussinessIMChatActivity a = openChat().get();
		ListView list = (ListView) a.findViewById(R.id.im_chat_list);
		idleUntil("rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 10);

		View voiceRow = row(list, 0);
		// The unread marker must show on the voice row before it is played.
		assertEquals(View.VISIBLE, voiceRow.findViewById(R.id.iv_unread).getVisibility());
		onScreen(voiceRow.findViewById(R.id.iv_voice_left)).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500)); // plays to the end
		idleUntil("voice marked read", () -> !rows().get(0).getIsUnread(), 10);

		onScreen(row(list, 1).findViewById(R.id.iv_content)).performClick();
		// Tapping the picture starts the image viewer with the local file path as imageUrl.
		Intent show = shadowOf(a).getNextStartedActivity();
		assertEquals(pic.getPath(), show.getStringExtra("imageUrl"));
		ImageShowActivity viewer = Robolectric.buildActivity(ImageShowActivity.class, show).setup().get();
		assertNotNull(((ImageView) viewer.findViewById(R.id.img_div)).getDrawable());

		// A long press on a text row shows the copy popup. Its copy_tv button puts the row's text
		// on the clipboard.
		row(list, 2).findViewById(R.id.tv_content).performLongClick();
		onScreen(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.copy_tv)).performClick();
		ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("化验单已看过", cm.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void receivedMessagesWithOrWithoutTheServersTimeGoToTheHistoryAndClearingTheChatDeletesThem() throws Exception {
		patient = connect(PATIENT, "phone");
		imLogin();
		// The conversation is taken before the sends, so both received messages are stored in it.
		IMConversation conversation = IMChatManager.getInstance().getConversation2(PATIENT);
		send("化验单出来了", null);
		// With neither body nor oob, the message carries only the dt-extension.
		send(null, null); // no body: the server stamps no time on it
		idleUntil("2 received", () -> Collections.frequency(broadcasts, IMChatManager.getMessageAction()) == 2, 15);
		assertEquals(2, conversation.getAllMessages().size());
		// Clearing must leave the conversation with no messages.
		conversation.clearAllMessages();
		assertEquals(0, conversation.getAllMessages().size());
		conversation.close();
	}

	@Test
	public void aSentMessageStopsSendingAfterItsReceiptAndOneTheServerBouncesIsReportedFailed() throws Exception {
		patient = connect(PATIENT, "phone");
		imLogin();
		final List<String> failed = Collections.synchronizedList(new ArrayList<String>());
		// Collects the id of every failed message the manager announces with its notice action.
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				failed.add(i.getStringExtra(IMChatManager.FAILED_MESSAGE_ID));
			}
		}, new IntentFilter(IMChatManager.getNoticeAction()));
		IMConversation toPatient = IMChatManager.getInstance().getConversation2(PATIENT);
		// No account has this name, so the server bounces what is sent to it.
		IMConversation toNobody = IMChatManager.getInstance().getConversation2("nobody"); // no such account
		toPatient.sendMessage(text("明天上午复诊"), null);
		IMMessage bounced = text("在吗");
		toNobody.sendMessage(bounced, null);
		idleUntil("failure notice", () -> failed.contains(bounced.getId()), 15);
		// The conversation to the patient stops sending once the receipt has come and its wait
		// after the receipt has run out.
		idleUntil("receipt and its wait over", () -> !toPatient.isSendingMessage(), 20);
		toPatient.close();
		toNobody.close();
	}

	@Test
	public void aRefusedRegistrationIsReportedAndTheLoginAfterItClosesItsConnection() throws Exception {
		final List<XMPPConnection> connections = Collections.synchronizedList(new ArrayList<XMPPConnection>());
		final List<Integer> errors = Collections.synchronizedList(new ArrayList<Integer>());
		// Records every XMPPConnection created, in order. The first is the one the registration
		// opened.
		ConnectionCreationListener made = c -> connections.add(c);
		XMPPConnection.addConnectionCreationListener(made);
		try {
			IMChatManager.getInstance().register("doctor2", PASSWORD, new IMChatCallback() {
				public void onSuccess() {
				}

				public void onProgress(int code, String message) {
				}

				public void onError(int code, String message) {
					errors.add(code);
				}
			});
			idleUntil("registration refused", () -> !errors.isEmpty(), 15); // the server takes no registrations
			imLogin();
		} finally {
			// Removed in finally, since the listener list is static and would otherwise collect
			// connections in later tests.
			XMPPConnection.removeConnectionCreationListener(made);
		}
		// The registration's connection must be closed by the time the later login has finished.
		assertFalse(connections.get(0).isConnected());
	}

	@Test
	public void aRefusedLoginLeavesNoConnectionOpenAndTheLoginRetriedAfterItStaysTheAppsChat() throws Exception {
		final List<XMPPConnection> connections = Collections.synchronizedList(new ArrayList<XMPPConnection>());
		ConnectionCreationListener made = c -> connections.add(c);
		XMPPConnection.addConnectionCreationListener(made);
		// Kept to detect by identity when the refused manager is replaced, and to reach its thread
		// pool afterwards.
		Object first = IMChatManager.getInstance();
		String imPassword = ConfigInfo.getIMPassword();
		try {
			ConfigInfo.setIMPassword("an old password");
			MainActivity.loginToImServer(); // refused: the main screen releases the chat and tries again 5 s later
			idleUntil("refused", () -> imInstance() != first, 10);
			ConfigInfo.setIMPassword(imPassword);
			// The second connection must authenticate, so the retry used the password restored
			// just before.
			idleUntil("second try", () -> connections.size() == 2 && connections.get(1).isAuthenticated(), 15);
		} finally {
			XMPPConnection.removeConnectionCreationListener(made);
		}
		Field pool = IMChatManager.class.getDeclaredField("mThreadPool");
		pool.setAccessible(true);
		// awaitTermination returns true only if the old manager's pool was shut down and its tasks
		// finished within 10 s.
		assertTrue(((ThreadPoolExecutor) pool.get(first)).awaitTermination(10, TimeUnit.SECONDS)); // its logout ran
		assertFalse(connections.get(0).isConnected());
		assertTrue(IMChatManager.getInstance().isUserLogged());
	}

	// ---- helpers

	/** Picks a picture in the chat's picture menu, as the gallery hands it back. */
	void pickPicture(BussinessIMChatActivity a) throws Exception {
		// Opens the picture menu. Its pick button starts the gallery for a result, whose intent
		// the shadow hands over below.
		onScreen(a.findViewById(R.id.chatting_img_btn)).performClick();
		PopupWindow menu = shadowOf(app).getLatestPopupWindow();
		onScreen(menu.getContentView().findViewById(R.id.btn_pick_photo)).performClick();
		Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
		File picked = new File(app.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(picked);
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// receiveResult delivers RESULT_OK with a file: URI to a 64 by 48 PNG in the cache
		// directory, as the gallery would.
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));
	}

	/**
	 * Waits on isUserLogged rather than on the broadcast, so the wait also ends if the connect
	 * broadcast came before it.
	 */
	void imLogin() {
		MainActivity.loginToImServer();
		idleUntil("IM login", () -> IMChatManager.getInstance().isUserLogged(), 15);
	}

	static IMMessage text(String body) {
		// Builds an outgoing text message with the IM library's own factory, so it gets an id the
		// failure notice can be matched against.
		IMMessage m = IMMessage.createSendMessage(MessageType.Text);
		m.addBody(new TextMessageBody(body));
		return m;
	}

	ActivityController<BussinessIMChatActivity> openChat() {
		Intent i = new Intent(app, BussinessIMChatActivity.class);
		// Every chat opens the conversation with PATIENT as its IM account, matching the rows that
		// rows() queries.
		i.putExtra("conversationInfo", new ConversationInfo(null, PATIENT, "李女士", ""));
		ActivityController<BussinessIMChatActivity> c = Robolectric.buildActivity(BussinessIMChatActivity.class, i).setup();
		// Added to opened so tearDown destroys the screen even when the test fails.
		opened.add(c);
		return c;
	}

	List<IMChatMsgDetail> rows() {
		List<IMChatMsgDetail> rows = VoiceIMDBManager.getInstance().queryIMMsg(PATIENT, DOCTOR);
		// queryIMMsg gives null when there are no rows, so callers always get a list they can size
		// and index.
		return rows == null ? new ArrayList<IMChatMsgDetail>() : rows;
	}

	int sentRows() {
		int sent = 0;
		for (IMChatMsgDetail d : rows()) {
			// Counts rows with msgType 1 and sendType 3. Received rows have msgType 0, as the
			// receive test asserts, so they never count.
			sent += d.getMsgType() == 1 && d.getSendType() == 3 ? 1 : 0;
		}
		return sent;
	}

	static IMChatMsgDetail row(String id, int imType, String path, String text, boolean unread) {
		IMChatMsgDetail d = new IMChatMsgDetail();
		d.setMsgId(id);
		d.setTarget(PATIENT);
		d.setUserName(DOCTOR);
		// The day repeats the id's second character, so "m2" gets day 02 and stored rows order by
		// their id digit.
		d.setDateCreated("01月0" + id.charAt(1) + "日 10:00");
		d.setImType(imType);
		d.setFilePath(path);
		d.setMsgContent(text);
		d.setDuration(1);
		d.setIsUnread(unread);
		// sendType 3 is the sent state, so stored rows show no failed icon.
		d.setSendType(3);
		return d;
	}

	static void store(IMChatMsgDetail d) {
		// Failing here at once is clearer than a missing row in the chat later.
		assertTrue(VoiceIMDBManager.getInstance().insertMsgDetail(d));
	}

	ImageConsultationUnread unread() {
		ImageConsultationUnread u = new ImageConsultationUnread();
		u.openDB(app);
		u.orderId = PATIENT;
		u.imAcount = DOCTOR;
		// Set to -1 first, so a count of 0 or more has to come from findContactLastData.
		u.unreadCount = -1;
		u.findContactLastData();
		u.closeDB();
		return u;
	}

	NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The patient's latest packet that matches. */
	String inbox(String regex) {
		// Iteration over a synchronized list must hold its lock, since the listener thread may add
		// packets meanwhile.
		synchronized (patientInbox) {
			for (int i = patientInbox.size() - 1; i >= 0; i--) {
				// The regex is wrapped in (?s).* so it matches anywhere in the packet, across line
				// breaks. In "type=.image" the dot stands for either quote.
				if (patientInbox.get(i).matches("(?s).*" + regex + ".*")) {
					return patientInbox.get(i);
				}
			}
		}
		return null;
	}

	static Object imInstance() {
		try {
			// Reads the static instance field by reflection to see the current manager without
			// calling getInstance.
			Field f = IMChatManager.class.getDeclaredField("instance");
			f.setAccessible(true);
			return f.get(null);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static View row(ListView list, int position) {
		// Waits until the list has laid out more rows than position. The index counts laid-out
		// children, not adapter positions.
		idleUntil("row " + position, () -> list.getChildCount() > position, 10);
		return list.getChildAt(position);
	}

	/** Another client (the patient's app, or the doctor on another device) on the stand-in XMPP server. */
	XMPPConnection connect(String user, String resource) throws Exception {
		ConnectionConfiguration cfg = new ConnectionConfiguration(ImServer.HOST, ImServer.PORT, ImServer.SERVICE);
		// With security disabled the client talks to the local server without TLS.
		cfg.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection c = new XMPPTCPConnection(cfg);
		// A null filter passes every packet to the listener, so the inbox holds receipts and
		// answers too, not just chats.
		c.addPacketListener(p -> patientInbox.add(p.toXML().toString()), null);
		c.connect();
		// Every account logs in with the one imPassword in the server's store.
		c.login(user, server().store.getString("imPassword"), resource);
		return c;
	}

	/** The patient's app sends a chat message with the chat library's extensions. */
	void send(String body, String oob) throws Exception {
		// Addressed to the doctor's bare account on the service, as a chat message.
		Message m = new Message(DOCTOR + "@" + ImServer.SERVICE, Message.Type.chat);
		if (body != null) {
			m.setBody(body);
		}
		if (oob != null) {
			m.addExtension(xml("oob", "jabber:com.dt:oob", oob));
		}
		// Every packet claims the patient as sender account and the doctor as target, whatever
		// body or oob it carries.
		m.addExtension(xml("dt-extension", "jabber:com.dt:extension", "<dt-extension xmlns='jabber:com.dt:extension'><string-list>"
				+ "<nickName>李女士</nickName><picUrl></picUrl><account>patient1</account><target>doctor1</target></string-list></dt-extension>"));
		patient.sendPacket(m);
	}

	static PacketExtension xml(final String name, final String ns, final String xml) {
		// toXML returns the given text as it is, so the name and namespace passed in must match
		// that text's root element.
		return new PacketExtension() {
			public String getElementName() {
				return name;
			}

			public String getNamespace() {
				return ns;
			}

			public CharSequence toXML() {
				return xml;
			}
		};
	}

	@Test
	public void storingAndMarkingMessagesLeavesNoThreadBehind() throws Exception {
		// Snapshot taken first, so runs ignores threads that existed before the test.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		File voice = new File(MyApplication.getInstance().getVoiceStore(), "v1.mp4");
		Files.write(voice.toPath(), new byte[16]);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		store(row("m1", 2, voice.getPath(), null, true));
		// Stored first as unread voice; playing it to the end must mark it read through a database
		// thread.
		ConfigInfo.setIMPassword(""); // no IM login: a sent text is stored as failed at once
		BussinessIMChatActivity a = openChat().get();
		ListView list = (ListView) a.findViewById(R.id.im_chat_list);
		onScreen(row(list, 0).findViewById(R.id.iv_voice_left)).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500)); // plays to the end
		((android.widget.EditText) onScreen(a.findViewById(R.id.chatting_content_et))).setText("在吗");
		onScreen(a.findViewById(R.id.chatting_send_btn)).performClick();
		idleUntil("voice marked read, text stored", () -> !rows().get(0).getIsUnread() && rows().size() == 2, 10);
		// After both rows are done, no new thread may still have a frame in MsgUpdateDBThread or
		// MsgInsertDBThread, nested classes included.
		idleUntil("the database threads to end", () -> !runs(before, MsgUpdateDBThread.class.getName()) && !runs(before, MsgInsertDBThread.class.getName()), 5);
	}

	@Test
	public void aVoiceThatIsNotHereDoesNotAnimateAndThePastePopupDoesNotCrash() throws Exception {
		// Points at a file that is never written, so the voice row refers to nothing on disk.
		store(row("m1", 2, new File(MyApplication.getInstance().getVoiceStore(), "gone.mp4").getPath(), null, false));
		store(row("m2", 0, null, "明天来复查", false));
		BussinessIMChatActivity a = openChat().get();
		ListView list = (ListView) a.findViewById(R.id.im_chat_list);
		idleUntil("rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10);
		ImageView icon = onScreen((ImageView) row(list, 0).findViewById(R.id.iv_voice_left));
		icon.performClick();
		// Tapping a missing voice must leave its animation stopped.
		assertFalse(((AnimationDrawable) icon.getDrawable()).isRunning());

		row(list, 1).findViewById(R.id.tv_content).performLongClick();
		PopupWindow copy = shadowOf(app).getLatestPopupWindow();
		assertTrue(copy.isShowing());
		// Asking for the paste popup with a null view returns null and hides the copy popup that
		// was showing.
		assertNull(CopyAndPastePopWin.initPopWin(a, null, CopyAndPastePopWin.TYPY_PASTE));
		assertFalse(copy.isShowing());
	}

	@Test
	public void aVoiceRecordedAfterACancelledOneIsSent() throws Exception {
		ConfigInfo.setIMPassword(""); // the chat stays logged out: the voice is kept as failed, not uploaded
		BussinessIMChatActivity a = openChat().get();
		onScreen(a.findViewById(R.id.chatting_voice_btn)).performClick();
		View record = onScreen(a.findViewById(R.id.voice_record_btn));
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// The move to y -200 slides up, so the following ACTION_UP cancels this first recording.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, -200, 0)); // slid up
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, -200, 0));
		// A second press starts a new recording. Its file name is read after this press, so it is
		// the second recording's.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		File voice = new File(MyApplication.getInstance().getVoiceStore(), com.rd.mbservice.voice.tools.VoiceTools.currentRecName);
		Files.write(voice.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		Thread.sleep(1200);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		ListView list = (ListView) a.findViewById(R.id.im_chat_list);
		idleUntil("the voice row", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10);
		// The only row must be the second recording, kept as failed with its file path, and
		// nothing from the cancelled one.
		assertEquals(voice.getAbsolutePath(), ((IMChatMsgDetail) list.getAdapter().getItem(0)).getFilePath());
	}
}
