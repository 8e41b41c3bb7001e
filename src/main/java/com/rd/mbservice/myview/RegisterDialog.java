/*
 * Shows a reconnect prompt with two image buttons. init() inflates the reconnect tip layout,
 * widens the title to 80% of the display, sets the custom title and binds both buttons to onClick.
 * onClick calls the optional OperateBack reconnect() or exitDialog() and then dismisses in either
 * case. Every constructor requests a window with no title bar. The title comes from the String
 * constructor or from show(String).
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

public class RegisterDialog extends Dialog implements android.view.View.OnClickListener {

    private TextView unconnect_title_tx;
    // 上下文对象
    private Context context;

    // 自定义提示内容
    private String title;

    /**
     * Callbacks for the two buttons; each one runs before the dialog is dismissed.
     */
    public interface OperateBack {
        void reconnect(); // 重新连接

        void exitDialog(); // 退出对话框
    }
    private ImageButton reconnect_ib;

    private ImageButton exitDialog_ib;

    private OperateBack operateBack;

    public RegisterDialog(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public RegisterDialog(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
    }

    // 带回调的构造函数
    public RegisterDialog(Context context, OperateBack operateBack) {
        super(context);
        this.context = context;
        this.operateBack = operateBack;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public RegisterDialog(Context context, String title) {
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

    /*
     * 
     * 实现RegisterDialog的初始化赋值
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.xhrd_reconnect_tip_win, null);
        LOG.LOG(LOG.INFO, getClass().getSimpleName(), "屏幕：" + CommonUtil.getDisplayWidth(context));

        unconnect_title_tx = (TextView) v.findViewById(R.id.unconnect_title_tx);
        // 设置对话框宽度
        int width = (int) (CommonUtil.getDisplayWidth(context) * 0.8);
        unconnect_title_tx.setMinWidth(width);
        // Only null is skipped: an empty string replaces the layout's text with nothing, unlike
        // the isEmpty checks in the other dialogs.
        if (title != null) {
            unconnect_title_tx.setText(title);
        }

        // Both image buttons share this dialog as their listener, and onClick tells them apart by
        // view id.
        reconnect_ib = (ImageButton) v.findViewById(R.id.reconnect_ib);
        reconnect_ib.setOnClickListener(this);
        exitDialog_ib = (ImageButton) v.findViewById(R.id.exitDialog_ib);
        exitDialog_ib.setOnClickListener(this);
        setContentView(v);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reconnect_ib:
                if (operateBack != null) {
                    operateBack.reconnect();
                }
                dismiss();
                break;
            case R.id.exitDialog_ib:
                if (operateBack != null) {
                    operateBack.exitDialog();
                }
                dismiss();
                break;
            default:
                break;
        }

    }

    // 自定内容的RegisterDialog
    public void show(String title) {
        // init() is called before show() so the new title is in the content. On the first show,
        // onCreate calls init() again, rebuilding the view and rebinding the buttons.
        this.title = title;
        init();
        show();
    }
}
