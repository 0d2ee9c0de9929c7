/*
 * Shows the devices of one room as a list and lets the user control them. The room id comes from
 * the launching intent (default 1), and the top-bar title comes from EXTRA_TITLE. onRoomSelected
 * can later swap the room and restart the loader of the fragment tagged "center". That restart
 * calls loadCenterData, which reads the current roomId, and the list then asks getCenterItemView
 * for one row per device. Each row is built by device category. Its icon taps, slider releases and
 * plus/minus buttons go to DeviceStateUtil, and nothing is sent while isMoveItemMode() returns
 * true.
 */
package pl.telverex.fibargroup.ui;

import android.content.Intent;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.telverex.fibargroup.R;
import pl.telverex.fibargroup.adapter.BaseWrapper;
import pl.telverex.fibargroup.data.BaseItem;
import pl.telverex.fibargroup.data.DataHelper;
import pl.telverex.fibargroup.data.Device;
import pl.telverex.fibargroup.data.device.Dimmer;
import pl.telverex.fibargroup.data.device.Reed;
import pl.telverex.fibargroup.data.device.Switcher;
import pl.telverex.fibargroup.data.device.TempSensor;
import pl.telverex.fibargroup.data.device.Thermostat;
import pl.telverex.fibargroup.loaders.DataWrapper;
import pl.telverex.fibargroup.util.Const;
import pl.telverex.fibargroup.util.DeviceStateUtil;

public class RoomRoomsActivity extends BaseMultiPaneActivity implements OnCenterActionsListener, TopRoomsFragment.OnRoomSelectedListener {

	private final static String TAG = "RoomRoomsActivity";
    /**
     * Created in onCreate, so onCreate must run before any row is built in getCenterItemView.
     */
    private LayoutInflater inflater;	
	/**
	 * Read by loadCenterData, getSectionId and getRoomId, so changing it takes effect only on the
	 * next load.
	 */
	private long roomId = 1l;
	/**
	 * Holds the title for the current room and is null when the intent has no EXTRA_TITLE, in
	 * which case the activity title is shown.
	 */
	private String customTitle = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setEditable(true);
        inflater = LayoutInflater.from(this);

