/*
 * Wraps a camera device: the copy constructor takes the basic fields and IP address from a generic
 * Device, and each getter looks the device up by id in the cached root details and reads one
 * variable of the camera service. The JPEG, username and password getters force one reload of the
 * root details when the id is missing, over the local or remote connection that DataHelper picks,
 * and then look the id up again. A value that is still missing after that comes back as an empty
 * string.
 */
package pl.telverex.fibargroup.data.device;

import java.net.SocketTimeoutException;

import pl.telverex.fibargroup.data.DataHelper;
import pl.telverex.fibargroup.data.Device;
import pl.telverex.fibargroup.data.DeviceDetails;
import pl.telverex.fibargroup.util.Const;
import pl.telverex.fibargroup.util.exeptions.AuthException;
import pl.telverex.fibargroup.util.exeptions.MissingNetworkException;

public class Camera extends Device {

	/**
	 * Copies id, name, room, category, parent, altid and IP; any other Device fields keep their
	 * defaults.
	 */
	public Camera(Device device) {
		this.setId(device.getId());
		this.setName(device.getName());
		this.setRoom(device.getRoom());
		this.setCategory(device.getCategory());
		this.setParent(device.getParent());
		this.setAltid(device.getAltid());
		this.setIp(device.getIp());
	}

	public Camera() {
	}

	/**
	 * Reads from the cached root details only. Unlike the other getters, it does not force a
	 * reload when the device is not found, and then gives an empty url.
	 */
	public String getMJPEGstreamUrl() {

		// mjpeg stream url
		DeviceDetails device = DataHelper.getRootDetails().getDeviceDetialsById(getId());
		String mjpegUrl = device == null ? "" : device.getStateValue(Const.CAMERA_SERVICE, Const.MJPEG_URL_VARIABLE);
		return mjpegUrl;
	}

	public String getJPEGUrl() {
		// picture jpeg url
		DeviceDetails cameraDetails = DataHelper.getRootDetails().getDeviceDetialsById(getId());
		if (cameraDetails == null) {
			// Reload failures are only printed and are not rethrown to the caller, which then gets
			// an empty value, as for a missing variable.
			try {
				// The true argument forces a fresh fetch, and the lookup is then repeated because
				// the first result came from the older cache.
				DataHelper.getRootDetails(true, DataHelper.getContext(), DataHelper.useLocalConnection(DataHelper.getContext()));

				cameraDetails = DataHelper.getRootDetails().getDeviceDetialsById(getId());
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			} catch (AuthException e) {
				e.printStackTrace();
			} catch (MissingNetworkException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Example: if id 12 is absent both before and after the reload, the caller gets "" rather
		// than null.
		return cameraDetails == null ? "" : cameraDetails.getStateValue(Const.CAMERA_SERVICE, Const.CAMERA_URL_VARIABLE);

	}

	/**
	 * Uses the same lookup, reload and empty-string fallback as getJPEGUrl, but reads the username
	 * variable.
	 */
	public String getUsername() {
		DeviceDetails device = DataHelper.getRootDetails().getDeviceDetialsById(getId());
		if (device == null) {
			try {
				DataHelper.getRootDetails(true, DataHelper.getContext(), DataHelper.useLocalConnection(DataHelper.getContext()));
				device = DataHelper.getRootDetails().getDeviceDetialsById(getId());
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			} catch (AuthException e) {
				e.printStackTrace();
			} catch (MissingNetworkException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return device == null ? "" : device.getStateValue(Const.CAMERA_SERVICE, Const.CAMERA_USERNAME_VARIABLE);
	}

	/**
	 * Follows the same pattern for the password variable, so a network or auth failure during the
	 * reload cannot be told apart from an unset password: both give "".
	 */
	public String getPassword() {
		DeviceDetails device = DataHelper.getRootDetails().getDeviceDetialsById(getId());
		if (device == null) {
			try {
				DataHelper.getRootDetails(true, DataHelper.getContext(), DataHelper.useLocalConnection(DataHelper.getContext()));
				device = DataHelper.getRootDetails().getDeviceDetialsById(getId());
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			} catch (AuthException e) {
				e.printStackTrace();
			} catch (MissingNetworkException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return device == null ? "" : device.getStateValue(Const.CAMERA_SERVICE, Const.CAMERA_PASSWORD_VARIABLE);
	}
}
