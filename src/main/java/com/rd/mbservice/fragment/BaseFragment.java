/*
 * Base for fragments that declare a layout, load initial data and fetch server data off the main
 * thread. onCreateView calls loadView and then inflates the layout it set, and initData runs in
 * onViewCreated, where its return value decides whether the progress dialog appears.
 * getDataFromServer wraps a RequestVo in a BaseTask queued on the shared ThreadPoolManager. The
 * task posts its result to a BaseHandler, which closes the dialog and then either hands the data
 * to the DataCallback or shows a no-network dialog. One progress dialog field is reused across
 * requests and dismissed in onDestroy.
 */
package com.rd.mbservice.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.rd.mbservice.R;
import com.rd.mbservice.config.MyApplication;
import com.rd.mbservice.info.RequestVo;
import com.rd.mbservice.myview.Progress_Dialog;
import com.rd.mbservice.soap.NetUtil;
import com.rd.mbservice.thread.ThreadPoolManager;
import com.rd.mbservice.utils.CommonUtil;

import java.util.Iterator;
import java.util.List;

public abstract class BaseFragment extends Fragment implements OnClickListener {
    
    /**
     * Set by setContentView; zero, the default, makes onCreateView throw.
     */
    private int layoutResID;
    private ThreadPoolManager threadPoolManager;
    /**
     * Values of Message.what passed from BaseTask to BaseHandler.
     */
    private static final int SUCCESS = 0;
    public static final int NO_NET = 3;
    private Dialog progressDialog;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getDataFromServer uses this pool, so requests must start only after onCreate.
        threadPoolManager = ThreadPoolManager.getInstance();
        
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        System.out.println("baseFragement-------onCreateView");
        // loadView must call setContentView before the check below, or a NullPointerException is
        // thrown.
        loadView();
        if (layoutResID > 0) {
            return inflater.inflate(layoutResID, container, false);
        } else {
            throw new NullPointerException("please set layout first");
        }
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initData receives the inflated view; returning true shows the progress dialog at once.
        boolean progress = initData(view, savedInstanceState);
        progressDate(progress);
        super.onViewCreated(view, savedInstanceState);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        
        super.onActivityCreated(savedInstanceState);
    }
    
    /**
     * 加载View
     */
    
    public abstract void loadView();
    
    /**
     * 初始化数据
     * @return true 为界面显示进度条，false 不显示进度条
     */
    public abstract boolean initData(View view, Bundle savedInstanceState);
    
    /**
     * @param layoutResID
     *            the layout resource id
     */
    public void setContentView(int layoutResID) {
        this.layoutResID = layoutResID;
    }
    
    /** 
     * 根据initData的返回值决定是否显示进度提示条
     */
    
    public void progressDate(boolean progress){
        if (progress) {
            showProgressDialog();
        }
    }
    
    
    /**
     * 开启网络请求时进度提示条
     */
    protected void showProgressDialog() {
        // The dialog is created lazily with the current activity; if one is already showing it is
        // dismissed first so that show() restarts it.
        if (progressDialog == null) {
            Log.v("ZZZ", "zzz创建dialog。。。。。" + getActivity());
            progressDialog = new Progress_Dialog(getActivity());
        } else if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog.setTitle(getString(R.string.loadTitle));
        progressDialog.setCanceledOnTouchOutside(false);
        // Shown with the system-alert window type instead of the activity's own window type.
        progressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        progressDialog.show();
    }
    
    /**
     * 关闭进度提示条
     */
    protected void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    
    /**
     * 通过网络请求获取服务器上的数据
     * 
     * @param reqVo
     *            封装请求参数
     * @param callBack
     *            获取返回的数据后进行回调
     */
    protected void getDataFromServer(RequestVo reqVo, DataCallback callBack) {
        // The isShowNoNetDialog flag controls both this progress dialog and whether BaseTask
        // reports a missing network.
        if (reqVo.isShowNoNetDialog) {
            showProgressDialog();
        }
        // The handler is built on the calling thread, so handleMessage runs on that thread's
        // Looper; called from the main thread, callbacks reach the UI.
        BaseHandler handler = new BaseHandler(getActivity(), callBack);
        BaseTask taskThread = new BaseTask(getActivity(), reqVo, handler);
        threadPoolManager.addTask(taskThread);
    }
    
    /**
     * 从服务器上获取数据后的回调接口
     */
    public interface DataCallback<T> {
        public void processData(T data);
    }
    
    @Override
    public void onDestroy() {
        // Dismisses any dialog still showing so it does not outlive the fragment.
        closeProgressDialog();
        super.onDestroy();
    }
    
    /**
     * When the fragment becomes visible (hidden false), finishes each tracked activity whose class
     * simple name contains SplashActivity, without removing it from MyApplication.activities.
     */
    public void isHiddenChanged(boolean hidden){
        System.out.println("....................BaseFragment:"+hidden);
        if(!hidden){
            List<Activity> activities = MyApplication.activities;
            Iterator<Activity> iterator = activities.iterator();
            
            while(iterator.hasNext()) {
                Activity activity = iterator.next();
                if(activity.getClass().getSimpleName().contains("SplashActivity")) {
                    activity.finish();
                }
            }
        }
    }


    /**
     * 线程池的线程回调Handler
     */
    class BaseHandler extends Handler {
        private Context context;
        private DataCallback callBack;
        
        public BaseHandler(Context context, DataCallback callBack) {
            this.context = context;
            this.callBack = callBack;
        }
        
        @Override
        public void handleMessage(Message msg) {
            try {
                // Closing comes first so the dialog goes away whatever the result; an
                // IllegalArgumentException from dismissing is caught and printed.
                closeProgressDialog();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            // SUCCESS passes non-null data to the callback and NO_NET shows an info dialog; any
            // other what value only closes the dialog.
            if (msg.what == SUCCESS) {
                if (msg.obj != null && callBack != null) {
                    callBack.processData(msg.obj);
                }
            } else if (msg.what == NO_NET) {
                CommonUtil.showInfoDialog(context, getString(R.string.no_net));
            }
        }
    }
    
    /**
     * 线程池的线程
     */
    class BaseTask implements Runnable {
        
        private RequestVo reqVo;
        private Handler handler;
        private Context context;
        
        public BaseTask(Context context, RequestVo reqVo, Handler handler) {
            this.context = context;
            this.reqVo = reqVo;
            this.handler = handler;
        }
        
        @Override
        public void run() {
            // Gives this pool thread its own Looper, unless it kept one from an earlier task. That
            // Looper is quit once the work is done, so the loop() call at the end returns.
            if (Looper.myLooper() == null) Looper.prepare();
            Object data = null;
            Message msg = new Message();
            // Without network no request is made, and the handler is told only when
            // isShowNoNetDialog is set.
            if (NetUtil.hasNetwork(context)) {
                data = NetUtil.post(reqVo);
                // A null response sends no message, so the callback never runs for it.
                if (data != null) {
                    msg.what = SUCCESS;
                    msg.obj = data;
                    handler.sendMessage(msg);
                }
            } else {
                if (reqVo.isShowNoNetDialog) {
                    msg.what = NO_NET;
                    msg.obj = data;
                    handler.sendMessage(msg);
                }
            }
            // Runs on the pool thread and closes the dialog even when no message was sent.
            closeProgressDialog();
            Looper.myLooper().quit();
            Looper.loop();
        }
    }
}
