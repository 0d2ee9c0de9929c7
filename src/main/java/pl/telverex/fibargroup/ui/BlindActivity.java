/*
 * Shows the rooms with blinds in the selected section as a grid of nine per page, and lets a
 * vertical fling on a room open or close all of its blinds. Picking a section stores its id and
 * restarts the center loader, which calls loadCenterData for that section. A touch-down on the
 * grid records the room under the finger. onFling then sends openAll or closeAll for it to
 * BlindService and registers a receiver. When the reply arrives, that receiver changes the tile's
 * icon, stores the new device state and recolours the section's button. Tapping a room opens
 * RoomBlindsActivity.
 */
package pl.telverex.fibargroup.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.telverex.fibargroup.R;
import pl.telverex.fibargroup.adapter.BaseWrapper;
import pl.telverex.fibargroup.data.BaseItem;
import pl.telverex.fibargroup.data.DataHelper;
import pl.telverex.fibargroup.data.Room;
import pl.telverex.fibargroup.data.Section;
import pl.telverex.fibargroup.loaders.DataWrapper;
import pl.telverex.fibargroup.service.BlindService;
import pl.telverex.fibargroup.util.Const;

public class BlindActivity extends BaseMultiPaneActivity implements SectionsFragment.OnSectionSelectedListener, OnCenterActionsListener {
	private GestureDetector myGesture;
	private LayoutInflater inflater;
	private BlindBroadcastReceiver receiver;
	/**
	 * itemId and itemPosition are set on every touch-down in onCenterItemTouched and read later by
	 * onFling and by the blind receiver. -1 means no room was touched.
	 */
	private long itemId = -1;
	private int itemPosition = -1;
	private GridView grid = null;

	/**
	 * Stays 1 until onSectionSelected is called.
	 */
	private long sectionId = 1;
	private HorizontalListView sectionList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The activity itself is the listener, so flings detected here arrive at this class's
		// onFling.
		myGesture = new GestureDetector(this);

