/*
 * Subclasses get their layout and views injected inside super.onCreate, so views are ready before
 * their own onCreate code continues. Loader results pass through onLoadFinished, which turns an
 * ExceptionDetail into a toast and leaves all other data to the subclass.
 */
package com.jaltatia.mobile.leviathan.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.Toast;

import com.jaltatia.mobile.leviathan.entity.ExceptionDetail;
import com.jaltatia.mobile.leviathan.inject.InjectUtil;

/**
 * Base activity, as InitFragment is for fragments: onCreate sets the @InjectLayout layout and
 * fills the @InjectView fields; it is the callback of its loaders and shows a toast for an
 * ExceptionDetail they deliver. Subclasses create their loaders in onCreateLoader.
 */
public abstract class InitActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<Object> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection runs after the framework's onCreate, and before any subclass code that follows
		// the super call touches @InjectView fields.
		InjectUtil.inject(this);
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		// Subclasses that override this should call super so that loader errors still show a
		// toast.
		if (data instanceof ExceptionDetail) {
			ExceptionDetail ed = (ExceptionDetail) data;
			showToast(ed.message);
		}
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {

	}

	/**
	 * Posting through runOnUiThread lets this be called from any thread. The application context
	 * is used so the toast doesn't hold on to the activity.
	 */
	public final void showToast(final String message) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
			}
		});
	}
}
