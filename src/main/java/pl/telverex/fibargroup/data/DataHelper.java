/*
 * Keeps one static, app-wide copy of the controller's data and builds the in-memory model the
 * screens read. getBasicInformation, getExtendedInformation and getExtendedTemperature fetch XML,
 * over the local URL or the remote one, and parse it with Simple XML into root, rootDetails and
 * temperatureDetials. updateSimpleStructure then links them into three maps: sections to rooms,
 * rooms to devices, and devices by id, each ordered by the "id_position" strings read from the
 * central device. Both root and rootDetails must be loaded before updateSimpleStructure or
 * getScenes runs. The query methods only read these maps, while switchRooms and switchDevices swap
 * two positions, rebuild the order and send it back through Room.setRoomsOrder or
 * Device.setDeviceOrder.
 */
package pl.telverex.fibargroup.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import pl.telverex.fibargroup.data.device.Dimmer;
import pl.telverex.fibargroup.data.device.Switcher;
import pl.telverex.fibargroup.util.ConnectionHelper;
import pl.telverex.fibargroup.util.ConnectionUtils;
import pl.telverex.fibargroup.util.Const;
import pl.telverex.fibargroup.util.exeptions.AuthException;
import pl.telverex.fibargroup.util.exeptions.MissingNetworkException;

/**
 * Every member is static, so all callers share one root, one rootDetails and one set of maps for
 * the whole process.
 */
public class DataHelper {
	@SuppressWarnings("unused")
	private static final String TAG = DataHelper.class.getName();

	private static Context ctx = null;
	/**
	 * Starts as an empty RootDetails, not null, so getRootDetails(false, ...) returns this empty
	 * object until some call passes refreshData true.
	 */
	private static RootDetails rootDetails = new RootDetails();
	/**
	 * Null until getBasicInformation succeeds, and getRoot(boolean, ...) fetches whenever it is
	 * still null.
	 */
	private static Root root = null;
	private static TemperatureDetails temperatureDetials = null;
	/**
	 * The section maps hold the same Room objects as roomsWithDevices, so changing a room through
	 * one map shows in the other.
	 */
	private static LinkedHashMap<Long, Section> sectionsWithRooms = new LinkedHashMap<Long, Section>();
	private static LinkedHashMap<Long, Room> roomsWithDevices = new LinkedHashMap<Long, Room>();
	/**
	 * Keyed by device id and iterated in display order, because the order helpers insert devices
	 * by ascending position.
	 */
	private static LinkedHashMap<Long, Device> devicesMap = new LinkedHashMap<Long, Device>();

	private static String username;
	private static String password;
	private static String nameDay = "";
	/**
	 * Raw body of the most recent response, overwritten by each fetch just before it is parsed.
	 */
	private static String resultXml = "";
	/**
	 * Comma-separated "id_position" pairs from the central device, null until one non-empty value
	 * has been read; it keeps that value across calls.
	 */
	private static String devicesOrder;
	private static String roomsOrder;
	private static String city;

	/**
	 * Request parameters, rebuilt from scratch at the start of each fetch method.
	 */
	private static List<NameValuePair> params;

	public static String getPassword() {
		return password;
	}

	public static void setPassword(String password) {
		DataHelper.password = password;
	}

	public static String getUsername() {
		return username;
	}

	public static void setUsername(String username) {
		DataHelper.username = username;
	}

	/**
	 * Hides the scenes whose ids are listed on the central device, comma-separated. Example:
	 * hidden list "3,7" with scenes 1, 3 and 5 gives 1 and 5, and scene 3's visible flag is set to
	 * false. If there is no central device or the list is empty, every scene is returned and no
	 * flag is touched. A missing root or scene list gives an empty list.
	 */
	public static List<Scene> getScenes() {
		List<Scene> visibleScenes = new ArrayList<Scene>();
		List<Scene> allScenes = getRoot() != null && getRoot().getScenes() != null ? getRoot().getScenes() : visibleScenes;

		DeviceDetails controlDevice = getRootDetails().getCentralDevice();
		if (controlDevice != null) {
			String invisibleScenes = controlDevice.getStateValue(Const.INTERFACE_SERVICE, Const.SCENES_INVISIBLE_VARIABLE);
			// The returned state value is used directly, so getStateValue must give a string here,
			// possibly empty.
			if (invisibleScenes.length() > 0) {
				String[] invisibleScenesArr = invisibleScenes.split(",");
				for (Scene scene : allScenes) {
					scene.setVisible(true);
					for (String sceneId : invisibleScenesArr) {
						// Each entry goes through Integer.parseInt, so a blank or non-numeric
						// entry throws NumberFormatException.
						if (Integer.parseInt(sceneId) == scene.getId()) {
							scene.setVisible(false);
							break;
						}
					}
					if (scene.isVisible()) {
						visibleScenes.add(scene);
					}
				}
				return visibleScenes;
			}
		}
		return allScenes;
	}

	public static Context getContext() {
		return DataHelper.ctx;
	}

	public static void setContext(Context ctx) {
		DataHelper.ctx = ctx;
	}

