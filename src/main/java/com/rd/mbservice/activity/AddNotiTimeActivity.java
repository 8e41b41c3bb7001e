/*
 * Adds, edits or deletes one do-not-disturb period for message reminders, given by a start and end
 * time in HH:mm form. The intent extra type picks the mode: A for a new period, or DU for an
 * existing one whose id and times arrive in the extras. Each time row opens a picker window that
 * writes startTime or endTime. The header's save area and the delete button start the same loader,
 * and onCreateLoader builds the request from these fields. onLoadFinished reports the outcome and,
 * on a SUCC result, returns RESULT_OK and closes the page.
 */
package com.rd.mbservice.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rd.mbservice.R;
import com.rd.mbservice.config.ConfigInfo;
import com.rd.mbservice.entity.NoticeAlterStatus;
import com.rd.mbservice.myview.AddNotiTimeWindow;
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

import java.util.HashMap;

@InjectLayout(id = R.layout.xhrd_add_noti_time)
public class AddNotiTimeActivity extends InitActivity implements OnClickListener {
	
	/**
	 * 消息提醒设置请求
	 */
	private static final int NOTICE_ADD_DEL_UP = BaseApplication
			.getLoaderId();
	private Activity activity;
	private String startTime;// 开始时间
	private String endTime;// 结束时间
	@InjectView(id = R.id.rl_time_start)
	private RelativeLayout rl_time_start;// 开始时间
	@InjectView(id = R.id.tv_time_start)
	private TextView tv_time_start;
	@InjectView(id = R.id.rl_time_end)
	private RelativeLayout rl_time_end;// 结束时间
	@InjectView(id = R.id.tv_time_end)
	private TextView tv_time_end;
	@InjectView(id = R.id.bt_del)
	private Button bt_del;// 删除键
	private RelativeLayout rl_right;
	private AddNotiTimeWindow addTimeWindow;
	/**
	 * Current mode is A or DU from the intent, or D after the delete button is tapped;
	 * onCreateLoader maps it to the request's operateType and onLoadFinished to the toast shown.
	 */
	private String type;
	/**
	 * Server id of the period being edited, set only in DU mode and sent with updates and deletes.
	 */
	private String notDisturbId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		
		LinearLayout head = (LinearLayout)findViewById(R.id.head);
		
		HeadView headView = new HeadView(activity, "消息提醒设置", HeadView.BUTTON_BACK_NEW_SAVE, null);
		head.addView(headView.getView());
		rl_right = (RelativeLayout) head.findViewById(R.id.rl_right);
		rl_right.setOnClickListener(this);
		
