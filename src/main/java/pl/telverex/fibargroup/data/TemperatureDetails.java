/*
 * Maps a devices root element, with TemperatureDevice entries placed directly under it, into a
 * list.
 */
package pl.telverex.fibargroup.data;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "devices")
public class TemperatureDetails {

	/**
	 * inline means device elements sit directly under the root with no wrapper. required = false
	 * leaves the list null when none are present.
	 */
	@ElementList(inline = true, required = false)
	private List<TemperatureDevice> devices;

	public List<TemperatureDevice> getDevices() {
		return devices;
	}

	public void setDevices(List<TemperatureDevice> devices) {
		this.devices = devices;
	}

}