	/**
	 * Rebuilds the room map in the stored order. Example: ["5_1","3_0"] with rooms 3, 5 and 8
	 * gives 3 (order 0) then 5 (order 1). Room 8 is not in the stored list and is left out, and
	 * stored ids with no matching room are skipped. defaultRoomsOrder runs first and empties every
	 * room's device map, even when the stored order wins.
	 */
	public static LinkedHashMap<Long, Room> getRoomsOrder(String[] roomsSorted, List<Room> roomsSimple) {
		// default orders
		LinkedHashMap<Long, Room> defaultOrderMap = defaultRoomsOrder(roomsSimple);

		// sorted orders
		LinkedHashMap<Long, Room> roomOrderMap = new LinkedHashMap<Long, Room>();

		// convert pairs: id_position to map<position, id>
		Map<Integer, Integer> roomPairOrder = getPairOrderMap(roomsSorted);

		// A list containing the default position falls back to the plain list order built above.
		if (!isDefaultOrder(roomPairOrder)) {
			for (Integer position : roomPairOrder.keySet()) {
				// The Integer id is unboxed and widened to long, so the lookup boxes it as a Long
				// and matches the map's Long keys. An Integer key would never match.
				long id = roomPairOrder.get(position);
				Room room = defaultOrderMap.get(id);
				if (room != null) {
					room.setRoomOrder(position);
					roomOrderMap.put(room.getId(), room);
				}
			}
		} else {
			roomOrderMap = defaultOrderMap;
		}
		return roomOrderMap;

	};

	/**
	 * Turns "id_position" entries into position to id. The TreeMap makes iteration run by
	 * ascending position, so "12_1,7_0" gives {0:7, 1:12}. When two entries share a position, the
	 * later one wins. An entry without "_" throws ArrayIndexOutOfBoundsException, and non-numeric
	 * parts throw NumberFormatException.
	 */
	private static Map<Integer, Integer> getPairOrderMap(String[] objectSorted) {
		Map<Integer, Integer> map = new TreeMap<Integer, Integer>();
		for (String pair : objectSorted) {
			String[] part = pair.split("_");
			map.put(Integer.valueOf(part[1]), Integer.valueOf(part[0]));
		}
		return map;
	}

	/**
	 * Numbers rooms 0, 1, 2 in list order and clears each room's devices so they can be attached
	 * again from the device map.
	 */
	private static LinkedHashMap<Long, Room> defaultRoomsOrder(List<Room> rooms) {
		LinkedHashMap<Long, Room> roomOrderMap = new LinkedHashMap<Long, Room>();
		int index = 0;
		for (Room room : rooms) {
			room.getDevices().clear();
			room.setRoomOrder(index);
			roomOrderMap.put(room.getId(), room);
			index++;
		}
		return roomOrderMap;
	}

	/**
	 * Inverse of getPairOrderMap: rooms 3 (order 1) and 5 (order 0) give "3_1,5_0". The map must
	 * not be empty, because with no comma lastIndexOf returns -1 and deleteCharAt(-1) throws.
	 */
	public static String generateRoomsOrder(LinkedHashMap<Long, Room> roomsOrder) {
		StringBuilder sb = new StringBuilder();
		Collection<Room> values = roomsOrder.values();
		for (Room room : values) {
			Integer roomOrder = room.getRoomOrder();
			String pair = String.valueOf(room.getId()) + "_" + String.valueOf(roomOrder) + ",";
			sb.append(pair);
		}
		// Drops only the trailing comma left by the last pair.
		sb.deleteCharAt(sb.lastIndexOf(","));
		return sb.toString();
	}

	/**
	 * Same format as generateRoomsOrder, using device ids and device orders, and it also needs a
	 * non-empty map.
	 */
	public static String generateDevicesOrder(LinkedHashMap<Long, Device> devicesOrder) {
		StringBuilder sb = new StringBuilder();
		Collection<Device> values = devicesOrder.values();
		for (Device device : values) {
			Integer deviceOrder = device.getDeviceOrder();
			String pair = String.valueOf(device.getId()) + "_" + String.valueOf(deviceOrder) + ",";
			sb.append(pair);
		}
		sb.deleteCharAt(sb.lastIndexOf(","));
		return sb.toString();
	}

	/**
	 * Device counterpart of getRoomsOrder. Devices missing from the stored list are left out of
	 * the result, and in updateSimpleStructure that also keeps them out of every room.
	 */
	private static LinkedHashMap<Long, Device> getDevicesOrder(String[] devicesSorted, List<Device> devices) {
		// default orders
		LinkedHashMap<Long, Device> defaultOrderMap = defaultDevicesOrder(devices);

		// sorted orders
		LinkedHashMap<Long, Device> deviceOrderMap = new LinkedHashMap<Long, Device>();

		// convert pairs: id_position to map<position, id>
		Map<Integer, Integer> devicePairOrder = getPairOrderMap(devicesSorted);

		if (!isDefaultOrder(devicePairOrder)) {
			for (Integer position : devicePairOrder.keySet()) {
				// Widened to long for the same Long-key lookup reason as in getRoomsOrder.
				long id = devicePairOrder.get(position);
				Device device = defaultOrderMap.get(id);
				if (device != null) {
					device.setDeviceOrder(position);
					deviceOrderMap.put(device.getId(), device);
				}
			}
		} else {
			deviceOrderMap = defaultOrderMap;
		}
		return deviceOrderMap;

	};

	/**
	 * A stored list carrying position 999 is treated as unsorted. This matters because all such
	 * entries share one position, and the TreeMap would keep only one of them.
	 */
	private static boolean isDefaultOrder(Map<Integer, Integer> roomPairOrder) {
		return roomPairOrder.containsKey(Const.DEFAULT_ORDER);
	}

