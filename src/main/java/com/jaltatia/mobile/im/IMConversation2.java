/*
 * Sends messages with delivery tracking. Each sent message stays in mSentMsgMap under its packet
 * ID until a ReceiptIQ with that ID reaches processPacket, which calls onSuccess. A timeout task
 * per message waits 12 seconds and resends it, at most twice, then broadcasts the failed ID and
 * calls onError. Messages that cannot go out because the user is logged out or the connection
 * drops are parked in mRetryMsgList; tryLogin logs in again and reconnectionSuccessful resends
 * them. setChat must run before sending, since it creates the main-thread Handler and registers
 * the receipt listener.
 */
package com.jaltatia.mobile.im;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.jaltatia.beans.UploadFileBean;
import com.jaltatia.client.UploadFileForAndroidCient;
import com.jaltatia.mobile.im.util.LogUtil;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;

final class IMConversation2 extends BaseConversation implements PacketListener {

	private static final String TAG = IMConversation2.class.getSimpleName();
	private static final String APP_KEY = "YOUR_APP_KEY";
	private static final String APP_SECRET = "YOUR_APP_SECRET";

	/**
	 * Messages awaiting a receipt, keyed by packet ID; the sending thread, the timeout threads and
	 * the packet listener all share it, so it is a concurrent map.
	 */
	private Map<String, MessageObject> mSentMsgMap;
	private ThreadPoolExecutor mTimeoutPool;
	private Handler mHandler;
	private boolean isTryLogin;
	/**
	 * Parked messages. Copy-on-write lets reconnectionSuccessful remove entries while it iterates
	 * a snapshot; failures added meanwhile wait for the next reconnection.
	 */
	private List<MessageObject> mRetryMsgList;

	public IMConversation2() {
		mSentMsgMap = new ConcurrentHashMap<String, MessageObject>();
		// With an unbounded queue the pool never grows past its 10 core threads. If 15 messages
		// are sent at once, 10 checks fire after 12 s and the other 5 only start then, at about 24
		// s. Once the pool is shut down, CallerRunsPolicy drops new tasks instead of running them.
		mTimeoutPool = new ThreadPoolExecutor(10, 1000, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
				new ThreadFactory() {
					private long count;

					@Override
					public Thread newThread(Runnable r) {
						return new Thread(r, "IM-Timeout-Thread-" + count++);
					}
				}, new ThreadPoolExecutor.CallerRunsPolicy());

		mRetryMsgList = new CopyOnWriteArrayList<MessageObject>();
	}

	@Override
	public void setChat(Chat chat, Context context) {
		super.setChat(chat, context);
		mHandler = new Handler(context.getMainLooper());
		IMChatManager.getInstance().getConnection().addPacketListener(this, new PacketTypeFilter(ReceiptIQ.class));
	}

	@Override
	public boolean isSendingMessage() {
		// True while any timeout task is queued or still running; false once close has shut the
		// pool down.
		return !mTimeoutPool.isShutdown() && mTimeoutPool.getTaskCount() > mTimeoutPool.getCompletedTaskCount();
	}

