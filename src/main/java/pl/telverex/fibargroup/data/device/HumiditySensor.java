/*
 * Wraps a humidity sensor by copying the basic fields and the humidity reading from a generic
 * Device.
 */
package pl.telverex.fibargroup.data.device;

import pl.telverex.fibargroup.data.Device;

public class HumiditySensor extends Device {

	public HumiditySensor(Device device) {
		this.setId(device.getId());
		this.setName(device.getName());
		this.setRoom(device.getRoom());
		this.setCategory(device.getCategory());
		this.setParent(device.getParent());
		this.setAltid(device.getAltid());
		this.setHumidity(device.getHumidity());
	}
}
