/*
 * Shows every camera-category device as a page in a ViewPager, one camera per page, each with its
 * name and a WebView that loads the camera's JPEG snapshot URL. The snapshot URL is built from the
 * camera's IP and JPEG path. On a local connection the page is reloaded on a schedule through the
 * screen-wide Timer, and onDestroy cancels that Timer. Otherwise the snapshot loads once. The
 * pager jumps to the "position" intent extra once the cameras are loaded, and to a picked index
 * when a camera is selected.
 */
package pl.telverex.fibargroup.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pl.telverex.fibargroup.R;
import pl.telverex.fibargroup.adapter.BaseWrapper;
import pl.telverex.fibargroup.data.BaseItem;
import pl.telverex.fibargroup.data.DataHelper;
import pl.telverex.fibargroup.data.Device;
import pl.telverex.fibargroup.data.device.Camera;
import pl.telverex.fibargroup.loaders.DataWrapper;
import pl.telverex.fibargroup.util.Const;
import pl.telverex.fibargroup.util.exeptions.MissingNetworkException;

public class RoomCameraActivity extends BaseMultiPaneActivity implements
		CameraFragment.OnCameraSelectedListener, OnCenterActionsListener {

	private static final String TAG = "RoomCameraActivity";
	private LayoutInflater inflater;
	/**
	 * Read from the "id" intent extra in onCreate; -1 when the extra is absent.
	 */
	private long itemId = -1;
	/**
	 * Set by getInitialViewPage from the "position" extra; -1 when absent.
	 */
	private int itemPosition = -1;
	/**
	 * Overwritten each time a page is bound, so it holds only the URL of the last page bound.
	 */
	private String photoUrl;
	/**
	 * Created lazily by timerSetup and cancelled in onDestroy; stays null if no page was bound on
	 * a local connection.
	 */
	public Timer autoUpdate;

	ViewPager pager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		// The camera list is loaded into the base class's data before the layout is inflated.
		data = loadCenterData();
		setContentView(R.layout.camera_room);

		setupTopBar(this.getTitle(), TopbarMode.HOME_BACK);
		String customTitle = getIntent().getStringExtra(Intent.EXTRA_TITLE);
		setTopBarTitle(customTitle != null ? customTitle : this.getTitle());

		// Nothing else in this class reads itemId.
		itemId = getIntent().getLongExtra("id", -1);
		pager = (ViewPager) this.findViewById(R.id.center_pager);

	}

	
	public void onCenterItemSelected(long id, int position) {

	}

	/**
	 * Reuses convertView when given and finds its child views through the BaseWrapper stored in
	 * its tag. A fresh view is inflated and gets a new holder. A null item leaves the recycled
	 * view's old label and image as they were.
	 */
	public View getCenterItemView(int position, View convertView,
			ViewGroup parent, BaseItem item) {
		View v = convertView;
		BaseWrapper wrapper;
		if (v == null) {
			v = inflater.inflate(R.layout.room_camera_item, parent, false);
			wrapper = new BaseWrapper();
			wrapper.camera = (WebView) v.findViewById(R.id.camera_view);
			wrapper.label = (TextView) v.findViewById(R.id.item_camera_text);
			v.setTag(wrapper);
		} else {
			wrapper = (BaseWrapper) v.getTag();
		}

		Device device = (Device) item;

		if (device != null) {
			Camera c = new Camera(device);
			wrapper.label.setText(device.getName());
			photoUrl = "http://" + c.getIp() + "/" + c.getJPEGUrl();
			Log.d("CameraActivity", "photo url:" + photoUrl);

			// Adjust webview to show image properly
			WebSettings s = wrapper.camera.getSettings();
			// Passwords and form data are not stored, zoom is off, and wide viewport with overview
			// mode fits the snapshot to the view's width.
			s.setSavePassword(false);
			s.setSaveFormData(false);
			s.setJavaScriptEnabled(true);
			s.setSupportZoom(false);
			s.setBuiltInZoomControls(false);
			s.setUseWideViewPort(true);
			s.setLoadWithOverviewMode(true);
			wrapper.camera.setVerticalScrollBarEnabled(false);
			wrapper.camera.setHorizontalScrollBarEnabled(false);

			// On a local connection the snapshot is refreshed periodically; remotely it is loaded
			// once per bind.
			try {
				if (DataHelper.useLocalConnection(this)) {
					timerSetup(wrapper.camera, photoUrl);
				} else {
					wrapper.camera.loadUrl(photoUrl);
				}
			} catch (MissingNetworkException e) {
				e.printStackTrace();
			}
		}

		return v;
	}

	/**
	 * The screen's one Timer, autoUpdate, holds a task for each view, kept in the view's tag; a
	 * view bound again drops its earlier task, and the timer ends with the screen. A delay of 0
	 * makes the first load happen at once, then every 3000 ms. Timer tasks run on a background
	 * thread, so loadUrl is posted back to the UI thread, where WebView must be used.
	 */
	public void timerSetup(final WebView v, final String url) {
		if (autoUpdate == null) {
			autoUpdate = new Timer();
		}
		if (v.getTag() instanceof TimerTask) {
			((TimerTask) v.getTag()).cancel();
		}
		TimerTask reload = new TimerTask() {

			public void run() {
				runOnUiThread(new Runnable() {

					public void run() {
						v.loadUrl(url);
					}
				});
			}
		};
		v.setTag(reload);
		// Reload the camera snapshot every 3 seconds
		autoUpdate.schedule(reload, 0, 3000);
	}

	@Override
	protected void onDestroy() {
		// Cancelling the Timer drops every reload task still scheduled, so no loadUrl is posted to
		// views of a destroyed screen.
		if (autoUpdate != null) {
			autoUpdate.cancel();
		}
		super.onDestroy();
	}

	
	public boolean onCenterItemTouched(View view, MotionEvent event) {
		return false;
	}

	
	protected void beforeGoBack() {

	}

	
	/**
	 * Takes all camera devices with no room filter and copies them into a List<BaseItem> for the
	 * base class.
	 */
	public DataWrapper loadCenterData() {
		DataWrapper wrapper = new DataWrapper();
		final List<Device> cameras = DataHelper
				.getDevicesByCategory(Const.CAT_CAMERA);
		wrapper.setItems(new ArrayList<BaseItem>(cameras));
		return wrapper;
	}

	
	/**
	 * One item per page makes each pager page a single camera.
	 */
	public int getItemsPerPage() {
		return 1;
	}

	
	public boolean onItemCameraTouched(View view,
			MotionEvent event) {
		return false;
	}

	
	public void onCamerasLoaded() {
		// Uses the position passed in the intent; with no extra this passes -1.
		pager.setCurrentItem(getInitialViewPage(), true);
	}

	
	public void onCameraSelected(long cameraId, int pos) {
		// Moves the pager to the index reported by the camera fragment, with a smooth scroll.
		pager.setCurrentItem(pos, true);

	}

	/**
	 * Reads the intent's "position" extra on each call and also keeps it in itemPosition.
	 */
	public int getInitialViewPage() {
		this.itemPosition = getIntent().getIntExtra("position", -1);
		Log.d("RoomCameraActivity", "Selected camera at position " + itemPosition);
		return itemPosition;
	}

}
