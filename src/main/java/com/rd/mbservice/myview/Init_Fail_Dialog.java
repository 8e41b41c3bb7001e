/*
 * Shows a failure notice with a single confirm button. init() inflates the fail layout, widens the
 * title to 80% of the display and sets the title when non-empty. It also routes the confirm click
 * to onClick. onClick hands the optional DialogInterface.OnClickListener a small DialogInterface
 * wrapper with BUTTON_POSITIVE, then dismisses this dialog whether or not a listener was given.
 * Every constructor requests a window with no title bar. The title comes from a constructor or
 * from show(String), which rebuilds the view before showing.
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

public class Init_Fail_Dialog extends Dialog implements android.view.View.OnClickListener {

    private Button common_confirm_ib, common_cancel_ib;
    private TextView fail_title_tx;
    // 上下文对象
    private Context context;

    // 自定义提示内容
    private String title;

    /**
     * Optional; when null, the confirm click only dismisses.
     */
    private android.content.DialogInterface.OnClickListener operateBack;

    public Init_Fail_Dialog(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    // 自定义的构造函数
    public Init_Fail_Dialog(Context context, String title) {
        super(context);
        this.context = context;
        this.title = title;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    // Init_Fail_Dialog的构造函数
    public Init_Fail_Dialog(Context context, android.content.DialogInterface.OnClickListener operateBack, String title) {
        super(context);
        this.context = context;
        this.operateBack = operateBack;
        this.title = title;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public Init_Fail_Dialog(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
    }

    public interface OperateBack {
        void confirm();

        void cancel();
    }

    /*
     * 
     * 实现Init_Fail_Dialog的初始化赋值
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.xhrd_init_fail_win, null);
        LOG.LOG(LOG.INFO, getClass().getSimpleName(), "屏幕：" + CommonUtil.getDisplayWidth(context));

        fail_title_tx = (TextView) v.findViewById(R.id.fail_title_tx);
        // 设置对话框宽度
        int width = (int) (CommonUtil.getDisplayWidth(context) * 0.8);
        // Example: a 720-pixel display gives 720 * 0.8 = 576 as the minimum width.
        fail_title_tx.setMinWidth(width);

        // A null or empty title keeps the layout's own text.
        if (!TextUtils.isEmpty(title)) {
            fail_title_tx.setText(title);
        }
        common_confirm_ib = (Button) v.findViewById(R.id.fail_confirm_ib);
        common_confirm_ib.setOnClickListener(this);
        setContentView(v);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fail_confirm_ib:
                if (operateBack != null) {
                    // The wrapper passed to the callback maps both dismiss and cancel to
                    // dismissing this dialog.
                    operateBack.onClick(new DialogInterface() {

                        @Override
                        public void dismiss() {
                            Init_Fail_Dialog.this.dismiss();

                        }

                        @Override
                        public void cancel() {
                            Init_Fail_Dialog.this.dismiss();
                        }
                    }, DialogInterface.BUTTON_POSITIVE);
                }
                // Runs after the callback returns, even if the callback already dismissed through
                // the wrapper.
                dismiss();
                break;
            default:
                break;
        }

    }

    // 自定内容的Init_Fail_Dialog
    public void show(String title) {
        // Updating the title and then calling init() replaces the content view. On the first show,
        // onCreate runs init() again with this title.
        this.title = title;
        init();
        show();
    }

}
