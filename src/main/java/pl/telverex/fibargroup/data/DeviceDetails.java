/*
 * Simple XML binding for one device of the status answer: its id and a list of service, variable
 * and value states, which getStateValue scans for a lookup.
 */
package pl.telverex.fibargroup.data;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * One device of the controller's status answer with its state variables.
 */
@Root(name = "device", strict = false)
public class DeviceDetails {

	@Attribute
	private long id;

	@ElementList(required = false)
	private List<State> states = new ArrayList<State>();

	public long getId() {
		return id;
	}

	/**
	 * The value of the variable of the given service, or "" when the device has no such state.
	 */
	public String getStateValue(String service, String variable) {
		// Linear scan in list order; the first state matching both service and variable wins.
		for (State state : states) {
			if (service.equals(state.service) && variable.equals(state.variable)) {
				return state.value;
			}
		}
		return "";
	}

	@Root(name = "state", strict = false)
	public static class State {
		@Attribute
		private String service;
		@Attribute
		private String variable;
		/**
		 * A state without a value attribute keeps "", so a found state never yields null.
		 */
		@Attribute(required = false)
		private String value = "";
	}
}
