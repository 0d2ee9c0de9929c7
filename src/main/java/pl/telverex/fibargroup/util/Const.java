/*
 * Shared constants for the app: shared-preference keys, intent actions and extras, numeric codes,
 * request timeouts, remote-access and local request paths, login response markers, service and
 * variable identifiers, and icon names. Many of them are static but not final, so they can be
 * reassigned at runtime and every reader sees the new value.
 */
package pl.telverex.fibargroup.util;

public class Const {
	public static final boolean DEBUG = true;
	/**
	 * Name of the shared-preferences file that getHcIP reads, and PREFS_LOCAL_HCIP is the key for
	 * the controller IP stored in it.
	 */
	public static final String PREFS_FIBARO_NAME = "pl.telverex.fibaro";
	public static final String PREFS_LOCAL_HCIP = "pl.telverex.fibaro.local.hcip";
	public static final String PREFS_CENTRAL_LIST = "pl.telverex.fibaro.central.list";
	public static final String PREFS_SHORTCUTS_STRING = "pl.telverex.fibaro.shortcuts";
	public static final String PREFS_USE_REMOTE = "pl.telverex.fibaro.remote.enabled";
	public static final String PREFS_REMOTE_USERNAME = "pl.telverex.fibaro.remote.username";
	public static final String PREFS_REMOTE_PASSWORD = "pl.telverex.fibaro.remote.pass";
	public static final String PREFS_MOVED_ITEM_ID = "pl.telverex.fibaro.moveditem.id";
	public static final String PREFS_SHORTCUTS_LASTID = "pl.telverex.fibaro.shortcuts.lastid";
	public static final String PREFS_ROOM_CHECKED_POS = "pl.telverex.fibaro.room.checked.pos";
	public static final String PREFS_SECTION_CHECKED_POS = "pl.telverex.fibaro.section.checked.pos";
	/**
	 * Intent action strings. Senders and receivers must use the same constant for a broadcast to
	 * match.
	 */
	public static final String NAMEDAY_ACTION_RESP = "pl.telverex.fibaro.intent.action.MESSAGE_PROCESSED";
	public static final String LIGHT_ACTION_RESP = "pl.telverex.fibaro.intent.action.LIGHTS";
	public static final String BLIND_ACTION_RESP = "pl.telverex.fibaro.intent.action.BLIND";
	public static final String UPDATE_ACTION_RESP = "pl.telverex.fibaro.intent.action.UPDATE";
	public static final String UPDATE_ACTION_STATUS = "pl.telverex.fibaro.intent.action.UPDATE_STATUS";
	public static final String UPDATE_EXCEPTION_MSG = "pl.telverex.fibaro.intent.action.EXCEPTION";
	/**
	 * Keys for the extras passed along with those intents.
	 */
	public static final String PARAM_IN_ALL = "pl.telverex.fibaro.update.all";
	public static final String PARAM_OUT_LIGHT = "pl.telverex.fibaro.light";
	public static final String PARAM_OUT_LIGHT_ACTION = "pl.telverex.fibaro.light.action";
	public static final String PARAM_OUT_LIGHT_LEVEL = "pl.telverex.fibaro.light.level";
	public static final String PARAM_OUT_LIGHT_ROOM = "pl.telverex.fibaro.light.room";
	public static final String PARAM_OUT_LIGHT_DEVICE = "pl.telverex.fibaro.light.device";
	public static final String PARAM_OUT_BLIND = "pl.telverex.fibaro.blind";
	public static final String PARAM_OUT_BLIND_ACTION = "pl.telverex.fibaro.blind.action";
	public static final String PARAM_OUT_BLIND_ROOM = "pl.telverex.fibaro.blind.room";
	public static final int DEFAULT_ORDER = 999;
	public static final long SECTION_ALL = 0;
	public static final int ICON_REQUEST = 0;
	public static final int SCENE_ICON_REQUEST = 1;
	/**
	 * These coordinates have no initializer, so they stay 0.0 until some code assigns them.
	 */
	public static double HOME_LATITUDE;
	public static double HOME_LONGITUTDE;
	public static final int ROOM_ICON_INTENT = 0;
	public static final int SCENE_ICON_INTENT = 1;
	public static final int CAT_SWITCHER = 3;
	public static final int CAT_DIMMER = 2;
	public static final int CAT_REED = 4;
	public static final int CAT_THERMOSTATE = 5;
	public static final int CAT_CAMERA = 6;
	public static final int CAT_BLIND = 8;
	/**
	 * Category codes compared as plain ints. The values are not consecutive, so they cannot be
	 * used as array indexes.
	 */
	public static final int CAT_HUMIDITY_SENSOR = 16;
	public static final int CAT_TEMPERATURE_SENSOR = 17;
	public static final int RESPONSE_OK = 2;
	public static final int GESTURE_SWIPE_MIN_DISTANCE = 20;
	public static final int GESTURE_SWIPE_THRESHOLD_VELOCITY = 10;
	public static final int LOADER_TOP = 0;
	public static final int LOADER_CENTER = 1;
	public static final int LOADER_BOTTOM = 2;
	public static final int LOADER_OTHER = 3;

	/**
	 * The two update results use 1 and 2, and RESPONSE_OK above also uses 2, so a value alone does
	 * not show which set it belongs to.
	 */
	public static final int UPDATE_STATUS_OK = 1;
	public static final int UPDATE_STATUS_FAILED = 2;

	/**
	 * Not final: getHttpParams reads them on every request, so a new value applies from the next
	 * call. Both are milliseconds.
	 */
	public static int TIMEOUT_CONNECTION = 10000;
	public static int TIMEOUT_SOCKET = 10000;

