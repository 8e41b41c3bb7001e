/*
 * Shows a news detail page in a full-featured WebView, sized to the device screen. onCreate builds
 * the header and a progress dialog, and measures the screen. It then reads the "newsId" extra,
 * configures the WebView and loads the URL from generBsUrl. A WebChromeClient posts message 1 to
 * the handler when loading reaches 100%, and the handler hides the dialog on the main thread.
 */
package com.rd.mbservice.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.rd.mbservice.R;
import com.rd.mbservice.config.ConfigInfo;
import com.rd.mbservice.myview.HeadView;

/**
 * @ClassName: CyclopediaActivity
 * @Description: 资讯详情软百科展示界面
 *
 */
@SuppressLint({"HandlerLeak", "SetJavaScriptEnabled"})
public class CyclopediaActivity extends BaseActivity {

	private WebView webView;
	private String newsId;
	private int height;
	private int width;
	private WebSettings settings;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_cyclopedia);
		LinearLayout head = (LinearLayout) findViewById(R.id.head);
		//申明二个参数，表示标签的title和右边按钮
		String tag="";
		HeadView headView=new HeadView(this, tag, HeadView.BUTTON_BACK,null);
		head.addView(headView.getView());
		webView = (WebView) findViewById(R.id.webview);
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);

		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("数据载入中，请稍候！");
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		height = wm.getDefaultDisplay().getHeight();// 手机高度
		width = wm.getDefaultDisplay().getWidth();// 手机宽度

		// Some devices report 0 through the deprecated Display getters, so the sizes are re-read
		// from DisplayMetrics before they are put into the URL.
		if (height == 0 || width == 0) {

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			height = dm.heightPixels;
			width = dm.widthPixels;
		}
		if (getIntent() != null) {
			newsId = getIntent().getStringExtra("newsId");
		}

		initwebView();
		loadWebView();
	}

	@Override
	public void loadView() {
	
	}

	@Override
	public boolean initData() {
		return false;
	}

	/**
	 * @Title: initwebView
	 * @Description: webview属性初始化
	 */
	private void initwebView() {
		
		
		settings=webView.getSettings();
		// The argument is a percentage, so the page starts at 10% scale, which together with the
		// wide viewport lets it fit the screen.
		webView.setInitialScale(10);

		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setDatabaseEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		settings.setSupportZoom(false);
		settings.setDomStorageEnabled(true);
		settings.setSupportMultipleWindows(true);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setAppCacheMaxSize(1024 * 1024);// 设置缓冲大小，1M

		settings.setJavaScriptEnabled(true);

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {

				// Only full completion is signalled; intermediate progress values are ignored.
				if (progress == 100) {
					handler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, progress);
			}

		});

	}

	/**
	 * @Title: loadWebView
	 * @Description: 加载显示webview
	 */
	protected void loadWebView() {

		webView.loadUrl(generBsUrl(newsId));
	}

	/**
	 * @Title: generBsUrl
	 * @Description: 生成访问地址
	 */
	public String generBsUrl(String newsId) {

		String bsUrl = "";
		try {

			// A missing or empty extra falls back to the fixed id "40", so a page is always
			// requested.
			if (TextUtils.isEmpty(newsId)) {
				newsId = "40";
			}

			// With newsId "7", height 1920 and width 1080, the result is INFORDETAIL_URL followed
			// by "fyTermNews.termNewsId=7&h=1920&w=1080".
			bsUrl = ConfigInfo.INFORDETAIL_URL.concat("fyTermNews.termNewsId=")
					.concat(newsId).concat("&h=").concat(height + "")
					.concat("&w=").concat(width + "");

			System.out.println("CyclopediaActivity----------generBsUrl------"
					+ bsUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bsUrl;

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Message 1 hides the dialog only while the activity is not finishing; other message
			// codes do nothing.
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 1:
					if (pd != null && !CyclopediaActivity.this.isFinishing()) {
						pd.hide();
					}
					break;
				default:
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		
		
	}

}