	/**
	 * Numbers devices 0, 1, 2... in list order.
	 */
	private static LinkedHashMap<Long, Device> defaultDevicesOrder(List<Device> devices) {
		LinkedHashMap<Long, Device> deviceOrderMap = new LinkedHashMap<Long, Device>();
		for (Device device : devices) {
			if (device != null)
				device.setDeviceOrder(deviceOrderMap.size());
			// setDeviceOrder reads size() before this put, so the first device gets 0 and each
			// later one gets one more.
			deviceOrderMap.put(device.getId(), device);
		}
		return deviceOrderMap;
	}

	/**
	 * Scans every device in display order and keeps exact category matches.
	 */
	public static List<Device> getDevicesByCategory(int category) {
		Collection<Device> allDevices = DataHelper.getDevicesMap().values();
		List<Device> devicesByCat = new ArrayList<Device>();
		for (Device device : allDevices) {
			if (device.getCategory() == category) {
				devicesByCat.add(device);
			}
		}
		return devicesByCat;
	}
	
	/**
	 * roomId must be a key of roomsWithDevices, because the lookup result is dereferenced with no
	 * null check.
	 */
	public static List<Device> getDevicesByRoomByCategory(long roomId, int category) {
		return getRoomsWithDevices().get(roomId).getDevicesByCategories(category);
	}	

	/**
	 * Returns a new list of the section's rooms, or an empty list for an unknown id. The timing
	 * log runs only when the section is found.
	 */
	public static List<Room> getRoomsBySection(long sectionId) {
		long startTime = System.currentTimeMillis();
		Section section = getSectionById(sectionId);
		List<Room> roomsBySection = new ArrayList<Room>();
		if (section != null) {
			long endTime = System.currentTimeMillis();
			Log.d(TAG, "getRoomsBySection took " + (endTime - startTime) + "ms");
			return new ArrayList<Room>(section.getRooms().values());
		}
		return roomsBySection;
	}

	/**
	 * Replaces the device's details with the rootDetails entry that has the same id.
	 */
	public static void assingDeviceDetails(Device device, RootDetails rootDetails) {
		device.setDetails(rootDetails.getDeviceDetialsById(device.getId()));
	}

	/**
	 * Fetches the basic structure and caches it in root. On the local path it queries the local
	 * URL. On the remote path it reuses an existing temp code if there is one; otherwise it first
	 * logs in with the credentials from preferences through ConnectionUtils.getRemoteAccessParams.
	 * Network, auth and parse exceptions all reach the caller.
	 */
	public static Root getBasicInformation(Context ctx, boolean wifi) throws SocketTimeoutException, AuthException, Exception {
		long startTime = System.currentTimeMillis();
		Serializer serializer = new Persister();
		// Sized for the two common parameters; the remote branches add three more.
		params = new ArrayList<NameValuePair>(2);
		params.add(new BasicNameValuePair("id", "lu_sdata"));
		params.add(new BasicNameValuePair("output_format", "xml"));
		if (wifi) {
			Log.d(TAG, "[getBasicInformation] Using local connection");
			resultXml = ConnectionUtils.connectionGet(ConnectionUtils.getLocDataReqUrl(), params, null, null);
		} else {
			Log.d(TAG, "[getBasicInformation] Using remote connection");
			if (ConnectionHelper.getTempCode() != null) {
				params.add(new BasicNameValuePair("hc", ConnectionHelper.getHcId()));
				params.add(new BasicNameValuePair("temp", ConnectionHelper.getTempCode()));
				params.add(new BasicNameValuePair("_location", "port_3480%2Fdata_request"));
				resultXml = ConnectionUtils.connectionGet(ConnectionUtils.getRaDataReqUrl(), params, null, null);
			} else {
				// Stored remote credentials default to empty strings and are also copied into the
				// username and password fields.
				SharedPreferences prefs = ctx.getSharedPreferences(Const.PREFS_FIBARO_NAME, Context.MODE_PRIVATE);
				DataHelper.setUsername(prefs.getString(Const.PREFS_REMOTE_USERNAME, ""));
				DataHelper.setPassword(prefs.getString(Const.PREFS_REMOTE_PASSWORD, ""));
				// Runs before the hc and temp values are read, so those values come from
				// ConnectionHelper after this call.
				ConnectionUtils.getRemoteAccessParams(DataHelper.getUsername(), DataHelper.getPassword());
				params.add(new BasicNameValuePair("hc", ConnectionHelper.getHcId()));
				params.add(new BasicNameValuePair("temp", ConnectionHelper.getTempCode()));
				params.add(new BasicNameValuePair("_location", "port_3480%2Fdata_request"));
				resultXml = ConnectionUtils.connectionGet(ConnectionUtils.getRaDataReqUrl(), params, null, null);
			}
		}
		long endTime = System.currentTimeMillis();
		Log.d(TAG, "[getBasicInformation] time of internet conn = " + (endTime - startTime) + "ms");

		// If parsing throws, the assignment never happens and root keeps its previous value.
		root = serializer.read(Root.class, resultXml);
		long endTime2 = System.currentTimeMillis();
		Log.d(TAG, "[getBasicInformation] time of serializing = " + (endTime2 - endTime) + "ms");
		return root;
	}

