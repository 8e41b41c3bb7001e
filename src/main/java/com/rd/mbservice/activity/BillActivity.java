/*
 * Shows one month's settlement entries and their total, and lets the user step back and forth
 * between months. initData builds a single RequestVo using BillInfoParser and loads last month.
 * Each month change goes through queryBill, which rebuilds the SOAP body and asks BaseActivity to
 * fetch it. The shared dataCallback then fills either the list and total, or the "no bill" panel.
 * monthOffset is the only state that carries between clicks and decides which month is queried.
 */
package com.rd.mbservice.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rd.mbservice.R;
import com.rd.mbservice.info.BillInfo;
import com.rd.mbservice.info.RequestVo;
import com.rd.mbservice.info.SettleInfo;
import com.rd.mbservice.listview.adapter.BillInfoAdapter;
import com.rd.mbservice.myview.HeadView;
import com.rd.mbservice.parser.BillInfoParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillActivity extends BaseActivity{
	private RelativeLayout rl_last, rl_next, rl_bill_menu, rl_no_bill;
	private Activity activity;
	private TextView tv_bill_month;
	private TextView tv_total;
	private ImageButton bt_last, bt_next;
	private ListView lv_bill_info;
	private BillInfoAdapter adapter;

	private List<SettleInfo> settleInfos = new ArrayList<SettleInfo>();
	private RequestVo requestVo;
	private String thisMonth;
	private String totalAmount;
	/**
	 * Months relative to the current one; it starts at last month, and onClick keeps it between -6
	 * and -1 inclusive.
	 */
	private int monthOffset = -1;
	/**
	 * startIndex and endIndex never change, so every query asks for entries 1 through 10 of the
	 * month.
	 */
	private int startIndex = 1;
	private int endIndex = 10;
	private Map<String, Object> results = new HashMap<String, Object>();
	@Override
	public void loadView() {
		setContentView(R.layout.xhrd_bill_information);
		LinearLayout head = (LinearLayout) findViewById(R.id.head);
		//申明二个参数，表示标签的title和右边按钮
		String tag="结算信息";
		HeadView headView=new HeadView(this, tag, HeadView.BUTTON_BACK,this);
		head.addView(headView.getView());
	}

	@Override
	public boolean initData() {
		requestVo = new RequestVo();
		requestVo.jsonParser = new BillInfoParser();
		activity = this;
		lv_bill_info = (ListView) findViewById(R.id.lv_bill_info);

		rl_bill_menu = (RelativeLayout) findViewById(R.id.rl_bill_menu);
		tv_bill_month = (TextView) findViewById(R.id.tv_bill_month);

		bt_last = (ImageButton) findViewById(R.id.bt_last);
		bt_next = (ImageButton) findViewById(R.id.bt_next);

		rl_last = (RelativeLayout) findViewById(R.id.rl_last);
		rl_next = (RelativeLayout) findViewById(R.id.rl_next);

		rl_last.setOnClickListener(this);
		rl_next.setOnClickListener(this);

		tv_total = (TextView) findViewById(R.id.tv_total);
		rl_no_bill = (RelativeLayout) findViewById(R.id.rl_no_bill);

		String lastMonth = getMonth(monthOffset);
		System.out.println("初始化月份"+lastMonth);
		queryBill(lastMonth);
		return true;
	}

	// 返回相对本月偏移num个月的月份（yyyy-MM）
	private String getMonth(int num) {
		// Pinning the day to the 1st keeps the month arithmetic independent of the current day;
		// from month 03, num -3 rolls back to month 12 of the previous year, formatted as year-12.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
		Calendar calendar = Calendar.getInstance();
		// calendar默认是当前时间，把时间设置为这个月的1号
		calendar.set(Calendar.DATE, 1);
		// calendar.add(calendar.MONTH, n)中，n表示的月数，比如如果是1的话就表示1个月后的时间，是-1的话就表示1个月前的时间。
		calendar.add(Calendar.MONTH, num);
		return format.format(calendar.getTime());
	}

	/**
	 * 查询账单
	 * 
	 * @param monthTime
	 */
	private void queryBill(String monthTime) {
		showProgressDialog();
		// The list is emptied before the request; if the response carries no BillInfo, settleInfos
		// stays empty and the callback shows the "no bill" panel.
		settleInfos.clear();
		requestVo.requestSoap = BillInfoParser.getSoapContent(monthTime,
				startIndex, endIndex);
		// The input is always built by getMonth as yyyy-MM, so date[0] is the year and date[1] the
		// zero-padded month, e.g. "03" gives "…年03月".
		String[] date = monthTime.split("-");
		tv_bill_month.setText(date[0] + "年" + date[1] + "月");
		super.getDataFromServer(requestVo, dataCallback);
	}

	/**
	 * 展现ListView
	 * 
	 * @param settleInfos
	 */
	private void initListView(List<SettleInfo> settleInfos) {
		// The adapter is created once on the first successful response; later months only swap its
		// data, and in both cases an empty total is shown as 0.
		if (adapter == null) {
			
			adapter = new BillInfoAdapter(activity, settleInfos);
			lv_bill_info.setAdapter(adapter);
			if (!TextUtils.isEmpty(totalAmount)) {
				System.out.println("1----------"+totalAmount);
				tv_total.setText("本月结算总金额：" + totalAmount + "元");
			} else {
				System.out.println("2----------"+totalAmount);

				tv_total.setText("本月结算总金额：" + "0" + "元");
			}
		} else {
			adapter.setData(settleInfos);
			if (!TextUtils.isEmpty(totalAmount)) {
				System.out.println("3----------"+totalAmount);

				tv_total.setText("本月结算总金额：" + totalAmount + "元");
			} else {
				System.out.println("4----------"+totalAmount);

				tv_total.setText("本月结算总金额：" + "0" + "元");
			}
		}
	}

	private DataCallback dataCallback = new DataCallback() {

		@Override
		public void processData(Object responseObj) {
			// The response is treated as a map with "data" holding a BillInfo and "rspCode" a
			// status string; anything else shows the empty panel.
			if (responseObj != null && responseObj instanceof Map) {
				System.out.println("yesyesyes--1");
				results = (Map<String, Object>) responseObj;
				BillInfo billInfo = (BillInfo) results.get("data");
				if(billInfo != null){
					System.out.println("billInfo != null");
					totalAmount = billInfo.getTotalAmount();
					settleInfos = billInfo.getSettleList();
				}

				// The list is shown only when the status code matches and the month has at least
				// one entry; otherwise the total is forced to 0.
				String rspCode = (String) results.get("rspCode");
				if ("00000000".equals(rspCode) && billInfo != null
						&& settleInfos != null && settleInfos.size() != 0) {
					System.out.println("yesyesyes--2");
					rl_no_bill.setVisibility(View.GONE);
					lv_bill_info.setVisibility(View.VISIBLE);
							initListView(settleInfos);
				} else {
					System.out.println("nononono--1");
					rl_no_bill.setVisibility(View.VISIBLE);
					lv_bill_info.setVisibility(View.GONE);
					tv_total.setText("本月结算总金额：" + "0" + "元");

				}
			} else {
				System.out.println("nononono--2");
				rl_no_bill.setVisibility(View.VISIBLE);
				lv_bill_info.setVisibility(View.GONE);
			}

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 前一个月
		case R.id.rl_last: {
			// Going back stops at -6: from -6 a click only shows the toast, while from -5 it moves
			// to -6 and queries that month.
			if (monthOffset <= -6) {
				Toast.makeText(getApplicationContext(), "只能查询本月前6个月的结算信息", Toast.LENGTH_SHORT)
						.show();
				break;
			}
                monthOffset = monthOffset - 1;
                String queryMonth = getMonth(monthOffset);
				queryBill(queryMonth);
			break;
		}
		case R.id.rl_next: {
			// Going forward stops at -1, last month, so the current month is never queried.
			if (monthOffset >= -1) {
				Toast.makeText(getApplicationContext(), "只能查询本月前6个月的结算信息", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			monthOffset = monthOffset + 1;
			String queryMonth = getMonth(monthOffset);
				queryBill(queryMonth);	
			break;
		}

		default:
			break;
		}
	}
}
