/*
 * Wraps a plain Device as a switchable device. It copies the device's fields, works out visibility
 * and icon names from state variables that it looks up by id in DataHelper's root details, and
 * sends power commands. Single-device on/off uses the inherited startLocalAction or
 * startRemoteAction, chosen by DataHelper.useLocalConnection. The static room methods instead
 * build a GET query for the local or remote data request URL. A bad response raises
 * SynchronizeException. An AuthException is only logged and gives false, while a socket timeout is
 * either rethrown as TimeoutException or logged, depending on the method.
 */
package pl.telverex.fibargroup.data.device;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import pl.telverex.fibargroup.R;
import pl.telverex.fibargroup.data.DataHelper;
import pl.telverex.fibargroup.data.Device;
import pl.telverex.fibargroup.data.DeviceDetails;
import pl.telverex.fibargroup.data.Room;
import pl.telverex.fibargroup.util.ConnectionHelper;
import pl.telverex.fibargroup.util.ConnectionUtils;
import pl.telverex.fibargroup.util.Const;
import pl.telverex.fibargroup.util.exeptions.AuthException;
import pl.telverex.fibargroup.util.exeptions.MissingNetworkException;
import pl.telverex.fibargroup.util.exeptions.SynchronizeException;
import pl.telverex.fibargroup.util.exeptions.TimeoutException;

public class Switcher extends Device {

	/**
	 * These three values go together into every single-device action call, so on and off differ
	 * only in the argument value, "1" or "0".
	 */
	private String serviceID = "urn:upnp-org:serviceId:SwitchPower1";
	private String actionName = "SetTarget";
	private String urlValue = "newTargetValue";
	/**
	 * Sent under URL_OPERATION_ID to pick the room-wide on or off operation.
	 */
	public static String URL_OPERATION_ID_VALUE_ON = "lr_wwTurnOnAllLightsInRooms";
	public static String URL_OPERATION_ID_VALUE_OFF = "lr_wwTurnOffAllLightsInRooms";
	/**
	 * Query parameter name that carries either a serialized room list or one room id.
	 */
	public static String URL_ROOMS_ID = "rooms_ids";
	public boolean isLight = true;

	/**
	 * Copies identity, placement and status from the source device, including its status, and
	 * makes no network call.
	 */
	public Switcher(Device device) {
		setId(device.getId());
		setName(device.getName());
		setRoom(device.getRoom());
		setCategory(device.getCategory());
		setParent(device.getParent());
		setAltid(device.getAltid());
		setStatus(device.getStatus());
	}

	@Override
	public boolean isVisible() {
		// A device gets false from isVisibleChild when its parent id is 1 or when its parent hides
		// children, and it is then shown. Otherwise showThisSwitcher decides between it and its
		// siblings.
		return isVisibleChild() ? showThisSwitcher() : true;
	}

	private boolean isVisibleChild() {
		boolean result = false;
		// Parent id 1 skips the lookup and yields false.
		if (getParent() != 1) {
			DeviceDetails parentDeviceDetials = DataHelper.getRootDetails()
					.getDeviceDetialsById(getParent());
			// Missing parent details count as showing children.
			if (parentDeviceDetials == null) return true;
			String showChildren = parentDeviceDetials.getStateValue(
					Const.ALL_INTERFACE_SERVICE,
					Const.SHOW_CHILD_DEVICE_VARIABLE);
			// An empty value or "1" (any case) means children are shown; any other value means
			// they are hidden.
			if (showChildren.length() == 0 || showChildren.equalsIgnoreCase("1"))
				result = true;
			else
				result = false;
		}
		return result;
	}



