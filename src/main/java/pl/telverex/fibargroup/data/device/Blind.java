/*
 * Sends blind commands to the controller, with DataHelper.useLocalConnection choosing the local or
 * remote request URL on every call. All commands except setBlindLevel build query parameters and
 * call ConnectionUtils.connectionGet. On the remote path, hc, temp and _location from
 * ConnectionHelper come first, followed by the same action parameters the local path sends. A
 * reply that matches the success constant returns true and any other reply throws
 * SynchronizeException. Socket timeouts and AuthException are logged and return false. Instance
 * commands use the device id copied in by the constructor, while the static room commands need no
 * instance.
 */
package pl.telverex.fibargroup.data.device;

import android.content.Context;
import android.util.Log;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import pl.telverex.fibargroup.data.DataHelper;
import pl.telverex.fibargroup.data.Device;
import pl.telverex.fibargroup.data.DeviceDetails;
import pl.telverex.fibargroup.data.Room;
import pl.telverex.fibargroup.util.ConnectionHelper;
import pl.telverex.fibargroup.util.ConnectionUtils;
import pl.telverex.fibargroup.util.Const;
import pl.telverex.fibargroup.util.exeptions.AuthException;
import pl.telverex.fibargroup.util.exeptions.MissingNetworkException;
import pl.telverex.fibargroup.util.exeptions.SynchronizeException;

/**
 * A Device that also carries blind-specific commands, plus icon and fuse-level lookups read from
 * the root details held by DataHelper.
 */
public class Blind extends Device {

    /**
     * Operation ids for the all-blinds-in-rooms commands; the rooms themselves are sent under
     * URL_ROOMS_ID.
     */
    public static String URL_OPERATION_ID_VALUE_OPEN = "lr_wwOpenAllBlindsInRooms";
    public static String URL_OPERATION_ID_VALUE_CLOSE = "lr_wwCloseAllBlindsInRooms";
    public static String URL_OPERATION_ID_STOP = "Stop";

    /**
     * Query key whose value is either the text from DataHelper.getListOfRooms or a single room id.
     */
    public static String URL_ROOMS_ID = "rooms_ids";

    /**
     * setBlindLevel uses serviceID and actionName and sends the level under urlValue. stopBlind
     * uses serviceStopID and actionStopName instead.
     */
    private String serviceID = "urn:upnp-org:serviceId:Dimming1";
    private String serviceStopID = "urn:upnp-org:serviceId:WindowCovering1";
    private String actionName = "SetLoadLevelTarget";
    private String actionStopName = "Stop";
    private String urlValue = "newLoadlevelTarget";

    /**
     * Copies seven properties from the given Device: id, name, room, category, parent, altid and
     * level. No other Device state is copied.
     */
    public Blind(Device device) {
        setId(device.getId());
        setName(device.getName());
        setRoom(device.getRoom());
        setCategory(device.getCategory());
        setParent(device.getParent());
        setAltid(device.getAltid());
        setLevel(device.getLevel());
    }

    /**
     * Reads the IS_LIGHT variable of PHONE_SERVICE for this device. An empty value or "1" gives
     * Const.DEFAULT_LIGHT_ICON, and any other value is returned unchanged as the icon name. The
     * root details must be loaded and must hold an entry for this id.
     */
    public String getIconName() {
        DeviceDetails details = DataHelper.getRootDetails().getDeviceDetialsById(getId());

        String isLight = details.getStateValue(Const.PHONE_SERVICE, Const.IS_LIGHT_VARIABLE);
        String iconName;

        if(isLight.length() == 0 || isLight.equalsIgnoreCase("1")) {
            iconName = Const.DEFAULT_LIGHT_ICON;
        }else{
            iconName = isLight;
        }

        return iconName;
    }

