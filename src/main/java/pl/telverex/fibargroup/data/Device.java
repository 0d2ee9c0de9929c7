/*
 * Models one controller device as read by Simple XML from a device element: identity, room,
 * category and a set of optional state readings such as level, temperature, tripped and armed.
 * Besides plain accessors it sends commands to the controller. startLocalAction and
 * startRemoteAction build the same lu_action query for this device's id, and the remote form adds
 * credentials from ConnectionHelper. The static setDeviceOrder uploads the order of a device map
 * over whichever connection DataHelper.useLocalConnection picks. isVisible limits which categories
 * Room exposes through getDevicesByCategories.
 */
package pl.telverex.fibargroup.data;

import android.content.Context;
import android.util.Log;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

import pl.telverex.fibargroup.interfaces.Visibility;
import pl.telverex.fibargroup.util.ConnectionHelper;
import pl.telverex.fibargroup.util.ConnectionUtils;
import pl.telverex.fibargroup.util.Const;
import pl.telverex.fibargroup.util.exeptions.AuthException;
import pl.telverex.fibargroup.util.exeptions.MissingNetworkException;

@Root(name = "device", strict = false)
public class Device implements BaseItem, Visibility {

    public static String TAG = Device.class.getName();

    @Attribute
    private long id;
    @Attribute
    private String name;
    @Attribute
    private String room;
    @Attribute
    private int category;
    /**
     * Optional numeric attributes below keep their Java default of 0, and optional strings stay
     * null, when the attribute is absent from the XML.
     */
    @Attribute(required = false)
    private int subcategory;
    @Attribute(required = false)
    private int parent;
    @Attribute(required = false)
    private String altid;
    @Attribute(required = false)
    private int status;
    /**
     * Held as a double so a fractional level in the XML can be parsed, even though the accessors
     * expose an int.
     */
    @Attribute(required = false)
    private double level;
    @Attribute(required = false)
    private int temperature;
    @Attribute(required = false)
    private int humidity;
    @Attribute(required = false)
    private int tripped;
    @Attribute(required = false)
    private int armed;
    @Attribute(required = false)
    private int heatsp;
    @Attribute(required = false)
    private String ip;
    @Attribute(required = false)
    private int state;
    @Attribute(required = false)
    private int watts;
    @Attribute(required = false)
    private int kwh;
    @Attribute(required = false)
    private String comment;
    @Attribute(required = false)
    private String condition;
    @Attribute(required = false)
    private String icon;

    /**
     * Carries no Simple XML annotation, so parsing leaves it null; it is only filled through
     * setDetails.
     */
    private DeviceDetails details;

    /**
     * Boxed and not read from XML, so it stays null until setDeviceOrder(Integer) is called.
     */
    private Integer deviceOrder;

    public DeviceDetails getDetails() {
        return details;
    }

