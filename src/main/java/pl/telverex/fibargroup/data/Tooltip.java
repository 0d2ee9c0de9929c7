/*
 * Holds a required display attribute and an optional tag2 attribute; tag2 stays null when it is
 * absent.
 */
package pl.telverex.fibargroup.data;

import org.simpleframework.xml.Attribute;

public class Tooltip {

	@Attribute
	private int display;

	@Attribute(required = false)
	private String tag2;

	public int getDisplay() {
		return display;
	}

	public void setDisplay(int display) {
		this.display = display;
	}

	public String getTag2() {
		return tag2;
	}

	public void setTag2(String tag2) {
		this.tag2 = tag2;
	}

}