    /**
     * Reads the comma-separated VARIABLE_SET_VARIABLE state of DEVICE_SERVICE and returns the
     * value stored for parameter "20".
     */
    public Integer getFuzeLevel() {
        DeviceDetails details = DataHelper.getRootDetails().getDeviceDetialsById(getId());
        String fuzeValues = details.getStateValue(Const.DEVICE_SERVICE, Const.VARIABLE_SET_VARIABLE);
        String[] parametersArr = fuzeValues.split(",");
        Integer level = null;
        // values come in triples; parameter "20" holds the level at offset 2
        for(int i=0; i<parametersArr.length; i++) {
            // Only indexes 0, 3, 6 and so on are compared as parameter numbers, so a "20" in the
            // second or third slot of a triple is never matched.
            if(i%3 == 0){
                if(parametersArr[i].equalsIgnoreCase("20")){
                    // Example: for "10,0,3,20,1,55", index 3 holds "20", so the level is parsed
                    // from index 5 and the result is 55. The first match wins because of the
                    // break.
                    level = Integer.parseInt(parametersArr[i+2]);
                    break;
                }
            }
        }

        // Returns null when no triple starts with "20". That includes an empty state string, which
        // splits into a single empty entry.
        return level;
    }
    /**
     * Metoda zmieniająca poziom rolety
     */
    public boolean setBlindLevel(Context ctx, int level) throws MissingNetworkException, SynchronizeException {
        // The level is sent as a decimal string through the inherited startLocalAction or
        // startRemoteAction, using the dimming service and urlValue as the argument name.
        String response;
        try {
            if(DataHelper.useLocalConnection(ctx)) {
                response = startLocalAction(actionName, serviceID, urlValue, String.valueOf(level));
            }else{
                response = startRemoteAction(actionName, serviceID, urlValue, String.valueOf(level));
            }

            // Success here is a substring match on Const.JOB_OK, whereas the other commands
            // compare the whole reply with Const.REQ_OK.
            if (response.contains(Const.JOB_OK)) {
                return true;
            } else {
                throw new SynchronizeException("Synchronize error: " + response);
            }
        } catch (SocketTimeoutException e) {
            // A timeout returns false rather than throwing. MissingNetworkException is not caught
            // here and reaches the caller.
            Log.w(TAG, "Timeout exception");
        } catch (AuthException e) {
            Log.e(TAG, e.getMessage());
        }
        return false;
    }
    /**
     * Metoda zatrzymująca rolety
     */
    public boolean stopBlind(Context ctx) throws SynchronizeException, MissingNetworkException {
        // Sends the stop action for this device id to the window-covering service.
        // URL_OPERATION_ID, URL_OPERATION_ID_VALUE, URL_DEVICE_ID, URL_ACTION_NAME and
        // URL_SERVICE_ID are not declared in this class.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String response;
        try {
            // Using Wifi Connection
            if (DataHelper.useLocalConnection(ctx)) {
                Log.d(TAG, "Using wifi connection");
                params.add(new BasicNameValuePair(URL_OPERATION_ID, URL_OPERATION_ID_VALUE));
                params.add(new BasicNameValuePair(URL_DEVICE_ID, String.valueOf(this.getId())));
                params.add(new BasicNameValuePair(URL_ACTION_NAME, actionStopName));
                params.add(new BasicNameValuePair(URL_SERVICE_ID, serviceStopID));
                response = ConnectionUtils.connectionGet(ConnectionUtils.getLocDataReqUrl(), params, null, null);
            }
            // Using cellular network connection
            else {
                Log.d(TAG, "Using cellular network connection");
                // The remote request adds hc, temp and _location first, then the same four
                // parameters as the local branch, in the same order.
                params.add(new BasicNameValuePair("hc", ConnectionHelper.getHcId()));
                params.add(new BasicNameValuePair("temp", ConnectionHelper.getTempCode()));
                params.add(new BasicNameValuePair("_location", "port_3480%2Fdata_request"));
                params.add(new BasicNameValuePair(URL_OPERATION_ID, URL_OPERATION_ID_VALUE));
                params.add(new BasicNameValuePair(URL_DEVICE_ID, String.valueOf(this.getId())));
                params.add(new BasicNameValuePair(URL_ACTION_NAME, actionStopName));
                params.add(new BasicNameValuePair(URL_SERVICE_ID, serviceStopID));

                response = ConnectionUtils.connectionGet(ConnectionUtils.getRaDataReqUrl(), params, null, null);
            }
            // The whole reply must equal Const.REQ_OK, ignoring case, with no trimming. Any
            // surrounding whitespace therefore throws SynchronizeException.
            if (!response.equalsIgnoreCase(Const.REQ_OK)) {
                throw new SynchronizeException("Synchronize error: " + response);
            } else {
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
     * Metoda podnosząca rolety we wszystkich podanych pokojach
     */
    public boolean openBlinds(Context ctx, List<Room> rooms) throws SynchronizeException, MissingNetworkException {
        // Acts on the given rooms, not on this device, and this instance's id is never sent.
        // DataHelper.getListOfRooms turns the room list into one parameter value.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String response;
        try {
            // Using Wifi Connection
            if (DataHelper.useLocalConnection(ctx)) {
                Log.d(TAG, "Using wifi connection");
                params.add(new BasicNameValuePair(URL_OPERATION_ID, URL_OPERATION_ID_VALUE_OPEN));
                params.add(new BasicNameValuePair(URL_ROOMS_ID, DataHelper.getListOfRooms(rooms)));
                response = ConnectionUtils.connectionGet(ConnectionUtils.getLocDataReqUrl(), params, null, null);
            }
            // Using cellular network connection
            else {
                Log.d(TAG, "Using cellular network connection");
                params.add(new BasicNameValuePair("hc", ConnectionHelper.getHcId()));
                params.add(new BasicNameValuePair("temp", ConnectionHelper.getTempCode()));
                params.add(new BasicNameValuePair("_location", "port_3480%2Fdata_request"));
                params.add(new BasicNameValuePair(URL_OPERATION_ID, URL_OPERATION_ID_VALUE_OPEN));
                params.add(new BasicNameValuePair(URL_ROOMS_ID, DataHelper.getListOfRooms(rooms)));
                response = ConnectionUtils.connectionGet(ConnectionUtils.getRaDataReqUrl(), params, null, null);
            }
            // The reply is compared untrimmed here, unlike the single-room variants.
            if (!response.equalsIgnoreCase(Const.REQ_OK)) {
                throw new SynchronizeException("Synchronize error: " + response);
            } else {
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
     * Metoda opuszczająca rolety we wszystkich podanych pokojach
     */
    public boolean closeBlinds(Context ctx, List<Room> rooms) throws SynchronizeException, MissingNetworkException {
        // Mirrors openBlinds with the close operation id; the rooms are formatted the same way and
        // the reply is checked the same way.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String response;
        try {
            // Using Wifi Connection
            if (DataHelper.useLocalConnection(ctx)) {
                Log.d(TAG, "Using wifi connection");
                params.add(new BasicNameValuePair(URL_OPERATION_ID, URL_OPERATION_ID_VALUE_CLOSE));
                params.add(new BasicNameValuePair(URL_ROOMS_ID, DataHelper.getListOfRooms(rooms)));
                response = ConnectionUtils.connectionGet(ConnectionUtils.getLocDataReqUrl(), params, null, null);
            }
            // Using cellular network connection
            else {
                Log.d(TAG, "Using cellular network connection");
                params.add(new BasicNameValuePair("hc", ConnectionHelper.getHcId()));
                params.add(new BasicNameValuePair("temp", ConnectionHelper.getTempCode()));
                params.add(new BasicNameValuePair("_location", "port_3480%2Fdata_request"));
                params.add(new BasicNameValuePair(URL_OPERATION_ID, URL_OPERATION_ID_VALUE_CLOSE));
                params.add(new BasicNameValuePair(URL_ROOMS_ID, DataHelper.getListOfRooms(rooms)));
                response = ConnectionUtils.connectionGet(ConnectionUtils.getRaDataReqUrl(), params, null, null);
            }
            if (!response.equalsIgnoreCase(Const.REQ_OK)) {
                throw new SynchronizeException("Synchronize error: " + response);
            } else {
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
     * Static close for a single room. The room id alone becomes the rooms_ids value, so no Blind
     * instance is needed.
     */
    public static boolean closeBlindsInRoom(Context ctx, int roomId) throws SynchronizeException, MissingNetworkException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String response;
        try {
            // Using Wifi Connection
            if (DataHelper.useLocalConnection(ctx)) {
                Log.d(TAG, "Using wifi connection");
                params.add(new BasicNameValuePair(URL_OPERATION_ID, URL_OPERATION_ID_VALUE_CLOSE));
                params.add(new BasicNameValuePair(URL_ROOMS_ID, String.valueOf(roomId)));
                response = ConnectionUtils.connectionGet(ConnectionUtils.getLocDataReqUrl(), params, null, null);
            }
            // Using cellular network connection
            else {
                Log.d(TAG, "Using cellular network connection");
                params.add(new BasicNameValuePair("hc", ConnectionHelper.getHcId()));
                params.add(new BasicNameValuePair("temp", ConnectionHelper.getTempCode()));
                params.add(new BasicNameValuePair("_location", "port_3480%2Fdata_request"));
                params.add(new BasicNameValuePair(URL_OPERATION_ID, URL_OPERATION_ID_VALUE_CLOSE));
                params.add(new BasicNameValuePair(URL_ROOMS_ID, String.valueOf(roomId)));
                response = ConnectionUtils.connectionGet(ConnectionUtils.getRaDataReqUrl(), params, null, null);
            }
            // The reply is trimmed before the comparison, so a trailing newline after the OK text
            // still counts as success.
            if (!response.trim().equalsIgnoreCase(Const.REQ_OK)) {
                throw new SynchronizeException("Synchronize error: " + response);
            } else {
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
     * Static open for a single room. It matches closeBlindsInRoom in its parameters, trimming and
     * error handling, and differs only in the operation id.
     */
    public static boolean openBlindsInRoom(Context ctx, int roomId) throws SynchronizeException, MissingNetworkException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String response;
        try {
            if (DataHelper.useLocalConnection(ctx)) {
                Log.d(TAG, "Using wifi connection");
                params.add(new BasicNameValuePair(URL_OPERATION_ID, URL_OPERATION_ID_VALUE_OPEN));
                params.add(new BasicNameValuePair(URL_ROOMS_ID, String.valueOf(roomId)));
                response = ConnectionUtils.connectionGet(ConnectionUtils.getLocDataReqUrl(), params, null, null);

            } else {
                Log.d(TAG, "Using cellular network connection");
                params.add(new BasicNameValuePair("hc", ConnectionHelper.getHcId()));
                params.add(new BasicNameValuePair("temp", ConnectionHelper.getTempCode()));
                params.add(new BasicNameValuePair("_location", "port_3480%2Fdata_request"));
                params.add(new BasicNameValuePair(URL_OPERATION_ID, URL_OPERATION_ID_VALUE_OPEN));
                params.add(new BasicNameValuePair(URL_ROOMS_ID, String.valueOf(roomId)));
                response = ConnectionUtils.connectionGet(ConnectionUtils.getRaDataReqUrl(), params, null, null);
            }
            if (!response.trim().equalsIgnoreCase(Const.REQ_OK)) {
                throw new SynchronizeException("Synchronize error: " + response);
            } else {
                return true;
            }
        } catch (SocketTimeoutException e) {
            // Timeout and AuthException are logged and return false. SynchronizeException and
            // MissingNetworkException go to the caller.
            Log.w(TAG, e.getMessage());
        } catch (AuthException e) {
            Log.e(TAG, e.getMessage());
        }
        return false;
    }
}
