/*
 * Runs a scene and reads or changes its icon on the home controller. Simple XML fills it from a
 * scene element. startScene and setSceneIconName each build a list of query parameters.
 * DataHelper.useLocalConnection(ctx) then picks between the local request URL and the remote one,
 * and the request goes out through ConnectionUtils.connectionGet. The reply text decides between
 * success and SynchronizeException. The icon lookup uses a name cached after a successful change,
 * then the central device's state, then a default.
 */
package pl.telverex.fibargroup.data;

import android.content.Context;
import android.util.Log;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

import pl.telverex.fibargroup.R;
import pl.telverex.fibargroup.util.ConnectionHelper;
import pl.telverex.fibargroup.util.ConnectionUtils;
import pl.telverex.fibargroup.util.Const;
import pl.telverex.fibargroup.util.exeptions.AuthException;
import pl.telverex.fibargroup.util.exeptions.MissingNetworkException;
import pl.telverex.fibargroup.util.exeptions.SynchronizeException;

/**
 * strict = false lets the scene element carry attributes and elements that have no field here
 * without failing the parse.
 */
@Root(name = "scene", strict = false)
public class Scene implements BaseItem {

	public static final String TAG = Scene.class.getSimpleName();

	/**
	 * Query keys and fixed values for scene requests. The value sent under URL_OPERATION_ID picks
	 * which operation the controller runs.
	 */
	public static String URL_OPERATION_ID = "id";
	public static String URL_OPERATION_ID_VALUE = "lu_action";
	public static String URL_SCENE_ID = "SceneNum";
	public static String URL_ACTION_NAME = "action";
	public static String URL_SERVICE_ID = "serviceId";
	public static String URL_OPERATION_CHANGE_ICON = "lr_wwSetIPhoneSceneIcon";
	public static String URL_SCENE_ID_ICON = "scene_id";
	public static String URL_ICON = "icon";

	/**
	 * id and room are required attributes. active and name may be absent, in which case they keep
	 * 0 and null.
	 */
	@Attribute
	private long id;

	@Attribute(name = "room")
	private int roomId;

	@Attribute(required = false)
	private int active;

	@Attribute(required = false)
	private String name;

	/**
	 * visible and iconName have no annotation, so parsing never sets them. iconName is written
	 * only by a successful setSceneIconName.
	 */
	private boolean visible;

	private String iconName;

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

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public int getActive() {
		return active;
	}

