/*
 * Shows a one-button message dialog whose text comes from a constructor or from show(String). init
 * inflates the layout, sets the title when it is non-empty, hides the cancel button and makes the
 * new view the content; it runs from onCreate and again from every show(String). A confirm click
 * hands a small DialogInterface wrapper and BUTTON_POSITIVE to the caller's optional listener,
 * then dismisses.
 */
package com.rd.mbservice.myview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.rd.mbservice.R;
import com.rd.mbservice.log.LOG;
import com.rd.mbservice.utils.CommonUtil;

/**
 * 信息弹窗提示
 */
public class Common_Dialog extends Dialog implements View.OnClickListener {
	public interface OperateBack{
		public abstract void confirm();
		public abstract void cancel();
	}
	private TextView common_title_tx;
	private Button common_confirm_ib,common_cancel_ib;
	private Context context;
	/**
	 * A platform DialogInterface.OnClickListener; it receives the button constant as its second
	 * argument.
	 */
	private android.content.DialogInterface.OnClickListener operateBack;
	private String title;
	
	/**
	 * Every constructor removes the title bar here, ahead of setContentView, which only runs later
	 * in init.
	 */
	public Common_Dialog(Context context) {
		super(context);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	public Common_Dialog(Context context, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = context;
	}
	public Common_Dialog(Context context,android.content.DialogInterface.OnClickListener operateBack,String title) {
		super(context);
		this.context = context;
		this.operateBack = operateBack;
		this.title = title;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	public Common_Dialog(Context context,String title) {
		super(context);
		this.context = context;
		this.title = title;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	private void init(){
		View view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.xhrd_common_win, null);
		LOG.LOG(LOG.INFO, this.getClass().getSimpleName(), "屏幕："+CommonUtil.getDisplayWidth(context));
		common_title_tx = (TextView) view.findViewById(R.id.common_title_tx);
		// The title's minimum width is 60% of the display width, truncated: a width of 1080 gives
		// 648.
		int width = (int) (CommonUtil.getDisplayWidth(context)*0.6);
		common_title_tx.setMinWidth(width);
		// A null or empty title keeps whatever text the layout defines.
		if(!TextUtils.isEmpty(title)){
			common_title_tx.setText(title);
		}
		common_confirm_ib = (Button) view.findViewById(R.id.common_confirm_ib);
		common_confirm_ib.setOnClickListener(this);
		common_cancel_ib = (Button) view.findViewById(R.id.common_cancel_ib);
		common_cancel_ib.setOnClickListener(this);
		// The cancel button is wired but set GONE, so it takes no space and only confirm can be
		// pressed.
		common_cancel_ib.setVisibility(View.GONE);
		setContentView(view);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_confirm_ib:
			if(operateBack != null){
				// The wrapper's dismiss and cancel both close this dialog, so the listener may
				// close it either way; dismiss below runs after the listener returns regardless.
				operateBack.onClick(new DialogInterface() {
					
					@Override
					public void dismiss() {
						Common_Dialog.this.dismiss();
					}
					
					@Override
					public void cancel() {
						Common_Dialog.this.dismiss();
					}
				}, DialogInterface.BUTTON_POSITIVE);
			}
			dismiss();
			break;
		case R.id.common_cancel_ib:
			if(operateBack != null){
				operateBack.onClick(new DialogInterface() {
					
					@Override
					public void dismiss() {
						Common_Dialog.this.dismiss();
					}
					
					@Override
					public void cancel() {
						Common_Dialog.this.dismiss();
					}
				}, DialogInterface.BUTTON_NEGATIVE);
			}
			dismiss();
			break;
		}
	}
	
	/**
	 * Sets the title and rebuilds the content before showing. On the first show, super.show also
	 * creates the dialog and so runs onCreate, which calls init a second time with the same title.
	 */
	public void show(String title){
		this.title = title;
		init();
		super.show();
	}

}
