/*
 * Abstract base fragment that inflates an injected layout, injects its views, saves and restores
 * UI state through RestorationManager, and reports page start and end to TCAgent. Subclasses serve
 * as loader callbacks: any loader result that is an ExceptionDetail is shown as a toast. Loaders
 * registered with addLoaderToCurList can be stopped one at a time or all together. The progress
 * dialog and toast helpers post their work to the UI thread and skip it once the fragment has no
 * activity, so they can be called from background threads.
 */
package com.jaltatia.mobile.leviathan.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tendcloud.tenddata.TCAgent;
import com.jaltatia.mobile.leviathan.R;
import com.jaltatia.mobile.leviathan.application.BaseApplication;
import com.jaltatia.mobile.leviathan.entity.ExceptionDetail;
import com.jaltatia.mobile.leviathan.inject.InjectUtil;
import com.jaltatia.mobile.leviathan.restoreinstance.RestorationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class InitFragment extends Fragment implements LoaderManager.LoaderCallbacks<Object>{

	protected BaseApplication mApp;
	
	private List<Loader<?>> mCurLoaderList;
	/**
	 * Layout id to inflate. While it stays -1, onCreateView falls back to the parent Fragment's
	 * view, which is null by default.
	 */
	private int mResId = -1;
	/**
	 * Only one dialog is tracked; it is read and replaced only inside Runnables that run on the UI
	 * thread.
	 */
	private Dialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (BaseApplication) getActivity().getApplication();
		// Wrapped as synchronized so that single adds and removes from different threads do not
		// corrupt the list.
		mCurLoaderList = Collections.synchronizedList(new ArrayList<Loader<?>>());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Called before the mResId check so that any layout injection is applied before the choice
		// to inflate.
		InjectUtil.injectLayout(getClass(), this);
		return mResId > -1 ? inflater.inflate(mResId, container, false) : super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		InjectUtil.inject(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// support-v4 r7 has no onViewStateRestored callback, so it is called from here.
		onViewStateRestored(savedInstanceState);
	}

	public void onViewStateRestored(Bundle savedInstanceState) {
		// Restore UI state from the savedInstanceState.
		if (savedInstanceState != null) {
			RestorationManager.loadFromState(this, savedInstanceState, null);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save UI state changes to the savedInstanceState.
		RestorationManager.save2State(this, outState);
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		// Other result types are ignored here and left to subclasses that override this method.
		if (data instanceof ExceptionDetail){
			ExceptionDetail ed = (ExceptionDetail) data;
			showToast(ed.message);
		}
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {
		
	}
	
	/**
	 * Defaults: not cancelable, and theme -1, which selects the plain Dialog constructor.
	 */
	public final void showProgressDialog(int msgId){
		showProgressDialog(msgId, false);
	}
	
	public final void showProgressDialog(final int msgId, final boolean cancelable){
		showProgressDialog(msgId, cancelable, -1);
	}
	
	public final void showProgressDialog(final int msgId, final boolean cancelable, final int theme){
		if (getActivity() != null){
			// The dialog is built and shown on the UI thread, so this method can be called from a
			// loader's thread.
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// A second call while the dialog is showing is ignored, and its message is not
					// updated.
					// Nothing shows if the fragment was detached before the Runnable ran.
					if (getActivity() != null && (progressDialog == null || !progressDialog.isShowing())){
						if (theme > -1){
							progressDialog = new Dialog(getActivity(), theme);
						}else {
							progressDialog = new Dialog(getActivity());
						}
						progressDialog.setContentView(R.layout.progress_dialog);
						TextView content = (TextView) progressDialog.findViewById(R.id.content);
						content.setText(msgId);
						progressDialog.setCancelable(cancelable);
						progressDialog.setCanceledOnTouchOutside(false);
						// Cancelling the dialog stops every registered loader, not just one, and
						// then shows the system cancel string.
						if (cancelable){
							progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
								
								@Override
								public void onCancel(DialogInterface dialog) {
									cancelLoader(null);
									showToast(android.R.string.cancel);
								}
							});
						}
						progressDialog.show();
					}
				}
			});
		}
	}
	
	public final void dismissProgressDialog(){
		if (getActivity() != null){
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (progressDialog != null && progressDialog.isShowing()){
						progressDialog.dismiss();
					}
				}
			});
		}
	}
	
	public final void showToast(int resId){
		showToast(getString(resId));
	}
	
	public final void showToast(final String message){
		if (getActivity() != null){
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (getActivity() != null){
						Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}
	
	protected void addLoaderToCurList(Loader<?> loader){
		mCurLoaderList.add(loader);
	}
	
	/**
	 * 取消Loader
	 * @param loader 如果是null，则取消所有
	 */
	protected void cancelLoader(Loader<?> loader){
		if (loader == null){
			for (Loader<?> l : mCurLoaderList){
				l.stopLoading();
			}
			mCurLoaderList.clear();
			return;
		}
		// A loader that is not in the list is still stopped; the remove call just leaves the list
		// unchanged.
		loader.stopLoading();
		mCurLoaderList.remove(loader);
	}
	
	/**
	 * 取消所有Loader
	 */
	protected void cancelAllLoaders(){
		cancelLoader(null);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The simple class name is the page name, so each subclass is reported separately, and
		// onPause ends the same page.
		TCAgent.onPageStart(getActivity(), getClass().getSimpleName());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(getActivity(), getClass().getSimpleName());
	}
}
