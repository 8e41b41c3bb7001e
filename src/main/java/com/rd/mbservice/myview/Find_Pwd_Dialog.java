/*
 * Shows a one-button notice dialog. init() inflates the find-password layout and stretches its
 * title to at least 80% of the display width. It puts in the caller's title when one is set and
 * wires the confirm button to onClick, which only dismisses. The title comes from the String
 * constructor or from show(String). init() runs from onCreate and again from show(String), each
 * time building a fresh view and making it the content.
 */
package com.rd.mbservice.myview;

import android.app.Dialog;
import android.content.Context;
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

public class Find_Pwd_Dialog extends Dialog implements android.view.View.OnClickListener {

    private Button find_pwd_confirm_ib;
    private TextView find_pwd_title_tx;
    // 上下文对象
    private Context context;

    // 自定义提示内容
    private String title;

    public interface OperateBack {
        void confirm(); // 确定

        void cancel(); // 取消
    }

    private OperateBack operateBack;

    public Find_Pwd_Dialog(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    // Find_Pwd_Dialog的构造函数
    public Find_Pwd_Dialog(Context context, OperateBack operateBack) {
        super(context);
        this.context = context;
        this.operateBack = operateBack;
    }

    public Find_Pwd_Dialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public Find_Pwd_Dialog(Context context, String title) {
        super(context);
        this.context = context;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
    }

    /*
     * 
     * 实现Find_Pwd_Dialog的初始化赋值
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.xhrd_find_pwd_win, null);
        LOG.LOG(LOG.INFO, getClass().getSimpleName(), "屏幕：" + CommonUtil.getDisplayWidth(context));

        find_pwd_title_tx = (TextView) v.findViewById(R.id.find_pwd_title_tx);
        // 设置对话框宽度
        int width = (int) (CommonUtil.getDisplayWidth(context) * 0.8);
        // Min width is 80% of the display width, truncated by the int cast: a 1080-pixel display
        // gives 864.
        find_pwd_title_tx.setMinWidth(width);

        // A null or empty title keeps the text the layout already has.
        if (!TextUtils.isEmpty(title)) {
            find_pwd_title_tx.setText(title);
        }

        find_pwd_confirm_ib = (Button) v.findViewById(R.id.find_pwd_confirm_ib);
        find_pwd_confirm_ib.setOnClickListener(this);
        setContentView(v);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The confirm button is the only view given this listener, so this case is the only
            // one that runs.
            case R.id.find_pwd_confirm_ib:
                dismiss();
                break;
            default:
                break;
        }

    }

    // 自定内容的Find_Pwd_Dialog
    public void show(String title) {
        // Setting the title before init() makes the rebuilt view carry it. If the dialog was never
        // shown, show() also triggers onCreate, which runs init() once more with the same title.
        this.title = title;
        init();
        show();
    }
}
