/*
 * Groups rooms under a section id and name. It answers whether any light, or any device of a given
 * category, is on in those rooms, by asking each room in turn and stopping at the first match.
 */
package pl.telverex.fibargroup.data;

import java.util.LinkedHashMap;
import java.util.List;

import org.simpleframework.xml.Attribute;

public class Section implements BaseItem {
	
	public static final String TAG = Section.class.getSimpleName();
	
	public static String URL_OPERATION_ID = "id";
	@Attribute
	private long id;
	
	@Attribute
	private String name;
	
	/**
	 * Keyed by room id and kept in insertion order. It starts empty, so it is null only if
	 * setRooms is given null.
	 */
	private LinkedHashMap<Long, Room> rooms = new LinkedHashMap<Long, Room>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public boolean isAnyLightOn(){
		for (Room room : getRooms().values()) {
			if(room.isAnyLightOn()){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Unlike isAnyLightOn, this ignores the rooms map. It asks DataHelper for the rooms in this
	 * section that hold the category.
	 */
	public boolean isAnyDeviceOn(int deviceCategory){
		List<Room> rooms = DataHelper.getRoomsWithDeviceBySection(deviceCategory, getId());
		for (Room room : rooms) {
			if(room.isAnyDeviceOn(deviceCategory)){
				return true;
			}
		}
		return false;
	}

	public LinkedHashMap<Long, Room> getRooms() {
		return rooms;
	}

	public void setRooms(LinkedHashMap<Long, Room> rooms) {
		this.rooms = rooms;
	}
}
