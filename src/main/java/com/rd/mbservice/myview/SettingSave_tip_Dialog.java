/*
 * Asks the user to confirm saving settings with two image buttons wired to an optional OperateBack
 * callback. The constructors that take a callback use the Update_Dialog style. onCreate first sets
 * the update layout, then init() inflates the save-tip layout, sizes and titles it, and sets it as
 * content, so the save-tip view is what is shown. Each button calls its callback, confirm or
 * cancel, and then dismisses the dialog.
 */
package com.rd.mbservice.myview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rd.mbservice.R;
import com.rd.mbservice.utils.CommonUtil;

public class SettingSave_tip_Dialog extends Dialog implements View.OnClickListener {


    private Context context;

    private ImageButton save_confirm_ib, save_cancel_ib;


    private TextView save_setting_tip_title_tx;


    public interface OperateBack {
        void confirm();

        void cancel();
    }

    /**
     * Null with the theme-only or context-only constructors, so clicks then only dismiss.
     */
    private SettingSave_tip_Dialog.OperateBack operateBack;

    /**
     * Set only by the three-argument constructor; the other constructors leave it null.
     */
    private String title;

    public SettingSave_tip_Dialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public SettingSave_tip_Dialog(Context context, OperateBack operateBack) {
        super(context, R.style.Update_Dialog);
        this.operateBack = operateBack;
        this.context = context;
    }

    public SettingSave_tip_Dialog(Context context, String title, OperateBack operateBack) {
        super(context, R.style.Update_Dialog);
        this.operateBack = operateBack;
        this.context = context;
        this.title = title;
    }

    public SettingSave_tip_Dialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Replaced by init() below, which calls setContentView with the inflated save-tip view.
        this.setContentView(R.layout.xhrd_update_win);


        init();
    }

    /*
     * 
     * 实现SettingSave_tip_Dialog的初始化赋值
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.xhrd_setting_save_tip_win, null);

        save_setting_tip_title_tx = (TextView) v.findViewById(R.id.save_setting_tip_title_tx);
        
        int width = (int) (CommonUtil.getDisplayWidth(context) * 0.8);
        // 80% of the display width, truncated: a 1080-pixel display gives 864.
        save_setting_tip_title_tx.setMinWidth(width);
        
        // With a null or empty title, the layout's own text stays.
        if (!TextUtils.isEmpty(title)) {
            save_setting_tip_title_tx.setText(title);
        }

        save_confirm_ib = (ImageButton) v.findViewById(R.id.save_confirm_ib);
        save_cancel_ib = (ImageButton) v.findViewById(R.id.save_cancel_ib);
        save_confirm_ib.setOnClickListener(this);
        save_cancel_ib.setOnClickListener(this);
        setContentView(v);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            
            case R.id.save_confirm_ib:
                if (operateBack != null) {
                    operateBack.confirm();
                }
                dismiss();
                break;
            case R.id.save_cancel_ib:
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
