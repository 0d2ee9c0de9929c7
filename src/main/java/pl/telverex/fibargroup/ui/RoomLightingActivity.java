/*
 * Shows the lights of one room as a list of switch and dimmer rows. Each light can be toggled and
 * each dimmer set with a slider, and one button switches the whole room. The room id comes from
 * the launching intent and is replaced when a room is picked in the top rooms list. Picking a room
 * restarts the center loader, so loadCenterData reads the lights of the new roomId.
 * getCenterItemView builds each row and sends user actions to DeviceStateUtil, while roomId is the
 * state shared by the button, the loader and getSectionId.
 */
package pl.telverex.fibargroup.ui;

import android.content.Intent;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.telverex.fibargroup.R;
import pl.telverex.fibargroup.adapter.BaseWrapper;
import pl.telverex.fibargroup.data.BaseItem;
import pl.telverex.fibargroup.data.DataHelper;
import pl.telverex.fibargroup.data.Device;
import pl.telverex.fibargroup.data.Room;
import pl.telverex.fibargroup.data.device.Dimmer;
import pl.telverex.fibargroup.loaders.DataWrapper;
import pl.telverex.fibargroup.util.Const;
import pl.telverex.fibargroup.util.DeviceStateUtil;

public class RoomLightingActivity extends BaseMultiPaneActivity implements
		OnCenterActionsListener, TopRoomsFragment.OnRoomSelectedListener {

	@SuppressWarnings("unused")
	private static final String TAG = "RoomLightingActivity";

	private LayoutInflater inflater;

	/**
	 * Room whose lights are shown. It is set from the intent or by onRoomSelected, and read again
	 * on every button click, load and getSectionId call.
	 */
	private long roomId = 1;

	private String customTitle = null;

	private HorizontalListView sectionList = null;

	private int itemPosition = -1;

	ListView listItems = null;

	FragmentManager fm = null;

	CenterListFragment fragment = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inflater = LayoutInflater.from(this);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A missing "id" extra keeps room 1.
			roomId = extras.getLong("id", 1);
		}
		setContentView(R.layout.lighting_room);

		setupTopBar(getTitle(), BaseActivity.TopbarMode.BULBS);

		listItems = (ListView) findViewById(R.id.center_list);

		customTitle = getIntent().getStringExtra(Intent.EXTRA_TITLE);
		// An explicit title extra wins over the activity's own title.
		setTopBarTitle(customTitle != null ? customTitle : getTitle());

		fm = getSupportFragmentManager();

		fragment = (CenterListFragment) fm
				.findFragmentById(R.id.center_layout);

		View allBulbs = findViewById(R.id.allBulbsButton);

		allBulbs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The room is looked up at click time, so it follows the current roomId and
				// freshly loaded state.
				Room room = DataHelper.getRoomById(roomId);
				// A room no longer loaded, e.g. removed on the controller, has no lights to switch.
				if (room == null)
					return;
				boolean isAnyLightOn = room.isAnyLightOn();

				// Works as a toggle. If any light is on, all are switched off, and only a fully
				// dark room is switched on; for example, one of three lights on turns all three
				// off.
				if (isAnyLightOn) {
					// turn off lights
					DeviceStateUtil.changeLightningsStateInRoom(RoomLightingActivity.this, roomId, false);
				} else {
					// turn on lights
					DeviceStateUtil.changeLightningsStateInRoom(RoomLightingActivity.this, roomId, true);
				}

			}
		});

	}

	@Override
	protected void beforeGoBack() {

	}

	@Override
	public void onRoomsLoaded() {
		// feature not used
	}

	@Override
	public void onRoomSelected(long id, String name) {
		roomId = id;

		customTitle = name;
		setTopBarTitle(customTitle != null ? customTitle : getTitle());

		// refresh data for center partition basing on selected room
		handler.post(new Runnable() {

			@Override
			public void run() {
				Fragment f = getSupportFragmentManager().findFragmentByTag(
						"center");
				if (f != null) {
					getSupportLoaderManager().restartLoader(
							Const.LOADER_CENTER,
							null,
							(CenterListFragment) f);
				}
			}
		});
	}

	@Override
	public View getCenterItemView(int position, View convertView,
			ViewGroup parent, BaseItem item) {
		
		// Only CAT_DIMMER devices get the dimmer layout with a slider; every other category gets
		// the switcher layout.
		boolean isDimmer = false;
		int itemLayout = R.layout.room_lighting_switcher_item; 

		final Device mItem = (Device) item;

		// category 2 is a dimmer
		if (mItem.getCategory() == Const.CAT_DIMMER) {
			isDimmer = true;

			Log.d("RoomLightActivity", "Device with id:" + mItem.getId()
					+ " is dimmer");
			itemLayout = R.layout.room_lighting_dimmer_item;
		}

		BaseWrapper wrapper;

		// The BaseWrapper stored as the view's tag caches the row's icon, label and optional
		// slider.
		if (convertView == null) {

			convertView = inflater.inflate(itemLayout, parent,
					false);
			wrapper = new BaseWrapper();
			wrapper.isDimmer = isDimmer;
			wrapper.icon = convertView.findViewById(R.id.light_icon);
			wrapper.label = (TextView) convertView.findViewById(R.id.light_name);
			if (isDimmer) {
				wrapper.slider = (SeekBar) convertView
						.findViewById(R.id.light_dimmer);
				// The slider spans 0 to Dimmer.MAX_VALUE, so its progress is the device level
				// itself.
				wrapper.slider.setMax(Dimmer.MAX_VALUE);
			}
			convertView.setTag(wrapper);
		} else {

			// Each of the four cases below inflates a new view. Only the recycled row's
			// BaseWrapper object is reused, refilled with the new view's children and set as its
			// tag.
			wrapper = (BaseWrapper) convertView.getTag();

			if (wrapper.isDimmer == false && isDimmer == true) {
				// switch item need repainting
				convertView = inflater.inflate(itemLayout, parent,
						false);
				wrapper.isDimmer = isDimmer;
				wrapper.icon = convertView.findViewById(R.id.light_icon);
				wrapper.label = (TextView) convertView.findViewById(R.id.light_name);
				wrapper.slider = (SeekBar) convertView
						.findViewById(R.id.light_dimmer);
				wrapper.slider.setMax(Dimmer.MAX_VALUE);
				convertView.setTag(wrapper);
			}
			if (wrapper.isDimmer == true && isDimmer == false) {
				// dimmer item need repainting
				convertView = inflater.inflate(itemLayout, parent,
						false);
				wrapper.isDimmer = isDimmer;
				wrapper.icon = convertView.findViewById(R.id.light_icon);
				wrapper.label = (TextView) convertView.findViewById(R.id.light_name);
				// Switcher rows keep slider null, which is why slider is only touched when
				// isDimmer is true.
				wrapper.slider = null;
				convertView.setTag(wrapper);
			}
			if (wrapper.isDimmer == true && isDimmer == true) {
				convertView = inflater.inflate(itemLayout, parent,
						false);
				wrapper.icon = convertView.findViewById(R.id.light_icon);
				wrapper.label = (TextView) convertView.findViewById(R.id.light_name);
				wrapper.slider = (SeekBar) convertView
						.findViewById(R.id.light_dimmer);
				wrapper.slider.setMax(Dimmer.MAX_VALUE);
				convertView.setTag(wrapper);
			}
			if (wrapper.isDimmer == false && isDimmer == false) {
				convertView = inflater.inflate(itemLayout, parent,
						false);
				wrapper.icon = convertView.findViewById(R.id.light_icon);
				wrapper.label = (TextView) convertView.findViewById(R.id.light_name);
				wrapper.slider = null;
				convertView.setTag(wrapper);
			}
		}

		// The icon's background must be a LevelListDrawable, whose level selects the bulb image
		// shown.
		final LevelListDrawable lightIconDrawable = (LevelListDrawable) wrapper.icon.getBackground();
		if (isDimmer) {
			
			wrapper.slider.setProgress(mItem.getLevel());
			// The image level is the device level divided by 10; for example, level 55 gives image
			// level 5.
			lightIconDrawable.setLevel(mItem.getLevel() / 10);
			wrapper.slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// A new value is sent only when the user releases the slider, not on every
					// step of the drag.
					DeviceStateUtil.setDimmerNewValue(RoomLightingActivity.this, mItem, lightIconDrawable, seekBar);
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
				
				}
			});
		} else {
			
			// The image level is the status times 10; for example, status 1 gives 10 and status 0
			// gives 0.
			lightIconDrawable.setLevel(mItem.getStatus() * 10);
		}
		wrapper.icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The device is turned on only when its status is 0 and its level is below 100;
				// anything else turns it off. For example, status 0 at level 40 switches on, and
				// status 1 switches off.
				if (mItem.getStatus() == 0 && mItem.getLevel() < 100) {
					DeviceStateUtil.changeDeviceState(RoomLightingActivity.this, mItem, v, true);
				} else {
					DeviceStateUtil.changeDeviceState(RoomLightingActivity.this, mItem, v, false);
				}
			}
		});
		wrapper.label.setText(mItem.getName());

		return convertView;
	}

	@Override
	public void onCenterItemSelected(long id, int position) {
	}

	@Override
	public DataWrapper loadCenterData() {
		DataWrapper data = new DataWrapper();
		// The list holds only the lights of the current roomId, so onRoomSelected must change
		// roomId before the loader restarts.
		data.setItems(DataHelper.getLightsInRoom(roomId));
		return data;
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public boolean onCenterItemTouched(View v, MotionEvent event) {
		return false;
	}

	@Override
	public int getItemsPerPage() {
		return 0;
	}
	
	@Override
	public List<Integer> getCategories() {
		List<Integer> categories = new ArrayList<Integer>();
		// These two categories match the two row layouts built in getCenterItemView.
		categories.add(Const.CAT_DIMMER);
		categories.add(Const.CAT_SWITCHER);
		return categories;
	}

	@Override
	public long getSectionId() {
		Room room = DataHelper.getRoomById(roomId);
		// Returns -1 when the room is not found.
		return room != null ? room.getSection() : -1;
	}

	@Override
	public long getRoomId() {
		return roomId;
	}
}