	/**
	 * Same flow as getBasicInformation with the "status" request. The parsed RootDetails replaces
	 * rootDetails, and it carries the per-device details and the central device's state variables.
	 */
	public static RootDetails getExtendedInformation(Context ctx, boolean wifi) throws SocketTimeoutException, AuthException, Exception {
		long startTime = System.currentTimeMillis();
		Serializer serializer = new Persister();
		params = new ArrayList<NameValuePair>(2);
		params.add(new BasicNameValuePair("id", "status"));
		params.add(new BasicNameValuePair("output_format", "xml"));
		if (wifi) {
			Log.d(TAG, "[getExtendedInformation] Using wifi connection");
			resultXml = ConnectionUtils.connectionGet(ConnectionUtils.getLocDataReqUrl(), params, null, null);
		} else {
			Log.d(TAG, "[getExtendedInformation] Using remote connection");
			if (ConnectionHelper.getTempCode() != null) {
				params.add(new BasicNameValuePair("hc", ConnectionHelper.getHcId()));
				params.add(new BasicNameValuePair("temp", ConnectionHelper.getTempCode()));
				params.add(new BasicNameValuePair("_location", "port_3480%2Fdata_request"));
				resultXml = ConnectionUtils.connectionGet(ConnectionUtils.getRaDataReqUrl(), params, null, null);
			} else {
				SharedPreferences prefs = ctx.getSharedPreferences(Const.PREFS_FIBARO_NAME, Context.MODE_PRIVATE);
				DataHelper.setUsername(prefs.getString(Const.PREFS_REMOTE_USERNAME, ""));
				DataHelper.setPassword(prefs.getString(Const.PREFS_REMOTE_PASSWORD, ""));
				// In this branch AuthException and SocketTimeoutException from the remote login or
				// request are printed and not passed to the caller.
				try {
					ConnectionUtils.getRemoteAccessParams(DataHelper.getUsername(), DataHelper.getPassword());
					params.add(new BasicNameValuePair("hc", ConnectionHelper.getHcId()));
					params.add(new BasicNameValuePair("temp", ConnectionHelper.getTempCode()));
					params.add(new BasicNameValuePair("_location", "port_3480%2Fdata_request"));
					resultXml = ConnectionUtils.connectionGet(ConnectionUtils.getRaDataReqUrl(), params, null, null);
				} catch (AuthException e) {
					e.printStackTrace();
				} catch (SocketTimeoutException e) {
					e.printStackTrace();
				}
			}
		}
		long enTime = System.currentTimeMillis();
		Log.d(TAG, "[getExtendedInformation] time of internet conn = " + (enTime - startTime) + "ms");
		// A parse failure propagates and leaves rootDetails unchanged.
		rootDetails = serializer.read(RootDetails.class, resultXml);
		long enTime2 = System.currentTimeMillis();
		Log.d(TAG, "[getExtendedInformation] time of serializing = " + (enTime2 - enTime) + "ms");
		return rootDetails;
	}

	public static Root getRoot() {
		return root;
	}

	/**
	 * Fetches when nothing is cached or refreshData is true, and otherwise returns the cached
	 * root. It also records ctx.
	 */
	public static Root getRoot(boolean refreshData, Context ctx, boolean wifi) throws SocketTimeoutException, AuthException, Exception {
		DataHelper.ctx = ctx;
		return root == null ? getBasicInformation(ctx, wifi) : refreshData ? getBasicInformation(ctx, wifi) : root;
	}

	public static RootDetails getRootDetails() {
		return rootDetails;
	}

	/**
	 * Because rootDetails starts non-null, only refreshData true triggers the first real fetch.
	 */
	public static RootDetails getRootDetails(boolean refreshData, Context ctx, boolean wifi) throws SocketTimeoutException, AuthException, Exception {
		DataHelper.ctx = ctx;
		return rootDetails == null ? getExtendedInformation(ctx, wifi) : (refreshData ? getExtendedInformation(ctx, wifi) : rootDetails);
	}

	/**
	 * Same caching rule for temperature data, but unlike the other two cached getters it does not
	 * record ctx.
	 */
	public static TemperatureDetails getTemperatureDetails(boolean refreshData, Context ctx, boolean wifi) throws SocketTimeoutException,
			AuthException, Exception {
		return temperatureDetials == null ? getExtendedTemperature(ctx, wifi) : (refreshData ? getExtendedTemperature(ctx, wifi) : temperatureDetials);
	}

	/**
	 * Returns the first matching device's target, or -1 when temperature data is not loaded or no
	 * device has this id.
	 */
	public static int getTargetTemperature(long thermoId) {
		if (temperatureDetials != null && temperatureDetials.getDevices() != null) {
			for (TemperatureDevice tempDevice : temperatureDetials.getDevices()) {
				if (tempDevice.getId() == thermoId) {
					return tempDevice.getTargetTemp();
				}
			}
		}
		return -1;
	}

	/**
	 * Sends only the request id with no output format, and caches the parsed result in
	 * temperatureDetials.
	 */
	public static TemperatureDetails getExtendedTemperature(Context ctx, boolean wifi) throws SocketTimeoutException, AuthException, Exception {
		Serializer serializer = new Persister();
		params = new ArrayList<NameValuePair>(1);
		params.add(new BasicNameValuePair("id", "lr_wwGetCurrentDestinationTemperature"));
		if (wifi) {
			Log.d(TAG, "Using local connection");
			resultXml = ConnectionUtils.connectionGet(ConnectionUtils.getLocDataReqUrl(), params, null, null);
		} else {
			Log.d(TAG, "Using remote connection");
			if (ConnectionHelper.getTempCode() != null) {
				params.add(new BasicNameValuePair("hc", ConnectionHelper.getHcId()));
				params.add(new BasicNameValuePair("temp", ConnectionHelper.getTempCode()));
				params.add(new BasicNameValuePair("_location", "port_3480%2Fdata_request"));
				resultXml = ConnectionUtils.connectionGet(ConnectionUtils.getRaDataReqUrl(), params, null, null);
			} else {
				SharedPreferences prefs = ctx.getSharedPreferences(Const.PREFS_FIBARO_NAME, Context.MODE_PRIVATE);
				DataHelper.setUsername(prefs.getString(Const.PREFS_REMOTE_USERNAME, ""));
				DataHelper.setPassword(prefs.getString(Const.PREFS_REMOTE_PASSWORD, ""));
				ConnectionUtils.getRemoteAccessParams(DataHelper.getUsername(), DataHelper.getPassword());
				params.add(new BasicNameValuePair("hc", ConnectionHelper.getHcId()));
				params.add(new BasicNameValuePair("temp", ConnectionHelper.getTempCode()));
				params.add(new BasicNameValuePair("_location", "port_3480%2Fdata_request"));
				resultXml = ConnectionUtils.connectionGet(ConnectionUtils.getRaDataReqUrl(), params, null, null);
			}
		}
		temperatureDetials = serializer.read(TemperatureDetails.class, resultXml);
		return temperatureDetials;
	}

