/*
 * Runs a one-to-one chat screen: it loads the stored messages for the conversation account passed
 * in the launching intent, shows them in a list, and sends new text, image and voice messages
 * through the IM chat manager. onCreate and onNewIntent both read the ConversationInfo extra,
 * fetch the conversation only when a user is logged in, set a masked title, reset the unread
 * summary and start IMListAsyncTask, whose result replaces chatMsgs. chatMsgs is the shared list:
 * the broadcast receiver, sendMessage and the async task all change it and then call initListView,
 * which builds the adapter once and afterwards only hands it new values. After a send attempt, the
 * message's sendType is updated and a MsgInsertDBThread is submitted to store it, whether the send
 * succeeded, failed or was skipped because no user was logged in.
 */
package com.rd.mbservice.voice.voip.im;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rd.mbservice.R;
import com.rd.mbservice.activity.MainActivity;
import com.rd.mbservice.config.ConfigInfo;
import com.rd.mbservice.config.MyApplication;
import com.rd.mbservice.db.ImageConsultationUnread;
import com.rd.mbservice.receiver.IMReceiver;
import com.rd.mbservice.service.IMService;
import com.rd.mbservice.util.StringUtils;
import com.rd.mbservice.utils.CommonUtil;
import com.rd.mbservice.utils.MultithreadManager;
import com.rd.mbservice.voice.adapter.NewChatListAdapter;
import com.rd.mbservice.voice.db.VoiceIMDBManager;
import com.rd.mbservice.voice.model.ConversationInfo;
import com.rd.mbservice.voice.model.IMChatMsgDetail;
import com.rd.mbservice.voice.thread.MsgInsertDBThread;
import com.rd.mbservice.voice.tools.CCPUtil;
import com.rd.mbservice.voice.tools.PicUtil;
import com.rd.mbservice.voice.tools.SelectPic;
import com.rd.mbservice.voice.tools.VoiceTools;
import com.jaltatia.mobile.im.IMChatCallback;
import com.jaltatia.mobile.im.IMChatManager;
import com.jaltatia.mobile.im.IMConversation;
import com.jaltatia.mobile.im.IMMessage;
import com.jaltatia.mobile.im.ImageMessageBody;
import com.jaltatia.mobile.im.MessageBody;
import com.jaltatia.mobile.im.MessageType;
import com.jaltatia.mobile.im.TextMessageBody;
import com.jaltatia.mobile.im.VoiceMessageBody;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the click listener for its own buttons and for the picture popup, and as the touch
 * listener for the hold-to-record button.
 */
@SuppressWarnings("deprecation")
public class BussinessIMChatActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener  {

	private Button voice_record_btn;
	private ListView im_chat_list;
	private ImageButton chatting_voice_btn;
	private ImageButton chatting_keyboard_btn;
	private EditText chatting_content_et;
	private ImageButton chatting_smooth_btn;
	private ImageButton chatting_img_btn;
	
	private TextView chatting_send_btn;
	private LinearLayout ll_back;
	private boolean isNotifer;

	// 标题
	private TextView tv_header;
	private TextView tip_tv;

	/**
	 * Vertical offset of the finger from the top of the record button on screen. It is updated on
	 * ACTION_MOVE, compared with VoiceTools.CANCLE_DANSTANCE on ACTION_UP, and reset to 0 on each
	 * new press.
	 */
	private float mDistance = 0;
	/**
	 * Screen Y of the record button's top edge. It is read again on every touch event rather than
	 * kept from ACTION_DOWN.
	 */
	private float mTouchStartY = 0;

	private NewChatListAdapter chatListAdapter;

	/**
	 * Set from the intent in onCreate and replaced in onNewIntent. Its IM account selects the
	 * conversation, the stored messages and the unread row.
	 */
	private ConversationInfo conversationInfo;
	
	private VoiceTools voiceTools;
	/**
	 * Null while no user is logged in. It is filled in onCreate, in onNewIntent or on a
	 * connect-success broadcast, and sendMessage uses it only when a user is logged in.
	 */
	private IMConversation conversation;

	private MultithreadManager multithreadManager;
	