	/**
	 * The light branch wins first. isLight() is true whenever details are missing, so the
	 * device-type lookup runs only when details exist. A status of 1 picks the on icon and any
	 * other value the off icon.
	 */
	public String getIconName(int status) {
		DeviceDetails device = DataHelper.getRootDetails()
				.getDeviceDetialsById(this.getId());
		String result = "";
		if (isLight()) {
			if (status == 1)
				result = Const.DEFAULT_LIGHT_ICON;
			else
				result = Const.DEFAULT_LIGHT_ICON_OFF;
			isLight = true;
		} else if (device != null) {
			// The device type is compared case-insensitively. For example, type "Kettle" with
			// status 0 gives "czajnik_off128". A type not listed falls back to Const.SWITCHER_ICON
			// or Const.SWITCHER_ICON_OFF.
			result = device.getStateValue(Const.INTERFACE_SERVICE,
					Const.DEVICE_TYPE_VARIABLE);
			if (result.equalsIgnoreCase("fan")) {
				if (status == 1)
					result = "wentylator_sufitowy_on128";
				else
					result = "wentylator_sufitowy_off128";
			} else if (result.equalsIgnoreCase("nightLamp"))
				if (status == 1) {
					result = "lampka_nocna_on128";
				} else {
					result = "lampka_nocna_off128";
				}
			else if (result.equalsIgnoreCase("bracket"))
				if (status == 1) {
					result = "kinkiet_on128";
				} else {
					result = "kinkiet_off128";
				}
			else if (result.equalsIgnoreCase("drencher"))
				if (status == 1) {
					result = "zraszacz_open128";
				} else {
					result = "zraszacz_close128";
				}
			else if (result.equalsIgnoreCase("kettle") || result.equalsIgnoreCase("czajnik"))
				if (status == 1) {
					result = "czajnik_on128";
				} else {
					result = "czajnik_off128";
				}
			else if (result.equalsIgnoreCase("airConditioner") || result.equalsIgnoreCase("klimatyzator"))
				if (status == 1) {
					result = "klimatyzator_on128";
				} else {
					result = "klimatyzator_off128";
				}
			else if (result.equalsIgnoreCase("alarmAlarm"))
				if (status == 1) {
					result = "alarm_green_128";
				} else {
					result = "alarm_grey_128";
				}
			else {
				if (status == 1)
					result = Const.SWITCHER_ICON;
				else
					result = Const.SWITCHER_ICON_OFF;
			}
		}
		return result;
	}

	public boolean isLight() {
		// Defaults to light: missing details or an empty variable give true. Only a non-empty
		// value other than "1" gives false, so "0" gives false and "1" gives true.
		boolean result = true;
		DeviceDetails device = DataHelper.getRootDetails()
				.getDeviceDetialsById(this.getId());
		if (device != null) {
			String resultStr = device.getStateValue(Const.INTERFACE_SERVICE,
					Const.IS_LIGHT_VARIABLE);
			if (resultStr.length() != 0) {
				if (!resultStr.equalsIgnoreCase("1"))
					result = false;
			} else
				result = true;
		}
		return result;
	}

	/**
	 * Unlike isVisibleChild, missing details here give false. An empty value or "1" gives true.
	 */
	public boolean showChildren() {
		boolean result = false;
		DeviceDetails device = DataHelper.getRootDetails()
				.getDeviceDetialsById(this.getId());
		if (device != null) {
			String showChild = device.getStateValue(
					Const.ALL_INTERFACE_SERVICE,
					Const.SHOW_CHILD_DEVICE_VARIABLE);
			if (showChild.length() == 0 || showChild.equalsIgnoreCase("1"))
				result = true;
			else
				result = false;
		}
		return result;
	}

