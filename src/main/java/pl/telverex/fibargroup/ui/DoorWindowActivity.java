/*
 * Lists the rooms in the chosen section that hold a reed device and opens RoomDoorsActivity for
 * the room tapped. sectionId starts at 1; onSectionSelected changes it and restarts the center
 * loader of the fragment tagged "center", which calls loadCenterData with the new section. Each
 * tile shows the room icon, its name and an open or closed marker for its reed devices. A
 * GestureDetector is fed through gestureListener, which never consumes touches.
 */
package pl.telverex.fibargroup.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.telverex.fibargroup.R;
import pl.telverex.fibargroup.adapter.BaseWrapper;
import pl.telverex.fibargroup.data.BaseItem;
import pl.telverex.fibargroup.data.DataHelper;
import pl.telverex.fibargroup.data.Room;
import pl.telverex.fibargroup.loaders.DataWrapper;
import pl.telverex.fibargroup.util.Const;

public class DoorWindowActivity extends BaseMultiPaneActivity implements SectionsFragment.OnSectionSelectedListener,
		OnCenterActionsListener {
	private LayoutInflater inflater;

	private int itemId = -1;
	private int itemPosition = -1;

	private GridView grid = null;
	private long sectionId = 1;
	private GestureDetector myGesture;
	View.OnTouchListener gestureListener;
	private static final int SWIPE_MIN_DISTANCE = 100;
	private static final int SWIPE_THRESHOLD_VELOCITY = 100;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This constructor takes an OnGestureListener, so this activity is the gesture callback
		// target.
		myGesture = new GestureDetector(this);
		gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				myGesture.onTouchEvent(event);
				// Returning false leaves the event to the view's own click and scroll handling.
				return false;
			}
		};
		inflater = LayoutInflater.from(this);
		setContentView(R.layout.doors);
		setupTopBar(getTitle(), TopbarMode.HOME_BACK);
		CharSequence title = getIntent().getStringExtra(Intent.EXTRA_TITLE);
		setTopBarTitle(title == null ? getTitle() : title);

	}

	@Override
	public void onCenterItemSelected(long id, int position) {
		Intent intent = new Intent(this, RoomDoorsActivity.class);
		// The room id travels as the long extra "id".
		intent.putExtra("id", id);
		startActivity(intent);
	}

	@Override
	public View getCenterItemView(int position, View convertView, ViewGroup parent, BaseItem item) {
		Log.d("DoorWindowActivity", "calling getCenterItemView for room:" + item.getId());
		BaseWrapper wrapper = null;
		// A new row is inflated and its views cached in a BaseWrapper tag; recycled rows reuse the
		// tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.center_pager_item, parent, false);
			wrapper = new BaseWrapper();
			wrapper.icon = convertView.findViewById(R.id.item_icon);
			wrapper.label = (TextView) convertView.findViewById(R.id.item_text);
			wrapper.enabled = convertView.findViewById(R.id.item_enabled);
			convertView.setTag(wrapper);
		} else {
			wrapper = (BaseWrapper) convertView.getTag();
		}
		Room mItem = (Room) item;
		// A 0 from getIdentifier means no drawable by the room's icon name, and the icon
		// background is left untouched.
		int drawableId = getResources().getIdentifier(mItem.getRoomIconName(), "drawable", getPackageName());
		if (drawableId != 0) {
			wrapper.icon.setBackgroundResource(drawableId);
		}
		wrapper.label.setText(mItem.getName());

		// The closed image is used only when no reed device in the room is on; e.g. two reed
		// devices with one on show the open image.
		if (!mItem.isAnyDeviceOn(Const.CAT_REED)) {
			wrapper.enabled.setBackgroundResource(R.drawable.roleta_room_closed);
		} else {
			wrapper.enabled.setBackgroundResource(R.drawable.roleta_room_open);
		}

		// The marker is made visible on every row, including a recycled one.
		wrapper.enabled.setVisibility(View.VISIBLE);

		return convertView;
	}

	@Override
	public boolean onCenterItemTouched(View view, MotionEvent event) {
		return false;
	}

	@Override
	public void onSectionsLoaded() {

	}

	@Override
	public void onSectionSelected(long sectionId) {
		Log.d("Doors", "onTopItemClick");
		this.sectionId = sectionId;
		// Posted so the loader restart runs after this callback; the fragment tagged "center" must
		// be a PagedItemsFragment or the cast throws.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Fragment f = getSupportFragmentManager().findFragmentByTag("center");
				if (f != null) {
					getSupportLoaderManager().restartLoader(Const.LOADER_CENTER, null, (PagedItemsFragment) f);
				}
			}
		});
	}

	@Override
	protected void beforeGoBack() {

	}

	@Override
	public List<Integer> getCategories() {
		// The list holds only CAT_REED.
		List<Integer> categoriesId = new ArrayList<Integer>();
		categoriesId.add(Const.CAT_REED);
		return categoriesId;
	}

	@Override
	public DataWrapper loadCenterData() {
		DataWrapper data = new DataWrapper();
		// Unlike the climate screen, a single category is queried, so no merging is needed.
		List<Room> rooms = DataHelper.getRoomsWithDeviceBySection(Const.CAT_REED, sectionId);
		data.setItems(rooms);
		return data;
	}

	@Override
	public int getItemsPerPage() {
		return 9;
	}

	@Override
	public boolean onItemSectionTouched(View view, MotionEvent event) {
		return false;
	}

}