	@Override
	protected void sendMessageInternal(IMMessage message, IMChatCallback callback) {
		MessageObject mo = null;
		try {

			// Reusing an existing entry keeps its retryCount across resends; a new MessageObject
			// starts at 0.
			mo = mSentMsgMap.containsKey(message.getId()) ? mSentMsgMap.get(message.getId()) : new MessageObject();
			mo.callback = callback;
			mo.message = message;
			mo.sentTime = System.currentTimeMillis();
			mSentMsgMap.put(message.getId(), mo);

			if (!IMChatManager.getInstance().isUserLogged()) {
				// 还没连接上，存起来等待重发.
				mRetryMsgList.add(mo);
				// Off the map, the message has no pending receipt and gets no timeout task; it
				// waits in the retry list instead.
				mSentMsgMap.remove(message.getId());
				tryLogin();
			} else {

				if (message.getType() == null) {
					getChat().sendMessage(message.getOrginalMessage());
				} else {
					switch (message.getType()) {
					case Text:
						getChat().sendMessage(message.getOrginalMessage());
						break;
					case Image:
					case Audio:
						DirectOOB oob = message.getOOB();
						if (oob.getUrl().startsWith("http")) {
							// A resend: an earlier try already put the file on the file server.
							getChat().sendMessage(message.getOrginalMessage());
							break;
						}
						Uri uri = Uri.parse(oob.getUrl());
						File file = new File(uri.getPath());
						UploadFileBean bean = new UploadFileBean(APP_KEY, APP_SECRET);
						bean.setFile(file);
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
						oob.setWidth(opts.outWidth);
						oob.setHeight(opts.outHeight);
						bean.setPath("android");
						String extension = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
						UploadFileForAndroidCient client = new UploadFileForAndroidCient();
						Map<String, Object> result = client.uploadFile(bean, extension);
						int status = (Integer) result.get("status");
						if (status == HttpURLConnection.HTTP_OK) {
							oob.setUrl(String.valueOf(result.get("url")));
							getChat().sendMessage(message.getOrginalMessage());
						} else {
							// An upload failure returns before waitTheMessage, so no timeout task
							// is started for this message, and no receipt may mark it sent.
							mSentMsgMap.remove(message.getId());
							if (callback != null) {
								callback.onError(-1, "upload failed");
							}
							return;
						}
						break;
					default:
						break;
					}
				}

				// 启动超时检查线程.
				waitTheMessage(message);
			}
		} catch (SmackException.NotConnectedException e) {
			LogUtil.log(LogUtil.Level.e, TAG, "send message failed, retry later", e);
			// mo is already set here, because only the sendMessage calls inside the try throw this
			// exception.
			mRetryMsgList.add(mo);
			mSentMsgMap.remove(message.getId());
			tryLogin();
		}
	}

	private void waitTheMessage(final IMMessage message) {
		// 等待回执。超时的消息进行重发.
		mTimeoutPool.submit(new Runnable() {
			@Override
			public void run() {
				try {
					// As retryCount is checked at 0, 1 and then 2, a message that never gets a
					// receipt is sent three times and fails no sooner than 36 s after the first
					// send.
					Thread.sleep(12 * 1000);
				} catch (InterruptedException e) {
				}

				// With no connectivity the loop exits at once and the message is resent or failed
				// anyway; it waits only while the network is up but login has not completed.
				while (isConnectivityAvailable() && !IMChatManager.getInstance().isUserLogged()) {
					// 等待3秒，如果网络恢复、登录状态发送变化，则重新执行检查
					try {
						Thread.sleep(3 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// The remove makes the receipt path and this timeout exclusive: whichever takes
				// the entry first handles the message.
				MessageObject mo = mSentMsgMap.remove(message.getId());
				if (mo == null)
					return;// 消息已经收到回执.

				if (mo.retryCount < 2) {
					mo.retryCount++;
					// Put back so that the resend keeps this count.
					mSentMsgMap.put(message.getId(), mo);
					sendMessage(mo.message, mo.callback);
				} else {
					// 重发 2 次后仍未收到回执，通知发送失败.
					final Intent intent = new Intent(IMChatManager.getNoticeAction());
					intent.putExtra(IMChatManager.FAILED_MESSAGE_ID, mo.message.getId());
					// The broadcast runs on the main looper through mHandler, while onError below
					// is called on the timeout thread.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							getContext().sendBroadcast(intent);
							Log.d(TAG, "found timeout message. id: " + intent.getStringExtra(IMChatManager.FAILED_MESSAGE_ID));
						}
					});

					callbackError(mo, IMChatCallback.ERROR_SEND_ERROR, "message timeout.");
				}
			}
		});
	}

