/*
 * Builds the title bar for an activity screen. The constructor only stores the activity, title,
 * button mode and caller's listener. getView() inflates the header layout, sets the white title
 * text, and picks which right-hand or settings controls are shown and which get the caller's
 * listener. The back area always gets the built-in back listener first, which finishes the
 * activity with a slide transition. setBackButtonListener can swap that listener, but only after
 * getView() has filled the view fields.
 */
package com.rd.mbservice.myview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rd.mbservice.R;
import com.rd.mbservice.activity.BaseActivity;
import com.rd.mbservice.activity.SplashActivity;

public class HeadView {

    /**
     * Button-mode values matched in getView(); a mode with no case there leaves every view as the
     * layout declares it.
     */
    public static final int BUTTON_BACK = 10;//返回按钮

    public static final int BUTTON_PERSON_SETTING = 11;//设置按钮

    public static final int BUTTON_NO = 12;//没有按钮

    public static final int BUTTON_BACK_SAVE = 13;//返回按钮

    public static final int BUTTON_BACK_CLOSE = 14;//返回按钮

    public static final int BUTTON_BACK_NEXTSTEP = 15;

    public static final int BUTTON_BACK_FINISH = 170;//完成按钮

    public static final int BUTTON_BACK_NEW_SAVE = 171;//返回按钮和保存按钮


    public static final int BUTTON_BACK_ADD = 172;//返回按钮和新建公告按钮

    public static final int BUTTON_BACK_CONSULT_SAVE = 173;//返回按钮和咨询保存按钮

    private int buttonType;

    private String titleString;

    private Activity activity;
    private LinearLayout ll_back;
    private ImageView backButton;
    private TextView title;
    private View view;
    private RelativeLayout rl_right;
    private Button bt_save;
    private Button bt_consult_save;
    private Button bt_add_notice;

    /**
     * The caller's listener goes on the control for the chosen mode; the back area never receives
     * it.
     */
    private OnClickListener clickListener;

    public HeadView(Activity activity, String titleString, int buttonType, OnClickListener clickListener) {
        this.activity = activity;
        this.titleString = titleString;
        this.buttonType = buttonType;
        this.clickListener = clickListener;
    }

    public View getView() {
        // Each call inflates a new header and overwrites the view fields, so later
        // setBackButtonListener calls reach only the most recent header.
        view = LayoutInflater.from(activity).inflate(R.layout.xhrd_headview, null);
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        backButton = (ImageView) view.findViewById(R.id.backbutton);
        ll_back = (LinearLayout) view.findViewById(R.id.ll_back);
        // Attached before the mode switch, so every mode keeps the default back behaviour wired,
        // including modes that hide the back area.
        ll_back.setOnClickListener(backButtonListener);
        ImageButton personSettingButton = (ImageButton) view.findViewById(R.id.person_setting_ib);
        title = (TextView) view.findViewById(R.id.title);
        title.setTextColor(Color.WHITE);
        title.setText(titleString);
        rl_right = (RelativeLayout) view.findViewById(R.id.rl_right);
        bt_save = (Button) view.findViewById(R.id.bt_save);
        bt_consult_save = (Button) view.findViewById(R.id.bt_consult_sava);
        bt_add_notice = (Button) view.findViewById(R.id.bt_add_notice);
        // BUTTON_BACK_SAVE and BUTTON_BACK_CLOSE only show the back area and leave the settings
        // button as in the layout. BUTTON_BACK_NEXTSTEP and BUTTON_BACK_FINISH have no case and
        // fall to default.
        switch (buttonType) {
        case BUTTON_BACK://返回按钮
            ll_back.setVisibility(View.VISIBLE);
            personSettingButton.setVisibility(View.INVISIBLE);
            break;
        case BUTTON_BACK_SAVE://返回按钮
            ll_back.setVisibility(View.VISIBLE);
            break;
        case BUTTON_NO://没有按钮
            ll_back.setVisibility(View.INVISIBLE);
            personSettingButton.setVisibility(View.INVISIBLE);
            break;
        case BUTTON_PERSON_SETTING://设置按钮
            ll_back.setVisibility(View.INVISIBLE);
            personSettingButton.setVisibility(View.VISIBLE);
            personSettingButton.setOnClickListener(clickListener);
            break;
        case BUTTON_BACK_CLOSE://返回按钮
            ll_back.setVisibility(View.VISIBLE);
            break;
        case BUTTON_BACK_NEW_SAVE://返回按钮和保存按钮
            ll_back.setVisibility(View.VISIBLE);
            rl_right.setVisibility(View.VISIBLE);
            bt_save.setVisibility(View.VISIBLE);
            // The click target is the whole rl_right container, not bt_save, so the listener
            // receives the container view as its argument.
            rl_right.setOnClickListener(clickListener);
            break;
        case BUTTON_BACK_CONSULT_SAVE://返回按钮和咨询保存按钮
            ll_back.setVisibility(View.VISIBLE);
            rl_right.setVisibility(View.VISIBLE);
            bt_consult_save.setVisibility(View.VISIBLE);
            // As with the new-save mode, the listener is on rl_right, so one listener serving both
            // modes cannot tell them apart by view id.
            rl_right.setOnClickListener(clickListener);
            break;
        case BUTTON_BACK_ADD://返回按钮和新建公告按钮
            ll_back.setVisibility(View.VISIBLE);
            rl_right.setVisibility(View.VISIBLE);
            bt_add_notice.setVisibility(View.VISIBLE);
            // Unlike the save modes, the listener goes on bt_add_notice itself, so the view passed
            // to it has the bt_add_notice id.
            bt_add_notice.setOnClickListener(clickListener);
            break;
        default:
            break;
        }
        return view;
    }


    /**
     * Requires getView() first, because ll_back is null until then. The given listener replaces
     * the default back behaviour entirely.
     */
    public void setBackButtonListener(OnClickListener backOnClickListener) {
        ll_back.setOnClickListener(backOnClickListener);
    }

    /**
     * Closes the activity with a slide animation. When BaseActivity.isStartApp() is false,
     * SplashActivity is started first, so leaving this screen opens it.
     */
    private OnClickListener backButtonListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.ll_back:
                if (BaseActivity.isStartApp()) {
                    activity.finish();
                    // overridePendingTransition is called right after finish() so the close uses
                    // these slide animations instead of the default transition.
                    activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                } else {
                    activity.startActivity(new Intent(activity, SplashActivity.class));
                    activity.finish();
                    activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                }

                break;
            default:
                break;
            }
        }
    };
}
