/*
 * Shows a bottom popup where the user picks an hour and a minute on two wheels, keeping the choice
 * as two-digit strings the caller reads through getHour and getMin. The caller's click listener is
 * attached to the OK text, so the caller decides when to read the values and close the popup;
 * cancel only dismisses. The constructor inflates the layout, configures the popup and then calls
 * initView, whose wheel listeners write the hour and min fields.
 */
package com.rd.mbservice.myview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rd.mbservice.R;
import com.rd.mbservice.wheelview.NumericWheelAdapter;
import com.rd.mbservice.wheelview.OnWheelChangedListener;
import com.rd.mbservice.wheelview.WheelView;

/**
 * 添加消息免打扰时间
 */
public class AddNotiTimeWindow extends PopupWindow {
	private Activity activity;

	private TextView tv_cancel, tv_ok; 
	private LinearLayout pop_layout;
	private View addView;

	/**
	 * Both wheels also start at item 8 in initView; reading before any scroll returns these
	 * defaults, 08:08.
	 */
	private String hour = "08",min = "08";
	
	public AddNotiTimeWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		activity = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		addView = inflater.inflate(R.layout.add_time_dialog, null); 
		pop_layout = (LinearLayout) addView.findViewById(R.id.pop_layout);
		tv_cancel = (TextView) addView.findViewById(R.id.tv_cancel);
		tv_ok = (TextView) addView.findViewById(R.id.tv_ok);
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// This class does not dismiss on OK; the caller's listener has to read getHour and getMin
		// and close the popup itself.
		tv_ok.setOnClickListener(itemsOnClick);

		// 设置弹出窗体的View
		this.setContentView(addView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// initView adds to pop_layout, so it must run after the lookup above; each call appends
		// another row of wheels, so it runs once here.
		initView();
	}
	public String getHour() {
		return hour;
	}
	public String getMin() {
		return min;
	}
	/**
	 * 初始化时间范围选择控件
	 */
	public void initView() {
		// The picker row is built in code: a white horizontal layout with 20px padding holding the
		// two wheels.
		LinearLayout ll = new LinearLayout(activity);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setPadding(20, 20, 20, 20);
		ll.setBackgroundColor(Color.WHITE);

		final WheelView hourWheel = new WheelView(activity);
		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(0, 23, "%02d");
		hourWheel.setAdapter(hourAdapter);
		hourWheel.setLabel("时");
		hourWheel.setBackgroundColor(Color.WHITE);
		hourWheel.setVisibleItems(5);
		hourWheel.setCurrentItem(8);
		// Pads newValue to two digits: 7 gives "7", of length 1, so 0 is prefixed to make "07"; 15
		// stays "15". Adding the int 0 to a String concatenates rather than adds.
		hourWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				hour = newValue + "";
				if(hour.length()==1){
					hour = 0 + hour;
				}
				System.out.println("时"+hour);
			}
		});

		// Width 0 with weight 1 on both wheels splits the row's width evenly between them.
		android.widget.LinearLayout.LayoutParams hourParams = new android.widget.LinearLayout.LayoutParams(
				0, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		hourParams.weight = 1;
		ll.addView(hourWheel, hourParams);

		final WheelView minuteWheel = new WheelView(activity);
		NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(0, 59, "%02d");
		minuteWheel.setAdapter(minuteAdapter);
		minuteWheel.setLabel("分");
		minuteWheel.setBackgroundColor(Color.WHITE);
		minuteWheel.setVisibleItems(5);
		minuteWheel.setCurrentItem(8);
		// Same two-digit padding as the hour listener, applied to the minute wheel's 0 to 59
		// range.
		minuteWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				min = newValue + "";
				if(min.length()==1){
					min = 0 + min;
				}
				System.out.println("分"+min);
			}
		});

		LinearLayout.LayoutParams minuteParams = new android.widget.LinearLayout.LayoutParams(
				0, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		minuteParams.weight = 1;
		ll.addView(minuteWheel, minuteParams);

		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pop_layout.addView(ll, rParams);
	}

}
