/*
 * Shows the devices of the camera category as a horizontal list and reports taps to the host
 * activity. onAttach caches the shared preferences and the host as an OnCameraSelectedListener.
 * onCreateView binds an empty CameraAdapter, and onActivityCreated starts CameraLoader on the
 * activity's loader manager. The loader wraps each Device in a Camera off the UI thread, and
 * onLoadFinished puts the list in the adapter and calls onCamerasLoaded. Clicks and selections are
 * ignored while the host BaseActivity is in move-item mode; a click also stores its position in
 * preferences.
 */
package pl.telverex.fibargroup.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import pl.telverex.fibargroup.R;
import pl.telverex.fibargroup.adapter.CameraAdapter;
import pl.telverex.fibargroup.data.DataHelper;
import pl.telverex.fibargroup.data.Device;
import pl.telverex.fibargroup.data.device.Camera;
import pl.telverex.fibargroup.util.Const;

public class CameraFragment extends Fragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener, LoaderManager.LoaderCallbacks<List<Camera>> {
	private static final String TAG = "CameraFragment";
	private HorizontalListView listView;
	private List<Integer> categoriesId;
	private CameraAdapter adapter;
	private int mCheckedPosition = 0;
	private SharedPreferences prefs;
	private String localPosPref;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		prefs = activity.getSharedPreferences(Const.PREFS_FIBARO_NAME, Context.MODE_PRIVATE);
		// The key is the shared section prefix plus "." plus the host activity's class name, so
		// each host activity keeps its own saved position.
		localPosPref = Const.PREFS_SECTION_CHECKED_POS + "." + activity.getLocalClassName();
		try {
			// The host must implement OnCameraSelectedListener; any other activity fails here with
			// a ClassCastException naming it.
			mListener = (OnCameraSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnCameraSelectedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.sections, container, false);
		listView = (HorizontalListView) root.findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		listView.setOnItemSelectedListener(this);
		adapter = new CameraAdapter(getActivity(), new ArrayList<Camera>());
		listView.setAdapter(adapter);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Because the loader lives on the activity's manager under LOADER_TOP, initLoader reuses a
		// loader that already exists with that id and redelivers its last result instead of
		// starting a new one.
		getActivity().getSupportLoaderManager().initLoader(Const.LOADER_TOP, null, this);

	}

	private OnCameraSelectedListener mListener;

	/**
	 * Contract the host activity fulfils: selection with the camera id and list position, a signal
	 * once the list is filled, and touch forwarding.
	 */
	public interface OnCameraSelectedListener {
		public void onCameraSelected(long cameraId,int position);

		public void onCamerasLoaded();
		
		public boolean onItemCameraTouched(View view, MotionEvent event);
	}

	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		Log.d(TAG, "[onItemClick] item with id = " + id + " clicked at position = " + position);

		// In move-item mode the click is swallowed: the listener is not told and neither the
		// checked position nor the preference changes.
		if (!((BaseActivity) (getActivity())).isMoveItemMode()) {
			mListener.onCameraSelected(id,position);
			mCheckedPosition = position;

			// save new selected position in background
			new Thread(new Runnable() {
				@Override
				public void run() {
					prefs.edit().putInt(localPosPref, mCheckedPosition).commit();
				}
			}, "Save selected section id").start();

		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (!((BaseActivity) (getActivity())).isMoveItemMode()) {
			adapter.setSelected(position);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		if (!((BaseActivity) (getActivity())).isMoveItemMode()) {
			adapter.setSelected(-1);

		}
	}

	/**
	 * Caches the last delivered list in data: onStartLoading hands the cache back at once and
	 * reloads only if content changed or nothing is cached, and onReset cancels work and drops the
	 * cache.
	 */
	public static class CameraLoader extends AsyncTaskLoader<List<Camera>> {
		private List<Camera> data;
		Context ctx;

		public CameraLoader(Context context) {
			super(context);
			this.ctx = context;
		}

		@Override
		public List<Camera> loadInBackground() {
			List<Camera> cameraList = new ArrayList<Camera>();
			// The devices are copied into a new list before each one is wrapped in a Camera.
			List<Device> cameras = new ArrayList<Device>(DataHelper.getDevicesByCategory(Const.CAT_CAMERA));
			for (Device device : cameras) {
				cameraList.add(new Camera(device));
			}

			return cameraList;
		}

		@Override
		public void deliverResult(List<Camera> data) {
			// A result finishing after the loader was reset is dropped rather than cached or
			// delivered.
			if (isReset()) {
				return;
			}
			this.data = data;
			super.deliverResult(data);
		}

		@Override
		protected void onStartLoading() {
			if (data != null) {
				deliverResult(data);
			}

			if (takeContentChanged() || data == null) {
				forceLoad();
			}
		}

		@Override
		protected void onStopLoading() {
			cancelLoad();
		}

		@Override
		protected void onReset() {
			super.onReset();
			onStopLoading();
			data = null;
		}
	}

	@Override
	public Loader<List<Camera>> onCreateLoader(int id, Bundle args) {
		CameraLoader loader = new CameraLoader(getActivity());
		// Repeated loads are spaced at least 500 ms apart.
		loader.setUpdateThrottle(500);
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<List<Camera>> loader, List<Camera> data) {
		Log.d(TAG, "[onLoadFinished]");
		adapter.setItems(data);
		mListener.onCamerasLoaded();
	}

	@Override
	public void onLoaderReset(Loader<List<Camera>> loader) {
	}

	@Override
	public void onPause() {
		Log.d(TAG, "[onPause]");
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.d(TAG, "[onResume]");
		super.onResume();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mListener.onItemCameraTouched(v, event);
	}
	/**
	 * Replaces the adapter's items and redraws the list with data supplied from outside the
	 * loader.
	 */
	public void refreshData(List<Camera> items) {
		adapter.setItems(items);
		adapter.notifyDataSetChanged();
	}

}