		// pobranie parametrów
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// If the extras bundle exists but has no "id" key, the room stays 1.
			roomId = extras.getLong("id", 1l);
		}

		setContentView(R.layout.rooms_room);
		setupTopBar(getTitle(), BaseActivity.TopbarMode.HOME_BACK);
		// The top bar is first set up with the activity title, and this override replaces it only
		// when the launching intent carried a title.
		customTitle = getIntent().getStringExtra(Intent.EXTRA_TITLE);
		setTopBarTitle(customTitle != null ? customTitle : getTitle());
    }

    /**
     * Nothing to do here, because the room list is not needed to show this room's devices.
     */
    @Override
    public void onRoomsLoaded() {
    }
    
	@Override
	public void onRoomSelected(final long id, final String name) {
		// A picked room (non-zero id) becomes the room shown, with its name. Id 0 keeps the
		// unassigned devices, and the title becomes the "unassigned" string.
		if (id != 0) {
			roomId = id;
			customTitle = name;
		}
		else {
			customTitle = getResources().getString(R.string.title_unassigned);
		}
		setTopBarTitle(customTitle != null ? customTitle : getTitle());

		// The restart is posted to the handler so it runs after this callback returns, not in the
		// middle of the selection event.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The loader is restarted only if the center fragment is attached. Otherwise the
				// new roomId is used by the next normal load.
				Fragment f = getSupportFragmentManager().findFragmentByTag("center");
				if (f != null) {
					getSupportLoaderManager().restartLoader(Const.LOADER_CENTER, null, (CenterListFragment) f);
				}
			}
		});
	}

    @Override
    public void onCenterItemSelected(long id, int position) {
    }

	@Override
	public View getCenterItemView(final int position, View cv, ViewGroup parent, BaseItem item) {
		// Every category branch inflates a fresh layout, even when cv is given. Only the
		// BaseWrapper held in cv's tag is reused, and fields the new layout lacks are set to null
		// so stale views from another category are not touched.
		BaseWrapper wrapper = null;
		final Device mItem = (Device) item;
		boolean isDimmer = false;
		int itemLayout = 0;
		// Unknown categories fall to the default branch, which shows a plain row and binds no
		// data.
		switch (mItem.getCategory()) {
		case Const.CAT_SWITCHER:
			itemLayout = R.layout.room_lighting_switcher_item;
			isDimmer = false;
			if (cv == null) {
				cv = inflater.inflate(itemLayout, parent, false);
				wrapper = new BaseWrapper();
				wrapper.isDimmer = isDimmer;
				wrapper.icon = cv.findViewById(R.id.light_icon);
				wrapper.label = (TextView) cv.findViewById(R.id.light_name);
				cv.setTag(wrapper);
			}
			else {
				wrapper = (BaseWrapper) cv.getTag();
				cv = inflater.inflate(itemLayout, parent, false);
				wrapper.isDimmer = isDimmer;
				wrapper.icon = cv.findViewById(R.id.light_icon);
				wrapper.label = (TextView) cv.findViewById(R.id.light_name);
				wrapper.button = null;
				wrapper.button2 = null;
				wrapper.temperature = null;
				wrapper.temperature_dest = null;
				wrapper.slider = null;
				cv.setTag(wrapper);
			}

			Switcher switcher = new Switcher(mItem);
			// getIdentifier turns the icon name built from the switch status into a drawable id at
			// runtime. A name with no matching drawable gives id 0, and the icon then has no
			// background.
			wrapper.icon.setBackgroundResource(getResources().getIdentifier(switcher.getIconName(switcher.getStatus()), "drawable", getPackageName()));
			wrapper.label.setText(mItem.getName());
			wrapper.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A status of 0 sends true to DeviceStateUtil, and any other status sends
					// false.
					if (!isMoveItemMode()) {
					if (mItem.getStatus() == 0) {
						DeviceStateUtil.changeDeviceState(RoomRoomsActivity.this, mItem, v, true);
					}
					else {
						DeviceStateUtil.changeDeviceState(RoomRoomsActivity.this, mItem, v, false);
					}
					}
				}
			});
			break;
		case Const.CAT_DIMMER:
			isDimmer = true;
			itemLayout = R.layout.room_lighting_dimmer_item;
			if (cv == null) {
				cv = inflater.inflate(itemLayout, parent, false);
				wrapper = new BaseWrapper();

				wrapper.isDimmer = isDimmer;
				wrapper.icon = cv.findViewById(R.id.light_icon);
				wrapper.label = (TextView) cv.findViewById(R.id.light_name);
				wrapper.slider = (SeekBar) cv.findViewById(R.id.light_dimmer);
				// Sets the slider range to the dimmer range so that a progress value is the same
				// as a device level.
				wrapper.slider.setMax(Dimmer.MAX_VALUE);
				cv.setTag(wrapper);
			}
			else {
				wrapper = (BaseWrapper) cv.getTag();
				// The setMax call happens only on this path. When the reused wrapper already
				// belonged to a dimmer, the freshly inflated slider keeps the max set in its
				// layout.
				if (!wrapper.isDimmer) {
					cv = inflater.inflate(itemLayout, parent, false);

					wrapper.isDimmer = isDimmer;
					wrapper.icon = cv.findViewById(R.id.light_icon);
					wrapper.label = (TextView) cv.findViewById(R.id.light_name);
					wrapper.slider = (SeekBar) cv.findViewById(R.id.light_dimmer);
					wrapper.slider.setMax(Dimmer.MAX_VALUE);
					wrapper.button = null;
					wrapper.button2 = null;
					wrapper.temperature = null;
					wrapper.temperature_dest = null;
				}
				else {
					cv = inflater.inflate(itemLayout, parent, false);

					wrapper.isDimmer = isDimmer;
					wrapper.icon = cv.findViewById(R.id.light_icon);
					wrapper.label = (TextView) cv.findViewById(R.id.light_name);
					wrapper.slider = (SeekBar) cv.findViewById(R.id.light_dimmer);
				}
				cv.setTag(wrapper);
			}
			// The cast needs the icon background in this layout to be a LevelListDrawable, or a
			// ClassCastException is thrown.
			final LevelListDrawable lightIconDrawable = (LevelListDrawable) wrapper.icon.getBackground();
			wrapper.slider.setProgress(mItem.getLevel());
			// Maps the level to about ten icon steps by integer division. For example, level 73
			// gives drawable level 7 and level 100 gives 10.
			lightIconDrawable.setLevel(mItem.getLevel() / 10);

			// The new value is sent only when the user releases the slider, so dragging makes one
			// request and not one per progress step.
			wrapper.slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					if (!isMoveItemMode()) {
					DeviceStateUtil.setDimmerNewValue(RoomRoomsActivity.this, mItem, lightIconDrawable, seekBar);
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
				}
			});
			wrapper.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!isMoveItemMode()) {
					// The icon sends true only when the status is 0 and the level is below 100.
					// For example, status 0 with level 100 sends false.
					if (mItem.getStatus() == 0
							&& mItem.getLevel() < 100) {
						DeviceStateUtil.changeDeviceState(RoomRoomsActivity.this, mItem, v, true);
					}
					else {
						DeviceStateUtil.changeDeviceState(RoomRoomsActivity.this, mItem, v, false);
					}
					}
				}
			});
			wrapper.label.setText(mItem.getName());
			break;
		case Const.CAT_BLIND:
			itemLayout = R.layout.room_blind_item;
			// The blind branch works with its own wrapper variable. Since isDimmer is still false
			// in this branch, the wrapper is always marked as not a dimmer.
			BaseWrapper blindView = null;

			if (cv == null) {
				cv = inflater.inflate(itemLayout, parent, false);
				blindView = new BaseWrapper();
				blindView.isDimmer = isDimmer;
				blindView.icon = cv.findViewById(R.id.blind_icon);
				blindView.label = (TextView) cv.findViewById(R.id.blind_name);
				blindView.slider = (SeekBar) cv.findViewById(R.id.blind_dimmer);
				blindView.slider.setMax(100);
				cv.setTag(blindView);
			}
			else {
				blindView = (BaseWrapper) cv.getTag();
				// The two checks together cover both values of the reused flag, so a fresh layout
				// is inflated in every recycled case. After the first check sets the flag to
				// false, the second check is skipped.
				if (!blindView.isDimmer) {
					cv = inflater.inflate(itemLayout, parent, false);
					blindView.isDimmer = isDimmer;
					blindView.icon = cv.findViewById(R.id.blind_icon);
					blindView.label = (TextView) cv.findViewById(R.id.blind_name);
					blindView.slider = (SeekBar) cv.findViewById(R.id.blind_dimmer);
					blindView.slider.setMax(100);
					blindView.button = null;
					blindView.button2 = null;
					blindView.temperature = null;
					blindView.temperature_dest = null;
					cv.setTag(blindView);
				}
				// Reached only when the reused wrapper came from a dimmer row. This path does not
				// call setMax.
				if (blindView.isDimmer && !isDimmer) {
					cv = inflater.inflate(itemLayout, parent, false);
					blindView.isDimmer = isDimmer;
					blindView.icon = cv.findViewById(R.id.blind_icon);
					blindView.label = (TextView) cv.findViewById(R.id.blind_name);
					blindView.slider = (SeekBar) cv.findViewById(R.id.blind_dimmer);
					cv.setTag(blindView);
				}
			}
			// The same LevelListDrawable rule and level/10 mapping as for dimmers apply to blinds.
			final LevelListDrawable blindIconDrawable = (LevelListDrawable) blindView.icon.getBackground();
			blindView.slider.setProgress(mItem.getLevel());
			blindIconDrawable.setLevel(mItem.getLevel() / 10);

			blindView.slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					if (!isMoveItemMode()) {
					DeviceStateUtil.setBlindNewValue(RoomRoomsActivity.this, mItem, blindIconDrawable, seekBar);
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
				}
			});
			blindView.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!isMoveItemMode()) {
					if (mItem.getStatus() == 0) {
						DeviceStateUtil.changeDeviceState(RoomRoomsActivity.this, mItem, v, true);
					}
					else {
						DeviceStateUtil.changeDeviceState(RoomRoomsActivity.this, mItem, v, false);
					}
					}
				}
			});
			blindView.label.setText(mItem.getName());
			break;
		// All three climate categories share one layout, and the inner switch then fills it for
		// each category.
		case Const.CAT_THERMOSTATE:
		case Const.CAT_HUMIDITY_SENSOR:
		case Const.CAT_TEMPERATURE_SENSOR:
			itemLayout = R.layout.room_climate_item;

			if (cv == null) {
				cv = inflater.inflate(itemLayout, parent, false);
				wrapper = new BaseWrapper();
				wrapper.icon = cv.findViewById(R.id.device_icon);
				wrapper.button = (ImageView) cv.findViewById(R.id.temp_plus_btn);
				wrapper.button2 = (ImageView) cv.findViewById(R.id.temp_minus_btn);
				wrapper.temperature = (TextView) cv.findViewById(R.id.temp_current);
				wrapper.temperature_dest = (TextView) cv.findViewById(R.id.temp_dest);
				cv.setTag(wrapper);
			}
			else {
				wrapper = (BaseWrapper) cv.getTag();

				// The label and slider fields are cleared because the climate layout does not use
				// them.
				cv = inflater.inflate(itemLayout, parent, false);
				wrapper.icon = cv.findViewById(R.id.device_icon);
				wrapper.button = (ImageView) cv.findViewById(R.id.temp_plus_btn);
				wrapper.button2 = (ImageView) cv.findViewById(R.id.temp_minus_btn);
				wrapper.temperature = (TextView) cv.findViewById(R.id.temp_current);
				wrapper.temperature_dest = (TextView) cv.findViewById(R.id.temp_dest);
				wrapper.isDimmer = false;
				wrapper.label = null;
				wrapper.slider = null;
				cv.setTag(wrapper);
			}

			switch (mItem.getCategory()) {
			case Const.CAT_THERMOSTATE:
				Thermostat thermostat = new Thermostat(mItem);
				// The thermostat icon is chosen from the heat setpoint value, not from a status.
				wrapper.icon.setBackgroundResource(getResources().getIdentifier(thermostat.getIconName(thermostat.getHeatsp()), "drawable", getPackageName()));
				wrapper.temperature.setText(String.valueOf(thermostat.getHeatsp()) + "\u00b0C");
				// The target is captured once per bind. Each button press sends this snapshot plus
				// or minus 1 until the row is rebuilt: with a target of 21, pressing plus sends
				// 22.
				final int targetThermostateTemperature = thermostat.getTargetTemperature();
				// A negative target hides nothing and sets no listeners. The target text and
				// buttons keep whatever visibility the layout gives them.
				if (targetThermostateTemperature >= 0) {
					wrapper.temperature_dest.setText(String.valueOf(targetThermostateTemperature) + "\u00b0C");
					wrapper.temperature_dest.setVisibility(View.VISIBLE);
					wrapper.button.setVisibility(View.VISIBLE);
					wrapper.button2.setVisibility(View.VISIBLE);

					wrapper.button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The limit is checked on the snapshot, so a target already at
							// MAX_TEMPERATURE sends nothing.
							if (targetThermostateTemperature < Thermostat.MAX_TEMPERATURE) {
								DeviceStateUtil.setTemperatureNewValue(RoomRoomsActivity.this, mItem, targetThermostateTemperature + 1);
							}
						}
					});
					wrapper.button2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (targetThermostateTemperature > Thermostat.MIN_TEMPERATURE) {
								DeviceStateUtil.setTemperatureNewValue(RoomRoomsActivity.this, mItem, targetThermostateTemperature - 1);
							}
						}
					});
				}
				break;
			case Const.CAT_HUMIDITY_SENSOR:
				wrapper.icon.setBackgroundResource(R.drawable.humidity);
				wrapper.temperature.setText(String.valueOf(mItem.getHumidity()));
				// The humidity row shows a target only when the stored target is above 0. The
				// value is looked up twice.
				if (DataHelper.getTargetTemperature(mItem.getId()) > 0) {
					wrapper.temperature_dest.setText(String.valueOf(DataHelper.getTargetTemperature(mItem.getId())));
					wrapper.temperature_dest.setVisibility(View.VISIBLE);
					wrapper.button.setVisibility(View.VISIBLE);
					wrapper.button2.setVisibility(View.VISIBLE);
				}
				break;
			case Const.CAT_TEMPERATURE_SENSOR:
				wrapper.icon.setBackgroundResource(R.drawable.thermometer);
				wrapper.temperature.setText(String.valueOf(mItem.getTemperature()) + "\u00b0C");
				// Unlike the thermostat, the sensor target comes from DataHelper by device id, and
				// it must be greater than 0, not just 0 or more, to show controls.
				final int targetTemperature = DataHelper.getTargetTemperature(mItem.getId());
				if (targetTemperature > 0) {
					wrapper.temperature_dest.setText(String.valueOf(DataHelper.getTargetTemperature(mItem.getId()) + "\u00b0C"));
					wrapper.temperature_dest.setVisibility(View.VISIBLE);
					wrapper.button.setVisibility(View.VISIBLE);
					wrapper.button2.setVisibility(View.VISIBLE);

					// These use the same snapshot logic as the thermostat buttons, but are bounded
					// by the TempSensor limits.
					wrapper.button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (targetTemperature < TempSensor.MAX_TEMPERATURE) {
								DeviceStateUtil.setTemperatureNewValue(RoomRoomsActivity.this, mItem, targetTemperature + 1);
							}
						}
					});
					wrapper.button2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (targetTemperature > TempSensor.MIN_TEMPERATURE) {
								DeviceStateUtil.setTemperatureNewValue(RoomRoomsActivity.this, mItem, targetTemperature - 1);
							}
						}
					});
				}
				break;
			}
			break;
		case Const.CAT_REED:
			itemLayout = R.layout.room_door_window_item;
			Reed reed = new Reed(mItem);
			boolean isGate = false;
			// Only the gate type switches to the gate drawables, and every other reed type uses
			// the door drawables.
			if (reed.getType() == Reed.Type.GATE) {
				isGate = true;
			}

			if (cv == null) {
				cv = inflater.inflate(itemLayout, parent, false);
				wrapper = new BaseWrapper();
				wrapper.icon = cv.findViewById(R.id.door_icon);
				wrapper.label = (TextView) cv.findViewById(R.id.door_name);
				cv.setTag(wrapper);
			}
			else {
				wrapper = (BaseWrapper) cv.getTag();
				cv = inflater.inflate(itemLayout, parent, false);
				wrapper.icon = cv.findViewById(R.id.door_icon);
				wrapper.label = (TextView) cv.findViewById(R.id.door_name);
				wrapper.button = null;
				wrapper.button2 = null;
				wrapper.temperature = null;
				wrapper.temperature_dest = null;
				wrapper.isDimmer = false;
				wrapper.slider = null;
				cv.setTag(wrapper);
			}

			// A tripped value of 0 picks the first drawable of the pair, and any non-zero value
			// picks the second.
			if (isGate) {
				if (reed.getTripped() == 0)
					wrapper.icon.setBackgroundResource(R.drawable.brama0_128);
				else
					wrapper.icon.setBackgroundResource(R.drawable.brama100_128);
			}
			else {
				if (reed.getTripped() == 0)
					wrapper.icon.setBackgroundResource(R.drawable.drzwi1_close0_94);
				else
					wrapper.icon.setBackgroundResource(R.drawable.drzwi1_open0_94);
			}
			wrapper.label.setText(mItem.getName());
			break;
		// The row gets an empty wrapper, and no name or icon is bound from the item.
		default:
			itemLayout = R.layout.room_other_item;
			
			if (cv == null) {
				cv = inflater.inflate(itemLayout, parent, false);
				wrapper = new BaseWrapper();
				cv.setTag(wrapper);
			}
			else {
				wrapper = (BaseWrapper) cv.getTag();

				cv = inflater.inflate(itemLayout, parent, false);
				wrapper.icon = null;
				wrapper.label = null;
				wrapper.button = null;
				wrapper.button2 = null;
				wrapper.temperature = null;
				wrapper.temperature_dest = null;
				wrapper.isDimmer = false;
				wrapper.slider = null;
				cv.setTag(wrapper);
			}				
			break;
		}
		// The returned view is always the newly inflated one, with the wrapper attached as its
		// tag.
		return cv;
	}


	/**
	 * Runs when the center loader starts or restarts, using the roomId current at that moment.
	 */
	@Override
	public DataWrapper loadCenterData() {
		DataWrapper data = new DataWrapper();
		data.setItems(DataHelper.getDevicesByRoom(roomId));
		return data;
	}

	/**
	 * The two devices are swapped through DataHelper first, and then the update service is started
	 * with true.
	 */
	@Override
	public void saveItemsOrder(BaseItem sourceItem, BaseItem targetItem) {
		DataHelper.switchDevices(this, sourceItem, targetItem, true);
		startUpdateService(true);
	}

	/**
	 * Returns 0 for this screen whatever data is loaded.
	 */
	@Override
	public int getItemsPerPage() {
		return 0;
	}

	/**
	 * Returns a new empty list on each call.
	 */
	@Override
	public List<Integer> getCategories() {
		List<Integer> categories = new ArrayList<Integer>();
		return categories;
	}

	/**
	 * A room id of 0 or less gives section 0 without a lookup. Any other id must exist in
	 * DataHelper, since the result of getRoomById is dereferenced directly.
	 */
	@Override
	public long getSectionId() {
		return roomId > 0 ? DataHelper.getRoomById(roomId).getSection() : 0l;
	}

	@Override
	public long getRoomId() {
		return roomId;
	}
	
	/**
	 * Returns false, so this activity reports every center-item touch as not handled.
	 */
	@Override
	public boolean onCenterItemTouched(View v, MotionEvent event) {
		return false;
	}


	/**
	 * Nothing needs to happen before going back from this screen.
	 */
	@Override
	protected void beforeGoBack() {
	}
	
}
