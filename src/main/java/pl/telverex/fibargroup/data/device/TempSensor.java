/*
 * Wraps a Device as a temperature sensor and can ask the controller to hold a temporary target
 * temperature. The constructor copies identity, placement and the current temperature from the
 * source device. setTempSensorLevel chooses the local or remote data request URL with
 * DataHelper.useLocalConnection and builds a GET query naming the operation, this sensor's id, the
 * level and a fixed duration. The remote route first adds hc, temp and _location.
 */
package pl.telverex.fibargroup.data.device;

import android.content.Context;
import android.util.Log;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import pl.telverex.fibargroup.data.DataHelper;
import pl.telverex.fibargroup.data.Device;
import pl.telverex.fibargroup.util.ConnectionHelper;
import pl.telverex.fibargroup.util.ConnectionUtils;
import pl.telverex.fibargroup.util.Const;
import pl.telverex.fibargroup.util.exeptions.AuthException;
import pl.telverex.fibargroup.util.exeptions.MissingNetworkException;
import pl.telverex.fibargroup.util.exeptions.SynchronizeException;

public class TempSensor extends Device {

	/**
	 * Operation id value sent under URL_OPERATION_ID, with SENSOR_ID and TARGET_TEMPERATURE as the
	 * parameter names.
	 */
	public static String URL_OPERATION_ID_VALUE = "lr_wwTemporaryTemperature";
	public static String SENSOR_ID = "sensor_id";
	public static String TARGET_TEMPERATURE = "temperature";
	/**
	 * setTempSensorLevel sends the level as given and does not check it against these bounds.
	 */
	public static int MAX_TEMPERATURE = 33;
	public static int MIN_TEMPERATURE = 4;

	public TempSensor(Device device) {
		setId(device.getId());
		setName(device.getName());
		setRoom(device.getRoom());
		setCategory(device.getCategory());
		setParent(device.getParent());
		setAltid(device.getAltid());
		setTemperature(device.getTemperature());
	}

	/**
	 * Returns true only when the controller's reply matches Const.REQ_OK.
	 */
	public boolean setTempSensorLevel(Context context, int level) throws MissingNetworkException, SynchronizeException {
		List<NameValuePair> urlNameValuePairs = new ArrayList<NameValuePair>();
		try {
			String response = "";
			if (DataHelper.useLocalConnection(context)) {
				Log.d(TAG, "Using wifi connection");
				urlNameValuePairs.add(new BasicNameValuePair(
						URL_OPERATION_ID, URL_OPERATION_ID_VALUE));
				urlNameValuePairs.add(new BasicNameValuePair(
						SENSOR_ID, String.valueOf(this.getId())));
				urlNameValuePairs.add(new BasicNameValuePair(
						TARGET_TEMPERATURE, String.valueOf(level)));
				// The duration parameter is fixed at "4" on both routes.
				urlNameValuePairs.add(new BasicNameValuePair(
						"hours", "4"));
				response = ConnectionUtils.connectionGet(ConnectionUtils.getLocDataReqUrl(),
						urlNameValuePairs, null, null);
			} else {
				Log.d(TAG, "Using cellular network connection");
				urlNameValuePairs.add(new BasicNameValuePair("hc", ConnectionHelper.getHcId()));
				urlNameValuePairs.add(new BasicNameValuePair("temp", ConnectionHelper.getTempCode()));
				urlNameValuePairs.add(new BasicNameValuePair("_location", "port_3480%2Fdata_request"));
				urlNameValuePairs.add(new BasicNameValuePair(
						URL_OPERATION_ID, URL_OPERATION_ID_VALUE));
				urlNameValuePairs.add(new BasicNameValuePair(
						SENSOR_ID, String.valueOf(this.getId())));
				urlNameValuePairs.add(new BasicNameValuePair(
						TARGET_TEMPERATURE, String.valueOf(level)));
				urlNameValuePairs.add(new BasicNameValuePair(
						"hours", "4"));
				response = ConnectionUtils.connectionGet(ConnectionUtils.getRaDataReqUrl(),
						urlNameValuePairs, null, null);
			}

			// The response is not trimmed here, so any surrounding whitespace makes the match fail
			// and throws SynchronizeException.
			if (response.equalsIgnoreCase(Const.REQ_OK))
				return true;
			else
				throw new SynchronizeException("Synchronize error: " + response);

		} catch (SocketTimeoutException e) {
			// A socket timeout or an auth failure is logged and the method returns false.
			Log.w(TAG, e.getMessage());
		} catch (AuthException e) {
			Log.e(TAG, e.getMessage());
		}
		return false;
	}

}
