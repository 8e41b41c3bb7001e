package com.rd.mbservice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.rd.mbservice.R;
import com.rd.mbservice.config.ConfigInfo;
import com.rd.mbservice.entity.NoticeInfoList;
import com.rd.mbservice.entity.NoticeSwitcherStatus;
import com.rd.mbservice.entity.NoticeSwitcherStatusSet;
import com.rd.mbservice.listview.adapter.NotDisturbInfoAdapter;
import com.rd.mbservice.myview.HeadView;
import com.rd.mbservice.utils.CommonUtil;
import com.jaltatia.mobile.leviathan.activity.InitActivity;
import com.jaltatia.mobile.leviathan.application.BaseApplication;
import com.jaltatia.mobile.leviathan.business.BusinessAsyncLoader;
import com.jaltatia.mobile.leviathan.entity.ExceptionDetail;
import com.jaltatia.mobile.leviathan.entity.ResponseEntity;
import com.jaltatia.mobile.leviathan.enums.ProtocolCode;
import com.jaltatia.mobile.leviathan.inject.annotation.InjectLayout;
import com.jaltatia.mobile.leviathan.inject.annotation.InjectView;
import com.jaltatia.mobile.leviathan.utils.BusinessLogicUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 消息提醒设置: the do-not-disturb switch (INTER30073 reads it, INTER30068 sets it; fazeState "Y"
 * is on, "N" off) and the list of do-not-disturb periods (INTER30066). The add button and a tap on
 * a period open AddNotiTimeActivity; the list reloads when it answers RESULT_OK.
 */
@InjectLayout(id = R.layout.xhrd_notice_set)
public class NotificationsSetActivity extends InitActivity implements OnClickListener, OnItemClickListener {

	/** 免打扰开关查询 */
	private static final int NOTICE_SWITCHER_QUERY = BaseApplication.getLoaderId();
	/** 免打扰时间段列表 */
	private static final int NOTICE_INFO_LIST = BaseApplication.getLoaderId();
	/** 免打扰开关设置 */
	private static final int NOTICE_SWITCHER_SET = BaseApplication.getLoaderId();
	private static final int REQUEST_NOTI_TIME = 1;

	@InjectView(id = R.id.wiperSwitch)
	private CheckBox wiperSwitch;// 免打扰开关
	@InjectView(id = R.id.lv_not_disturb_info)
	private ListView lv_not_disturb_info;// 免打扰时间段
	private NotDisturbInfoAdapter adapter;
	private List<NoticeInfoList.NoticeInfo> noticeInfos = new ArrayList<NoticeInfoList.NoticeInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout head = (LinearLayout) findViewById(R.id.head);
		HeadView headView = new HeadView(this, "消息提醒设置", HeadView.BUTTON_BACK_ADD, this);
		head.addView(headView.getView());

		adapter = new NotDisturbInfoAdapter(this, noticeInfos);
		lv_not_disturb_info.setAdapter(adapter);
		lv_not_disturb_info.setOnItemClickListener(this);
		// A click (not setChecked from a reply) sends the new state.
		wiperSwitch.setOnClickListener(this);

		BusinessLogicUtil.startLoader(getSupportLoaderManager(), NOTICE_SWITCHER_QUERY, null, this);
		BusinessLogicUtil.startLoader(getSupportLoaderManager(), NOTICE_INFO_LIST, null, this);
	}

	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		BusinessLogicUtil.ParamBuilder pb = null;
		if (id == NOTICE_SWITCHER_QUERY) {
			pb = BusinessLogicUtil.createRequestParamBuilder(ConfigInfo.Token.NOTICE_SWITCHER_STATUS_QUERY);
		} else if (id == NOTICE_INFO_LIST) {
			pb = BusinessLogicUtil.createRequestParamBuilder(ConfigInfo.Token.NOTICE_INFO_LIST);
		} else if (id == NOTICE_SWITCHER_SET) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("fazeState", wiperSwitch.isChecked() ? "Y" : "N");
			pb = BusinessLogicUtil.createRequestParamBuilder(ConfigInfo.Token.NOTICE_SWITCHER_STATUS_SET, map);
		}
		return pb == null ? null : new BusinessAsyncLoader.Builder(this).useCache(false)
				.setUrl(ConfigInfo.BASE_URL).setParamBuilder(pb).build();
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object entity) {
		super.onLoadFinished(loader, entity);
		int id = loader.getId();
		ResponseEntity re = entity instanceof ResponseEntity ? (ResponseEntity) entity : null;
		boolean ok = re != null && re.header.rspCode == ProtocolCode.SUCCESS && re.data != null;
		if (entity instanceof ExceptionDetail) {
			ExceptionDetail ed = (ExceptionDetail) entity;
			if (ed.codeError == ExceptionDetail.CodeError.ConnectFailed || ed.codeError == ExceptionDetail.CodeError.SlowConnection) {
				CommonUtil.showInfoDialog(this, getString(R.string.no_net));
			}
		} else if (!ok) {
			Toast.makeText(getApplicationContext(), "请求服务器失败", Toast.LENGTH_SHORT).show();
		}
		if (id == NOTICE_SWITCHER_SET) {
			// Answered: a loader left behind would send the state again when the screen restarts.
			getSupportLoaderManager().destroyLoader(NOTICE_SWITCHER_SET);
		}
		if (id == NOTICE_SWITCHER_QUERY && ok) {
			wiperSwitch.setChecked("Y".equals(re.getData(NoticeSwitcherStatus.class).fazeState));
		} else if (id == NOTICE_INFO_LIST && ok) {
			List<NoticeInfoList.NoticeInfo> list = re.getData(NoticeInfoList.class).noticeInfos;
			noticeInfos = list != null ? list : new ArrayList<NoticeInfoList.NoticeInfo>();
			adapter.setData(noticeInfos);
		} else if (id == NOTICE_SWITCHER_SET && !(ok && "SUCC".equals(re.getData(NoticeSwitcherStatusSet.class).operateResult))) {
			if (ok) {
				Toast.makeText(getApplicationContext(), "设置失败", Toast.LENGTH_SHORT).show();
			}
			// Not set: the switch shows again the state the server keeps.
			BusinessLogicUtil.startLoader(getSupportLoaderManager(), NOTICE_SWITCHER_QUERY, null, this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_add_notice:// 添加免打扰时间段
			Intent intent = new Intent(this, AddNotiTimeActivity.class);
			intent.putExtra("type", "A");
			startActivityForResult(intent, REQUEST_NOTI_TIME);
			break;
		case R.id.wiperSwitch:// 免打扰开关
			BusinessLogicUtil.startLoader(getSupportLoaderManager(), NOTICE_SWITCHER_SET, null, this);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NoticeInfoList.NoticeInfo info = noticeInfos.get(position);
		Intent intent = new Intent(this, AddNotiTimeActivity.class);
		intent.putExtra("type", "DU");
		intent.putExtra("notDisturbId", info.notDisturbId);
		intent.putExtra("begTime", info.begTime);
		intent.putExtra("endTime", info.endTime);
		startActivityForResult(intent, REQUEST_NOTI_TIME);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_NOTI_TIME && resultCode == RESULT_OK) {
			BusinessLogicUtil.startLoader(getSupportLoaderManager(), NOTICE_INFO_LIST, null, this);
		}
	}
}