	/**
	 * Returns true unless the stored preference asks for remote access; an unset preference counts
	 * as local. It throws MissingNetworkException when the connection check fails.
	 */
	public static boolean useLocalConnection(Context ctx) throws MissingNetworkException {
		if (ConnectionUtils.checkInternetConnection(ctx)) {
			SharedPreferences prefs = ctx.getSharedPreferences(Const.PREFS_FIBARO_NAME, Context.MODE_PRIVATE);
			boolean remote = prefs.getBoolean(Const.PREFS_USE_REMOTE, false);
			return remote ? false : true;
		} else {
			Log.e(TAG, "[useLocalConnection] No internet available");
			throw new MissingNetworkException("Internet not available");
		}
	}

	/**
	 * A room is added once, at its first dimmer or switcher whose wrapper reports a light, and the
	 * break then moves on to the next room.
	 */
	public static List<Room> getRoomsWithLightBySection(long sectionId) {
		List<Room> roomsWithLight = new ArrayList<Room>();
		List<Room> rooms = getRoomsBySection(sectionId);
		for (Room room : rooms) {
			for (Device device : room.getDevices().values()) {
				if (device.getCategory() == Const.CAT_DIMMER) {
					Dimmer dimmer = new Dimmer(device);
					if (dimmer.isLight()) {
						roomsWithLight.add(room);
						break;
					}
				}
				if (device.getCategory() == Const.CAT_SWITCHER) {
					Switcher switcher = new Switcher(device);
					if (switcher.isLight()) {
						roomsWithLight.add(room);
						break;
					}
				}
			}
		}
		return roomsWithLight;
	}

	/**
	 * Checks every room in display order and keeps those with at least one device of the category.
	 */
	public static List<Room> getRoomsWithDevice(int category) {
		List<Room> roomsWithDevice = new ArrayList<Room>();
		for (Room room : DataHelper.getRoomsWithDevices().values()) {
			List<Device> devices = room.getDevicesByCategories(category);
			if (devices.size() > 0) {
				roomsWithDevice.add(room);
			}
		}
		return roomsWithDevice;
	}

	public static List<Room> getRoomsWithDeviceBySection(int category, long sectionId) {
		List<Room> roomsWithDeviceSection = new ArrayList<Room>();
		List<Room> roomsWithDevice = getRoomsWithDevice(category);
		// The synthetic all-rooms id skips section filtering.
		if (Const.SECTION_ALL == sectionId) {
			roomsWithDeviceSection.addAll(roomsWithDevice);
		} else {
			for (Room room : roomsWithDevice) {
				if (room.getSection() == sectionId) {
					roomsWithDeviceSection.add(room);
				}
			}
		}
		return roomsWithDeviceSection;
	}

	/**
	 * Returns new Dimmer and Switcher objects built from the room's devices, not the entries of
	 * devicesMap, and an empty list for an unknown room.
	 */
	public static List<Device> getLightsInRoom(long id) {
		List<Device> lightsinRoom = new ArrayList<Device>();
		Room roomWithLight = getRoomById(id);
		if (roomWithLight != null) {
			for (Device device : roomWithLight.getDevicesByCategories(Const.CAT_DIMMER, Const.CAT_SWITCHER)) {
				if (Const.CAT_DIMMER == device.getCategory()) {
					Dimmer dimmer = new Dimmer(device);
					if (dimmer.isLight()) {
						lightsinRoom.add(dimmer);
					}
				} else if (Const.CAT_SWITCHER == device.getCategory()) {
					Switcher switcher = new Switcher(device);
					if (switcher.isLight()) {
						lightsinRoom.add(switcher);
					}
				}
			}
			return lightsinRoom;
		}
		return lightsinRoom;
	}

	/**
	 * Joins room ids with "_": rooms 3 and 5 give "3_5". Null or empty input gives "0".
	 */
	public static String getListOfRooms(List<Room> rooms) {
		StringBuilder listOfRooms = new StringBuilder();
		if (rooms != null && rooms.size() > 0) {
			for (Room room : rooms) {
				listOfRooms.append(room.getId() + "_");
			}
			listOfRooms.deleteCharAt(listOfRooms.lastIndexOf("_"));
		} else {
			listOfRooms.append("0");
		}
		return listOfRooms.toString();
	}

	public static String getNameDay() {
		return nameDay;
	}

	public static void setNamDay(String nameDay) {
		DataHelper.nameDay = nameDay;
	}

