/*
 * Lists the reed devices of one room, with a name and an icon chosen by the reed's type and
 * tripped state. Gates use one pair of drawables and all other types use another. The room comes
 * from the "id" extra and changes when a room is picked in the top rooms fragment. A room change
 * updates the title and restarts the loader of the fragment tagged "center". mItem is a shared
 * field rebound on every getCenterItemView call.
 */
package pl.telverex.fibargroup.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.telverex.fibargroup.R;
import pl.telverex.fibargroup.adapter.BaseWrapper;
import pl.telverex.fibargroup.data.BaseItem;
import pl.telverex.fibargroup.data.DataHelper;
import pl.telverex.fibargroup.data.Device;
import pl.telverex.fibargroup.data.Room;
import pl.telverex.fibargroup.data.device.Reed;
import pl.telverex.fibargroup.loaders.DataWrapper;
import pl.telverex.fibargroup.util.Const;

public class RoomDoorsActivity extends BaseMultiPaneActivity implements
		OnCenterActionsListener, TopRoomsFragment.OnRoomSelectedListener {

	private static final String TAG = "RoomDoorsActivity";
	private LayoutInflater inflater;
	private long roomId = 1l;
	private String customTitle = null;
	private Device mItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Room 1 is used when the intent has no extras or no "id" key.
			roomId = extras.getLong("id", 1l);
		}

		setContentView(R.layout.door_room);

		setupTopBar(this.getTitle(), TopbarMode.HOME_BACK);
		customTitle = getIntent().getStringExtra(Intent.EXTRA_TITLE);
		setTopBarTitle(customTitle != null ? customTitle : this.getTitle());

	}

	
	public void onRoomsLoaded() {

	}

	
	/**
	 * The loader restart is posted through handler and skipped when no fragment is tagged
	 * "center".
	 */
	public void onRoomSelected(long roomId, String name) {
		this.roomId = roomId;
		customTitle = name;
		setTopBarTitle(customTitle != null ? customTitle : this.getTitle());
		handler.post(new Runnable() {
			public void run() {
				Fragment f = getSupportFragmentManager().findFragmentByTag(
						"center");
				if (f != null) {
					getSupportLoaderManager().restartLoader(Const.LOADER_CENTER, null,
							(CenterListFragment) f);
				}
			}
		});

	}

	
	public void onCenterItemSelected(long itemId, int pos) {
	}

	/**
	 * Reuses convertView through its BaseWrapper tag. The icon and label are set on every call, so
	 * a recycled row keeps nothing from its previous device.
	 */
	public View getCenterItemView(int position, View convertView,
			ViewGroup parent, BaseItem item) {

		View v = convertView;

		mItem = (Device) item;
		Reed reed = new Reed(mItem);
		boolean isGate = false;
		BaseWrapper wrapper;
		int itemLayout = R.layout.room_door_window_item;
		
		// Only Reed.Type.GATE uses the gate drawables; every other type uses the door drawables.
		if ( reed.getType() == Reed.Type.GATE)
		{
			isGate = true;
		}
		
		
		if (v == null) {
			v = inflater.inflate(itemLayout, parent, false);
			wrapper = new BaseWrapper();

			wrapper.icon = v.findViewById(R.id.door_icon);
			wrapper.label = (TextView) v.findViewById(R.id.door_name);

			v.setTag(wrapper);

		} else {
			wrapper = (BaseWrapper) v.getTag();
		}

		// init ui

		if (isGate)
		{
			// A tripped value of 0 picks brama0_128, and any other value, negative included, picks
			// brama100_128.
			if (reed.getTripped() == 0)
			{
				wrapper.icon.setBackgroundResource(R.drawable.brama0_128);
			}else{
				wrapper.icon.setBackgroundResource(R.drawable.brama100_128);
			}
		}
		else
		{
			// The door icons follow the same rule: 0 picks drzwi1_close0_94, and anything else
			// picks drzwi1_open0_94.
			if (reed.getTripped() == 0)
			{
				wrapper.icon.setBackgroundResource(R.drawable.drzwi1_close0_94);
			}else{
				wrapper.icon.setBackgroundResource(R.drawable.drzwi1_open0_94);
			}
		}
		
		wrapper.label
		.setText(mItem.getName());

		return v;
	}

	
	public boolean onCenterItemTouched(View view, MotionEvent event) {

		return false;
	}

	
	protected void beforeGoBack() {

	}

	
	/**
	 * Only devices in the reed category of the current room are loaded.
	 */
	public DataWrapper loadCenterData() {
		DataWrapper wrapper = new DataWrapper();

		List<Device> items = DataHelper.getDevicesByRoomByCategory(roomId,
				Const.CAT_REED);

		wrapper.setItems(items);

		return wrapper;
	}

	
	public int getItemsPerPage() {
		return 0;
	}

	
	/**
	 * Matches the single category that loadCenterData queries.
	 */
	public List<Integer> getCategories() {
		List<Integer> categories = new ArrayList<Integer>();
		categories.add(Const.CAT_REED);
		return categories;
	}

	
	/**
	 * Returns the room's section, or -1 when no room has this id.
	 */
	public long getSectionId() {
		Room r = DataHelper.getRoomById(roomId);
		return r != null ? r.getSection() : -1;
	}

	
	public long getRoomId() {
		return roomId;
	}
}
