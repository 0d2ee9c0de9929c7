/*
 * Models a dimmable device: the copy constructor takes the basic fields and current level from a
 * generic Device, and state queries read variables from the cached root details. setDimmerLevel
 * sends a SetLoadLevelTarget action through the local or remote path. Visibility combines the
 * parent's show-children flag with a check against sibling switches and dimmers.
 */
package pl.telverex.fibargroup.data.device;

import android.content.Context;
import android.util.Log;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import pl.telverex.fibargroup.data.DataHelper;
import pl.telverex.fibargroup.data.Device;
import pl.telverex.fibargroup.data.DeviceDetails;
import pl.telverex.fibargroup.util.Const;
import pl.telverex.fibargroup.util.exeptions.AuthException;
import pl.telverex.fibargroup.util.exeptions.MissingNetworkException;
import pl.telverex.fibargroup.util.exeptions.SynchronizeException;

public class Dimmer extends Device {

	public static final int MAX_VALUE = 100;
	public static final int MIN_VALUE = 0;

	/**
	 * These are the service id, action name and argument name passed to startLocalAction or
	 * startRemoteAction, together with the level as a string.
	 */
	private String serviceID = "urn:upnp-org:serviceId:Dimming1";
	private String actionName = "SetLoadLevelTarget";
	private String urlValue = "newLoadlevelTarget";

	private boolean isLight;

	public Dimmer(Device device) {
		this.setId(device.getId());
		this.setName(device.getName());
		this.setRoom(device.getRoom());
		this.setCategory(device.getCategory());
		this.setParent(device.getParent());
		this.setAltid(device.getAltid());
		this.setLevel(device.getLevel());

	}

	/**
	 * An empty or "1" light flag gives the default dimmer icon, and any other value is returned
	 * itself as the icon name. Missing details count as a light. The method also updates the
	 * isLight field as a side effect.
	 */
	public String getIconName() {
		String iconName;
		DeviceDetails device = DataHelper.getRootDetails().getDeviceDetialsById(getId());
		if (device != null) {
			iconName = device.getStateValue(Const.PHONE_SERVICE, Const.IS_LIGHT_VARIABLE);
			if (iconName.length() == 0 || iconName.equalsIgnoreCase("1")) {
				iconName = Const.DEFAULT_DIMMER_ICON;
				isLight = true;
			} else {
				isLight = false;
			}
		} else {
			iconName = Const.DEFAULT_DIMMER_ICON;
			isLight = true;
		}
		return iconName;
	}

	@Override
	public boolean isVisible() {

		// A device is hidden only when it is a visible child and showThisDimmer rejects it. A
		// top-level device (parent 1), or one whose parent hides its children, is reported
		// visible.
		if (isVisibleChild()) {
			return showThisDimmer();
		}
		return true;
	}

	private boolean isVisibleChild() {

		boolean result = true;
		// Parent 1 returns false; unknown parent details or an empty or "1" show-children flag
		// return true.
		if (this.getParent() != 1) {
			// get parent details
			DeviceDetails parentDeviceDetials = DataHelper.getRootDetails().getDeviceDetialsById(this.getParent());

			if (parentDeviceDetials == null) {
				return result;
			}

			String showChildren = parentDeviceDetials.getStateValue(Const.ALL_INTERFACE_SERVICE, Const.SHOW_CHILD_DEVICE_VARIABLE);
			if (showChildren.length() == 0 || showChildren.equalsIgnoreCase("1")) {
				return result;
			} else {
				return false;
			}

		}
		return false;
	}

	private boolean showThisDimmer() {

		boolean result = true;
		List<Device> allDevices = new ArrayList<Device>();
		//used for check "E2" dimmer
		List<Device> switches = DataHelper.getDevicesByCategory(Const.CAT_SWITCHER);
		List<Device> dimmers = DataHelper.getDevicesByCategory(Const.CAT_DIMMER);
		allDevices.addAll(switches);
		allDevices.addAll(dimmers);

		// Example: parent 5 holds switch 7 and dimmer 8 with altid "e1". Switch 7 is another child
		// of 5, so result turns false and 8 is hidden. With altid "e2", the method returns true at
		// once.
		if (allDevices.size() > 1) {
			for (Device dimmer : allDevices) {
				if (dimmer.getId() != this.getId() && dimmer.getParent() == getParent()) {
					if (getAltid().equalsIgnoreCase("e2")) {
						return result;
					}

					result = false;
				}

			}
		}

		return result;
	}

	public boolean isLight() {
		boolean result;
		DeviceDetails device = DataHelper.getRootDetails().getDeviceDetialsById(getId());
		if (device != null) {
			String isLightVar = device.getStateValue(Const.PHONE_SERVICE, Const.IS_LIGHT_VARIABLE);
			if (isLightVar.length() == 0 || isLightVar.equalsIgnoreCase("1")) {
				result = true;
			} else {
				result = false;
			}
		} else {
			result = true;
		}

		return result;

	}

	public boolean setDimmerLevel(Context context, int level) throws MissingNetworkException, SynchronizeException {
		try {
			String response;
			if (DataHelper.useLocalConnection(context)) {
				response = startLocalAction(this.actionName, this.serviceID, this.urlValue, String.valueOf(level));
			} else {
				response = startRemoteAction(this.actionName, this.serviceID, this.urlValue, String.valueOf(level));
			}

			// Either success marker counts as success, and any other reply raises a sync error.
			// Timeouts and auth failures are only logged and give false.
			if (response.contains(Const.JOB_OK) || response.trim().contains(Const.REQ_OK)) {
				return true;
			} else {
				throw new SynchronizeException("Synchronize error: " + response);
			}
		} catch (SocketTimeoutException e) {
			Log.w(TAG, "Timeout exception");
		} catch (AuthException e) {
			Log.e(TAG, e.getMessage());
		}
		return false;
	}
}
