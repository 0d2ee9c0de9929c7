/*
 * Lists the thermostats, temperature sensors and humidity sensors of one room, in that order, with
 * each row showing the current reading. Thermostats and temperature sensors that have a target
 * temperature also show that target with plus and minus buttons. A button tap sends the target
 * plus or minus one through DeviceStateUtil, within the device class's bounds. The room comes from
 * the "id" extra and changes when a room is picked in the top rooms fragment, which restarts the
 * center list's loader. mItem and wrapper are shared fields that are rebound on every
 * getCenterItemView call.
 */
package pl.telverex.fibargroup.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.telverex.fibargroup.R;
import pl.telverex.fibargroup.adapter.BaseWrapper;
import pl.telverex.fibargroup.data.BaseItem;
import pl.telverex.fibargroup.data.DataHelper;
import pl.telverex.fibargroup.data.Device;
import pl.telverex.fibargroup.data.Room;
import pl.telverex.fibargroup.data.device.TempSensor;
import pl.telverex.fibargroup.data.device.Thermostat;
import pl.telverex.fibargroup.loaders.DataWrapper;
import pl.telverex.fibargroup.util.Const;
import pl.telverex.fibargroup.util.DeviceStateUtil;

public class RoomClimateActivity extends BaseMultiPaneActivity implements
		OnCenterActionsListener,
		TopRoomsFragment.OnRoomSelectedListener {

	private LayoutInflater inflater;
	/**
	 * Room 1 is used when the intent has no extras or no "id" key.
	 */
	private long roomId = 1l;
	private String customTitle = null;
	/**
	 * Only valid during the getCenterItemView call that set it; the next bound row overwrites it.
	 */
	private Device mItem;
	private BaseWrapper wrapper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			roomId = extras.getLong("id", 1l);
		}

		setContentView(R.layout.climate_room);

		setupTopBar(this.getTitle(), TopbarMode.HOME_BACK);
		customTitle = getIntent().getStringExtra(Intent.EXTRA_TITLE);
		setTopBarTitle(customTitle != null ? customTitle : this.getTitle());

	}

	
	public void onRoomsLoaded() {

	}

	
	/**
	 * Stores the new room and title, then posts a restart of the loader of the fragment tagged
	 * "center". If no such fragment exists, only the title changes.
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
	 * Reuses convertView through its BaseWrapper tag. A recycled row first has its target controls
	 * hidden, and then only the device's own case shows them again. This keeps a humidity row from
	 * showing controls left over from a thermostat.
	 */
	public View getCenterItemView(int position, View convertView,
			ViewGroup parent, BaseItem item) {

		View v = convertView;
		
		mItem = (Device) item;
		int itemLayout = R.layout.room_climate_item;
		// Cleared so that this call never works with the holder of a previously bound row.
		wrapper= null;
		
		if (v == null) {
			v = inflater.inflate(itemLayout, parent, false);
			wrapper = new BaseWrapper();

			wrapper.icon = v.findViewById(R.id.device_icon);
			wrapper.button = (ImageView) v.findViewById(R.id.temp_plus_btn);
			wrapper.button2 = (ImageView) v
					.findViewById(R.id.temp_minus_btn);

			wrapper.temperature = (TextView) v
					.findViewById(R.id.temp_current);
			wrapper.temperature_dest = (TextView) v
					.findViewById(R.id.temp_dest);

			v.setTag(wrapper);

		} else {
			wrapper = (BaseWrapper) v.getTag();
			// the target and its buttons show only where the device below has a target
			wrapper.temperature_dest.setVisibility(View.INVISIBLE);
			wrapper.button.setVisibility(View.INVISIBLE);
			wrapper.button2.setVisibility(View.INVISIBLE);
		}

		// init ui
		
		final Device device = mItem;
		// Categories outside the three listed keep the recycled row's old icon and text.
		switch (mItem.getCategory()) {
		case Const.CAT_THERMOSTATE:
			final Thermostat th = new Thermostat(device);
			
			// A thermostat's current value is taken from getHeatsp, and the same value selects its
			// icon by drawable name.
			wrapper.temperature.setText(String.valueOf(th.getHeatsp()) + "°C");

			
			// The target is captured when the row is bound. With a target of 21, each plus tap
			// sends 22 until the row is bound again with fresh data.
			final int targetThermostateTemperature = th.getTargetTemperature();
			wrapper.icon.setBackgroundResource(getResources().getIdentifier(
					th.getIconName(th.getHeatsp()), "drawable",
					getPackageName()));

			// A thermostat target of 0 still shows the controls; only negative values hide them.
			if (targetThermostateTemperature >= 0) {
				wrapper.temperature_dest.setText(String.valueOf(targetThermostateTemperature) + "°C");

				wrapper.temperature_dest.setVisibility(View.VISIBLE);
				wrapper.button.setVisibility(View.VISIBLE);
				wrapper.button2.setVisibility(View.VISIBLE);

				wrapper.button.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// At MAX_TEMPERATURE the tap sends nothing, so the target never leaves
						// Thermostat's range.
						if (targetThermostateTemperature < Thermostat.MAX_TEMPERATURE)
							DeviceStateUtil.setTemperatureNewValue(RoomClimateActivity.this, device, targetThermostateTemperature + 1);
					}
				});
				wrapper.button2.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						if (targetThermostateTemperature > Thermostat.MIN_TEMPERATURE)
							DeviceStateUtil.setTemperatureNewValue(RoomClimateActivity.this, device, targetThermostateTemperature - 1);
					}
				});
			}

			break;
		case Const.CAT_TEMPERATURE_SENSOR:

			wrapper.icon.setBackgroundResource(R.drawable.thermometer);

			wrapper.temperature
					.setText(String.valueOf(mItem.getTemperature()) + "°C");

			// A sensor's target comes from DataHelper by device id, not from the device itself.
			final int targetTemperature = DataHelper
					.getTargetTemperature(mItem.getId());
			// Unlike the thermostat case, a target of 0 here hides the controls; only positive
			// values show them.
			if (targetTemperature > 0) {
				wrapper.temperature_dest
						.setText(String.valueOf(DataHelper
								.getTargetTemperature(mItem.getId()))
								+ "°C");

				wrapper.temperature_dest.setVisibility(View.VISIBLE);
				wrapper.button.setVisibility(View.VISIBLE);
				wrapper.button2.setVisibility(View.VISIBLE);

				wrapper.button.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						// The bounds here are TempSensor's, not Thermostat's.
						if (targetTemperature < TempSensor.MAX_TEMPERATURE)
							DeviceStateUtil.setTemperatureNewValue(RoomClimateActivity.this, device, targetTemperature + 1);
					}
				});
				wrapper.button2.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						if (targetTemperature > TempSensor.MIN_TEMPERATURE)
							DeviceStateUtil.setTemperatureNewValue(RoomClimateActivity.this, device, targetTemperature - 1);
					}
				});
			}

			break;
		case Const.CAT_HUMIDITY_SENSOR:
			wrapper.icon.setBackgroundResource(R.drawable.humidity);
			
			// Humidity is shown without a unit and has no target controls.
			wrapper.temperature.setText(String.valueOf(mItem.getHumidity()));
			break;

		default:
			break;
		}

		return v;
	}

	
	public boolean onCenterItemTouched(View view, MotionEvent event)
	{
		
		return false;
	}
	

	
	protected void beforeGoBack() {

	}

	
	/**
	 * Thermostats come first, then temperature sensors, then humidity sensors. The sensor lists
	 * are appended into the list returned for thermostats.
	 */
	public DataWrapper loadCenterData() {
		DataWrapper wrapper = new DataWrapper();
		final List<Device> itemsThermo = DataHelper.getDevicesByRoomByCategory(
				roomId, Const.CAT_THERMOSTATE);
		final List<Device> itemsSensTemp = DataHelper
				.getDevicesByRoomByCategory(roomId,
						Const.CAT_TEMPERATURE_SENSOR);
		final List<Device> itemsSensHumidity = DataHelper
				.getDevicesByRoomByCategory(roomId,
						Const.CAT_HUMIDITY_SENSOR);

		itemsThermo.addAll(itemsSensTemp);
		itemsThermo.addAll(itemsSensHumidity);
		wrapper.setItems(itemsThermo);

		return wrapper;
	}

	
	public int getItemsPerPage() {
		return 0;
	}

	
	/**
	 * Lists the same three categories that loadCenterData queries.
	 */
	public List<Integer> getCategories() {
		List<Integer> categories = new ArrayList<Integer>();
		categories.add(Const.CAT_THERMOSTATE);
		categories.add(Const.CAT_TEMPERATURE_SENSOR);
		categories.add(Const.CAT_HUMIDITY_SENSOR);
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