    public void setDetails(DeviceDetails details) {
        this.details = details;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getSubcategory() {
        return subcategory;
    }

    public void setSubcategory(int subcategory) {
        this.subcategory = subcategory;
    }

    public int getParent() {
        return parent;
    }

    public void setParent(int parent) {
        this.parent = parent;
    }

    public String getAltid() {
        return altid;
    }

    public void setAltid(String altid) {
        this.altid = altid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getLevel() {
        // The cast truncates toward zero: 37.9 returns 37 and 0.5 returns 0, which fails the level
        // > 0 test in Room.isAnyDeviceOn for a blind.
        return (int) level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getHumidity() {
        return humidity;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    public int getTripped() {
        return tripped;
    }

    public void setTripped(int tripped) {
        this.tripped = tripped;
    }

    public int getArmed() {
        return armed;
    }

    public void setArmed(int armed) {
        this.armed = armed;
    }

    public int getHeatsp() {
        return heatsp;
    }

    public void setHeatsp(int heatsp) {
        this.heatsp = heatsp;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getWatts() {
        return watts;
    }

    public void setWatts(int watts) {
        this.watts = watts;
    }

    public int getKwh() {
        return kwh;
    }

    public void setKwh(int kwh) {
        this.kwh = kwh;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Method to start local URL device action
     *
     * @param actionName           - action name
     * @param serviceID            - service ID
     * @param urlValueName         - action parameter name
     * @param urlValueVariablename - action parameter value
     * @return Server response
     * @throws java.net.SocketTimeoutException
     * @throws AuthException
     */
    public String startLocalAction(String actionName, String serviceID, String urlValueName, String urlValueVariablename)
            throws SocketTimeoutException, AuthException {
        // Pairs go out in this order: operation id fixed to lu_action, the device number from
        // getId, action, serviceId, then one caller-named pair. For example, device 12 with
        // urlValueName x and value 1 yields id=lu_action, DeviceNum=12, action, serviceId, x=1.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair(URL_OPERATION_ID, URL_OPERATION_ID_VALUE));
        nameValuePairs.add(new BasicNameValuePair(URL_DEVICE_ID, String.valueOf(getId())));
        nameValuePairs.add(new BasicNameValuePair(URL_ACTION_NAME, actionName));
        nameValuePairs.add(new BasicNameValuePair(URL_SERVICE_ID, serviceID));
        nameValuePairs.add(new BasicNameValuePair(urlValueName, urlValueVariablename));
        // Timeouts and auth failures from connectionGet propagate to the caller, unlike
        // setDeviceOrder, which logs them and returns false.
        return ConnectionUtils.connectionGet(ConnectionUtils.getLocActionDataReqUrl(), nameValuePairs, null, null);
    }

    /**
     * Method to start remote URL device action
     *
     * @param actionName           - action name
     * @param serviceID            - service ID
     * @param urlValueName         - action parameter name
     * @param urlValueVariablename - action parameter value
     * @return Server response
     * @throws java.net.SocketTimeoutException
     * @throws AuthException
     */
    public String startRemoteAction(String actionName, String serviceID, String urlValueName, String urlValueVariablename)
            throws SocketTimeoutException, AuthException {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // The remote form first adds the hc identifier and temp code held by ConnectionHelper plus
        // a fixed _location value, then the same five pairs as startLocalAction.
        nameValuePairs.add(new BasicNameValuePair("hc", ConnectionHelper.getHcId()));
        nameValuePairs.add(new BasicNameValuePair("temp", ConnectionHelper.getTempCode()));
        // The same literal is used by every remote request in this code and is handed to
        // connectionGet as written.
        nameValuePairs.add(new BasicNameValuePair("_location",
                "port_3480%2Fdata_request"));
        nameValuePairs.add(new BasicNameValuePair(URL_OPERATION_ID, URL_OPERATION_ID_VALUE));
        nameValuePairs.add(new BasicNameValuePair(URL_DEVICE_ID, String.valueOf(getId())));
        nameValuePairs.add(new BasicNameValuePair(URL_ACTION_NAME, actionName));
        nameValuePairs.add(new BasicNameValuePair(URL_SERVICE_ID, serviceID));
        nameValuePairs.add(new BasicNameValuePair(urlValueName, urlValueVariablename));
        // Goes to the remote data request URL instead of the local action URL; exceptions again
        // propagate.
        return ConnectionUtils.connectionGet(ConnectionUtils.getRaDataReqUrl(), nameValuePairs, null, null);
    }

    /**
     * Query parameter names and operation values shared by the action requests and the sort-order
     * request built in this class.
     */
    public static String URL_OPERATION_ID = "id";
    public static String URL_OPERATION_ID_VALUE = "lu_action";
    public static String URL_DEVICE_ID = "DeviceNum";
    public static String URL_ACTION_NAME = "action";
    public static String URL_SERVICE_ID = "serviceId";
    /**
     * Operation value for saving the device order; the sort_order parameter carries the string
     * produced by DataHelper.generateDevicesOrder.
     */
    public static String URL_OPERATION_ID_VALUE_SORT = "lr_wwSetDevicesSortOrder";
    public static String URL_DEVICE_ORDER = "sort_order";

    /**
     * Static because it saves the order of a whole device map. The order string is derived from
     * the map before any connection is chosen.
     */
    public static boolean setDeviceOrder(Context context, LinkedHashMap<Long, Device> devices) throws MissingNetworkException {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        String devOrder = DataHelper.generateDevicesOrder(devices);
        String request;
        try {
            // DataHelper.useLocalConnection picks the local data request URL; otherwise the remote
            // URL is used, which needs hc, temp and _location before the operation pairs.
            if (DataHelper.useLocalConnection(context)) {
                Log.d(TAG, "Using wifi connection");
                nameValuePairs.add(new BasicNameValuePair(URL_OPERATION_ID, URL_OPERATION_ID_VALUE_SORT));
                nameValuePairs.add(new BasicNameValuePair(URL_DEVICE_ORDER, devOrder));
                request = ConnectionUtils.connectionGet(ConnectionUtils.getLocDataReqUrl(), nameValuePairs, null, null);
            } else {
                Log.d(TAG, "Using cellular network connection");
                nameValuePairs.add(new BasicNameValuePair("hc", ConnectionHelper.getHcId()));
                nameValuePairs.add(new BasicNameValuePair("temp", ConnectionHelper.getTempCode()));
                nameValuePairs.add(new BasicNameValuePair("_location", "port_3480%2Fdata_request"));
                nameValuePairs.add(new BasicNameValuePair(URL_OPERATION_ID, URL_OPERATION_ID_VALUE_SORT));
                nameValuePairs.add(new BasicNameValuePair(URL_DEVICE_ORDER, devOrder));
                request = ConnectionUtils.connectionGet(ConnectionUtils.getRaDataReqUrl(), nameValuePairs, null, null);
            }
            // Success only when the whole response equals Const.REQ_OK, ignoring case. The
            // response is not trimmed here, so one with surrounding whitespace counts as failure,
            // unlike Room.setRoomIconName.
            if (request.equalsIgnoreCase(Const.REQ_OK)) {
                return true;
            }
        } catch (SocketTimeoutException e) {
            Log.w(TAG, e.getMessage());
        } catch (AuthException e) {
            Log.e(TAG, e.getMessage());
        }
        return false;
    }

    @Override
    public boolean isVisible() {
        // Only the eight categories listed count as visible. Any other category, including unknown
        // numbers, returns false, and Room.getDevicesByCategories then drops the device.
        int cat = getCategory();
        if (cat == Const.CAT_BLIND || cat == Const.CAT_CAMERA || cat == Const.CAT_DIMMER || cat == Const.CAT_HUMIDITY_SENSOR
                || cat == Const.CAT_REED || cat == Const.CAT_SWITCHER || cat == Const.CAT_TEMPERATURE_SENSOR
                || cat == Const.CAT_THERMOSTATE) {
            return true;
        }
        return false;
    }

	public Integer getDeviceOrder()
	{
		return deviceOrder;
	}

	public void setDeviceOrder(Integer deviceOrder)
	{
		this.deviceOrder = deviceOrder;
	}
}