	/**
	 * 定义一个私有变量，然对应的是聊天内容对象的数据集
	 */
	private ArrayList<IMChatMsgDetail> chatMsgs = new ArrayList<IMChatMsgDetail>();

	/**
	 * 文字消息
	 */
	public static final int MESSAGETYPE_TEXT = 0;
	/**
	 * 图片消息
	 */
	public static final int MESSAGETYPE_IMAGE = 1;
	/**
	 * 语音消息
	 */
	public static final int MESSAGETYPE_AUDIO = 2;
	/**
	 * 下载成功
	 */
	public static final int DOWNLOADSUCCESS = 4;
	/**
	 * 下载失败
	 */
	public static final int DOWNLOADFAILED = 5;
	/**
	 * 是否存在医生回复
	 */
	public static final int ISEXISTDOCTORREPLY = 6;

	private Activity context;

	/**
	 * Upper limit on the input length, enforced in afterTextChanged.
	 */
	private static final int MAX_COUNT = 300;

	private SelectPicPopupWindow menuWindow;

	/**
	 * File of the recording started on the last ACTION_DOWN; ACTION_UP sends its path.
	 */
	File audioFile = null;

	/**
	 * Lets ACTION_DOWN start only one recording at a time. It is cleared on a press and set again
	 * when the press ends, after a one-second delay if the recording has zero length.
	 */
	private boolean isStartNextRecord = true;
	
