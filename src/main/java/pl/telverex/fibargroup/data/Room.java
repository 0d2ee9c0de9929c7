/*
 * Models a room read by Simple XML from a room element, together with an insertion-ordered map of
 * its Device objects. Status queries such as isAnyLightOn, isAnyDeviceOn and getTemperature all go
 * through getDevicesByCategories, so only devices passing Device.isVisible are considered. Icon
 * names come from a local cache or from state variables on the central device in DataHelper's root
 * details. setRoomIconName and setRoomsOrder push changes to the controller over a local or remote
 * request chosen by DataHelper.useLocalConnection. A successful icon upload fills the cache, which
 * then takes precedence over controller data.
 */
package pl.telverex.fibargroup.data;

import android.content.Context;
import android.util.Log;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

import pl.telverex.fibargroup.data.device.Dimmer;
import pl.telverex.fibargroup.data.device.Switcher;
import pl.telverex.fibargroup.util.ConnectionHelper;
import pl.telverex.fibargroup.util.ConnectionUtils;
import pl.telverex.fibargroup.util.Const;
import pl.telverex.fibargroup.util.exeptions.AuthException;
import pl.telverex.fibargroup.util.exeptions.MissingNetworkException;
import pl.telverex.fibargroup.util.exeptions.SynchronizeException;

/**
 * Without strict = false, Simple XML's default strict mode makes parsing fail if a room element
 * carries attributes or elements not mapped here.
 */
@Root(name = "room")
public class Room implements BaseItem {
    public static final String TAG = Scene.class.getSimpleName();

    @Attribute
    private long id;
    @Attribute
    private String name;
    @Attribute
    private long section;

    /**
     * Not parsed from XML; it stays 0 until setRoomOrder is called.
     */
    private int roomOrder;

    /**
     * Holds the icon last accepted by the controller in setRoomIconName. While it is non-null, it
     * overrides the controller's stored value in getRoomIconName.
     */
    private String iconName = null;

    /**
     * Insertion-ordered map keyed by Long. Its iteration order drives getDevicesByCategories and
     * every status check built on it. setDevices replaces the map reference rather than copying
     * entries.
     */
    private LinkedHashMap<Long, Device> devices = new LinkedHashMap<Long, Device>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSection() {
        return section;
    }

    public void setSection(long section) {
        this.section = section;
    }

    /**
     * Keeps devices that are both visible per Device.isVisible and in one of the given categories,
     * in map order; with no categories the result is empty. The int category is boxed for
     * contains, so Integer equality applies.
     */
    public List<Device> getDevicesByCategories(Integer... categories) {
        List<Device> retlist = new ArrayList<Device>();
        List<Integer> catlist = new ArrayList<Integer>(Arrays.asList(categories));
        for (Device d : getDevices().values()) {
            if (d.isVisible() && catlist.contains(d.getCategory())) {
                retlist.add(d);
            }
        }
        return retlist;
    }

    /**
     * Method to get icon name fron icons set depending on icon state device
     *
     * @return
     */
    public String getRoomIconName() {
        // Lookup order is: first the cached iconName; then the central device's PHONE_SERVICE
        // variable named ROOM_ICON_VARIABLE followed by this room's id, so room 5 appends 5; then
        // DEFAULT_ROOM_ICON. The default is used when root details or the central device are
        // missing or the stored value is empty.
        String fileName;

        if (iconName != null) {
            fileName = iconName;
        } else if (DataHelper.getRootDetails() != null && DataHelper.getRootDetails().getCentralDevice() != null) {
            DeviceDetails d = DataHelper.getRootDetails().getCentralDevice();
            fileName = d.getStateValue(Const.PHONE_SERVICE, Const.ROOM_ICON_VARIABLE + getId());
            if (fileName.length() == 0) {
                fileName = Const.DEFAULT_ROOM_ICON;
            }
        } else {
            fileName = Const.DEFAULT_ROOM_ICON;
        }
        return fileName;
    }