	/**
	 * Sends "1" through the local or remote action. Success needs the response to contain
	 * Const.JOB_OK, or its trimmed form to contain Const.REQ_OK. Any other response throws
	 * SynchronizeException with the response text. The timeout message comes from
	 * DataHelper.getContext(), not from the context argument.
	 */
	public boolean switchPowerOn(Context context)
			throws MissingNetworkException, SynchronizeException, TimeoutException {
		boolean result = false;
		try {
			String resultResponse;
			if (DataHelper.useLocalConnection(context)) {
				resultResponse = startLocalAction(actionName, serviceID,
						urlValue, "1");
			} else {
				resultResponse = startRemoteAction(actionName, serviceID,
						urlValue, "1");
			}

			if (resultResponse.contains(Const.JOB_OK)
					|| resultResponse.trim().contains(Const.REQ_OK))
				result = true;
			else
				throw new SynchronizeException("Synchronize error: "
						+ resultResponse);
		} catch (SocketTimeoutException e) {
			throw  new TimeoutException(DataHelper.getContext().getString(R.string.msg_timeout_error));
		} catch (AuthException e) {
			// An auth failure is logged and ends with false instead of an exception.
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * Same flow as switchPowerOn but sends "0", with the same success test and the same exception
	 * mapping.
	 */
	public boolean switchPowerOff(Context context)
			throws MissingNetworkException, SynchronizeException, TimeoutException {
		boolean result = false;
		try {
			String resultResponse;
			if (DataHelper.useLocalConnection(context)) {
				resultResponse = startLocalAction(actionName, serviceID,
						urlValue, "0");
			} else {
				resultResponse = startRemoteAction(actionName, serviceID,
						urlValue, "0");
			}
			if (resultResponse.contains(Const.JOB_OK)
					|| resultResponse.trim().contains(Const.REQ_OK))
				result = true;
			else
				throw new SynchronizeException("Synchronize error: "
						+ resultResponse);
		} catch(SocketTimeoutException e) {
			throw  new TimeoutException(DataHelper.getContext().getString(R.string.msg_timeout_error));
		}  catch (AuthException e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * Turns lights on in every given room in one request. The room list is serialized by
	 * DataHelper.getListOfRooms.
	 */
	public static boolean switchOnLightsInRooms(Context context, List<Room> rooms)
			throws SynchronizeException, MissingNetworkException {
		List<NameValuePair> urlNameValuePairs = new ArrayList<NameValuePair>();
		try {
			String response = "";
			if (DataHelper.useLocalConnection(context)) {
				Log.d(TAG, "Using wifi connection");
				urlNameValuePairs.add(new BasicNameValuePair(
						URL_OPERATION_ID, URL_OPERATION_ID_VALUE_ON));
				urlNameValuePairs.add(new BasicNameValuePair(URL_ROOMS_ID,
						DataHelper.getListOfRooms(rooms)));
				response = ConnectionUtils.connectionGet(ConnectionUtils.getLocDataReqUrl(),
						urlNameValuePairs, null, null);
			} else {
				Log.d(TAG, "Using cellular network connection");
				// The remote route puts hc, temp and _location ahead of the operation parameters.
				// The _location value is passed as written.
				urlNameValuePairs.add(new BasicNameValuePair("hc", ConnectionHelper.getHcId()));
				urlNameValuePairs.add(new BasicNameValuePair("temp", ConnectionHelper.getTempCode()));
				urlNameValuePairs.add(new BasicNameValuePair("_location", "port_3480%2Fdata_request"));
				urlNameValuePairs.add(new BasicNameValuePair(
						URL_OPERATION_ID, URL_OPERATION_ID_VALUE_ON));
				urlNameValuePairs.add(new BasicNameValuePair(URL_ROOMS_ID,
						DataHelper.getListOfRooms(rooms)));
				response = ConnectionUtils.connectionGet(ConnectionUtils.getRaDataReqUrl(),
						urlNameValuePairs, null, null);
			}

			// Success needs an exact, case-insensitive match after trimming, which is stricter
			// than the contains checks used by switchPowerOn and switchPowerOff.
			if (response.trim().equalsIgnoreCase(Const.REQ_OK))
				return true;
			else
				throw new SynchronizeException("Synchronize error: " + response);

		} catch (SocketTimeoutException e) {
			// In this method a socket timeout is only logged and the method returns false.
			Log.w(TAG, e.getMessage());
		} catch (AuthException e) {
			Log.e(TAG, e.getMessage());
		}
		return false;
	}

	/**
	 * Mirrors switchOnLightsInRooms with the off operation. Here a socket timeout is rethrown as
	 * TimeoutException with the localized message.
	 */
	public static boolean switchOffLightsInRooms(Context context, List<Room> rooms)
			throws SynchronizeException, MissingNetworkException, TimeoutException {
		List<NameValuePair> urlNameValuePairs = new ArrayList<NameValuePair>();
		try {
			String response = "";
			if (DataHelper.useLocalConnection(context)) {
				Log.d(TAG, "Using wifi connection");
				urlNameValuePairs.add(new BasicNameValuePair(
						URL_OPERATION_ID, URL_OPERATION_ID_VALUE_OFF));
				urlNameValuePairs.add(new BasicNameValuePair(URL_ROOMS_ID,
						DataHelper.getListOfRooms(rooms)));
				response = ConnectionUtils.connectionGet(ConnectionUtils.getLocDataReqUrl(),
						urlNameValuePairs, null, null);
			} else {
				Log.d(TAG, "Using cellular network connection");
				urlNameValuePairs.add(new BasicNameValuePair("hc", ConnectionHelper.getHcId()));
				urlNameValuePairs.add(new BasicNameValuePair("temp", ConnectionHelper.getTempCode()));
				urlNameValuePairs.add(new BasicNameValuePair("_location", "port_3480%2Fdata_request"));
				urlNameValuePairs.add(new BasicNameValuePair(
						URL_OPERATION_ID, URL_OPERATION_ID_VALUE_OFF));
				urlNameValuePairs.add(new BasicNameValuePair(URL_ROOMS_ID,
						DataHelper.getListOfRooms(rooms)));
				response = ConnectionUtils.connectionGet(ConnectionUtils.getRaDataReqUrl(),
						urlNameValuePairs, null, null);
			}

			if (response.trim().equalsIgnoreCase(Const.REQ_OK))
				return true;
			else
				throw new SynchronizeException("Synchronize error: " + response);

		} catch (SocketTimeoutException e) {
			throw  new TimeoutException(DataHelper.getContext().getString(R.string.msg_timeout_error));
		} catch (AuthException e) {
			Log.e(TAG, e.getMessage());
		}
		return false;
	}

	/**
	 * Targets one room, sending its id as a decimal string. A bad response throws
	 * SynchronizeException whose message starts with the localized msg_synch_error text.
	 */
	public static boolean switchOnLightsInRoom(Context context, long roomId)
			throws SynchronizeException, MissingNetworkException, Resources.NotFoundException, TimeoutException {
		List<NameValuePair> urlNameValuePairs = new ArrayList<NameValuePair>();
		try {
			String response = "";
			if (DataHelper.useLocalConnection(context)) {
				Log.d(TAG, "Using wifi connection");
				urlNameValuePairs.add(new BasicNameValuePair(
						URL_OPERATION_ID, URL_OPERATION_ID_VALUE_ON));
				urlNameValuePairs.add(new BasicNameValuePair(URL_ROOMS_ID,
						String.valueOf(roomId)));
				response = ConnectionUtils.connectionGet(ConnectionUtils.getLocDataReqUrl(),
						urlNameValuePairs, null, null);
			} else {
				Log.d(TAG, "Using cellular network connection");
				urlNameValuePairs.add(new BasicNameValuePair("hc", ConnectionHelper.getHcId()));
				urlNameValuePairs.add(new BasicNameValuePair("temp", ConnectionHelper.getTempCode()));
				urlNameValuePairs.add(new BasicNameValuePair("_location", "port_3480%2Fdata_request"));
				urlNameValuePairs.add(new BasicNameValuePair(
						URL_OPERATION_ID, URL_OPERATION_ID_VALUE_ON));
				urlNameValuePairs.add(new BasicNameValuePair(URL_ROOMS_ID,
						String.valueOf(roomId)));
				response = ConnectionUtils.connectionGet(ConnectionUtils.getRaDataReqUrl(),
						urlNameValuePairs, null, null);
			}

			if (response.trim().equalsIgnoreCase(Const.REQ_OK))
				return true;
			else
				throw new SynchronizeException(DataHelper.getContext().getString(R.string.msg_synch_error)
						+ response);

		} catch (SocketTimeoutException e) {
			throw  new TimeoutException(DataHelper.getContext().getString(R.string.msg_timeout_error));
		} catch (AuthException e) {
			Log.e(TAG, e.getMessage());
		}
		return false;
	}

	/**
	 * Off counterpart for one room. A socket timeout here is logged and gives false, not a
	 * TimeoutException.
	 */
	public static boolean switchOffLightsInRoom(Context context, long roomId) throws SynchronizeException, MissingNetworkException {
		List<NameValuePair> urlNameValuePairs = new ArrayList<NameValuePair>();
		try {
			String response = "";
			if (DataHelper.useLocalConnection(context)) {
				Log.d(TAG, "Using wifi connection");
				urlNameValuePairs.add(new BasicNameValuePair(
						URL_OPERATION_ID, URL_OPERATION_ID_VALUE_OFF));
				urlNameValuePairs.add(new BasicNameValuePair(URL_ROOMS_ID,
						String.valueOf(roomId)));
				response = ConnectionUtils.connectionGet(ConnectionUtils.getLocDataReqUrl(),
						urlNameValuePairs, null, null);
			} else {
				Log.d(TAG, "Using cellular network connection");
				urlNameValuePairs.add(new BasicNameValuePair("hc", ConnectionHelper.getHcId()));
				urlNameValuePairs.add(new BasicNameValuePair("temp", ConnectionHelper.getTempCode()));
				urlNameValuePairs.add(new BasicNameValuePair("_location", "port_3480%2Fdata_request"));
				urlNameValuePairs.add(new BasicNameValuePair(
						URL_OPERATION_ID, URL_OPERATION_ID_VALUE_OFF));
				urlNameValuePairs.add(new BasicNameValuePair(URL_ROOMS_ID,
						String.valueOf(roomId)));
				response = ConnectionUtils.connectionGet(ConnectionUtils.getRaDataReqUrl(),
						urlNameValuePairs, null, null);
			}

			if (response.trim().equalsIgnoreCase(Const.REQ_OK))
				return true;
			else
				throw new SynchronizeException("Synchronize error: " + response);

		} catch (SocketTimeoutException e) {
			Log.w(TAG, e.getMessage());
		} catch (AuthException e) {
			Log.e(TAG, e.getMessage());
		}
		return false;
	}

	// Of several switches/dimmers sharing a parent, only the one with altid "e2" is shown
	private boolean showThisSwitcher() {
		// Starts true, so a device with no sibling under the same parent stays visible.
		boolean result = true;
		List<Device> allDevices = new ArrayList<Device>();
		List<Device> switches = DataHelper.getDevicesByCategory(Const.CAT_SWITCHER);
		List<Device> dimmers = DataHelper.getDevicesByCategory(Const.CAT_DIMMER);
		allDevices.addAll(switches);
		allDevices.addAll(dimmers);
		// With fewer than two switches and dimmers in total, the scan is skipped.
		if (allDevices.size() > 1) {
			for (Device switcher: allDevices) {
				// The first other switch or dimmer with the same parent decides, and the break
				// stops the scan there. This device is shown only if its own altid is "e2" in any
				// case. For example, altid "e1" with a sibling found gives false.
				if (switcher.getId() != this.getId()) {
					if (switcher.getParent() == this.getParent()) {
						if (this.getAltid().equalsIgnoreCase("e2")) {
							result = true;
						} else {
							result = false;
						}
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * True when any dimmer under the same parent has the given altid, compared case-insensitively.
	 * This device is included in the scan if it is itself a dimmer.
	 */
	private boolean isAnotherDimmer(String altId) {
		List<Device> dimmers = DataHelper.getDevicesByCategory(Const.CAT_DIMMER);
		if (dimmers.size() > 0) {
			for(Device dimmer : dimmers) {
				if (dimmer.getParent() == this.getParent() &&
						dimmer.getAltid().equalsIgnoreCase(altId)) {
					return true;
				}
			}
		}
		return false;
	}
}
