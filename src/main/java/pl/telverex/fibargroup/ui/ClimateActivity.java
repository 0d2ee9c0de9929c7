/*
 * Lists the rooms in the chosen section that hold a temperature sensor, thermostat or humidity
 * sensor, and opens RoomClimateActivity for the room tapped. sectionId starts at 1;
 * onSectionSelected changes it and restarts the center loader of the fragment tagged "center",
 * whose load calls loadCenterData here with the new section. Each room tile shows its icon, name
 * and, when valid, its temperature. Pages hold 9 tiles and getCategories returns null.
 */
package pl.telverex.fibargroup.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.util.List;

import pl.telverex.fibargroup.R;
import pl.telverex.fibargroup.adapter.BaseWrapper;
import pl.telverex.fibargroup.data.BaseItem;
import pl.telverex.fibargroup.data.DataHelper;
import pl.telverex.fibargroup.data.Room;
import pl.telverex.fibargroup.loaders.DataWrapper;
import pl.telverex.fibargroup.util.Const;

public class ClimateActivity extends BaseMultiPaneActivity implements SectionsFragment.OnSectionSelectedListener, OnCenterActionsListener {
	private LayoutInflater inflater;
	private long sectionId = 1;
	private static final String TAG = "ClimateActivity";
	private GridView grid = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		setContentView(R.layout.climate);
		setupTopBar(getTitle(), TopbarMode.HOME_BACK);
		CharSequence title = getIntent().getStringExtra(Intent.EXTRA_TITLE);
		setTopBarTitle(title == null ? getTitle() : title);

	}

	@Override
	public void onCenterItemSelected(long id, int position) {
		Intent intent = new Intent(this, RoomClimateActivity.class);
		// The room id travels as the long extra "id".
		intent.putExtra("id", id);
		startActivity(intent);
	}

	@Override
	public View getCenterItemView(int position, View convertView, ViewGroup parent, BaseItem item) {
		BaseWrapper wrapper = null;
		// A new row is inflated and its views cached in a BaseWrapper tag; a recycled row reuses
		// the tag instead of searching for views again.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.center_pager_item, parent, false);
			wrapper = new BaseWrapper();
			wrapper.icon = convertView.findViewById(R.id.item_icon);
			wrapper.label = (TextView) convertView.findViewById(R.id.item_text);
			wrapper.temperature = (TextView) convertView.findViewById(R.id.item_temperature);
			convertView.setTag(wrapper);
		} else {
			wrapper = (BaseWrapper) convertView.getTag();
		}
		Room mItem = (Room) item;
		// getIdentifier returns 0 when no drawable has the room's icon name; then the icon
		// background is left untouched.
		int drawableId = getResources().getIdentifier(mItem.getRoomIconName(), "drawable", getPackageName());
		if (drawableId != 0) {
			wrapper.icon.setBackgroundResource(drawableId);
		}
		wrapper.label.setText(mItem.getName());

		// Temperatures of -255 or below are not shown, nor the one a recycled view showed before.
		if (mItem.getTemperature() > -255) {
			wrapper.temperature.setText(mItem.getTemperature() + "\u00baC");
			wrapper.temperature.setVisibility(View.VISIBLE);
		} else {
			wrapper.temperature.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	@Override
	public void onSectionsLoaded() {

	}

	@Override
	public boolean onCenterItemTouched(View view, MotionEvent event) {
		return false;
	}

	@Override
	public boolean onItemSectionTouched(View view, MotionEvent event) {
		return false;
	}
	
	@Override
	public int getItemsPerPage() {
		return 9;
	}

	@Override
	public List<Integer> getCategories() {
		return null;
	}

	@Override
	public void onSectionSelected(long sectionId) {
		Log.d(TAG, "onTopItemClick");
		this.sectionId = sectionId;
		// Posted so the loader restart runs after this selection callback finishes; the fragment
		// tagged "center" must be a PagedItemsFragment or the cast throws.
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
	public DataWrapper loadCenterData() {

		// Robimy listę wszystkich pomieszczeń które mają:
		// termostaty, czujniki temperatury, wilgoci
		DataWrapper data = new DataWrapper();
		
		// Rooms are merged in order temperature, thermostat, humidity, skipping ones already
		// present by List.contains; e.g. [A,B], [B,C], [C,D] gives [A,B,C,D].
		List<Room> rooms = DataHelper.getRoomsWithDeviceBySection(Const.CAT_TEMPERATURE_SENSOR, sectionId);
		List<Room> roomsThermo = DataHelper.getRoomsWithDeviceBySection(Const.CAT_THERMOSTATE, sectionId);
		List<Room> roomsHum = DataHelper.getRoomsWithDeviceBySection(Const.CAT_HUMIDITY_SENSOR, sectionId);
		// Dodajemy tylko unikalne pokoje
		for (Room r : roomsThermo) {
			if (!rooms.contains(r)) {
				rooms.add(r);
			}
		}
		for (Room r : roomsHum) {
			if (!rooms.contains(r)) {
				rooms.add(r);
			}
		}
		data.setItems(rooms);
		return data;
	}

}
