/*
 * Maps a device element's required id and target_temperature attributes to int fields, so a
 * missing attribute fails the parse.
 */
package pl.telverex.fibargroup.data;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "device")
public class TemperatureDevice {
	@Attribute
	private int id;
	@Attribute(name = "target_temperature")
	private int targetTemp;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTargetTemp() {
		return targetTemp;
	}

	public void setTargetTemp(int targetTemp) {
		this.targetTemp = targetTemp;
	}
}
