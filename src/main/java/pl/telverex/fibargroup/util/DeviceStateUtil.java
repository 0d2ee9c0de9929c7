/*
 * Turns user actions on blinds, dimmers, switches, room lighting and temperature devices into
 * intents for DeviceStatusUpdateService. Each intent carries a device or room id, an action
 * constant and a value. The on/off and slider helpers also update the in-memory Device and its
 * icon right after starting the service, so the screen shows the new state without waiting for the
 * service to report back.
 */
package pl.telverex.fibargroup.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.LevelListDrawable;
import android.view.View;
import android.widget.SeekBar;

import pl.telverex.fibargroup.R;
import pl.telverex.fibargroup.data.Device;
import pl.telverex.fibargroup.data.device.Switcher;
import pl.telverex.fibargroup.service.DeviceStatusUpdateService;

public class DeviceStateUtil {
	
	/**
	 * Blinds and dimmers map on/off to 100 or 0, while switches use 1 or 0. For example, a dimmer
	 * turned on is sent value 100, then stored with status 1 and level 100 and given the light_100
	 * background.
	 */
	public static void changeDeviceState(Context ctx, Device mItem, View clickedView, boolean on) {
		Intent changeDeviceStateIntent = new Intent(ctx, DeviceStatusUpdateService.class);
		changeDeviceStateIntent.putExtra("deviceId", mItem.getId());
		switch (mItem.getCategory()) {
		case Const.CAT_BLIND:
			changeDeviceStateIntent.putExtra("action", DeviceStatusUpdateService.SET_BLIND_VALUE);
			if (on) {
				changeDeviceStateIntent.putExtra("value", 100);
			} else {
				changeDeviceStateIntent.putExtra("value", 0);					
			}
			break;
		case Const.CAT_DIMMER:
			changeDeviceStateIntent.putExtra("action", DeviceStatusUpdateService.SET_DIMMER_VALUE);
			if (on) {
				changeDeviceStateIntent.putExtra("value", 100);
			} else {
				changeDeviceStateIntent.putExtra("value", 0);					
			}
			break;
		case Const.CAT_SWITCHER:
			changeDeviceStateIntent.putExtra("action", DeviceStatusUpdateService.SET_SWITCHER_VALUE);
			if (on) {
				changeDeviceStateIntent.putExtra("value", 1);
			} else {
				changeDeviceStateIntent.putExtra("value", 0);					
			}
			break;
		}
		ctx.startService(changeDeviceStateIntent);

		// This switch runs after startService, so the local status and icon change before the
		// service has applied the command.
		switch (mItem.getCategory()) {
		case Const.CAT_BLIND:
			if (on) {
				mItem.setStatus(1);
				mItem.setLevel(100);
				clickedView.setBackgroundResource(R.drawable.blind_100);
			} else {
				mItem.setStatus(0);
				mItem.setLevel(0);
				clickedView.setBackgroundResource(R.drawable.blind_0);
			}
			break;
		case Const.CAT_DIMMER:
			if (on) {
				mItem.setStatus(1);
				mItem.setLevel(100);
				clickedView.setBackgroundResource(R.drawable.light_100);
			} else {
				mItem.setStatus(0);
				mItem.setLevel(0);
				clickedView.setBackgroundResource(R.drawable.light_0);
			}
			break;
		case Const.CAT_SWITCHER:
			// Switcher wraps the same Device to decide whether it shows a light icon or its own
			// icon. In the second case the drawable is looked up by the name getIconName returns
			// for state 1 or 0, resolved against this app's package.
			Switcher switcher = new Switcher(mItem);
			if (on) {
				mItem.setStatus(1);
				if (switcher.isLight()) {
					clickedView.setBackgroundResource(R.drawable.light_100);					
				} else {
					clickedView.setBackgroundResource(ctx.getResources().getIdentifier(
							switcher.getIconName(1), 
							"drawable", ctx.getPackageName()));
				}
			} else {
				mItem.setStatus(0);
				if (switcher.isLight()) {
					clickedView.setBackgroundResource(R.drawable.light_0);					
				} else {
					clickedView.setBackgroundResource(ctx.getResources().getIdentifier(
							switcher.getIconName(0), 
							"drawable", ctx.getPackageName()));
				}
			}
			break;
		}
	}

