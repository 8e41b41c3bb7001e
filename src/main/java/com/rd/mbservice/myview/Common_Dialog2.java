/*
 * Shows a two-button prompt: confirm reports BUTTON_POSITIVE to operateBack, cancel reports
 * BUTTON_NEGATIVE to operateBack2, each optional, and either button then dismisses. init inflates
 * the two-button layout, sets the title when it is non-empty and wires both buttons. It runs from
 * onCreate and again on every show(String), so the title can change between showings.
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
public class Common_Dialog2 extends Dialog implements View.OnClickListener {
	public interface OperateBack{
		public abstract void confirm();
		public abstract void cancel();
	}
	private TextView common_title_tx;
	private Button common_confirm_ib,common_cancel_ib;
	private Context context;
	/**
	 * Called for the confirm button only; operateBack2 serves cancel. Either may be null, and the
	 * constructors without listeners leave both null.
	 */
	private android.content.DialogInterface.OnClickListener operateBack;
	private android.content.DialogInterface.OnClickListener operateBack2;
	private String title;
	
	public Common_Dialog2(Context context) {
		super(context);
		this.context = context;
		// Set in every constructor so the title bar is gone before init sets the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	public Common_Dialog2(Context context, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = context;
	}
	public Common_Dialog2(Context context,android.content.DialogInterface.OnClickListener operateBack,android.content.DialogInterface.OnClickListener operateBack2,String title) {
		super(context);
		this.context = context;
		this.operateBack = operateBack;
		this.operateBack2=operateBack2;
		this.title = title;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	public Common_Dialog2(Context context,String title) {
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
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.xhrd_common_win2, null);
		LOG.LOG(LOG.INFO, this.getClass().getSimpleName(), "屏幕："+CommonUtil.getDisplayWidth(context));
		common_title_tx = (TextView) view.findViewById(R.id.common_title_tx2);
		// The title's minimum width is 80% of the display width: 1080 gives 864, wider than the
		// one-button dialog's 60%.
		int width = (int) (CommonUtil.getDisplayWidth(context)*0.8);
		common_title_tx.setMinWidth(width);
		// A null or empty title keeps the layout's own text.
		if(!TextUtils.isEmpty(title)){
			common_title_tx.setText(title);
		}
		common_confirm_ib = (Button) view.findViewById(R.id.common_confirm_ib2);
		common_confirm_ib.setOnClickListener(this);
		common_cancel_ib = (Button) view.findViewById(R.id.common_cancel_ib2);
		// Unlike the one-button dialog, the cancel button stays visible here.
		common_cancel_ib.setOnClickListener(this);
		setContentView(view);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_confirm_ib2:
			if(operateBack != null){
				// The wrapper's dismiss and cancel both close this dialog; dismiss below still
				// runs after the listener returns.
				operateBack.onClick(new DialogInterface() {
					
					@Override
					public void dismiss() {
						Common_Dialog2.this.dismiss();
					}
					
					@Override
					public void cancel() {
						Common_Dialog2.this.dismiss();
					}
				}, DialogInterface.BUTTON_POSITIVE);
			}
			dismiss();
			break;
		case R.id.common_cancel_ib2:
			// The cancel path checks operateBack2, not operateBack, so a caller passing only a
			// confirm listener gets a cancel button that just dismisses.
			if(operateBack2 != null){
				operateBack2.onClick(new DialogInterface() {
					
					@Override
					public void dismiss() {
						Common_Dialog2.this.dismiss();
					}
					
					@Override
					public void cancel() {
						Common_Dialog2.this.dismiss();
					}
				}, DialogInterface.BUTTON_NEGATIVE);
			}
			dismiss();
			break;
		}
	}
	
	/**
	 * Stores the title and rebuilds the content before showing; on the first show, onCreate runs
	 * init once more with the same title.
	 */
	public void show(String title){
		this.title = title;
		init();
		super.show();
	}

}