	/**
	 * getScenes rebuilds the filtered list on each call in the loop. The result is the index
	 * within visible scenes only, or -1.
	 */
	public static int getSceneListPosition(long id) {
		for (int i = 0; i < getScenes().size(); i++) {
			if (getScenes().get(i).getId() == id)
				return i;
		}
		return -1;
	}

	/**
	 * Returns the display position of the device with this id. The id must be present in
	 * devicesMap.
	 */
	public static int getDeviceMapKey(int key) {
		// the map is keyed by Long, so look up with a long id
		return getDevicesMap().get((long) key).getDeviceOrder();
	}

	/**
	 * Changes only the local model. A dimmer gets level newValue*100, so 1 gives 100 and 0 gives
	 * 0. The put stores the Dimmer or Switcher object under the same id, replacing the previous
	 * entry.
	 */
	public static void switchLightsInRoom(int newValue, long roomId) {
		for (Device device : DataHelper.getLightsInRoom(roomId)) {
			device.setStatus(newValue);
			if (device.getCategory() == Const.CAT_DIMMER) {
				device.setLevel(newValue * 100);
			}
			getDevicesMap().put(device.getId(), device);
		}
	}

	/**
	 * Like switchLightsInRoom but for one category of any device; blinds also get level
	 * newValue*100. The int roomId is widened to the long the room lookup needs.
	 */
	public static void switchDevicesInRoom(int newValue, int roomId, int category) {
		for (Device device : DataHelper.getDevicesByRoomByCategory(roomId, category)) {
			device.setStatus(newValue);
			if (device.getCategory() == Const.CAT_DIMMER || device.getCategory() == Const.CAT_BLIND) {
				device.setLevel(newValue * 100);
			}
			getDevicesMap().put(device.getId(), device);
		}
	}

	public static String getCity() {
		return city;
	}

	/**
	 * Rebuilds sections, rooms and devices from root and rootDetails, both of which must already
	 * be loaded. With assing set, a non-empty room or device order from the central device replaces
	 * roomsOrder or devicesOrder. An empty one leaves the previous value in place.
	 */
	public static void updateSimpleStructure(boolean assing) {
		long startTime = System.currentTimeMillis();
		Log.d(TAG, "Update simple structure started...");

		// sections
		List<Section> sections = new ArrayList<Section>();
		// The synthetic section is added first, so it leads the iteration of sectionsMap.
		Section allSection = new Section();
		allSection.setId(Const.SECTION_ALL);
		allSection.setName("Wszystkie");
		sections.add(allSection);
		// Needs root loaded; the sections from the server follow the synthetic one.
		sections.addAll(DataHelper.getRoot().getSections());
		LinkedHashMap<Long, Section> sectionsMap = new LinkedHashMap<Long, Section>();
		for (Section section : sections) {
			sectionsMap.put(section.getId(), section);
		}

		// rooms
		List<Room> rooms = new ArrayList<Room>();
		rooms.addAll(DataHelper.getRoot().getRooms());

		// rooms order stored on the central device
		if (assing) {
			DeviceDetails controlDevice = getRootDetails().getCentralDevice();
			if (controlDevice != null) {
				String tempSorted = controlDevice.getStateValue(Const.PHONE_SERVICE, Const.ROOM_ORDER_VARIABLE);
				// An empty value keeps the previous roomsOrder, so an order read once keeps
				// applying later, including when assing is false.
				if (tempSorted.length() > 0) {
					roomsOrder = tempSorted;
				}
				if (controlDevice.getStateValue(Const.PHONE_SERVICE, Const.DEVICE_ORDER_VARIABLE).length() > 0) {
					devicesOrder = controlDevice.getStateValue(Const.PHONE_SERVICE, Const.DEVICE_ORDER_VARIABLE);
				}
			}
		}
		LinkedHashMap<Long, Room> roomsMap;
		// With no order ever read, rooms simply take list order.
		if (roomsOrder != null) {
			String[] roomsSorted;
			roomsSorted = roomsOrder.split(",");
			roomsMap = DataHelper.getRoomsOrder(roomsSorted, rooms);
		} else {
			roomsMap = DataHelper.defaultRoomsOrder(rooms);
		}

		// devices
		List<Device> devices = new ArrayList<Device>(DataHelper.getRoot().getDevices());
		// Devices take the order stored on the central device as rooms do.
		LinkedHashMap<Long, Device> devicesMap = devicesOrder != null ? DataHelper.getDevicesOrder(devicesOrder.split(","), devices)
				: DataHelper.defaultDevicesOrder(devices);
		// Going through devicesMap in display order fills each room's device map in display order
		// too. Room ids are parsed with Long.valueOf, and devices whose room is not in roomsMap
		// stay only in devicesMap.
		for (Device device : devicesMap.values()) {
			DataHelper.assingDeviceDetails(device, DataHelper.getRootDetails());
			Long key = Long.valueOf(device.getRoom());
			if (roomsMap.containsKey(key))
				roomsMap.get(key).getDevices().put(device.getId(), device);
		}

		// ***update sections and rooms
		// add rooms to 'all' section
		Section allRoomsSection = sectionsMap.get(Const.SECTION_ALL);
		if (allRoomsSection != null) {
			// The all-rooms section receives every room, while the loop below also places each
			// room in its own section.
			allRoomsSection.getRooms().putAll(roomsMap);
		}
		for (Room room : roomsMap.values()) {
			// room.getSection() is a long that boxes to Long, matching the map keys. Rooms with an
			// unknown section appear only under the all-rooms section.
			if (sectionsMap.containsKey(room.getSection())) {
				sectionsMap.get(room.getSection()).getRooms().put(room.getId(), room);
			}
		}
		// Each of the three maps is replaced by reference; the previous maps are not changed by
		// these setters.
		DataHelper.setSectionsWithRooms(sectionsMap);
		DataHelper.setRoomsWithDevices(roomsMap);
		DataHelper.setDevicesMap(devicesMap);
		long endTime = System.currentTimeMillis();
		Log.d(TAG, "Update simple structure finished, took " + (endTime - startTime) + "ms");
	}

