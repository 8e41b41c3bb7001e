/*
 * Shows a list of rule explanations fetched from the server in pages of ten, and opens
 * CyclopediaActivity for the tapped item. progressDate sends startIndex and endIndex through
 * requestVo, appends each returned page to regulationInfos, and passes that list to the adapter.
 * Refresh clears the list and restarts at 1 and 10, while load-more advances both indexes by ten.
 * The list footer is completed on an empty page or a failed reply.
 */
package com.rd.mbservice.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.rd.mbservice.R;
import com.rd.mbservice.config.ConfigInfo;
import com.rd.mbservice.info.NewsInfo;
import com.rd.mbservice.info.RequestVo;
import com.rd.mbservice.listview.adapter.RegulationInfoAdapter;
import com.rd.mbservice.myview.HeadView;
import com.rd.mbservice.parser.RegulationInfoParser;
import com.rd.mbservice.view.listview.MyListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RegulationExplainActivity extends BaseActivity implements MyListView.IXListViewListener{
    private MyListView lv_regulation;
    private RequestVo requestVo;
    private Activity activity;
    private int startIndex =1;
    private int endIndex =10;
    /**
     * Holds every page loaded since the last refresh; the adapter is built on this list.
     */
    private List<NewsInfo> regulationInfos = new ArrayList<NewsInfo>();
	private RegulationInfoAdapter adapter;

	@Override
	public void loadView() {
		setContentView(R.layout.xhrd_regulation_explain);
		
		LinearLayout head = (LinearLayout) findViewById(R.id.head);
		
		String title="规则说明";
		HeadView headView = new HeadView(this,
				title, HeadView.BUTTON_BACK,this);
		head.addView(headView.getView());
	}

	@Override
	public boolean initData() {
		requestVo = new RequestVo();
		// The parser is set once here; progressDate only replaces the context and the SOAP body.
		requestVo.jsonParser = new RegulationInfoParser();
		activity = this;
		lv_regulation = (MyListView) findViewById(R.id.lv_regulation);
		lv_regulation.setPullRefreshEnable(true);
		lv_regulation.setPullLoadEnable(true);
		lv_regulation.setXListViewListener(this);
		lv_regulation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The clicked position is one ahead of the data index, so position 1 reads element
				// 0.
				NewsInfo newsInfo = regulationInfos.get(position-1);
				if(newsInfo != null){
					String newsId = newsInfo.getNewsId();
					// Items without a news id are ignored. Others open CyclopediaActivity with the
					// id as the "newsId" extra, and the flag brings a running instance to the
					// front instead of stacking a new one.
					if(newsId != null){
						
						System.out.println("RegulationExplainActivity***************newsId--"+newsId);
						
						Intent cyclopediaIntent = new Intent();
						cyclopediaIntent.setClass(activity, CyclopediaActivity.class);
						cyclopediaIntent.putExtra("newsId", newsId);
						cyclopediaIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(cyclopediaIntent);
					}
				}
			}
		});
		return true;
	}

	@Override
	public void progressDate(boolean isShowProgress) {
		super.progressDate(isShowProgress);
		requestVo.context =activity;
		// The window indexes are passed to the parser as ints.
		requestVo.requestSoap = RegulationInfoParser.getSoapContent(startIndex, endIndex);
		onLoad();
		System.out.println("regulationActivity-----progressDate");
		getDataFromServer(requestVo, new DataCallback() {

			@Override
			public void processData(Object response) {
				if(response !=null && response instanceof Map<?,?>){
					@SuppressWarnings("unchecked")
					Map<String , Object> responseObj = (Map<String,Object>)response;
					String rspCode = (String) responseObj.get("rspCode");
					@SuppressWarnings("unchecked")
					List<NewsInfo> newsInfos =(List<NewsInfo>) responseObj.get("data");
					if("00000000".equals(rspCode)&&newsInfos!=null){
						// Each page is appended; only onRefresh empties the list.
						regulationInfos.addAll(newsInfos);
						if(regulationInfos != null){
							initListView(regulationInfos);
						}
						// An empty page or any failure calls completeFooter; a non-empty page
						// calls unCompleteFooter so that loading can continue.
						if(newsInfos.size() <1){
							lv_regulation.stopLoadMore();
							lv_regulation.stopRefresh();
							lv_regulation.completeFooter();
						}else{
							lv_regulation.stopLoadMore();
							lv_regulation.stopRefresh();
							lv_regulation.unCompleteFooter();
						}
					}else{
						lv_regulation.stopLoadMore();
						lv_regulation.stopRefresh();
						lv_regulation.completeFooter();
					}
				}else{
					lv_regulation.stopLoadMore();
					lv_regulation.stopRefresh();
					lv_regulation.completeFooter();
				}
			}
		});
	}

	/**
	 * 规则说明listview
	 * @param regulationInfos
	 */
	public void initListView(List<NewsInfo> regulationInfos) {
		// Created on the first successful page; later pages reuse it through setData.
		if(adapter == null){
			adapter = new RegulationInfoAdapter(activity, regulationInfos, lv_regulation);
			lv_regulation.setAdapter(adapter);
			lv_regulation.stopLoadMore();
			lv_regulation.stopRefresh();
		}else{
			adapter.setData(regulationInfos);
			lv_regulation.stopLoadMore();
			lv_regulation.stopRefresh();
		}

	}
	private void onLoad() {
		// Displays the time stored by the previous call before setLastRefreshTime runs for the
		// same key.
		String refreshTime = ConfigInfo.getLastRefreshTime("regulation_activity");
		lv_regulation.setRefreshTime(refreshTime);
		ConfigInfo.setLastRefreshTime("regulation_activity");
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onRefresh() {
		// Clearing first keeps the reloaded first page from landing after the old rows.
		regulationInfos.clear();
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
		// After two load-mores the window is 21 to 30.
		startIndex = startIndex+10;
		endIndex= endIndex+10;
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
