/*
 * Builds the long-press copy popup and keeps at most one popup in a static field. Each call first
 * dismisses and drops a popup that is still showing. For the copy type it then inflates the copy
 * layout, attaches the caller's click listener to its text and creates a focusable wrap-content
 * window that closes on outside touch.
 */
package com.rd.mbservice.voice.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rd.mbservice.R;

/**
 * 自定义长按编辑
 *
 */
public class CopyAndPastePopWin {

    private static TextView copy_tv;
    private static LinearLayout copy_ll;
    private static LinearLayout paste_ll;
    private static PopupWindow popWindow=null;

    public static final int TYPY_COPY = 10;
    public static final int TYPY_PASTE = 11;

    public static PopupWindow initPopWin(Context context, View.OnClickListener listener, int type) {

        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
            popWindow = null;
        }

        // Only TYPY_COPY builds a window. For TYPY_PASTE the result is a kept window that was not
        // showing, or null, so callers must check for null.
        if (type == TYPY_COPY) {
            View view = LayoutInflater.from(context).inflate(R.layout.copy, null);
            copy_tv = (TextView) view.findViewById(R.id.copy_tv);
            copy_tv.setOnClickListener(listener);
            popWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popWindow.setOutsideTouchable(true);
        }
        if (popWindow != null) {
            // Colour value 0 is fully transparent, so the window gets a background drawable
            // without a visible fill.
            popWindow.setBackgroundDrawable(new ColorDrawable(0x0000000));
        }
        return popWindow;
    }



}
