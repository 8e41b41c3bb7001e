/*
 * Checks an experience-card code against the server and then spends it. A code comes from the
 * launching intent's "result" extra, from the input field through the query button, or from
 * CaptureActivity started for result with request code 200. Each path fills the field and runs
 * CheckRCodeTask, which posts INTER31009. A success code enables the use button, and UseRCodeTask
 * then posts INTER31012 for the code held in rRcode and reports the outcome in a toast. rRcode
 * links the two steps: the check stores the code it sends and clears it on any failure.
 */
package com.rd.mbservice.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.rd.mbservice.R;
import com.rd.mbservice.entity.CheckRCodeResult;
import com.rd.mbservice.util.StringUtils;
import com.rd.motherbaby.http.util.HttpApi;
import com.rd.motherbaby.http.util.ResponseHeader;
import com.rd.motherbaby.http.util.RspResult;

import java.util.HashMap;
import java.util.Map;

/***
 * 体验卡验证
 *
 */
public class TiyanRCodeActivity extends Activity implements View.OnClickListener {

	EditText et_input;
	TextView tv_result,title,tv_right;
	Button btn_useCode, btn_query;
	LinearLayout ll_result,ll_back;
	/**
	 * Code from the latest check. It is set when a check is sent and cleared when the check
	 * returns nothing or a non-success code, so btn_useCode sends nothing after a failed check.
	 */
	private String rRcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tiyan_rcode);
		String rcode = getIntent().getStringExtra("result"); // 是否是扫描返回的二维码
		initView();
		registerListener();
		// Runs after initView because the task's result handling writes to those views.
		if(!StringUtils.isNullOrEmpty(rcode)){
			et_input.setText(rcode);
			new CheckRCodeTask().execute(rcode);
		}
	}

	private void initView() {
		et_input = (EditText) findViewById(R.id.et_input);
		tv_result = (TextView) findViewById(R.id.tv_result);
		btn_useCode = (Button) findViewById(R.id.btn_useCode);
		btn_query = (Button) findViewById(R.id.btn_query);
		ll_result = (LinearLayout) findViewById(R.id.ll_result);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.rcode_title);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setText(R.string.scan_rcode);
	}
	private void registerListener() {
		btn_useCode.setOnClickListener(this);
		btn_query.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		ll_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_query:
			String rcode = et_input.getText().toString().trim();
			// Whitespace-only input trims to empty and only shows a toast.
			if (StringUtils.isNullOrEmpty(rcode)) {
				Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
				return;
			} else {
				new CheckRCodeTask().execute(rcode);
			}
			break;
		case R.id.btn_useCode:
			// Empty after a failed check, so the spend request is skipped without feedback.
			if (!StringUtils.isNullOrEmpty(rRcode)) {
				new UseRCodeTask().execute(rRcode);
			}
			break;
		case R.id.ll_back:
			finish();
			break;
		case R.id.tv_right:
			Intent intent = new Intent(TiyanRCodeActivity.this,
					CaptureActivity.class);
			// The scan comes back through onActivityResult under request code 200 and is read from
			// the "result" extra.
			intent.putExtra("forresult", true);
			startActivityForResult(intent, 200);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return with non-empty text refills the field and starts a check; a
		// cancelled scan leaves the screen as it was.
		if (200 == requestCode) {
			if (RESULT_OK == resultCode) {
				if (data != null) {
					String rqcode = data.getStringExtra("result");
					if (!StringUtils.isNullOrEmpty(rqcode)) {
						et_input.setText(rqcode);
						new CheckRCodeTask().execute(rqcode);
					}
				}
			}

		}
	}

	private class CheckRCodeTask extends
			AsyncTask<String, Void, RspResult<CheckRCodeResult>> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected RspResult<CheckRCodeResult> doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			// Stored before the request so that, on success, the checked code is ready for
			// UseRCodeTask.
			rRcode = params[0];
			map.put("qRCodeNum", params[0]);
			RspResult<CheckRCodeResult> result = HttpApi.getPostResult(
					"INTER31009",
					map,
					new TypeReference<RspResult<CheckRCodeResult>>() {
					});
			return result;
		}

		@Override
		protected void onPostExecute(RspResult<CheckRCodeResult> result) {
			// A null result counts as a network failure: the result panel is hidden and spending
			// is disabled.
			if (result == null) {
				rRcode = null;
				ll_result.setVisibility(View.GONE);
				btn_useCode.setEnabled(false);
				Toast.makeText(getApplicationContext(), "网络请求失败",
						Toast.LENGTH_SHORT).show();
			} else {
				ll_result.setVisibility(View.VISIBLE);
				ResponseHeader header = result.getRspHeader();
				// "00000000" is the success code. Any other code clears rRcode and picks a
				// message: for example, "101200109" shows that the code is already used, and a
				// code not listed shows the generic failure text.
				if ("00000000".equals(header.getRspCode())) {
					btn_useCode.setEnabled(true);
					tv_result.setText("有效");
					return;
				} else {
					rRcode = null;
					btn_useCode.setEnabled(false);
					if ("101200106".equals(header.getRspCode())) {
						tv_result.setText("已过期");
					} else if ("101200109".equals(header.getRspCode())) {
						tv_result.setText("已使用");
					} else if ("101200107".equals(header.getRspCode())) {
						tv_result.setText("验证未通过");
					} else if ("101200108".equals(header.getRspCode())) {
						tv_result.setText("体验码不存在");
					} else {
						tv_result.setText("验证失败");
					}
					return;
				}

			}
		}
	}

	private class UseRCodeTask extends
			AsyncTask<String, Void, RspResult<CheckRCodeResult>> {

		@Override
		protected RspResult<CheckRCodeResult> doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			// Sends the code kept from the last check that was not rejected.
			map.put("qRCodeNum", params[0]);
			RspResult<CheckRCodeResult> result = HttpApi.getPostResult(
					"INTER31012",
					map,
					new TypeReference<RspResult<CheckRCodeResult>>() {
					});
			return result;
		}

		@Override
		protected void onPostExecute(RspResult<CheckRCodeResult> result) {
			// A null result and any non-success header code show the same failure toast, and
			// btn_useCode stays enabled with rRcode kept, so the spend can be tried again.
			if (result == null) {
				Toast.makeText(getApplicationContext(), "消费失败", Toast.LENGTH_LONG)
						.show();
				return;
			}
			ResponseHeader header = result.getRspHeader();
			if ("00000000".equals(header.getRspCode())) {
				Toast.makeText(getApplicationContext(), "消费成功", Toast.LENGTH_LONG)
						.show();
			} else {
				Toast.makeText(getApplicationContext(), "消费失败", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

}
