/*
 * Collects free-text feedback of up to 500 characters and submits it through FeedBackParser. A
 * TextWatcher trims input past the limit and shows the remaining count, with the number
 * highlighted. On submit, empty text is refused. Otherwise BaseActivity fetches the request and
 * the callback either closes the screen on success or shows a failure toast.
 */
package com.rd.mbservice.activity;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rd.mbservice.R;
import com.rd.mbservice.config.MyApplication;
import com.rd.mbservice.info.RequestVo;
import com.rd.mbservice.myview.HeadView;
import com.rd.mbservice.parser.FeedBackParser;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends BaseActivity {

	private Button submit_ib;// 提交按钮
	private EditText advises_et;// 意见输入框
	private RequestVo reqVo = new RequestVo();
	private String advices;
	private TextView tv_num;
	private Activity activity;

	/**
	 * Status code the server returns for a successful call; success also needs "suggResult" to be
	 * "SUCC".
	 */
	final private String RESSUC = "00000000";
	/**
	 * Character limit enforced by TextChangedListener and used for the remaining-count display.
	 */
	final private int MAX_COUNT = 500;
	private Map<String, Object> results = new HashMap<String, Object>();

	@Override
	public void loadView() {
		setContentView(R.layout.xhrd_feedback);
		LinearLayout head = (LinearLayout) findViewById(R.id.head);
		// 申明二个参数，表示标签的title和右边按钮
		String tag = "意见反馈";
		HeadView headView = new HeadView(this, tag, HeadView.BUTTON_BACK, null);
		head.addView(headView.getView());
	}

	@Override
	public boolean initData() {

		activity = this;
		advises_et = (EditText) this.findViewById(R.id.advises_et);
		tv_num = (TextView) this.findViewById(R.id.tv_num);
		advises_et.addTextChangedListener(
				new TextChangedListener());
		submit_ib = (Button) this.findViewById(R.id.submit_ib);
		submit_ib.setOnClickListener(this);
		return false;
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		/**
		 * 提交意见
		 */
		case R.id.submit_ib:
			// Any non-empty text, whitespace included, is sent; only a zero-length input is
			// rejected.
			advices = advises_et.getText().toString();
			if (TextUtils.isEmpty(advices)) {
				Toast.makeText(this, "内容不能为空", Toast.LENGTH_LONG).show();
				return;
			} else {
				reqVo.jsonParser = new FeedBackParser();
				reqVo.requestSoap = FeedBackParser.getSoapContent(advices);
				reqVo.context = this;
				showProgressDialog();
				getDataFromServer(reqVo, new DataCallback() {

					@Override
					public void processData(Object responseObj) {
						if (responseObj != null
								&& responseObj instanceof Map<?, ?>) {
							results = (Map<String, Object>) responseObj;
							Map<String, String> result = (Map<String, String>) results
									.get("data");
							String rspCode = (String) results.get("rspCode");
							// Both checks must pass; any other response, including a non-map one,
							// falls through to the failure toast.
							if (RESSUC.equals(rspCode) && "SUCC".equals(result.get("suggResult"))) { // 成功
								Toast.makeText(activity, "意见发表成功，感谢您的参与！",
										Toast.LENGTH_SHORT).show();
								finish();
								return;
							}
						}
						Toast.makeText(activity, "意见发表失败，请稍候再试！",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			break;
		}
	}

	public SpannableString setEtNum(String num) {
		SpannableString spanStr = new SpannableString("你还可以再输入"
				+ num + "字");
		// The prefix "你还可以再输入" is 7 characters, so the span covers exactly the digits, e.g. "480"
		// is coloured at indices 7 to 10.
		spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#ffa500")),
				7, 7 + num.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return spanStr;
	}

	@Override
	protected void onResume() {
		// The activity is added to the shared list on every resume, not just once.
		MyApplication.activities.add(this);
		super.onResume();
	}

	private class TextChangedListener implements TextWatcher {
		private int editStart;
		private int editEnd;

		@Override
		public void afterTextChanged(Editable s) {
			// The cursor position is taken after the edit; the watcher is detached so the
			// deletions below do not re-enter this method.
			editStart = advises_et.getSelectionStart();
			editEnd = advises_et.getSelectionEnd();
			advises_et.removeTextChangedListener(TextChangedListener.this);
			// Excess text is removed one character before the cursor at a time; pasting 3
			// characters at the end of 500 leaves the cursor at 503 and deletes indices 502, 501
			// and 500.
			while (s.toString().length() > MAX_COUNT) {
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			advises_et.setSelection(editStart);
			advises_et.addTextChangedListener(TextChangedListener.this);
			// The remaining count is never negative, because the loop has already cut the text to
			// at most MAX_COUNT.
			int number = MAX_COUNT - s.length();
			tv_num.setText(setEtNum(number + ""));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The counter appears from the first edit onward.
			tv_num.setVisibility(View.VISIBLE);
		}

	}

}
