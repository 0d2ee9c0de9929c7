/*
 * Shows every camera device as a grid of four live tiles per page, and opens RoomCameraActivity
 * with the camera's id and position when a tile is tapped. The list of cameras is chosen without
 * regard to section. Each tile is a WebView that loads the camera's JPEG path from its IP address,
 * with credentials put into the URL when both are set. The same screen opens from a tap on a
 * center item, a click on the WebView and a selection in CameraFragment.
 */
package pl.telverex.fibargroup.ui;

import android.content.Intent;
import android.os.Bundle;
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

import pl.telverex.fibargroup.R;
import pl.telverex.fibargroup.adapter.BaseWrapper;
import pl.telverex.fibargroup.data.BaseItem;
import pl.telverex.fibargroup.data.DataHelper;
import pl.telverex.fibargroup.data.Device;
import pl.telverex.fibargroup.data.device.Camera;
import pl.telverex.fibargroup.loaders.DataWrapper;
import pl.telverex.fibargroup.util.Const;

public class CameraActivity extends BaseMultiPaneActivity implements CameraFragment.OnCameraSelectedListener, OnCenterActionsListener {

	private LayoutInflater inflater;

	private int itemId = -1;
	private int itemPosition = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.inflater = LayoutInflater.from(this);
		setContentView(R.layout.cameras);

		setupTopBar(getTitle(), TopbarMode.HOME_BACK);
		CharSequence title = getIntent().getStringExtra(Intent.EXTRA_TITLE);
		setTopBarTitle(title == null ? getTitle() : title);
	}

	@Override
	public void onCenterItemSelected(long id, int position) {
		Intent intent = new Intent(this, RoomCameraActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("position", position);
		startActivity(intent);
	}

	@Override
	public View getCenterItemView(final int position, View convertView, ViewGroup parent, BaseItem item) {
		BaseWrapper wrapper;
		if (convertView == null) {
			// The row views are found once and kept in the tag, so recycled views skip the
			// lookups.
			convertView = this.inflater.inflate(R.layout.cameras_item, parent, false);
			wrapper = new BaseWrapper();
			wrapper.camera = (WebView) convertView.findViewById(R.id.camera_view);
			wrapper.label = (TextView) convertView.findViewById(R.id.item_camera_text);
			convertView.setTag(wrapper);
		} else {
			wrapper = (BaseWrapper) convertView.getTag();
		}
		if (item != null) {
			final Device mItem = (Device) item;

			Camera camera = new Camera(mItem);
			// Numbering starts at 1: position 0 with the name Hall shows "1 Hall".
			wrapper.label.setText((position + 1) + " " + mItem.getName());

			String url;
			// Credentials go into the URL only when both username and password are non-empty.
			// Otherwise the plain ip/path URL is used.
			if (camera.getUsername().length() > 0 && camera.getPassword().length() > 0)
				url = "http://" + camera.getUsername() + ":" + camera.getPassword() + "@" + camera.getIp() + "/"
						+ camera.getJPEGUrl();
			else
				url = "http://" + camera.getIp() + "/" + camera.getJPEGUrl();

			// Credentials are left out of the log
			Log.d("CameraActivity", "photo url:" + "http://" + camera.getIp() + "/" + camera.getJPEGUrl()
					+ " camera id:" + mItem.getId());
			// The settings are applied before loadUrl so the first load already uses them.
			WebSettings webSettings = wrapper.camera.getSettings();
			webSettings.setSavePassword(false);
			webSettings.setSaveFormData(false);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSupportZoom(false);
			webSettings.setBuiltInZoomControls(false);
			wrapper.camera.setInitialScale(3);
			wrapper.camera.setVerticalScrollBarEnabled(false);
			wrapper.camera.setHorizontalScrollBarEnabled(false);
			wrapper.camera.loadUrl(url);

			// Uses the final position and device captured for this tile, and sends the same extras
			// as onCenterItemSelected.
			wrapper.camera.setOnClickListener(new View.OnClickListener() {
				// Opens the room camera screen
				public void onClick(View v) {
					Intent intent = new Intent(CameraActivity.this, RoomCameraActivity.class);
					intent.putExtra("id", mItem.getId());
					intent.putExtra("position", position);

					startActivity(intent);
				}
			});
		}
		return convertView;
	}

	@Override
	public boolean onCenterItemTouched(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onCamerasLoaded() {
	}

	@Override
	public void onCameraSelected(long cameraId, int position) {
		Intent intent = new Intent(this, RoomCameraActivity.class);
		intent.putExtra("id", cameraId);
		intent.putExtra("position", position);
		startActivity(intent);
	}

	@Override
	protected void beforeGoBack() {

	}

	public DataWrapper loadCenterData() {
		DataWrapper data = new DataWrapper();
		List<Device> cameras = DataHelper.getDevicesByCategory(Const.CAT_CAMERA);

		// The devices are copied into a new list typed as BaseItem for the wrapper.
		data.setItems(new ArrayList<BaseItem>(cameras));
		return data;
	}

	@Override
	public int getItemsPerPage() {
		// Four camera tiles per page.
		return 4;
	}

	@Override
	public boolean onItemCameraTouched(View v, MotionEvent event) {
		return false;
	}

}
