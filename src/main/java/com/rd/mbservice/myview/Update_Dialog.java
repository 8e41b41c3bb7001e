/*
 * Shows either an upgrade offer or an up-to-date notice, chosen in init() from VersionInfo. With
 * no VersionInfo, or when getIsNeedUpdate() is "N", init() hides both version lines and the
 * confirm and cancel buttons and shows the positive button. Otherwise it shows the current version
 * from ConfigInfo and the new version number, and makes cancel visible. Confirm opens the version
 * file URL through an ACTION_VIEW intent and posts message 1 to the optional Handler. Cancel posts
 * message 4, and the positive button only dismisses.
 */
package com.rd.mbservice.myview;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rd.mbservice.R;
import com.rd.mbservice.config.ConfigInfo;
import com.rd.mbservice.info.VersionInfo;
import com.rd.mbservice.utils.CommonUtil;

public class Update_Dialog extends Dialog implements View.OnClickListener {


    private Context context;

    private Button update_confirm_ib, update_cancel_ib;

    private Button positive_button;

    private VersionInfo versionInfo;

    /**
     * Optional receiver of result messages: 1 after the download link is opened, and 4 when the
     * user declines.
     */
    private Handler handler;

    private LinearLayout button_ll;

    private TextView update_title_tx;

    private TextView update_version_old_tx;

    private TextView update_version_new_tx;

    public Update_Dialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public Update_Dialog(Context context, VersionInfo versionInfo) {
        super(context, R.style.Update_Dialog);
        this.versionInfo = versionInfo;
        this.context = context;
    }

    public Update_Dialog(Context context, VersionInfo versionInfo, Handler handler) {
        super(context, R.style.Update_Dialog);
        this.versionInfo = versionInfo;
        this.context = context;
        this.handler = handler;
    }

    public Update_Dialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // init() later replaces this content with a freshly inflated copy of the same layout,
        // whose views carry the listeners.
        this.setContentView(R.layout.xhrd_update_win);


        init();
    }

    /*
     * 
     * 实现Update_Dialog的初始化赋值
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.xhrd_update_win, null);

        update_title_tx = (TextView) v.findViewById(R.id.update_title_tx);
        // 设置对话框宽度
        int width = (int) (CommonUtil.getDisplayWidth(context) * 0.8);
        update_title_tx.setMinWidth(width);

        update_version_old_tx = (TextView) v.findViewById(R.id.update_version_old_tx);
        update_version_new_tx = (TextView) v.findViewById(R.id.update_version_new_tx);
        button_ll = (LinearLayout) v.findViewById(R.id.button_ll);
        update_confirm_ib = (Button) v.findViewById(R.id.update_confirm_ib);
        update_cancel_ib = (Button) v.findViewById(R.id.update_cancel_ib);
        update_confirm_ib.setOnClickListener(this);
        update_cancel_ib.setOnClickListener(this);
        positive_button = (Button) v.findViewById(R.id.update_bt_confirm);
        positive_button.setOnClickListener(this);

        // A null getIsNeedUpdate() is not equal to "N", so that case takes the upgrade branch.
        if (versionInfo == null || "N".equals(versionInfo.getIsNeedUpdate())) {

            update_title_tx.setText("您现在的版本已是最新版本，无需升级");
            update_cancel_ib.setVisibility(View.GONE);
            update_confirm_ib.setVisibility(View.GONE);
            update_version_new_tx.setVisibility(View.GONE);
            update_version_old_tx.setVisibility(View.GONE);
            positive_button.setVisibility(View.VISIBLE);
        } else {

            update_title_tx.setText("          发现新版本，是否升级？          ");
            update_version_old_tx.setText("当前版本：服务端：" + ConfigInfo.getVersionName());
            update_version_new_tx.setText("最新版本：服务端：" + versionInfo.getVersionNum());
            update_cancel_ib.setVisibility(View.VISIBLE);

        }

        setContentView(v);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_confirm_ib:
                // Without a version file URL the click only dismisses and sends no handler
                // message.
                if (versionInfo != null && versionInfo.getVersionFile() != null) {

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Uri.parse does not validate the string. If no installed app can view the
                    // result, startActivity throws ActivityNotFoundException before the handler
                    // message and dismiss.
                    Uri content_url = Uri.parse(versionInfo.getVersionFile());

                    intent.setData(content_url);
                    context.startActivity(intent);

                    if (handler != null) {
                        // Message 1 is sent only after startActivity returns.
                        handler.sendEmptyMessage(1);
                    }
                    dismiss();
                } else {
                    dismiss();
                }
                break;
            case R.id.update_cancel_ib:
                // 如果用户取消升级，通知handler
                if (handler != null) {
                    handler.sendEmptyMessage(4);
                }
                dismiss();
                break;
            case R.id.update_bt_confirm:
                // Closes without notifying the handler.
                dismiss();
                break;
            default:
                break;
        }
    }
}
