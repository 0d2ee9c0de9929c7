/*
 * Wraps a Device as a heating thermostat. It reads the target setpoint and visibility from state
 * variables found by id in DataHelper's root details, and picks an icon from the copied icon
 * field. setThermostateLevel sends a new setpoint through the inherited startLocalAction or
 * startRemoteAction, chosen by DataHelper.useLocalConnection. Only an exact, case-insensitive
 * Const.REQ_OK reply counts as success.
 */
package pl.telverex.fibargroup.data.device;

import android.content.Context;
import android.util.Log;

import java.net.SocketTimeoutException;

import pl.telverex.fibargroup.data.DataHelper;
import pl.telverex.fibargroup.data.Device;
import pl.telverex.fibargroup.data.DeviceDetails;
import pl.telverex.fibargroup.interfaces.Visibility;
import pl.telverex.fibargroup.util.Const;
import pl.telverex.fibargroup.util.exeptions.AuthException;
import pl.telverex.fibargroup.util.exeptions.MissingNetworkException;
import pl.telverex.fibargroup.util.exeptions.SynchronizeException;

public class Thermostat extends Device implements Visibility {

	/**
	 * Service, action and argument name passed together to the inherited action calls. The
	 * setpoint is the argument value.
	 */
	private String serviceID = "urn:upnp-org:serviceId:TemperatureSetpoint1_Heat";
	private String actionName = "SetCurrentSetpoint";
	private String urlValue = "NewCurrentSetpoint";
	/**
	 * setThermostateLevel does not check the level against these bounds.
	 */
	public static int MAX_TEMPERATURE = 28;
	public static int MIN_TEMPERATURE = 4;

	public Thermostat(Device device) {
		setId(device.getId());
		setName(device.getName());
		setRoom(device.getRoom());
		setCategory(device.getCategory());
		setParent(device.getParent());
		setAltid(device.getAltid());
		setHeatsp(device.getHeatsp());
		setIcon(device.getIcon());
	}

	/**
	 * Returns -1 when details are missing or the variable is empty. A value that is not a whole
	 * number, such as "21.5", makes Integer.valueOf throw NumberFormatException.
	 */
	public int getTargetTemperature() {
		DeviceDetails device = DataHelper.getRootDetails()
				.getDeviceDetialsById(this.getId());
		int result = -1;
		if (device != null) {
			String targetTemp = device.getStateValue(
					Const.TEMPERATURE_SERVICE,
					Const.TARGET_TEMPERATURE_VARIABLE);
			if (targetTemp.length() > 0)
				result = Integer.valueOf(targetTemp);
		}
		return result;
	}

	@Override
	public boolean isVisible() {
		DeviceDetails device = DataHelper.getRootDetails()
				.getDeviceDetialsById(this.getId());
		// Visible when the variable has any non-empty value; missing details hide it.
		String rdr = device == null ? "" : device.getStateValue(Const.RGR_SERVICE,
				Const.DEVICE_RDR_VARIABLE);
		if (rdr.length() > 0)
			return true;
		else
			return false;
	}

	/**
	 * Sends the level as a decimal string. The untrimmed response must equal Const.REQ_OK ignoring
	 * case, or SynchronizeException is thrown. Timeouts and auth failures are only logged and give
	 * false.
	 */
	public boolean setThermostateLevel(Context context, int level) throws MissingNetworkException, SynchronizeException {
		try {
			String response;
			if (DataHelper.useLocalConnection(context)) {
				response = startLocalAction(actionName, serviceID, urlValue,
						String.valueOf(level));
			} else {
				response = startRemoteAction(actionName, serviceID, urlValue,
						String.valueOf(level));
			}

			if (response.equalsIgnoreCase(Const.REQ_OK))
				return true;
			else
				throw new SynchronizeException("Synchronize error: " + response);

		} catch (SocketTimeoutException e) {
			Log.e(TAG, "Timeout exception");
		}  catch (AuthException e) {
			Log.e(TAG, e.getMessage());
		}
		return false;
	}

	/**
	 * Icon "danfoss" in any case gives a per-temperature name, so 21 becomes "danfoss_21". Any
	 * other or null icon gives "thermometer".
	 */
	public String getIconName(int temperature) {
		String result;
		if (getIcon() != null && getIcon().equalsIgnoreCase("danfoss")) {
			result = "danfoss_" + temperature;
		} else {
			result = "thermometer";
		}
		return result;
	}
}