	public static void updateExtendedStructure() {
	}

	/**
	 * Rebuilds the maps from the current rooms and devices instead of from root. Without a central
	 * device, roomsMap and devicesMap stay empty and the empty maps are installed.
	 */
	public static void updateExtendedStructureOld() {
		long startTime = System.currentTimeMillis();
		Log.d(TAG, "Update extended structure started...");
		// Only the map is copied; the Section objects are shared, so clearing their rooms empties
		// the live sections at once.
		LinkedHashMap<Long, Section> sectionsMap = new LinkedHashMap<Long, Section>(getSectionsWithRooms());
		for (Section section : sectionsMap.values()) {
			section.getRooms().clear();
		}

		LinkedHashMap<Long, Room> roomsMap = new LinkedHashMap<Long, Room>();

		DeviceDetails controlDevice = getRootDetails().getCentralDevice();
		if (controlDevice != null) {
			String tempSorted = controlDevice.getStateValue(Const.PHONE_SERVICE, Const.ROOM_ORDER_VARIABLE);
			// Unlike updateSimpleStructure, an empty stored value overwrites roomsOrder here.
			roomsOrder = tempSorted;
			if (tempSorted.length() > 0) {
				String[] roomsSorted = roomsOrder.split(",");
				roomsMap = getRoomsOrder(roomsSorted, new ArrayList<Room>(getRoomsWithDevices().values()));
			} else {
				roomsMap = defaultRoomsOrder(new ArrayList<Room>(getRoomsWithDevices().values()));
			}
		}

		LinkedHashMap<Long, Device> devicesMap = new LinkedHashMap<Long, Device>();
		if (controlDevice != null) {
			String tempSorted = controlDevice.getStateValue(Const.PHONE_SERVICE, Const.DEVICE_ORDER_VARIABLE);
			if (tempSorted.length() > 0) {
				String[] devicesSorted = tempSorted.split(",");
				devicesMap = getDevicesOrder(devicesSorted, new ArrayList<Device>(getDevicesMap().values()));
			} else {
				devicesMap = defaultDevicesOrder(new ArrayList<Device>(getDevicesMap().values()));
			}
		}

		for (Device device : devicesMap.values()) {
			DataHelper.assingDeviceDetails(device, DataHelper.getRootDetails());
			Long key = Long.valueOf(device.getRoom());
			if (roomsMap.containsKey(key))
				roomsMap.get(key).getDevices().put(device.getId(), device);
		}

		// ***update sections and rooms
		// add rooms to 'all' section
		Section allRoomsSection = sectionsMap.get(Const.SECTION_ALL);
		if (allRoomsSection != null) {
			allRoomsSection.getRooms().putAll(roomsMap);
		}
		for (Room room : roomsMap.values()) {
			if (sectionsMap.containsKey(room.getSection())) {
				sectionsMap.get(room.getSection()).getRooms().put(room.getId(), room);
			}
		}
		DataHelper.setSectionsWithRooms(sectionsMap);
		DataHelper.setRoomsWithDevices(roomsMap);
		DataHelper.setDevicesMap(devicesMap);
		long endTime = System.currentTimeMillis();
		Log.d(TAG, "Update extended structure finished, took " + (endTime - startTime) + "ms");
	}

	/**
	 * The lock covers only swapping the reference; iterating a returned map is not covered by it.
	 */
	public synchronized static void setSectionsWithRooms(LinkedHashMap<Long, Section> sections) {
		DataHelper.sectionsWithRooms = sections;
	}

	public synchronized static Map<Long, Section> getSectionsWithRooms() {
		return DataHelper.sectionsWithRooms;
	}

	/**
	 * Returns null for an unknown id.
	 */
	public static Section getSectionById(long sectionId) {
		return sectionsWithRooms.get(sectionId);
	}

	public synchronized static LinkedHashMap<Long, Room> getRoomsWithDevices() {
		return DataHelper.roomsWithDevices;
	}

	public synchronized static void setRoomsWithDevices(LinkedHashMap<Long, Room> rooms) {
		DataHelper.roomsWithDevices = rooms;
	}

	/**
	 * Returns null when no room has this id.
	 */
	public static Room getRoomById(long id) {
		logDebug("getRoomById " + id);
		return roomsWithDevices.get(id);
	}

	/**
	 * Returns the live room map of the section, or a new empty map when the id is unknown.
	 */
	public static LinkedHashMap<Long, Room> getRoomsBySectionId(int sectionId) {
		// the map is keyed by Long, so look up with a long id
		return getSectionsWithRooms().containsKey((long) sectionId)?getSectionsWithRooms().get((long) sectionId)
				.getRooms():new LinkedHashMap<Long, Room>();
	}

	public synchronized static LinkedHashMap<Long, Device> getDevicesMap() {
		return DataHelper.devicesMap;
	}

	public synchronized static void setDevicesMap(LinkedHashMap<Long, Device> devices) {
		DataHelper.devicesMap = devices;
	}