	/**
	 * Sends one room-wide command; the service gets only the room id and the on/off action, so
	 * picking the lights in that room is left to it.
	 */
	public static void changeLightningsStateInRoom(Context ctx,
			long mCurrentRoomId, boolean on) {
		Intent switchOnLightIntent = new Intent(ctx, DeviceStatusUpdateService.class);
		if (on) {
			switchOnLightIntent.putExtra("action", DeviceStatusUpdateService.LIGHTING_SWITCH_ON_ALL);
		} else {
			switchOnLightIntent.putExtra("action", DeviceStatusUpdateService.LIGHTING_SWITCH_OFF_ALL);
		}
		switchOnLightIntent.putExtra("roomId", mCurrentRoomId);
		ctx.startService(switchOnLightIntent);
	}

	/**
	 * Sends the slider progress as the dimmer value, then divides by ten for the icon. Progress 57
	 * gives drawable level 5, status 1 and stored level 57; progress 0 gives level 0 and status 0.
	 */
	public static void setDimmerNewValue(Context ctx, Device mItem,
			LevelListDrawable lightIconDrawable, SeekBar seekBar) {
		Intent switchOnLightIntent = new Intent(ctx, DeviceStatusUpdateService.class);
		switchOnLightIntent.putExtra("action", DeviceStatusUpdateService.SET_DIMMER_VALUE);
		switchOnLightIntent.putExtra("deviceId", mItem.getId());
		switchOnLightIntent.putExtra("value", seekBar.getProgress());
		ctx.startService(switchOnLightIntent);

		int newLevel = seekBar.getProgress();
		lightIconDrawable.setLevel(newLevel / 10);
		mItem.setStatus(newLevel > 0 ? 1 : 0);
		mItem.setLevel(newLevel);
	}
	
	/**
	 * Same flow as setDimmerNewValue with the blind action; a progress of 9 marks the blind as
	 * status 1 while its icon level rounds down to 0.
	 */
	public static void setBlindNewValue(Context ctx, Device mItem,
			LevelListDrawable blindIconDrawable, SeekBar seekBar) {
		Intent switchOnLightIntent = new Intent(ctx, DeviceStatusUpdateService.class);
		switchOnLightIntent.putExtra("action", DeviceStatusUpdateService.SET_BLIND_VALUE);
		switchOnLightIntent.putExtra("deviceId", mItem.getId());
		switchOnLightIntent.putExtra("value", seekBar.getProgress());
		ctx.startService(switchOnLightIntent);

		int newLevel = seekBar.getProgress();
		blindIconDrawable.setLevel(newLevel / 10);
		mItem.setStatus(newLevel > 0 ? 1 : 0);
		mItem.setLevel(newLevel);
		
	}

	/**
	 * The value is passed through unchanged and the category only picks the thermostat or
	 * temperature-sensor action; the local Device is not updated here.
	 */
	public static void setTemperatureNewValue(Context ctx, Device mItem,
			int newValue) {
		Intent changeDeviceStateIntent = new Intent(ctx, DeviceStatusUpdateService.class);
		changeDeviceStateIntent.putExtra("deviceId", mItem.getId());
		changeDeviceStateIntent.putExtra("value", newValue);
		switch (mItem.getCategory()) {
		case Const.CAT_THERMOSTATE:
			changeDeviceStateIntent.putExtra("action", DeviceStatusUpdateService.SET_THERMOSTATE_VALUE);
			break;
		case Const.CAT_TEMPERATURE_SENSOR:
			changeDeviceStateIntent.putExtra("action", DeviceStatusUpdateService.SET_TEMP_SENSOR_VALUE);
			break;
		}

		ctx.startService(changeDeviceStateIntent);
	}
}