	/**
	 * Form field names for the login POST built in getRemoteAccessParams.
	 */
	public static String LOGIN_USERNAME_PARAM = "login";
	public static String LOGIN_PASS_PARAM = "pwd";
	/**
	 * Host for every remote-access URL. Each path below is appended directly after it, so each
	 * path starts with '/'.
	 */
	public static String RA_ADDRESS = "dom.vendor.example";
	public static String HANDSHAKE_ADDRESS = "/iPhoneLogin.php";

	/**
	 * Appended to the stored controller IP to build the local URLs.
	 */
	public static String LOCAL_DATA_REQUEST_VER_1 = "/port_3480/data_request";
	public static String LOCAL_DATA_ACTION_REQUEST_VER_1 = "/port_49451/data_request";
	public static String REMOTE_DATA_REQUEST_VER_1 = "/proxy2.php";
	public static String REMOTE_DATA_ACTION_REQUEST_VER_1 = "/port_49451/data_request";
	/**
	 * Unlike the paths above, this is a complete URL with its own scheme and host.
	 */
	public static String NAME_DAY_REQUEST = "http://imieniny.vendor.example/imieniny.php";
	/**
	 * Markers searched for in the login response when it has no separator.
	 */
	public static String DATA_ERROR = "data_error";
	public static String LOGIN_ERROR = "login_error";
	/**
	 * The two must stay in step: the plain form is used with contains and the escaped form with
	 * split, because '|' means alternation in a regular expression.
	 */
	public static String LOGIN_SEPARATOR = "|||";
	public static String LOGIN_SEPARATOR_REGEXP = "\\|\\|\\|";
	public static long HOME_RANGE = 300;
	public static String REQ_OK = "OK";
	public static String JOB_OK = "<JobID>";

	/**
	 * Service identifier strings, used as given.
	 */
	public static String PHONE_SERVICE = "urn:fibaro-com:serviceId:FibaroIPhoneSettings1";
	public static String INTERFACE_SERVICE = "urn:fibaro-com:serviceId:ExternalInterfaceSettings1";
	public static String ALL_INTERFACE_SERVICE = "urn:fibaro-com:serviceId:AllInterfacesSettings1";
	public static String CAMERA_SERVICE = "urn:micasaverde-com:serviceId:Camera1";
	public static String DEVICE_SERVICE = "urn:micasaverde-com:serviceId:ZWaveDevice1";
	public static String TEMPERATURE_SERVICE = "urn:fibaro-com:serviceId:FibaroTemperatureSetpoint1_Heat";
	public static String RGR_SERVICE = "urn:fibaro-com:serviceId:FibaroDeviceRgr";

	/**
	 * Variable names, used as given. The two ending in '_' are prefixes, and a suffix is appended
	 * to them.
	 */
	public static String DEVICE_ORDER_VARIABLE = "IPhoneDevicesSortOrder";
	public static String ROOM_ORDER_VARIABLE = "IPhoneRoomsSortOrder";
	public static String ROOM_ICON_VARIABLE = "IPhoneRoomIcon_";
	public static String SCENE_ICON_VARIABLE = "IPhoneSceneIcon_";
	public static String IS_LIGHT_VARIABLE = "IsLight";
	public static String MJPEG_URL_VARIABLE = "DirectStreamingURL";
	public static String CAMERA_URL_VARIABLE = "URL";
	public static String CAMERA_USERNAME_VARIABLE = "Username";
	public static String CAMERA_PASSWORD_VARIABLE = "Password";
	public static String VARIABLE_SET_VARIABLE = "VariablesSet";
	public static String REED_ICON_VARIABLE = "DoorSensorType";
	public static String SHOW_CHILD_DEVICE_VARIABLE = "ShowChildDevice";
	public static String TARGET_TEMPERATURE_VARIABLE = "TargetSetpoint";
	public static String DEVICE_RDR_VARIABLE = "DeviceRgr";
	public static String MANUFACTURER_INFO_VARIABLE = "ManufacturerInfo";
	public static String HOUSE_NUMBER_VARIABLE = "HouseStreetNumber";
	public static String SCENES_INVISIBLE_VARIABLE = "ScenesHiddenInInterfaces";
	public static String DEVICE_TYPE_VARIABLE = "DeviceControlType";

	/**
	 * The defaults below are built from these prefixes, so the prefixes must stay declared above
	 * them. A forward reference to them in an initializer does not compile.
	 */
	public static String BIG_ICON_PREFIX = "room_";
	public static String SMALL_ICON_PREFIX = "top_";
	public static String BOTTOM_ICON_PREFIX = "blue_";
	public static String SCENE_ICON_PREFIX = "scene_";

	/**
	 * "room_" + "bedroom" gives "room_bedroom", so changing a prefix also changes the defaults
	 * built from it.
	 */
	public static String DEFAULT_ROOM_ICON = BIG_ICON_PREFIX + "bedroom";
	public static String DEFAULT_BOTTOM_ROOM_ICON = BOTTOM_ICON_PREFIX + "bedroom";
	public static String DEFAULT_LIGHT_ICON = "light_100";
	public static String DEFAULT_LIGHT_ICON_OFF = "light_0";
	public static String SWITCHER_ICON = "wlacznik_on";
	public static String SWITCHER_ICON_OFF = "wlacznik_off";
	public static String DEFAULT_DIMMER_ICON = "light_100";
	public static String DEFAULT_SCENE_ICON = SCENE_ICON_PREFIX + "main";

}