	/**
	 * Returns null when the id is not in devicesMap.
	 */
	public static Device getDeviceById(long id) {
		logDebug("getDeviceById " + id);		
		return getDevicesMap().get(id);
	}

	/**
	 * Id 0 means devices whose room field parses to 0. Any other id returns a copy of that room's
	 * devices, or an empty list if the room is unknown.
	 */
	public static List<Device> getDevicesByRoom(long id) {
		logDebug("getDevicesByRoom " + id);
		if (id == 0) { // devices without a room, except category 6
			List<Device> notScenes = new ArrayList<Device>();
			List<Device> devices2 = new ArrayList<Device>(getDevicesMap().values());
			for (Device device : devices2) {
				// Long.parseLong on the room field throws for a non-numeric value.
				if ((Long.parseLong(device.getRoom()) == 0) && device.getCategory() != Const.CAT_CAMERA)
					notScenes.add(device);
			}
			return notScenes;
		}
		Room room = DataHelper.getRoomsWithDevices().get(id);
		return room != null?new ArrayList<Device>(room.getDevices().values()):new ArrayList<Device>();
	}

	/**
	 * Swaps the positions of two rooms, rebuilds the map in the new order, reattaches rooms to
	 * sections and sends the order to the controller. Example: rooms 3 (0) and 5 (1) become
	 * "3_1,5_0", which gives the order 5 then 3. The new maps are installed only when
	 * refreshStructure is true, but the live sections are emptied either way.
	 */
	public static void switchRooms(Context ctx, BaseItem room1, BaseItem room2, boolean refreshStructure) {
		LinkedHashMap<Long, Section> sectionsMap = new LinkedHashMap<Long, Section>(DataHelper.getSectionsWithRooms());
		for (Section section : sectionsMap.values()) {
			section.getRooms().clear();
		}
		// This local map shadows the static roomsOrder string field inside this method.
		LinkedHashMap<Long, Room> roomsOrder = new LinkedHashMap<Long, Room>(DataHelper.getRoomsWithDevices());

		Room firstRoom = roomsOrder.get(room1.getId());
		Room secondRoom = roomsOrder.get(room2.getId());

		// Both ids must be present, since the looked-up rooms are dereferenced directly.
		int orderFirst = firstRoom.getRoomOrder();
		int orderSecond = secondRoom.getRoomOrder();
		firstRoom.setRoomOrder(orderSecond);
		secondRoom.setRoomOrder(orderFirst);

		String tempSorted = generateRoomsOrder(roomsOrder);

		if (tempSorted.length() > 0) {
			String[] roomsSorted = tempSorted.split(",");
			// Going through getRoomsOrder also clears every room's device map through
			// defaultRoomsOrder.
			roomsOrder = DataHelper.getRoomsOrder(roomsSorted, new ArrayList<Room>(roomsOrder.values()));
		}

		// ***update sections and rooms
		// add rooms to 'all' section
		Section allRoomsSection = sectionsMap.get(Const.SECTION_ALL);
		if (allRoomsSection != null) {
			allRoomsSection.getRooms().putAll(roomsOrder);
		}
		for (Room room : roomsOrder.values()) {
			if (sectionsMap.containsKey(room.getSection())) {
				sectionsMap.get(room.getSection()).getRooms().put(room.getId(), room);
			}
		}

		// A missing network shows a Toast and the local changes still stand, so this must run on a
		// thread that can show a Toast.
		try {
			Room.setRoomsOrder(ctx, roomsOrder);
		} catch (MissingNetworkException e) {
			Toast.makeText(ctx, "No internet connection", Toast.LENGTH_LONG).show();
		}
		if (refreshStructure) {
			DataHelper.sectionsWithRooms = sectionsMap;
			DataHelper.setRoomsWithDevices(roomsOrder);
		}
	}

	/**
	 * Same swap as switchRooms, applied to devices.
	 */
	public static void switchDevices(Context ctx, BaseItem device1, BaseItem device2, boolean refreshStructure) {
		// Only the map is copied; the two swapped Device objects are shared with devicesMap.
		LinkedHashMap<Long, Device> devicesOrder = new LinkedHashMap<Long, Device>(DataHelper.getDevicesMap());

		Device firstDevice = devicesOrder.get(device1.getId());
		Device secondDevice = devicesOrder.get(device2.getId());

		int orderFirst = firstDevice.getDeviceOrder();
		int orderSecond = secondDevice.getDeviceOrder();
		firstDevice.setDeviceOrder(orderSecond);
		secondDevice.setDeviceOrder(orderFirst);
		// Example: devices 10 (0) and 11 (1) become "10_1,11_0", which gives the order 11 then 10.
		String tempSorted = generateDevicesOrder(devicesOrder);

		if (tempSorted.length() > 0) {
			String[] devicesSorted = tempSorted.split(",");
			devicesOrder = getDevicesOrder(devicesSorted, new ArrayList<Device>(devicesOrder.values()));
		}
		try {
			Device.setDeviceOrder(ctx, devicesOrder);
		} catch (MissingNetworkException e) {
			Toast.makeText(ctx, "No internet connection", Toast.LENGTH_LONG).show();
		}
		// Without refreshStructure, devicesMap keeps its old iteration order, although the two
		// devices already carry their swapped positions.
		if (refreshStructure)
			DataHelper.setDevicesMap(devicesOrder);
	}

	public static void logDebug(String message) {
		Log.d(TAG, message);
	}

	/**
	 * Single callback with no arguments and no result.
	 */
	public interface RefreshDataObserver {
		public void onRefreshed();
	}
}
