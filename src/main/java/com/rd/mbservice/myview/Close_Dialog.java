/*
 * Asks the user to confirm or cancel closing, with two image buttons that report the choice to an
 * optional OperateBack callback and then dismiss. The content is built when the dialog is first
 * created: onCreate removes the title bar and sets the layout, then init inflates the same layout
 * again, widens its title and sets that copy as content. The wired buttons therefore belong to the
 * second copy.
 */
package com.rd.mbservice.myview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rd.mbservice.R;
import com.rd.mbservice.log.LOG;
import com.rd.mbservice.utils.CommonUtil;

/**
 * 关闭窗口对话框
 */
public class Close_Dialog extends Dialog implements View.OnClickListener {
	/**
	 * Callback for the two buttons; confirm or cancel runs before the dialog dismisses.
	 */
	public interface OperateBack{
		public abstract void confirm();
		public abstract void cancel();
	}
	private TextView close_title_tx;
	private ImageButton close_confirm_ib,close_cancel_ib;
	private Context context;
	private OperateBack operateBack;
	
	public Close_Dialog(Context context) {
		super(context);
		this.context = context;
	}
	
	public Close_Dialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	public Close_Dialog(Context context,OperateBack operateBack) {
		super(context);
		this.context = context;
		this.operateBack = operateBack;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before any content view is set, hence its place ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xhrd_close_win); 
		init();
	}
	
	private void init(){
		View view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.xhrd_close_win, null);
		LOG.LOG(LOG.INFO, this.getClass().getSimpleName(), "屏幕："+CommonUtil.getDisplayWidth(context));
		close_title_tx = (TextView) view.findViewById(R.id.close_title_tx);
		// The title's minimum width is 80% of the display width, truncated: a width of 1080 gives
		// 864.
		int width = (int) (CommonUtil.getDisplayWidth(context)*0.8);
		close_title_tx.setMinWidth(width);
		close_confirm_ib = (ImageButton) view.findViewById(R.id.close_confirm_ib);
		close_cancel_ib = (ImageButton) view.findViewById(R.id.close_cancel_ib);
		close_confirm_ib.setOnClickListener(this);
		close_cancel_ib.setOnClickListener(this);
		setContentView(view);
	}
	@Override
	public void onClick(View v) {
		// Dialogs from the first two constructors have no OperateBack, so both buttons only
		// dismiss.
		switch (v.getId()) {
		case R.id.close_confirm_ib:
			if(operateBack != null){
				operateBack.confirm();
			}
			dismiss();
			break;
		case R.id.close_cancel_ib:
			if(operateBack != null){
				operateBack.cancel();
			}
			dismiss();
			break;
		}
	}

}
