/*
 * Sends one outgoing message over the current chat and reports to the callback as soon as the send
 * call returns, with no receipt wait, timeout or resend. Text messages go out as they are. For
 * image and audio messages, the local file is uploaded first, and the returned URL replaces the
 * file URI in the DirectOOB extension before the message is sent.
 */
package com.jaltatia.mobile.im;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.jaltatia.beans.UploadFileBean;
import com.jaltatia.client.UploadFileForAndroidCient;
import com.jaltatia.mobile.im.util.LogUtil;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Map;

import org.jivesoftware.smack.SmackException;

final class IMConversation1 extends BaseConversation {

	private static final String TAG = IMConversation1.class.getSimpleName();
	private static final String APP_KEY = "YOUR_APP_KEY";
	private static final String APP_SECRET = "YOUR_APP_SECRET";

	@Override
	public boolean isSendingMessage() {
		throw new UnsupportedOperationException();
	}

	@Override
	protected void sendMessageInternal(IMMessage message, IMChatCallback callback) {
		try {
			// A logged-out user gets ERROR_SEND_ERROR at once, and the message is not kept for a
			// later attempt.
			if (!IMChatManager.getInstance().isUserLogged()) {
				if (callback != null) {
					callback.onError(IMChatCallback.ERROR_SEND_ERROR, "not logged");
				}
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
						Uri uri = Uri.parse(oob.getUrl());
						File file = new File(uri.getPath());
						UploadFileBean bean = new UploadFileBean(APP_KEY, APP_SECRET);
						bean.setFile(file);
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds = true;
						// A bounds-only decode reads the pixel size without allocating pixels; for
						// audio or an unreadable file both sizes come back as -1.
						BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
						oob.setWidth(opts.outWidth);
						oob.setHeight(opts.outHeight);
						bean.setPath("android");
						String extension = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
						UploadFileForAndroidCient client = new UploadFileForAndroidCient();
						Map<String, Object> result = client.uploadFile(bean, extension);
						// The cast expects an Integer under "status", and only HTTP 200 counts as
						// a successful upload.
						int status = (Integer) result.get("status");
						if (status == HttpURLConnection.HTTP_OK) {
							oob.setUrl(String.valueOf(result.get("url")));
							getChat().sendMessage(message.getOrginalMessage());
						} else {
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

				if (callback != null) {
					// onSuccess here means the stanza was handed to the connection, not that the
					// peer received it.
					callback.onSuccess();
				}
			}
		} catch (SmackException.NotConnectedException e) {
			LogUtil.log(LogUtil.Level.e, TAG, "send message failed", e);
			if (callback != null) {
				callback.onError(IMChatCallback.ERROR_SEND_ERROR, e.getMessage());
			}
		}
	}

}
