/*
 * Shows the about page: a header with a back button, the installed version name, and three
 * tappable rows. One row places a phone call to the number on screen and two open fixed web pages
 * in a browser. BaseActivity drives it by calling loadView and then initData.
 */
package com.rd.mbservice.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rd.mbservice.R;
import com.rd.mbservice.myview.HeadView;

/**
 * 关于我们页面
 */
public class AboutUsActivity extends BaseActivity {
	
	private TextView telephone_tv, web_address_tv, version_tv, weibo_tv;
	
	@Override
	public void loadView() {
		setContentView(R.layout.xhrd_about_us);
		
		LinearLayout head = (LinearLayout)findViewById(R.id.head);
		HeadView headView = new HeadView(this, "关于我们", HeadView.BUTTON_BACK, null);
		head.addView(headView.getView());
		
		
		telephone_tv = (TextView)findViewById(R.id.telephone_tv);
		web_address_tv = (TextView)findViewById(R.id.web_address_tv);
		version_tv = (TextView)findViewById(R.id.version_tv);
		weibo_tv = (TextView)findViewById(R.id.weibo_tv);
		
		telephone_tv.setOnClickListener(this);
		web_address_tv.setOnClickListener(this);
		weibo_tv.setOnClickListener(this);
		
		// The version name is read from the package manager for this app; if that lookup fails,
		// the stack trace is printed and version_tv keeps its layout text.
		try {
			PackageInfo pinfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			String versionName = pinfo.versionName;
			version_tv.setText(versionName);
		} catch (Exception e) {
            e.printStackTrace();  
    } 
		
	}
	
	@Override
	public boolean initData() {
		// Returning false tells BaseActivity.onCreate not to show the progress dialog, since
		// nothing is fetched here.
		return false;
	}
	
	@Override
	public void onClick(View view){
		
		switch(view.getId()){
		
		case R.id.telephone_tv:
			
			String telephone_no = telephone_tv.getText().toString();
			// ACTION_CALL dials at once instead of opening the dialer, so it needs the CALL_PHONE
			// permission; the number is whatever text the view currently shows.
			Intent intent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+telephone_no));
			startActivity(intent);
			break;
			
		case  R.id.web_address_tv:
			
			String url_string = "http://www.company.example";
			// The page opens only when the constant address has an http or https scheme.
			if(URLUtil.isNetworkUrl(url_string)){
				Uri uri = Uri.parse("http://www.company.example");
				 Intent  intentWeb = new Intent(Intent.ACTION_VIEW, uri);  
			        startActivity(intentWeb); 
			}
			break;
			
		case  R.id.weibo_tv:
			
			String weibo_url_string = "http://weibo.com/example_account";
			if(URLUtil.isNetworkUrl(weibo_url_string)){
				Uri uri = Uri.parse(weibo_url_string);
				 Intent  intentWeb = new Intent(Intent.ACTION_VIEW, uri);  
			        startActivity(intentWeb); 
			}
			break;
		}
		
		
	}

}