		// Returns false so the grid still gets the touch for scrolling and item clicks.
		gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				myGesture.onTouchEvent(event);
				return false;
			}
		};
		inflater = LayoutInflater.from(this);
		setContentView(R.layout.blinds);

		setupTopBar(getTitle(), TopbarMode.HOME_BACK);
		CharSequence title = getIntent().getStringExtra(Intent.EXTRA_TITLE);
		// Falls back to the activity title when the starting intent carries no EXTRA_TITLE.
		setTopBarTitle(title == null ? getTitle() : title);
	}

	@Override
	protected void beforeGoBack() {

	}

	@Override
	public void onPause() {
		// The receiver exists only after a fling. It is unregistered and cleared here so the next
		// fling can register it again. The base onPause handles its own receivers.
		if (receiver != null) {
			this.unregisterReceiver(receiver);
			receiver = null;
		}
		super.onPause();
	}

	@Override
	public void onSectionSelected(long sectionId) {
		Log.d("Blinds", "onTopItemClick");
		this.sectionId = sectionId;
		handler.post(new Runnable() {
			@Override
			public void run() {

				Fragment f = getSupportFragmentManager().findFragmentByTag("center");
				if (f != null) {
					// restartLoader throws away the old results so the new sectionId is used.
					// initLoader would return the cached rooms.
					getSupportLoaderManager().restartLoader(Const.LOADER_CENTER, null, (PagedItemsFragment) f);
				}

			}
		});

	}

	@Override
	public void onSectionsLoaded() {
	}

	@Override
	public List<Integer> getCategories() {
		List<Integer> categories = new ArrayList<Integer>();
		categories.add(Const.CAT_BLIND);
		return categories;
	}

	@Override
	public View getCenterItemView(int position, View convertView, ViewGroup parent, BaseItem item) {
		BaseWrapper wrapper;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.center_pager_item, parent, false);
			wrapper = new BaseWrapper();
			wrapper.icon = convertView.findViewById(R.id.item_icon);
			wrapper.label = (TextView) convertView.findViewById(R.id.item_text);
			wrapper.enabled = convertView.findViewById(R.id.item_enabled);
			convertView.setTag(wrapper);
		} else {
			wrapper = (BaseWrapper) convertView.getTag();
		}

		Room mItem = (Room) item;
		// getIdentifier returns 0 when no drawable has the room's icon name, and then the icon
		// background is not set.
		int iconDrawable = this.getResources().getIdentifier(mItem.getRoomIconName(), "drawable",
				this.getPackageName());
		if (iconDrawable != 0)
			wrapper.icon.setBackgroundResource(iconDrawable);
		// The tile shows the closed icon only when no blind in the room is on, and the open icon
		// otherwise.
		if (!mItem.isAnyDeviceOn(Const.CAT_BLIND))
			wrapper.enabled.setBackgroundResource(R.drawable.roleta_room_closed);
		else
			wrapper.enabled.setBackgroundResource(R.drawable.roleta_room_open);

		wrapper.enabled.setVisibility(View.VISIBLE);

		wrapper.label.setText(mItem.getName());
		return convertView;
	}

	@Override
	public void onCenterItemSelected(long id, int position) {
		Intent intent = new Intent(this, RoomBlindsActivity.class);
		intent.putExtra("id", id);
		// The room name is passed as the title so the next screen's top bar shows it.
		intent.putExtra(Intent.EXTRA_TITLE, DataHelper.getRoomById(id).getName());
		startActivity(intent);
	}

	@Override
	public DataWrapper loadCenterData() {
		DataWrapper data = new DataWrapper();

		// Only rooms in the current section that contain a blind device are listed.
		List<Room> rooms = DataHelper.getRoomsWithDeviceBySection(Const.CAT_BLIND, sectionId);
		data.setItems(rooms);
		return data;
	}

	View.OnTouchListener gestureListener;

	@Override
	public boolean onCenterItemTouched(View v, MotionEvent event) {
		// The gesture detector sees every event first, so a fling that starts on a room follows
		// the touch-down that recorded it.
		gestureListener.onTouch(v, event);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			grid = (GridView) v;
			int x = (int) event.getX();
			int y = (int) event.getY();
			// pointToPosition returns -1 when the point is between or outside the tiles.
			int position = grid.pointToPosition(x, y);
			if (position > -1) {
				itemPosition = position;
				Room room = (Room) grid.getItemAtPosition(position);
				itemId = room.getId();
			} else {
				// a touch between the tiles is over no room
				itemId = -1;
			}
		}
		return false;
	}

	private static final int SWIPE_MIN_DISTANCE = 100;
	private static final int SWIPE_THRESHOLD_VELOCITY = 100;

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		try {
			// A downward fling needs more than 100 pixels of travel and more than 100 pixels per
			// second. For example, down at y=200 and up at y=350 at 800 px/s closes all blinds in
			// the recorded room. An upward fling with the same limits opens them. Anything shorter
			// or slower sends no command, and so does a room id of 0 or less.
			if ((e2.getY() - e1.getY()) > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {

				if (itemId > 0) {
					DataHelper.getRoomById(itemId);

					Intent serviceIntent = new Intent(this, BlindService.class);
					serviceIntent.putExtra("action", "closeAll");
					serviceIntent.putExtra("roomId", itemId);
					this.startService(serviceIntent);
				}
			} else if ((e1.getY() - e2.getY()) > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
				if (itemId > 0) {
					DataHelper.getRoomById(itemId);
					Intent serviceIntent = new Intent(this, BlindService.class);
					serviceIntent.putExtra("action", "openAll");
					serviceIntent.putExtra("roomId", itemId);
					this.startService(serviceIntent);
				}
			}

			// Only one blind receiver may be registered at a time
			if (receiver != null) {
				unregisterReceiver(receiver);
				receiver = null;
			}
			// The receiver is registered after every fling, whether or not a command was sent, to
			// catch the service's reply broadcast.
			IntentFilter filter = new IntentFilter(Const.BLIND_ACTION_RESP);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			receiver = new BlindBroadcastReceiver();
			registerReceiver(receiver, filter);
		} catch (Exception e) {

		}

		// Always reports the fling as consumed.
		return true;
	}

	private class BlindBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The reply carries a success flag, the room id and the action name. Only closeAll and
			// openAll are acted on, compared case-insensitively.
			boolean updated = intent.getBooleanExtra(Const.PARAM_OUT_BLIND, false);
			int roomId = intent.getIntExtra(Const.PARAM_OUT_BLIND_ROOM, -1);
			String newStatus = intent.getStringExtra(Const.PARAM_OUT_BLIND_ACTION);
			View v;
			if (updated && newStatus.equalsIgnoreCase("closeAll")) {

				// The tile is found by the position recorded at the last touch-down, taken as a
				// child index of the grid.
				v = grid.getChildAt(itemPosition).findViewById(R.id.item_enabled);
				v.setBackgroundResource(R.drawable.roleta_room_closed);
				v.invalidate();
				// 0 stores the blinds as closed and 1 stores them as open. The section button is
				// then recomputed from the updated data.
				DataHelper.switchDevicesInRoom(0, roomId, Const.CAT_BLIND);
				Room room = DataHelper.getRoomById(roomId);
				Section section = DataHelper.getSectionById(room.getSection());
				updateSectionState(section);
			}
			if (updated && newStatus.equalsIgnoreCase("openAll")) {

				v = grid.getChildAt(itemPosition).findViewById(R.id.item_enabled);
				v.setBackgroundResource(R.drawable.roleta_room_open);
				v.invalidate();
				DataHelper.switchDevicesInRoom(1, roomId, Const.CAT_BLIND);
				Room room = DataHelper.getRoomById(roomId);
				Section section = DataHelper.getSectionById(room.getSection());
				updateSectionState(section);
			}

		}
	}

	@Override
	public int getItemsPerPage() {
		// Nine rooms per page of the paged grid.
		return 9;
	}

	private void updateSectionState(Section section) {
		sectionList = (HorizontalListView) this.findViewById(R.id.listview);

		Button sectionButton = null;
		int count = sectionList.getChildCount();
		// The section button is matched by comparing its text with the section name, ignoring
		// case. If several match, the last one wins.
		for (int i = 0; i < count; i++) {
			View curr = sectionList.getChildAt(i);
			String sectionDescr = (String) ((Button) curr.findViewById(R.id.section_item_button)).getText();

			if (sectionDescr.equalsIgnoreCase(section.getName())) {

				sectionButton = (Button) curr.findViewById(R.id.section_item_button);
			}
		}

		if (sectionButton != null) {
			LevelListDrawable buttonBg = (LevelListDrawable) sectionButton.getBackground();
			// Level 3 when any blind in the section is on, level 2 otherwise.
			if (section.isAnyDeviceOn(Const.CAT_BLIND))
				buttonBg.setLevel(3);
			else
				buttonBg.setLevel(2);
		}
	}

	@Override
	public boolean onItemSectionTouched(View v, MotionEvent event) {
		return false;
	}
}