		rl_time_start.setOnClickListener(this);
		rl_time_end.setOnClickListener(this);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The intent must carry extras; any type other than A or DU leaves the delete button as
		// the layout defines it and both times empty.
		type=bundle.getString("type");
		System.out.println("类型---------------"+type);
		if (!TextUtils.isEmpty(type)) {
			if (type.equals("A")) {
				bt_del.setVisibility(View.GONE);
			}
			if (type.equals("DU")) {
				bt_del.setVisibility(View.VISIBLE);
				bt_del.setOnClickListener(this);
				notDisturbId = bundle.getString("notDisturbId");
				startTime = bundle.getString("begTime");
				endTime = bundle.getString("endTime");
				tv_time_start.setText(startTime);
				tv_time_end.setText(endTime);
			}
		}
	}

	
	
	
	@Override
	public android.support.v4.content.Loader<Object> onCreateLoader(int id,
			Bundle args) {
		// Request values are read from the fields rather than from args, which both callers pass
		// as null, so they reflect the times chosen when the loader is created.
		String method = null;
		// 创建自定义请求加载器
		Loader<Object> loader = null;
		if (id == NOTICE_ADD_DEL_UP) {
			HashMap<String, Object> userMap = new HashMap<String, Object>();

			userMap.put("begTime", startTime);
			userMap.put("endTime", endTime);
			
			// DU is sent as operateType U together with the id; D also sends the id, along with
			// whatever times are currently set.
			if ("A".equals(type)) {
				userMap.put("operateType", "A");
			} else if ("DU".equals(type)) {
				userMap.put("operateType", "U");
				userMap.put("notDisturbId", notDisturbId);
			} else if ("D".equals(type)) {
				userMap.put("operateType", "D");
				userMap.put("notDisturbId", notDisturbId);
			}
			
			
			method = "INTER30067";
			BusinessLogicUtil.ParamBuilder pb = BusinessLogicUtil.createRequestParamBuilder(
					method, userMap);
			loader = new BusinessAsyncLoader.Builder(this)
					.useCache(false).setUrl(ConfigInfo.BASE_URL)
					.setParamBuilder(pb).build();
		}
		return loader;
	}
	
	
	/**
	 * 显示弹框没有网络连接
	 */
	protected void showNoNetDialog() {
		CommonUtil.showInfoDialog(this, getString(R.string.no_net));
	}
	
	@Override
	public void onLoadFinished(Loader<Object> loader, Object entity) {
		super.onLoadFinished(loader, entity);
		// 处理异常信息
		if(entity instanceof ExceptionDetail){
			ExceptionDetail ed = (ExceptionDetail)entity;
			// Only connection failures and slow connections get a dialog; other exception codes
			// are ignored here.
			if (ed.codeError == ExceptionDetail.CodeError.ConnectFailed || ed.codeError == ExceptionDetail.CodeError.SlowConnection) {
				System.out.println("NotificationsSetActivity************onLoadFinished*****noNet");
				showNoNetDialog();
			}
		}else if (loader.getId() == NOTICE_ADD_DEL_UP) {// 消息提醒设置操作
			if (entity instanceof ResponseEntity) {
				ResponseEntity re = (ResponseEntity) entity;
				if (re.header.rspCode == ProtocolCode.SUCCESS) {// 消息提醒设置操作
					NoticeAlterStatus data = re
							.getData(NoticeAlterStatus.class);
					// Only SUCC and FAIL are handled; an empty or any other operateResult leaves
					// the page unchanged without feedback.
					String operateResult = data.operateResult;
					if (!TextUtils.isEmpty(operateResult)) {
						if (operateResult.equals("SUCC")) {
							Intent intent = new Intent();
							if ("A".equals(type)) {
								Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_SHORT)
								.show();
							} else if ("DU".equals(type)) {
								Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT)
								.show();
							} else if ("D".equals(type)) {
								Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT)
								.show();
							}
							// The result intent carries no extras; only the RESULT_OK code reports
							// success to the caller.
							setResult(RESULT_OK, intent);
							finish();
						} else if (operateResult.equals("FAIL")) {
							Toast.makeText(getApplicationContext(), "请求服务器失败", Toast.LENGTH_SHORT)
									.show();
						}
					}
					
				} else {
					Toast.makeText(getApplicationContext(), "请求服务器失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
		// A delete that did not go through leaves the page in edit mode, so Save updates again.
		if ("D".equals(type)) type = "DU";
	}




	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_time_start:// 开始时间

			// The window's listener reads the addTimeWindow field, which holds the window opened
			// last, because each tap on either time row replaces it.
			addTimeWindow = new AddNotiTimeWindow(activity,
					new OnClickListener() {
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.tv_ok:
								addTimeWindow.dismiss();
								String hour = addTimeWindow.getHour();
								String min = addTimeWindow.getMin();
								//判断时间不能为空
								if (!TextUtils.isEmpty(hour) && !TextUtils.isEmpty(min)) {
									//判断获取的时分是否正确
									if (hour.length() == 2 && min.length() == 2) {
										startTime = hour + ":" + min;
										System.out
												.println(startTime
														+ "----------------startTime--------");
										tv_time_start.setText(startTime);
									}
								}
								break;
							}
						}
					});
			// The picker is anchored to the root view R.id.main and shown at the bottom,
			// horizontally centered.
			addTimeWindow.showAtLocation((View) findViewById(R.id.main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.rl_time_end:// 结束时间

			addTimeWindow = new AddNotiTimeWindow(activity,
					new OnClickListener() {
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.tv_ok:
								addTimeWindow.dismiss();
								String hour = addTimeWindow.getHour();
								String min = addTimeWindow.getMin();
								//判断时分是否为空
								if (!TextUtils.isEmpty(hour) && !TextUtils.isEmpty(min)) {
									//判断时分是否正确
									if (hour.length() == 2 && min.length() == 2) {
										endTime = hour + ":" + min;
										System.out
												.println(endTime
														+ "----------------endTime--------");
										tv_time_end.setText(endTime);
									}
								}
								
								break;
							}
						}
					});
			addTimeWindow.showAtLocation((View) findViewById(R.id.main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			
			break;
		case R.id.bt_del:// 点击删除
			System.out.println("删除键-------------------------onclick");
			// Switching to D before starting the loader makes onCreateLoader send a delete request
			// with the stored id.
			type = "D";
			BusinessLogicUtil.startLoader(
					getSupportLoaderManager(), 
					NOTICE_ADD_DEL_UP, null, this);
			break;
		case R.id.rl_right:// 点击右上角
			System.out.println("rl_right-------------------------onclick");
			if (!TextUtils.isEmpty(startTime)&&!TextUtils.isEmpty(endTime)) {
				
				String[] arrayStart = startTime.split(":");
				String[] arrayEnd = endTime.split(":");
				// Dropping the colon turns each time into a number, so 08:30 becomes 830 and 17:45
				// becomes 1745. Saving needs end strictly greater, so equal times are rejected and
				// a period cannot cross midnight.
				int start = Integer.parseInt(arrayStart[0]+arrayStart[1]);
				int end = Integer.parseInt(arrayEnd[0]+arrayEnd[1]);
				
				if (end>start) {
					BusinessLogicUtil.startLoader(
							getSupportLoaderManager(), 
							NOTICE_ADD_DEL_UP, null, this);
				} else {
					Toast.makeText(getApplicationContext(), "结束时间必须大于开始时间", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "开始时间或结束时间不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	
}