	public void setActive(int active) {
		this.active = active;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Asks the controller to run this scene by its id. ctx only selects the connection; the
	 * timeout message text comes from DataHelper.getContext(). Returns true on success and false
	 * only on AuthException. Any other failure throws.
	 */
	public boolean startScene(Context ctx) throws MissingNetworkException,
			SynchronizeException {
		boolean result;
		try {
			String response;
			// Using local connection
			if (DataHelper.useLocalConnection(ctx)) {

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(URL_OPERATION_ID,
						URL_OPERATION_ID_VALUE));
				params.add(new BasicNameValuePair(URL_SCENE_ID, String
						.valueOf(getId())));
				params.add(new BasicNameValuePair(URL_ACTION_NAME, "RunScene"));
				params.add(new BasicNameValuePair(URL_SERVICE_ID,
						"urn:micasaverde-com:serviceId:HomeAutomationGateway1"));
				response = ConnectionUtils.connectionGet(
						ConnectionUtils.getLocActionDataReqUrl(), params,
						null, null);

			} else { // using cellular network

				// The remote request sends the same four action parameters, followed by hc, temp
				// and _location taken from ConnectionHelper.
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(URL_OPERATION_ID,
						URL_OPERATION_ID_VALUE));
				params.add(new BasicNameValuePair(URL_SCENE_ID, String
						.valueOf(getId())));
				params.add(new BasicNameValuePair(URL_ACTION_NAME, "RunScene"));
				params.add(new BasicNameValuePair(URL_SERVICE_ID,
						"urn:micasaverde-com:serviceId:HomeAutomationGateway1"));
				params.add(new BasicNameValuePair("hc", ConnectionHelper.getHcId()));
				params.add(new BasicNameValuePair("temp", ConnectionHelper.getTempCode()));
				params.add(new BasicNameValuePair("_location", "port_49451%2Fdata_request"));

				response = ConnectionUtils
						.connectionGet(ConnectionUtils.getRaDataReqUrl(),
								params, null, null);
			}
			// This is a substring test, so any reply that contains Const.REQ_OK counts as success.
			// Any other reply throws with the reply as its message.
			if (response.contains(Const.REQ_OK)) {
				result = true;
			} else {
				throw new SynchronizeException(response);
			}
		} catch (SocketTimeoutException e) {
			// A timeout becomes a SynchronizeException carrying the localized timeout text,
			// whereas setSceneIconName returns false on a timeout.
			throw new SynchronizeException(DataHelper.getContext().getString(
					R.string.msg_timeout_error));
		} catch (AuthException e) {
			Log.e(TAG, e.getMessage());
			result = false;
		}
		return result;
	}

	/**
	 * Picks the icon in priority order: the cached name, then a central-device variable, then
	 * Const.DEFAULT_SCENE_ICON. The variable is read from PHONE_SERVICE and named
	 * SCENE_ICON_VARIABLE with the id appended; for scene id 7 that is SCENE_ICON_VARIABLE
	 * followed by "7". A value read from the controller is not cached.
	 */
	public String getSceneIconName() {
		String iconName;
		if (this.iconName != null) {
			iconName = this.iconName;
		} else if (DataHelper.getRootDetails() != null
				&& DataHelper.getRootDetails().getCentralDevice() != null) {
			DeviceDetails controller = DataHelper.getRootDetails().getCentralDevice();
			iconName = controller.getStateValue(Const.PHONE_SERVICE, Const.SCENE_ICON_VARIABLE + getId());
			// An empty state value means no icon is stored for this scene, so the default is
			// returned.
			if (iconName.length() == 0) {
				iconName = Const.DEFAULT_SCENE_ICON;
			}
			
		} else {
			iconName = Const.DEFAULT_SCENE_ICON;
		}
		return iconName;
	}

	/**
	 * Metoda zmieniająca ikonę sceny
	 */
	public boolean setSceneIconName(Context ctx, String iconName)
			throws SynchronizeException, MissingNetworkException {
		// Local requests go to getLocDataReqUrl, not the action URL that startScene uses. The
		// remote branch puts hc, temp and _location before the three icon parameters.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		try {
			String response;
			// Using local connection
			if (DataHelper.useLocalConnection(ctx)) {
				Log.d(TAG, "Using local connection");
				params.add(new BasicNameValuePair(URL_OPERATION_ID,
						URL_OPERATION_CHANGE_ICON));
				params.add(new BasicNameValuePair(URL_SCENE_ID_ICON, String
						.valueOf(getId())));
				params.add(new BasicNameValuePair(URL_ICON, iconName));
				response = ConnectionUtils.connectionGet(
						ConnectionUtils.getLocDataReqUrl(), params, null, null);

			} else {
				/* Using remote connection */
				Log.d(TAG, "Using remote connection");
				params.add(new BasicNameValuePair("hc", ConnectionHelper.getHcId()));
				params.add(new BasicNameValuePair("temp", ConnectionHelper.getTempCode()));
				params.add(new BasicNameValuePair("_location", "port_3480%2Fdata_request"));
				params.add(new BasicNameValuePair(URL_OPERATION_ID, URL_OPERATION_CHANGE_ICON));
				params.add(new BasicNameValuePair(URL_SCENE_ID_ICON, String.valueOf(getId())));
				params.add(new BasicNameValuePair(URL_ICON, iconName));
				
				response = ConnectionUtils.connectionGet(ConnectionUtils.getRaDataReqUrl(), params, null, null);
			}
			// The trimmed reply must equal Const.REQ_OK, ignoring case. Only then is the new name
			// cached, so a failed change leaves the previous icon in place.
			if (!response.trim().equalsIgnoreCase(Const.REQ_OK)) {
				throw new SynchronizeException("Synchronize error: " + response);
			} else {
				this.iconName = iconName;
				return true;
			}
		} catch (SocketTimeoutException e) {
			// A timeout or an AuthException is logged and the method returns false without
			// touching the cached name.
			Log.w(TAG, e.getMessage());
		} catch (AuthException e) {
			Log.e(TAG, e.getMessage());
		}
		return false;
	}
}
