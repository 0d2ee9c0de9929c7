/*
 * Simple XML binding for the lu_sdata answer's root element. strict=false lets unmapped elements
 * pass, and each of the four lists starts empty. The getters hand out the field lists themselves.
 */
package pl.telverex.fibargroup.data;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;

/**
 * The controller's lu_sdata answer: its sections, rooms, scenes and devices.
 */
@org.simpleframework.xml.Root(name = "root", strict = false)
public class Root {

	@ElementList(required = false)
	private List<Section> sections = new ArrayList<Section>();

	@ElementList(required = false)
	private List<Room> rooms = new ArrayList<Room>();

	@ElementList(required = false)
	private List<Scene> scenes = new ArrayList<Scene>();

	@ElementList(required = false)
	private List<Device> devices = new ArrayList<Device>();

	public List<Section> getSections() {
		return sections;
	}

	public List<Room> getRooms() {
		return rooms;
	}

	public List<Scene> getScenes() {
		return scenes;
	}

	public List<Device> getDevices() {
		return devices;
	}
}
