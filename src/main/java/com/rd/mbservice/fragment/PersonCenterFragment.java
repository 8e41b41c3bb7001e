package com.rd.mbservice.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rd.mbservice.R;
import com.rd.mbservice.activity.BillActivity;
import com.rd.mbservice.activity.NoticeActivity;
import com.rd.mbservice.activity.NotificationsSetActivity;
import com.rd.mbservice.activity.RegulationExplainActivity;
import com.rd.mbservice.activity.TiyanRCodeActivity;
import com.rd.mbservice.info.PersonInfo;
import com.rd.mbservice.info.RequestVo;
import com.rd.mbservice.parser.PersonCenterParser;
import com.rd.mbservice.utils.ImageLoaderUtils;

import java.util.Map;

/**
 * 个人中心 (tab 0)
 */
public class PersonCenterFragment extends BaseFragment {

	private Activity activity;
	private TextView tv_doctor_name;
	private ImageView iv_picture;

	@Override
	public void loadView() {
		setContentView(R.layout.xhrd_person_center);
	}

	@Override
	public boolean initData(View v, Bundle savedInstanceState) {
		activity = getActivity();
		((TextView) v.findViewById(R.id.tv_header)).setText("个人中心");
		tv_doctor_name = (TextView) v.findViewById(R.id.tv_doctor_name);
		iv_picture = (ImageView) v.findViewById(R.id.iv_picture);
		int[] clickable = { R.id.ibtn_rcode, R.id.ll_notice, R.id.ll_regulation_explain,
				R.id.ll_bill_information, R.id.iv_notice_setting };
		for (int id : clickable) {
			v.findViewById(id).setOnClickListener(this);
		}

		RequestVo request = new RequestVo();
		request.context = activity;
		request.jsonParser = new PersonCenterParser();
		request.requestSoap = PersonCenterParser.getSoapContent();
		// loaded while the tab may still be hidden: no progress dialog
		request.isShowNoNetDialog = false;
		getDataFromServer(request, personCallBack);
		return false;
	}

	private DataCallback<Object> personCallBack = new DataCallback<Object>() {

		@Override
		public void processData(Object object) {
			Map<String, Object> responseObj = (Map<String, Object>) object;
			if ("00000000".equals(responseObj.get("rspCode"))
					&& responseObj.get("data") instanceof PersonInfo) {
				PersonInfo info = (PersonInfo) responseObj.get("data");
				tv_doctor_name.setText(TextUtils.isEmpty(info.getUserName()) ? info.getNickName()
						: info.getUserName());
				ImageLoaderUtils.getInstance().displayImage(info.getPicUrl(), iv_picture);
			} else if (activity != null) {
				Toast.makeText(activity, (String) responseObj.get("rspDesc"), Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		isHiddenChanged(hidden);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ibtn_rcode:
			intent.setClass(activity, TiyanRCodeActivity.class);
			break;
		case R.id.ll_notice:
			intent.setClass(activity, NoticeActivity.class);
			break;
		case R.id.ll_regulation_explain:
			intent.setClass(activity, RegulationExplainActivity.class);
			break;
		case R.id.ll_bill_information:
			intent.setClass(activity, BillActivity.class);
			break;
		case R.id.iv_notice_setting:
			intent.setClass(activity, NotificationsSetActivity.class);
			break;
		default:
			return;
		}
		startActivity(intent);
	}
}