	/**
	 * Blocks the caller for up to three rounds, each of which logs out, releases resources, sleeps
	 * 2 s and logs in. The isTryLogin flag makes calls made while a run is in progress return at
	 * once.
	 */
	private void tryLogin() {
		if (isTryLogin)
			return;
		isTryLogin = true;

		// There is one permit, so the first acquire passes at once. Each later round waits until
		// the previous login's callback releases it, then returns early if that login succeeded.
		final Semaphore loginSemaphore = new Semaphore(1);
		// After the third login starts, the loop ends without waiting for its callback, so
		// isTryLogin stays set until that callback clears it.
		for (int i = 0; i < 3; i++) {
			try {
				loginSemaphore.acquire();
			} catch (InterruptedException e) {
				Log.e(TAG, "semaphore acquire failed.", e);
				// An interrupted acquire uses up one of the three rounds without a login attempt.
				continue;
			}
			if (IMChatManager.getInstance().isUserLogged()) {
				isTryLogin = false;
				return;
			}

			IMChatManager.getInstance().logout(null);
			IMChatManager.getInstance().forceReleaseResource();

			try {
				Thread.sleep(2 * 1000);
			} catch (InterruptedException e) {
			}

			IMChatManager im = IMChatManager.getInstance();
			if (TextUtils.isEmpty(im.getUsername())) {
				// 载入上次登录的用户名和密码.
				im.restoreNameAndPwd();
			}
			im.login(im.getUsername(), im.getPassword(), new IMChatCallback() {
				@Override
				public void onSuccess() {
					Log.i(TAG, "conversation is succeeded re-login");
					try {
						Thread.sleep(1 * 1000);
					} catch (InterruptedException e) {
					}

					// Resending runs inside this callback before the permit is released, so the
					// waiting round resumes only after the retry list has been sent.
					reconnectionSuccessful();
					isTryLogin = false;
					loginSemaphore.release();
				}

				@Override
				public void onProgress(int state, String description) {
				}

				@Override
				public void onError(int errorCode, String description) {
					Log.e(TAG, "conversation is failed to re-login. code: " + errorCode + " message: " + description);
					isTryLogin = false;
					loginSemaphore.release();
				}
			});
		}
	}

	@Override
	public void close() {
		super.close();
		XMPPConnection conn = IMChatManager.getInstance().getConnection();
		conn.removePacketListener(this);
		mSentMsgMap.clear();
		// Tasks already queued still run, but the cleared map makes them return without resending.
		mTimeoutPool.shutdown();
	}

	@Override
	public void reconnectionSuccessful() {
		super.reconnectionSuccessful();

		// Registers again on the connection returned now, so receipts for the resent messages
		// reach processPacket.
		IMChatManager.getInstance().getConnection().addPacketListener(this, new PacketTypeFilter(ReceiptIQ.class));

		// 把所有消息重发.
		Log.d(TAG, "retry to send message.");
		Iterator<MessageObject> iter = mRetryMsgList.iterator();
		while (iter.hasNext()) {
			try {
				// A 100 ms pause spaces out the resends; ten parked messages take at least one
				// second.
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			MessageObject mo = iter.next();
			mRetryMsgList.remove(mo);
			// Put back so that the resend keeps its retry count.
			mSentMsgMap.put(mo.message.getId(), mo);
			sendMessage(mo.message, mo.callback);
		}
		Log.d(TAG, "retry to send message finised.");
	}

	@Override
	public void processPacket(Packet packet) throws SmackException.NotConnectedException {
		if (packet instanceof ReceiptIQ) {
			ReceiptIQ iq = (ReceiptIQ) packet;
			// The receipt code is not read, so any ReceiptIQ with a matching id completes the
			// message. Unknown or repeated ids find no entry, and callbackSuccess ignores the
			// null.
			MessageObject mo = mSentMsgMap.remove(iq.getId());
			callbackSuccess(mo);
		}
	}

	private void callbackSuccess(MessageObject mo) {
		if (mo != null && mo.callback != null) {
			mo.callback.onSuccess();
		}
	}

	private void callbackError(MessageObject mo, int code, String message) {
		if (mo != null && mo.callback != null) {
			mo.callback.onError(code, message);
		}
	}
}
