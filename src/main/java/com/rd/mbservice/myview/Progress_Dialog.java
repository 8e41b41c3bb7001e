/*
 * Shows a progress notice. init() inflates the progress layout and sets the title's minimum width
 * to 80% of the display width; no text or buttons are set in code. onClick maps two close-button
 * ids to the optional OperateBack callback, calling confirm or cancel, and dismisses the dialog
 * after either.
 */
package com.rd.mbservice.myview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.rd.mbservice.R;
import com.rd.mbservice.log.LOG;
import com.rd.mbservice.utils.CommonUtil;

public class Progress_Dialog extends Dialog implements android.view.View.OnClickListener {

    private TextView progress_title_tx;

    public interface OperateBack {
        void confirm(); // 确定

        void cancel(); // 取消
    }

    /**
     * Null unless the two-argument constructor is used; onClick checks for null before each call.
     */
    private OperateBack operateBack;

    // 上下文对象
    private Context context;

    public Progress_Dialog(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    // Progress_Dialog的构造函数
    public Progress_Dialog(Context context, OperateBack operateBack) {
        super(context);
        this.context = context;
        this.operateBack = operateBack;
    }

    public Progress_Dialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
    }

    /*
     * 
     * 实现Progress_Dialog的初始化赋值
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.xhrd_progress_win, null);
        LOG.LOG(LOG.INFO, getClass().getSimpleName(), "屏幕：" + CommonUtil.getDisplayWidth(context));

        progress_title_tx = (TextView) v.findViewById(R.id.progress_title_tx);
        // 设置对话框宽度
        int width = (int) (CommonUtil.getDisplayWidth(context) * 0.8);
        // The cast truncates: a 1080-pixel display gives exactly 864, while a 1366-pixel one gives
        // 1092.8, which becomes 1092.
        progress_title_tx.setMinWidth(width);
        setContentView(v);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_confirm_ib:
                if (operateBack != null) {
                    operateBack.confirm();
                }
                // dismiss() comes after the callback, so the callback runs while the dialog is
                // still showing.
                dismiss();
                break;
            case R.id.close_cancel_ib:
                if (operateBack != null) {
                    operateBack.cancel();
                }
                dismiss();
                break;
            default:
                break;
        }

    }
}
