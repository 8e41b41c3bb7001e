/*
 * Shows a list of notices fetched from the server in pages of ten. progressDate builds the request
 * from startIndex and endIndex, appends each returned page to finalMessageInfos, and hands that
 * list to the adapter. Pull-to-refresh clears the list and restarts from the first page, while
 * load-more moves the window forward by ten. Tapping a notice of type "K" opens CyclopediaActivity
 * with its link id. Type "O" or an empty type opens the link in a browser when it contains a web
 * address.
 */
package com.rd.mbservice.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.rd.mbservice.R;
import com.rd.mbservice.config.ConfigInfo;
import com.rd.mbservice.info.MessageInfo;
import com.rd.mbservice.info.RequestVo;
import com.rd.mbservice.listview.adapter.Msg_NotificationAdapter;
import com.rd.mbservice.myview.HeadView;
import com.rd.mbservice.parser.MsgNotificationParser;
import com.rd.mbservice.view.listview.MyListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 公告栏
 * 
 */
public class NoticeActivity extends BaseActivity implements MyListView.IXListViewListener {

	/** 当前界面 */
	private Activity activity;
	private MyListView listView;
	private Msg_NotificationAdapter adapter;
	/**
	 * Page window sent to MsgNotificationParser: 1 and 10 at first, then 11 and 20, then 21 and 30
	 * after each load-more.
	 */
	private int startIndex = 1;
	private int endIndex = 10;
	/**
	 * Accumulates every page loaded since the last refresh; the adapter is built on this same list
	 * and later refreshed with it.
	 */
	private List<MessageInfo> finalMessageInfos = new ArrayList<MessageInfo>();
	private RequestVo requestVo;

	/*
	 * 加载布局文件
	 * 
	 * @see com.rd.mbservice.activity.BaseActivity#loadView()
	 */
	@Override
	public void loadView() {
		setContentView(R.layout.xhrd_notice);
		LinearLayout head = (LinearLayout) findViewById(R.id.head);
		String title = "公告栏";
		HeadView headView = new HeadView(this, title, HeadView.BUTTON_BACK, null);
		head.addView(headView.getView());
	}

	/*
	 * 加载数据
	 * 
	 * @see com.rd.mbservice.activity.BaseActivity#initData()
	 */
	@Override
	public boolean initData() {
		activity = this;
		listView = (MyListView) findViewById(R.id.myListView);
		listView.setDivider(null);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The clicked position is one ahead of the data index, so position 1 reads element
				// 0.
				MessageInfo messageInfo = finalMessageInfos.get(position - 1);
				if (messageInfo != null) {
					String msgType = messageInfo.getMsgType();
					if (msgType != null) {
						if ("K".equals(msgType)) // K-百科
						{
							String msgLinkid = messageInfo.getMsgLinkId();
							if(msgLinkid != null){
								Intent cyclopediaIntent = new Intent();
								cyclopediaIntent.setClass(activity, CyclopediaActivity.class);
								cyclopediaIntent.putExtra("newsId", msgLinkid);
								cyclopediaIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(cyclopediaIntent);
							}
						} else if ("O".equals(msgType)||TextUtils.isEmpty(msgType)) // 网址跳转
						{
							String msgLinkid = messageInfo.getMsgLinkId();
							// 通过addLinks方法可以让符合的文本自动连接响对应的内容也就是我们常见的超链接
							boolean isUrl = msgLinkid != null
									&& Linkify.addLinks(new SpannableString(msgLinkid), Linkify.WEB_URLS);
							Log.i("msgRecord","isUrl"+isUrl);
							if(msgLinkid != null&&isUrl){
								// Any exception from starting the browser is caught and ignored,
								// so a link nothing can open leaves the screen unchanged.
								try{
									Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(msgLinkid));
									startActivity(browserIntent);
								}catch(Exception e){
								}
							}
						}
					}
				}
			}
		});

		// Created once here and refilled by progressDate on every load.
		requestVo = new RequestVo();
		return true;
	}

	@Override
	public void progressDate(boolean isShowProgress) {
		super.progressDate(isShowProgress);
		requestVo.context = activity;
		// The current window is passed to the parser as strings.
		requestVo.requestSoap = MsgNotificationParser.getSoapContent(startIndex+"", endIndex+"");
		requestVo.jsonParser = new MsgNotificationParser();
		onLoad();
		getDataFromServer(requestVo, new DataCallback<Object>() {

			@Override
			public void processData(Object response) {
				if (response != null && response instanceof Map<?, ?>) {
					@SuppressWarnings("unchecked")
					Map<String, Object> responseObj = (Map<String, Object>) response;
					String rspCode = (String) responseObj.get("rspCode");
					@SuppressWarnings("unchecked")
					List<MessageInfo> messageInfos = (List<MessageInfo>) responseObj.get("data");
					if ("00000000".equals(rspCode) && messageInfos != null) {
						// Pages are appended, not replaced; only onRefresh empties the list.
						finalMessageInfos.addAll(messageInfos);
						if (finalMessageInfos != null){
							initListView(finalMessageInfos);
						}
						// An empty page calls completeFooter, and a non-empty page calls
						// unCompleteFooter so that more can be requested. Error codes and non-Map
						// replies also call completeFooter.
						if (messageInfos.size() < 1) {
							listView.stopLoadMore();
							listView.stopRefresh();
							listView.completeFooter();
						} else {
							listView.stopLoadMore();
							listView.stopRefresh();
							listView.unCompleteFooter();
						}
					} else {
						listView.stopLoadMore();
						listView.stopRefresh();
						listView.completeFooter();
					}
				} else {
					listView.stopLoadMore();
					listView.stopRefresh();
					listView.completeFooter();
				}
			}
		});
	}

	private void onLoad() {
		// Shows the time stored under this key by the previous call, then calls setLastRefreshTime
		// for the same key. Swapping the two steps would show the value just written.
		String refreshTime = ConfigInfo.getLastRefreshTime("meg_notificationactivity");
		listView.setRefreshTime(refreshTime);
		ConfigInfo.setLastRefreshTime("meg_notificationactivity");
	}

	/**
	 * 列表
	 */
	public void initListView(List<MessageInfo> finalMessageInfos) {
		// The adapter is created on the first successful page; later pages pass the same list
		// through setData.
		if (adapter == null) {
			adapter = new Msg_NotificationAdapter(activity, finalMessageInfos, listView);
			listView.setAdapter(adapter);
			listView.stopLoadMore();
			listView.stopRefresh();
		} else {
			adapter.setData(finalMessageInfos);
			listView.stopLoadMore();
			listView.stopRefresh();
		}
	}

	/*
	 * 
	 * @see
	 * com.rd.mbservice.activity.BaseActivity#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

	}

	@Override
	public void onRefresh() {
		// Emptying the list before the reload stops the new first page from being appended after
		// the old rows.
		finalMessageInfos.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged(); // the adapter shows this list
		}
		startIndex = 1;
		endIndex = 10;
		progressDate(false);
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// Shifts the window by one page of ten, for example from 1 and 10 to 11 and 20.
		startIndex = startIndex + 10;
		endIndex = endIndex + 10;
		progressDate(false);
		onLoad();
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backDown();
			return true; // the key-up would call onBackPressed and so backDown a second time
        }
		return super.onKeyDown(keyCode,event);
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
}
