/*
 * Models a reed contact: the copy constructor takes the basic fields plus tripped and armed state
 * from a generic Device. getType and isVisible then read interface and device variables from the
 * cached root details to choose a door or gate style and to filter by manufacturer info.
 */
package pl.telverex.fibargroup.data.device;

import pl.telverex.fibargroup.data.DataHelper;
import pl.telverex.fibargroup.data.Device;
import pl.telverex.fibargroup.data.DeviceDetails;
import pl.telverex.fibargroup.util.Const;

public class Reed extends Device {

	public enum Type {

		DOOR, GATE
	}

	public Reed(Device device) {
		this.setId(device.getId());
		this.setName(device.getName());
		this.setRoom(device.getRoom());
		this.setCategory(device.getCategory());
		this.setParent(device.getParent());
		this.setAltid(device.getAltid());
		this.setTripped(device.getTripped());
		this.setArmed(device.getArmed());
	}

	/**
	 * Only a case-insensitive "gate" icon value gives GATE; missing details, an empty value or any
	 * other text fall back to DOOR.
	 */
	public Type getType() {
		DeviceDetails device = DataHelper.getRootDetails().getDeviceDetialsById(getId());
		if (device != null) {
			String iconName = device.getStateValue(Const.INTERFACE_SERVICE, Const.REED_ICON_VARIABLE);
			if (iconName.length() > 0 && iconName.equalsIgnoreCase("gate")) {
				return Type.GATE;
			}
		}
		return Type.DOOR;
	}

	/**
	 * Visible only when the manufacturer info's first two comma-separated fields are "134" and
	 * "2". Missing details or empty manufacturer info hide the reed.
	 */
	@Override
	public boolean isVisible() {
		boolean result = true;
		DeviceDetails device = DataHelper.getRootDetails().getDeviceDetialsById(getId());
		String manufacturer = device == null ? "" : device.getStateValue(Const.DEVICE_SERVICE, Const.MANUFACTURER_INFO_VARIABLE);
		if (manufacturer.length() > 0) {
			String[] manufactureArray = manufacturer.split(",");
			if (manufactureArray.length > 1 && manufactureArray[0].equalsIgnoreCase("134") && manufactureArray[1].equalsIgnoreCase("2")) {
				return result;
			}

		}
		return false;
	}
}
