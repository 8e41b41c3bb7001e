/*
 * Turns one received IM message into a stored chat record and reports the outcome to a Handler.
 * run() downloads the file named by the message attribute's uri into the app's voice store, fills
 * an IMChatMsgDetail from the body, id, extensions and duration, saves a thumbnail for the second
 * message type, then inserts the record. downloadFile() returns its results through the
 * localFileName and localPath fields, which run() reads right after, so one instance serves one
 * message.
 */
package com.rd.mbservice.voice.thread;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.rd.mbservice.config.MyApplication;
import com.rd.mbservice.receiver.IMReceiver;
import com.rd.mbservice.voice.db.VoiceIMDBManager;
import com.rd.mbservice.voice.model.IMChatMsgDetail;
import com.rd.mbservice.voice.tools.CCPUtil;
import com.rd.mbservice.voice.tools.PicUtil;
import com.rd.mbservice.voice.tools.SelectPic;
import com.jaltatia.mobile.im.IMMessage;
import com.jaltatia.mobile.im.MessageType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ReceiveMessageThread implements Runnable{
	

    /**
     * Resolved when the object is created, so every download from this instance lands in the same
     * directory.
     */
    private  File directory = MyApplication.getInstance( ).getVoiceStore();
    private  String localPath;
    private IMMessage message;
 
	//处理
	private  Handler imChatHandler;
	
	private String netUrl;
	private String localFileName;
	public ReceiveMessageThread(Handler imChatHandler,IMMessage message){
		this.imChatHandler=imChatHandler;
		this.message=message;
	}
	@Override
	public void run() {
		//获取语音地址url
        IMMessage.Attribute msgAttr = message.getAttribute();
                    //根据url获取语音保存在voice目录里面
                    netUrl=msgAttr.uri;
        if (message != null) {
            IMChatMsgDetail msgDetail = new IMChatMsgDetail();
            String body = message.getBody();
            MessageType type = message.getType();
            if (netUrl != null){
                downloadFile();
                // If the download failed, localPath is still null and the record carries no file
                // path.
                msgDetail.setFilePath(localPath);
            }

            msgDetail.setTarget(message.getExtensionValue("account"));
            msgDetail.setSendType(3);
            msgDetail.setUserName(message.getExtensionValue("target"));
            msgDetail.setMsgType(0);
            msgDetail.setDateCreated(CCPUtil.getDateCreate());
            msgDetail.setMsgId(message.getId());
            msgDetail.setMsgContent(body);
            msgDetail.setDuration(msgAttr.duration);
            msgDetail.setIsUnread(false);
            
            // Maps the library enum's declaration position to imType 0, 1 or 2; only position 2 is
            // stored as unread, and any other position leaves imType unset.
            switch (type.ordinal()) {
		        case 0:
		        	msgDetail.setImType(0);
		        	break;
		        case 1:
		        	msgDetail.setImType(1);
		                        	
		            //缩略图片
					Bitmap bitmap = PicUtil.getFullSizeBitmap(localPath, 100 , 192*100, false, true);
		            // The thumbnail is saved under the downloaded file's name.
		            //缩略图存本地位置
					SelectPic.saveBmpToSd(bitmap, localFileName, 80, true);
					
		            break;
		        case 2:
		        	msgDetail.setImType(2);
		        	msgDetail.setIsUnread(true);
		            break;
		        default:
		            break;
            }
            //插入数据库
            if (VoiceIMDBManager.getInstance( ).insertMsgDetail(msgDetail)){
            // 	通知handler
            Message msg = Message.obtain();
			// DOWNLOADSUCCESS carries the saved detail in msg.obj; DOWNLOADFAILED carries nothing,
			// so the handler cannot tell which message failed.
			msg.what = IMReceiver.DOWNLOADSUCCESS;
			msg.obj = msgDetail;
			imChatHandler.sendMessage(msg);
            }else{
            	Message msg = Message.obtain();
    			msg.what = IMReceiver.DOWNLOADFAILED;
    			imChatHandler.sendMessage(msg);
            }
        }
        
	}
	




	/**
	 * 根据网络链接下载文件到本地
	 */
	private void downloadFile() {
		//获取文件名字
		localFileName =netUrl.substring(netUrl.lastIndexOf("/")+1);
		// The name is the text after the last slash, e.g. a uri ending in /voice/a1.amr gives
		// a1.amr.
		File file = new File(directory,localFileName);
		InputStream is = null;
		FileOutputStream fos = null;
		//创建URL
		try { 
			URL url = new URL(netUrl);
			//根据URL打开链接
			HttpURLConnection conn =  (HttpURLConnection) url.openConnection();
			// Waits at most 5000 ms to connect; only a 200 response writes the file, copied in
			// 1024-byte chunks until read() returns -1.
			conn.setConnectTimeout(5000);
			//设置请求方式
			conn.setRequestMethod("GET");
			//输入流
			conn.setDoInput(true);
			//响应码200
			if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
				is = conn.getInputStream();
				fos = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
			
				int len = -1;
				while ((len = is.read(buffer))  != -1 ) {
					fos.write(buffer,0,len);
				}
				is.close();
				fos.close();
				// Set only after the whole body is written; a non-200 status or any exception,
				// which is printed and swallowed, leaves it null.
				localPath = file.getAbsolutePath();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}   
	}

}
