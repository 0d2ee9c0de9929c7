package pl.telverex.fibargroup.data;

import org.simpleframework.xml.Attribute;

public class Tooltip {

	@Attribute
	private static int display;

	/**
	 * Optional attribute; it stays null when absent from the XML.
	 */
	@Attribute(required = false)
	private String tag2;

	public static int getDisplay() {
		return display;
	}

	public static void setDisplay(int display) {
		Tooltip.display = display;
	}

	public String getTag2() {
		return tag2;
	}

	public void setTag2(String tag2) {
		this.tag2 = tag2;
	}

}