    /**
     * Method to set room icon name on the controller
     *
     * @return
     */
    public boolean setRoomIconName(Context context, String iconName) throws SynchronizeException, MissingNetworkException {
        String request;
        // Both branches send the same operation, room id and icon; the remote branch first adds
        // hc, temp and _location.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        try {
            if (DataHelper.useLocalConnection(context)) {
                Log.d(TAG, "Using wifi connection");
                nameValuePairs.add(new BasicNameValuePair(URL_OPERATION_ID, URL_OPERATION_CHANGE_ICON));
                nameValuePairs.add(new BasicNameValuePair(URL_ROOM_ID, String.valueOf(getId())));
                nameValuePairs.add(new BasicNameValuePair(URL_ICON, iconName));
                request = ConnectionUtils.connectionGet(ConnectionUtils.getLocDataReqUrl(), nameValuePairs, null, null);
            } else {
                Log.d(TAG, "Using cellular network connection");
                nameValuePairs.add(new BasicNameValuePair("hc", ConnectionHelper.getHcId()));
                nameValuePairs.add(new BasicNameValuePair("temp", ConnectionHelper.getTempCode()));
                nameValuePairs.add(new BasicNameValuePair("_location",
                        "port_3480%2Fdata_request"));
                nameValuePairs.add(new BasicNameValuePair(URL_OPERATION_ID, URL_OPERATION_CHANGE_ICON));
                nameValuePairs.add(new BasicNameValuePair(URL_ROOM_ID, String.valueOf(getId())));
                nameValuePairs.add(new BasicNameValuePair(URL_ICON, iconName));
                request = ConnectionUtils.connectionGet(ConnectionUtils.getRaDataReqUrl(), nameValuePairs, null, null);
            }
            // The response is trimmed before comparison. Only on success is the new name cached,
            // so a failed call keeps the previous icon. Any other response throws
            // SynchronizeException carrying the raw response text.
            if (request.trim().equalsIgnoreCase(Const.REQ_OK)) {
                this.iconName = iconName;
                return true;
            } else {
                throw new SynchronizeException("Synchronize error: " + request);
            }
        } catch (SocketTimeoutException e) {
            Log.w(TAG, e.getMessage());
        } catch (AuthException e) {
            Log.e(TAG, e.getMessage());
        }
        return false;
    }

    /**
     * Method to get filename of top icon from icons set depending on icon state device
     *
     * @return
     */
    public String getTopIconName() {
        String iconName = getRoomIconName();
        // String.replace swaps every occurrence of BIG_ICON_PREFIX, so a default or cached name
        // without that prefix is returned unchanged.
        return iconName.replace(Const.BIG_ICON_PREFIX, Const.SMALL_ICON_PREFIX);
    }

    /**
     * Method to get filename of bottom icon from icons set depending on icon state device
     *
     * @return
     */
    public String getBottomIconName() {
        String iconName = getRoomIconName();
        // Same derivation as getTopIconName, but with BOTTOM_ICON_PREFIX as the replacement.
        return iconName.replace(Const.BIG_ICON_PREFIX, Const.BOTTOM_ICON_PREFIX);
    }

    /**
     * Method getting home address
     *
     * @return
     */
    public String getHouseStreetNumber() {
        // Reads this room's own details entry, found by matching the room id among the root
        // details devices, not the central device used for icons.
        DeviceDetails roomDetails = DataHelper.getRootDetails().getDeviceDetialsById(getId());
        String streetNumber = roomDetails.getStateValue(Const.PHONE_SERVICE, Const.HOUSE_NUMBER_VARIABLE);
        return streetNumber;
    }

    /**
     * Operation and parameter names for the room order and room icon requests.
     */
    public static String URL_OPERATION_ID = "id";
    public static String URL_OPERATION_ID_VALUE_SORT = "lr_wwSetRoomsSortOrder";
    public static String URL_ROOMS_ORDER = "sort_order";

    public static String URL_OPERATION_CHANGE_ICON = "lr_wwSetIPhoneRoomIcon";
    public static String URL_ROOM_ID = "room_id";
    public static String URL_ICON = "icon";

    /**
     * Mirrors Device.setDeviceOrder. The order string comes from DataHelper.generateRoomsOrder
     * over the map, the response is compared untrimmed with REQ_OK, and timeouts or auth errors
     * yield false.
     */
    public static boolean setRoomsOrder(Context context, LinkedHashMap<Long, Room> rooms) throws MissingNetworkException {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        String roomsOrder = DataHelper.generateRoomsOrder(rooms);
        String request;
        try {
            if (DataHelper.useLocalConnection(context)) {
                Log.d(TAG, "Using wifi connection");
                nameValuePairs.add(new BasicNameValuePair(URL_OPERATION_ID, URL_OPERATION_ID_VALUE_SORT));
                nameValuePairs.add(new BasicNameValuePair(URL_ROOMS_ORDER, roomsOrder));
                request = ConnectionUtils.connectionGet(ConnectionUtils.getLocDataReqUrl(), nameValuePairs, null, null);
            } else {
                Log.d(TAG, "Using cellular network connection");
                nameValuePairs.add(new BasicNameValuePair("hc", ConnectionHelper.getHcId()));
                nameValuePairs.add(new BasicNameValuePair("temp", ConnectionHelper.getTempCode()));
                nameValuePairs.add(new BasicNameValuePair("_location", "port_3480%2Fdata_request"));
                nameValuePairs.add(new BasicNameValuePair(URL_OPERATION_ID, URL_OPERATION_ID_VALUE_SORT));
                nameValuePairs.add(new BasicNameValuePair(URL_ROOMS_ORDER, roomsOrder));
                request = ConnectionUtils.connectionGet(ConnectionUtils.getRaDataReqUrl(), nameValuePairs, null, null);
            }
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

    /**
     * Method which determine if any of light of this room is on
     *
     * @return True if any light is on, false if none
     */
    public boolean isAnyLightOn() {
        // A dimmer counts as on when Dimmer reports a light with level above 0. A switcher needs
        // isLight, isVisible and a status of exactly 1, so a status of 2 counts as off. The first
        // match returns immediately.
        for (Device d : getDevicesByCategories(Const.CAT_DIMMER, Const.CAT_SWITCHER)) {
            if (Const.CAT_DIMMER == d.getCategory()) {
                Dimmer dimmer = new Dimmer(d);
                if (dimmer.isLight())
                    if (dimmer.getLevel() > 0)
                        return true;
            } else if (Const.CAT_SWITCHER == d.getCategory()) {
                Switcher switcher = new Switcher(d);
                if (switcher.isLight())
                    if (switcher.isVisible())
                        if (switcher.getStatus() == 1)
                            return true;
            }
        }
        return false;
    }

    /**
     * Method which determine if any device of specific category is on
     *
     * @param categories
     * @return
     */
    public boolean isAnyDeviceOn(Integer... categories) {
        // Only reed and blind categories are evaluated: a reed counts when tripped is 1, and a
        // blind when its truncated level is above 0. Any other requested category never makes this
        // return true.
        List<Device> devices = getDevicesByCategories(categories);
        List<Integer> catlist = new ArrayList<Integer>(Arrays.asList(categories));
        for (Device d : devices) {
            int cat = d.getCategory();
            if (catlist.contains(cat))
                switch (cat) {
                    case Const.CAT_REED:
                        if (d.getTripped() == 1)
                            return true;
                        break;
                    case Const.CAT_BLIND:
                        if (d.getLevel() > 0)
                            return true;
                        break;
                }
        }
        return false;
    }

    /**
     * With several temperature sensors the loop keeps the value of the last one in map order;
     * sensors reading 20 then 23 give 23. When the room has no temperature sensor, -255 is
     * returned instead.
     */
    public int getTemperature() {
        int temp = 0;
        List<Device> devices = getDevicesByCategories(Const.CAT_TEMPERATURE_SENSOR);
        if (devices.size() != 0) {
            for (Device d : devices) {
                temp = d.getTemperature();
            }
            return temp;
        }
        return -255;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public LinkedHashMap<Long, Device> getDevices() {
        return devices;
    }

    public void setDevices(LinkedHashMap<Long, Device> devices) {
        this.devices = devices;
    }

    public int getRoomOrder() {
        return roomOrder;
    }

    public void setRoomOrder(int roomOrder) {
        this.roomOrder = roomOrder;
    }


}
