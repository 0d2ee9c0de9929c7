/*
 * AsyncTaskLoader that runs the hosting activity's loadCenterData on a worker thread and delivers
 * the DataWrapper it returns. The constructor casts to BaseActivity, so any other FragmentActivity
 * throws ClassCastException.
 */
package pl.telverex.fibargroup.loaders;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.AsyncTaskLoader;

import pl.telverex.fibargroup.ui.BaseActivity;

/**
 * Loads the center items off the main thread through the activity's loadCenterData. The loader
 * itself keeps only the application context, so the activity is held here.
 */
public class CenterItemsLoader extends AsyncTaskLoader<DataWrapper> {

	private final BaseActivity activity;

	public CenterItemsLoader(FragmentActivity activity) {
		super(activity);
		this.activity = (BaseActivity) activity;
	}

	@Override
	public DataWrapper loadInBackground() {
		return activity.loadCenterData();
	}

	@Override
	protected void onStartLoading() {
		// No result is kept between starts, so every start of the loader runs a fresh load.
		forceLoad();
	}
}