	/**
	 * Created lazily by clearUnreadNumber or setNewUnreadNumber, which open its database once; it
	 * is closed in onDestroy.
	 */
	ImageConsultationUnread imageConsultationUnread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bussiness_imchat);
		
		// The extra is required, because the later steps read conversationInfo without a null
		// check.
		conversationInfo = (ConversationInfo) getIntent().getSerializableExtra("conversationInfo");
		
		isNotifer = getIntent().getBooleanExtra("isNotifer",false);
		
		// Asks for an IM login and puts the open conversation's account into static application
		// state, where code outside this activity can see it.
		MyApplication.isReloginImservice = true;
		MainActivity.loginToImServer();
		MyApplication.CURRENTCONVERSATIONID = conversationInfo.getToIMAccount();
		multithreadManager = MultithreadManager.getInstance();
		
		// When no user is logged in yet, conversation stays null until a connect-success broadcast
		// arrives.
		if(IMChatManager.getInstance().isUserLogged()){
			conversation = IMChatManager.getInstance().getConversation2(conversationInfo.getToIMAccount());
		}
		
		context = this;
		initView();
		registerMessageReceiver();
		registerListener();

		Intent intent = new Intent(this, IMService.class);
		startService(intent);
		
		//设置标题
		String toName = conversationInfo.getToName();
		// An empty name or the fixed placeholder name falls back to the IM account. A value
		// accepted by CommonUtil.checkPhoneNum keeps its first three characters and its last one,
		// so 12345678901 becomes 123*******1; any other value is shown unchanged.
		if(StringUtils.isNullOrEmpty(toName) || "百分妈咪".equals(toName)){
			String target = conversationInfo.getToIMAccount();
			if(CommonUtil.checkPhoneNum(target)){
				toName = target.substring(0,3) + "*******" + target.substring(target.length()-1);
			}else{
				toName = target;
			}
			
		}else{
			if(CommonUtil.checkPhoneNum(toName)){
				toName = toName.substring(0,3) + "*******" + toName.substring(toName.length()-1);
			}
		}
		
		tv_header.setText(toName);
		// The query runs off the UI thread; onPostExecute then replaces chatMsgs and fills the
		// list.
		new IMListAsyncTask().execute(conversationInfo.getToIMAccount());
		
		clearUnreadNumber();
	}
	
	
	
	/**
	 * Switches the reused activity to another conversation. It closes the old conversation,
	 * repeats the title logic from onCreate, drops the adapter, empties the list and reloads it.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(intent != null){
			conversationInfo = (ConversationInfo) intent.getSerializableExtra("conversationInfo");
			isNotifer = intent.getBooleanExtra("isNotifer",false);
			
			MyApplication.CURRENTCONVERSATIONID = conversationInfo.getToIMAccount();
			
			if(conversation != null){
				conversation.close();
			}
			
			if(IMChatManager.getInstance().isUserLogged()){
				conversation = IMChatManager.getInstance().getConversation2(conversationInfo.getToIMAccount());
			}
			
			//设置标题
			String toName = conversationInfo.getToName();
			if(StringUtils.isNullOrEmpty(toName) || "百分妈咪".equals(toName)){
				String target = conversationInfo.getToIMAccount();
				if(CommonUtil.checkPhoneNum(target)){
					toName = target.substring(0,3) + "*******" + target.substring(target.length()-1);
				}else{
					toName = target;
				}
				
			}else{
				if(CommonUtil.checkPhoneNum(toName)){
					toName = toName.substring(0,3) + "*******" + toName.substring(toName.length()-1);
				}
			}
			
			tv_header.setText(toName);
			// The adapter was built with the previous ConversationInfo, so it is discarded here
			// rather than reused through setValues.
			chatListAdapter = null;
			chatMsgs.clear();
			clearUnreadNumber();
			new IMListAsyncTask().execute(conversationInfo.getToIMAccount());
		}
		
		
	}

	private void initView() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		
		tv_header = (TextView) findViewById(R.id.tv_header);
		tip_tv = (TextView) findViewById(R.id.tip_tv);
		im_chat_list = (ListView) findViewById(R.id.im_chat_list);
		chatting_voice_btn = (ImageButton) findViewById(R.id.chatting_voice_btn);
		chatting_keyboard_btn = (ImageButton) findViewById(R.id.chatting_keyboard_btn);
		chatting_content_et = (EditText) findViewById(R.id.chatting_content_et);
		voice_record_btn = (Button) findViewById(R.id.voice_record_btn);
		chatting_smooth_btn = (ImageButton) findViewById(R.id.chatting_smooth_btn);
		chatting_send_btn = (TextView) findViewById(R.id.chatting_send_btn);
		chatting_img_btn = (ImageButton) findViewById(R.id.chatting_img_btn);

		// VoiceTools is created last, once im_chat_list has been found.
		voiceTools = new VoiceTools(context,im_chat_list);
	}

	private void registerListener() {
		chatting_content_et.addTextChangedListener(new TextChangedListener());

		voice_record_btn.setOnTouchListener(this);

		ll_back.setOnClickListener(this);
		chatting_voice_btn.setOnClickListener(this);
		chatting_keyboard_btn.setOnClickListener(this);
		chatting_smooth_btn.setOnClickListener(this);
		chatting_send_btn.setOnClickListener(this);
		chatting_img_btn.setOnClickListener(this);

		// Touching the message list hides the keyboard. Returning false lets the list still scroll
		// and handle the touch itself.
		im_chat_list.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftKeyboard();
				return false;
			}
		});
	}

	private void registerMessageReceiver() {
		// Listens for incoming messages and for connection state changes; the receiver is
		// unregistered in onDestroy.
		IntentFilter filter = new IntentFilter(IMReceiver.IMRECEIVERACTION);

		filter.addAction(IMReceiver.IMRECEIVERACTION_CONNECT_FAILED);
		filter.addAction(IMReceiver.IMRECEIVERACTION_CONNECT_SUCCESS);
		filter.addAction(IMReceiver.IMRECEIVERATION_IM_RECEIPT);
		filter.addAction(IMReceiver.IMRECEIVERACTION_CONNECT_OFFLINE);
		filter.addAction(IMReceiver.IMRECEIVERACTION_CONNECT_CLOSED);
		registerReceiver(messageReceiver, filter);
	}
	
	/**
	 * Loads the stored row for this conversation account and the logged-in user, then writes it
	 * back with zero unread messages.
	 */
	private void clearUnreadNumber(){
		if(imageConsultationUnread == null){
			imageConsultationUnread = new ImageConsultationUnread();
			imageConsultationUnread.openDB(getApplicationContext());
		}
		imageConsultationUnread.orderId = conversationInfo.getToIMAccount();
		imageConsultationUnread.imAcount = ConfigInfo.getLoginName();
		imageConsultationUnread.findContactLastData();
		imageConsultationUnread.unreadCount = 0;
		imageConsultationUnread.update();
	}
	
	/**
	 * Overwrites the conversation summary with the newest outgoing message: its content, type and
	 * sender, the peer's icon and name, and the current time. The unread count stays at zero.
	 */
	private void setNewUnreadNumber(IMChatMsgDetail imDetail){
		if(imageConsultationUnread == null){
			imageConsultationUnread = new ImageConsultationUnread();
			imageConsultationUnread.openDB(getApplicationContext());
		}
		imageConsultationUnread.orderId = conversationInfo.getToIMAccount();
		imageConsultationUnread.unreadCount = 0;
		imageConsultationUnread.lastMessage = imDetail.getMsgContent();
		imageConsultationUnread.imType = imDetail.getImType();
		imageConsultationUnread.imAcount = imDetail.getUserName();
		imageConsultationUnread.phoUrl = conversationInfo.getToIconUrl();
		imageConsultationUnread.nickName = conversationInfo.getToName();
		imageConsultationUnread.updateDate = new Date();
		imageConsultationUnread.update();
	}

	/**
	 * 广播接收者
	 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		// Only a new-message broadcast whose target equals the open conversation's account changes
		// the list; messages for other conversations are ignored here. A connect-success broadcast
		// fetches the conversation again, which covers the case where onCreate ran before login.
		// The other actions are accepted and ignored.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (IMReceiver.IMRECEIVERACTION.equals(intent.getAction())) {
				IMChatMsgDetail imDetail = (IMChatMsgDetail) intent.getSerializableExtra("imChatMsg");
				
				if(conversationInfo.getToIMAccount().equals(imDetail.getTarget())){
					chatMsgs.add(imDetail);
					
					initListView(chatMsgs);
				}
				
			} else if (IMReceiver.IMRECEIVERATION_IM_RECEIPT.equals(intent.getAction())) {

			} else if (IMReceiver.IMRECEIVERACTION_CONNECT_SUCCESS.equals(intent.getAction())) {
				conversation = IMChatManager.getInstance().getConversation2(conversationInfo.getToIMAccount());
			} else if (IMReceiver.IMRECEIVERACTION_CONNECT_FAILED.equals(intent.getAction())) {

			} else if (IMReceiver.IMRECEIVERACTION_CONNECT_OFFLINE.equals(intent.getAction())) {

			} else if (IMReceiver.IMRECEIVERACTION_CONNECT_CLOSED.equals(intent.getAction())) {

			}
		}
	};

	/**
	 * 刷新列表
	 * 
	 * @param msgList
	 */
	public void initListView(List<IMChatMsgDetail> msgList) {
		// A null or empty list removes the adapter. Otherwise the adapter is created once, with a
		// resend listener, and later calls only hand it the list; setSelection with the item count
		// scrolls to the newest message.
		if (msgList != null && !msgList.isEmpty()) {
			if (chatListAdapter == null) {
				chatListAdapter = new NewChatListAdapter(this, msgList,conversationInfo);
				chatListAdapter.setReSendMessageListener(new NewChatListAdapter.ReSendMessageListener() {
					@Override
					public void resend(IMChatMsgDetail imChatMsg) {
						// Passing the existing message back in keeps it from being appended again.
						// The body is chosen from the message's own imType, so the
						// MESSAGETYPE_TEXT argument does not limit resends to text.
						sendMessage(imChatMsg, MESSAGETYPE_TEXT, null, null, 0);
					}
				});
				im_chat_list.setAdapter(chatListAdapter);
			} else {
				chatListAdapter.setValues(msgList);
			}
			im_chat_list.setSelection(chatListAdapter.getCount());
		} else {
			im_chat_list.setAdapter(null);
		}
	}
	
	/**
	 * 
	 * @param msgDetail 消息数据结构
	 * @param msgType 消息类型（文字、图片、语音）
	 * @param content 文字消息内容
	 * @param filePath 文件路径
	 * @param audioLen 语音时长
	 */
	public void sendMessage(IMChatMsgDetail msgDetail, final int msgType, String content, String filePath, final int audioLen) {
		String userName = ConfigInfo.getLoginName();
		String target = conversationInfo.getToIMAccount();
		
		// A null msgDetail means a new message, which is built, appended and written to the
		// conversation summary; a non-null one is a resend of an existing list item and is neither
		// appended again nor re-summarised.
		if (null == msgDetail) {
			msgDetail = new IMChatMsgDetail();
			msgDetail.setIsUnread(false);
			// The id is derived from the current time in milliseconds through
			// CommonUtil.getMD5Str.
			String msgId = CommonUtil.getMD5Str(System.currentTimeMillis() + "");
			msgDetail.setMsgId(msgId);
			msgDetail.setDateCreated(CCPUtil.getDateCreate());
			
			if(null != content){
				msgDetail.setMsgContent(content);
			}
			msgDetail.setImType(msgType);
			msgDetail.setUserName(userName);
			msgDetail.setTarget(target);
			msgDetail.setMsgType(1);
			
			// sendType starts at 2. It is later set to 3 in onSuccess, or to 1 on an error or when
			// no user is logged in.
			msgDetail.setSendType(2);
			
			if(null != filePath){
				msgDetail.setFilePath(filePath);
			}
			// A zero audioLen means no duration is set, which is the case for text and image
			// messages.
			if(audioLen != 0){
				msgDetail.setDuration(audioLen);
			}
			chatMsgs.add(msgDetail);
			
			setNewUnreadNumber(msgDetail);
		}

		// Refreshing before the send shows the new message at once, with its initial sendType.
		initListView(chatMsgs);

		IMMessage message = null;
		MessageBody msgbody = null;
		
		final IMChatMsgDetail sentMsg = msgDetail;
		
		// The switch reads imType from the message, not from the msgType argument, so a resent
		// message keeps its original kind. Image and voice bodies wrap the stored file path.
		switch (sentMsg.getImType()) {
			case MESSAGETYPE_TEXT:
				message = IMMessage.createSendMessage(MessageType.Text);
				if(!TextUtils.isEmpty(sentMsg.getMsgContent())){
					msgbody = new TextMessageBody(sentMsg.getMsgContent());
				}
				break;
			case MESSAGETYPE_IMAGE:
				message = IMMessage.createSendMessage(MessageType.Image);
				msgbody = new ImageMessageBody(new File(sentMsg.getFilePath()));
				break;
			case MESSAGETYPE_AUDIO:
				message = IMMessage.createSendMessage(MessageType.Audio);
				msgbody = new VoiceMessageBody(new File(sentMsg.getFilePath()), sentMsg.getDuration());
				break;
			default:
				break;
		}

		message.addBody(msgbody);

		String nickName = ConfigInfo.getname();
		if (nickName == null) {
			nickName = "  ";
		}else{
			nickName = ConfigInfo.getname();
		}

		// The sender's nickname, icon URL and account, plus the target, travel as extension values
		// on every outgoing message; a missing nickname is sent as two spaces.
		message.addExtensionValue("nickName", nickName);
		message.addExtensionValue("picUrl", ConfigInfo.getHeadIcoUrl());
		message.addExtensionValue("account", userName);
		message.addExtensionValue("target", target);
		
		// Without a logged-in user nothing is sent: the message gets sendType 1, the list is
		// redrawn and the message is stored.
		if(!IMChatManager.getInstance().isUserLogged()){
			sentMsg.setSendType(1);
			
			initListView(chatMsgs);
			multithreadManager.submit(new MsgInsertDBThread(sentMsg));
			
		}else{
			// The callbacks may run off the UI thread, so list and view updates are posted with
			// runOnUiThread. The stored copy is written only after sendType has its final value.
			conversation.sendMessage(message, new IMChatCallback() {
				@Override
				public void onSuccess() {
					BussinessIMChatActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							sentMsg.setSendType(3);

							initListView(chatMsgs);

							showToast("消息发送成功");
							tip_tv.setVisibility(View.GONE);
							
							multithreadManager.submit(new MsgInsertDBThread(sentMsg));
						}
					});
				}
				
				@Override
				public void onProgress(int progress, String status) {

				}
				
				@Override
				public void onError(int code, String error) {
					
					// sendType is set before posting. Re-enabling the input undoes the disable
					// done by the send button.
					sentMsg.setSendType(1);
					BussinessIMChatActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							initListView(chatMsgs);
							chatting_content_et.setEnabled(true);

							multithreadManager.submit(new MsgInsertDBThread(sentMsg));
						}
					});
				}
			});
		}

	}

	/**
	 * Drives hold-to-record on the record button. ACTION_DOWN starts a recording into a new file
	 * under the voice store, ACTION_MOVE tracks how far the finger is from the button's top edge,
	 * and ACTION_UP either cancels the recording or sends it.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		/** 判断 是否超出发送语言范围 **/
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		mTouchStartY = location[1];
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isStartNextRecord) {
				isStartNextRecord = false;
				mDistance = 0;
				// A missing external store only shows a toast; recording is still attempted.
				if (!MyApplication.getInstance().isExistExternalStore()) {
					Toast.makeText(getApplicationContext(),
							R.string.media_ejected, Toast.LENGTH_LONG).show();
				}
				// VoiceTools.RECODE_STATE is static, so this check is shared with every VoiceTools
				// user and blocks a second start while the state is RECORD_ING.
				if (VoiceTools.RECODE_STATE != VoiceTools.RECORD_ING) {
					VoiceTools.RECODE_STATE = VoiceTools.RECORD_ING;
					try {
						voice_record_btn
								.setText(R.string.voice_chat_recode_finish);
						// The file name is the current time in milliseconds followed by .mp4.
						VoiceTools.currentRecName = System.currentTimeMillis() + ".mp4";
						audioFile = new File(MyApplication.getInstance().getVoiceStore(),VoiceTools.currentRecName);

						voiceTools.startRecording(audioFile);
					} catch (Exception e) {
						e.printStackTrace();
					}
					voiceTools.showVoiceDialog();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			System.out.println(":" + VoiceTools.currentRecName);
			try {
				// Dragging upward gives a negative distance: with the button top at 1000 and the
				// finger at 800, mDistance is -200. Any value below CANCLE_DANSTANCE ends the
				// recording without sending it.
				if (mDistance < VoiceTools.CANCLE_DANSTANCE) {
					voiceTools.voiceCancel(mDistance,voice_record_btn);
					voiceTools.recodeEnd(voice_record_btn);
					voiceTools.closeVoiceDialog();
					isStartNextRecord = true;
					break;
				}
				// The recorder's return value is divided by 1000 and rounded up, so 1500 gives 2,
				// 1 gives 1 and 0 gives 0.
				int audioLen = (int) Math.ceil((voiceTools.recodeEnd(voice_record_btn) / 1000.0));
				// A zero-length recording is not sent. The dialog stays up for one second before
				// the next press is allowed.
				if (audioLen == 0) {
					v.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							voiceTools.closeVoiceDialog();
							isStartNextRecord = true;
						}
					},1000);
					return true;
				}
				voiceTools.closeVoiceDialog();
				isStartNextRecord = true;
				sendMessage(null, MESSAGETYPE_AUDIO, null, audioFile.getAbsolutePath(), audioLen);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			mDistance = event.getRawY() - mTouchStartY;
			voiceTools.voiceCancel(mDistance,voice_record_btn);
			break;
		}
		// Returning false leaves the event to the button's own handling.
		return false;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chatting_voice_btn:
			hideSoftKeyboard();
			// Voice mode is refused when CommonUtil.freeSpaceOnSd reports less than 50; image
			// sending uses a limit of 100.
			if(CommonUtil.freeSpaceOnSd() < 50){
				MyApplication.getInstance().showToast("sd卡空间不足，无法发送语音，请清理sd卡后再试");
				return;
			}
			// Swaps the text editor for the record button; chatting_keyboard_btn swaps them back.
			voice_record_btn.setVisibility(View.VISIBLE);
			chatting_keyboard_btn.setVisibility(View.VISIBLE);

			chatting_voice_btn.setVisibility(View.GONE);
			chatting_content_et.setVisibility(View.GONE);
			break;
		case R.id.chatting_keyboard_btn:
			chatting_voice_btn.setVisibility(View.VISIBLE);
			chatting_content_et.setVisibility(View.VISIBLE);
			voice_record_btn.setVisibility(View.GONE);
			chatting_keyboard_btn.setVisibility(View.GONE);
			break;
		case R.id.chatting_send_btn:
			// The editor is disabled during the send and re-enabled on every path out of this
			// case. Clearing it also fires afterTextChanged, which swaps the send button back for
			// the image button.
			chatting_content_et.setEnabled(false);
			Editable etext = chatting_content_et.getText();
			String msgStr = chatting_content_et.getText().toString();
			msgStr = msgStr.trim();
			if (TextUtils.isEmpty(msgStr)) {
				MyApplication.getInstance().showToast("聊天内容不能为空");
				chatting_content_et.setEnabled(true);
				return;
			}
			try {
				sendMessage(null, MESSAGETYPE_TEXT, msgStr, null, 0);
			} catch (Exception e) {
				chatting_content_et.setEnabled(true);
				e.printStackTrace();
			}

			etext.clear();
			chatting_content_et.setEnabled(true);
			break;
		case R.id.chatting_img_btn:
			hideSoftKeyboard();// 隐藏键盘
			if(CommonUtil.freeSpaceOnSd() < 100){
				MyApplication.getInstance().showToast("sd卡空间不足，无法发送图片，请清理sd卡后再试");
				return;
			}
			// 实例化SelectPicPopupWindow
			menuWindow = new SelectPicPopupWindow(BussinessIMChatActivity.this,this);
			// 显示窗口
			menuWindow.showAtLocation((View) BussinessIMChatActivity.this.findViewById(R.id.im_root),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
							, 0, 0); // 设置layout在PopupWindow中显示的位置
			break;
		case R.id.ll_back:
			exitActivity();
			break;
		case R.id.btn_take_photo:// 拍照不会裁剪
			hideSoftKeyboard();// 隐藏键盘
			if(CommonUtil.freeSpaceOnSd()< 100){
				MyApplication.getInstance().showToast("sd卡空间不足，无法发送图片，请清理sd卡后再试");
				return;
			}
			// Checks free space again before starting SelectPic.openCamera; the picture comes back
			// through onActivityResult.
			SelectPic.openCamera(BussinessIMChatActivity.this);
			if (menuWindow != null && menuWindow.isShowing()) {
				menuWindow.dismiss();
			}
			break;
		case R.id.btn_pick_photo:// 直接从相册中获取
			hideSoftKeyboard();// 隐藏键盘
			SelectPic.choosePic(BussinessIMChatActivity.this);
			if (menuWindow != null && menuWindow.isShowing()) {
				menuWindow.dismiss();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled. Request code 38 reads the picture from SelectPic.imageFile
		// and 39 from the Uri in the returned intent. Both compress it through getSaveImagePath
		// and send the resulting path as an image message; an exception is printed and the result
		// is dropped.
		if (resultCode == Activity.RESULT_OK) {
			try {
				String imagePath = "";
				switch (requestCode) {
				case 38:
					imagePath = getSaveImagePath(SelectPic.imageFile,null);
					sendMessage(null, MESSAGETYPE_IMAGE, null, imagePath, 0);
					break;
				case 39:
					if (data != null) {
						Uri imageUri = data.getData();
						if (imageUri != null) {
							imagePath = getSaveImagePath(null,imageUri);
							sendMessage(null, MESSAGETYPE_IMAGE, null, imagePath, 0);
						}
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Writes a compressed copy and a small copy under the same generated name (the current time
	 * plus compress.jpg), passing false and then true as the last saveBmpToSd argument. For a
	 * file, both copies use quality 80, the path is built from the original's folder, and the
	 * original is deleted. For a Uri, the large copy uses quality 50 and its path comes from the
	 * File that saveBmpToSd returns. The result stays empty when neither input is given or when
	 * the Uri copy was not saved.
	 */
	private String getSaveImagePath(File imageFile,Uri imageUri){
		String imagePath = "";
		
		String fileName = System.currentTimeMillis() + "compress.jpg";
		
		if(imageFile != null){
			Bitmap bitmap = PicUtil.getFullSizeBitmap(imageFile.getPath(),1024,691200, false, true);
			SelectPic.saveBmpToSd(bitmap, fileName, 80,false);
			
			Bitmap smallBitmap = PicUtil.getFullSizeBitmap(SelectPic.imageFile.getPath(), 100,19200, false,true);
			SelectPic.saveBmpToSd(smallBitmap, fileName, 80,true);

			imagePath =  imageFile.getParent() + File.separator + fileName;
			
			imageFile.delete();
			
		}else if(imageUri != null){
			Bitmap bitmap = PicUtil.makeBitmap(480, 691200, imageUri, MyApplication.getInstance().getContentResolver(), true);
			File saveFile = SelectPic.saveBmpToSd(bitmap, fileName, 50,false);
			if(saveFile != null && saveFile.exists()){
				imagePath = saveFile.getPath();
			}
			
			
			Bitmap smallBitmap = PicUtil.makeBitmap(100, 19200, imageUri, MyApplication.getInstance().getContentResolver(), true);
			SelectPic.saveBmpToSd(smallBitmap, fileName, 80, true);
		}
		
		return imagePath;
	}

	/**
	 * Does nothing when no view has focus or when the focused view has no window token.
	 */
	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			View v = getCurrentFocus();
			if (v != null && v.getWindowToken() != null) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}
	}

	/**
	 * Caps the input at MAX_COUNT characters and shows the send button only while there is text.
	 */
	private class TextChangedListener implements TextWatcher {
		private int editStart;
		private int editEnd;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			editStart = chatting_content_et.getSelectionStart();
			editEnd = chatting_content_et.getSelectionEnd();
			chatting_content_et.removeTextChangedListener(this); // 先去掉监听器，否则会出现栈溢出
			// Each pass removes the character just before the cursor. Pasting up to 302 characters
			// with the cursor at the end deletes position 301 and then 300, which leaves 300.
			while (s.toString().length() > MAX_COUNT) // 当输入字符个数超过限制的大小时，进行截断操作
			{
				MyApplication.getInstance().showToast("字数不能大于300");
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}

			if (s.toString().length() == 0) {
				chatting_img_btn.setVisibility(View.VISIBLE);
				chatting_send_btn.setVisibility(View.GONE);
			} else {
				chatting_img_btn.setVisibility(View.GONE);
				chatting_send_btn.setVisibility(View.VISIBLE);
			}
			// Restores the cursor to its position after any removals, then starts listening again.
			chatting_content_et.setSelection(editStart);
			chatting_content_et.addTextChangedListener(this);
		}

	}

	private void exitActivity() {
		finish();
	}

	/**
	 * Posts the toast to the UI thread, so callers running on other threads can use it.
	 */
	private void showToast(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
						.show();
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Releases what onCreate set up: the conversation, the unread database and the receiver
		// registered in registerMessageReceiver.
		if(conversation != null){
			conversation.close();
		}

		imageConsultationUnread.closeDB();
		unregisterReceiver(messageReceiver);
		super.onDestroy();
	}

	/**
	 * 查询消息的异步操作
	 */
	class IMListAsyncTask extends AsyncTask<String, Void, List<IMChatMsgDetail>> {

		@Override
		protected List<IMChatMsgDetail> doInBackground(String... params) {
			if(params != null && params.length > 0){
				return VoiceIMDBManager.getInstance().queryIMMsg(params[0],ConfigInfo.getLoginName());
			}else{
				return null;
			}
			
		}

		@Override
		protected void onPostExecute(List<IMChatMsgDetail> result) {
			super.onPostExecute(result);
			// A null or empty result shows the no-records tip. Any non-null result, even an empty
			// one, replaces chatMsgs, and initListView then removes the adapter when the list is
			// empty.
			if(result == null){
				tip_tv.setVisibility(View.VISIBLE);
				tip_tv.setText("暂无咨询记录！");
			}
			if(result != null && result.size() <= 0){
				tip_tv.setVisibility(View.VISIBLE);
				tip_tv.setText("暂无咨询记录！");
			}
			if (result != null) {
				chatMsgs = (ArrayList<IMChatMsgDetail>) result;
				initListView(chatMsgs);
				
			}

		}

	}

}
