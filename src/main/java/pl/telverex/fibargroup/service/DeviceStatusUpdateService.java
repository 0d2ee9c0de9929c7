/*
 * Applies one device command on a worker thread and reports the outcome by broadcast.
 * onHandleIntent reads the action, room id, device id and level from the intent. It sends
 * room-wide lighting commands to Switcher, and per-device commands to a Dimmer, Switcher, Blind,
 * TempSensor or Thermostat built around the Device that DataHelper.getDeviceById returns. It then
 * always sends Const.LIGHT_ACTION_RESP. Callers put one of the public constants below in the
 * action extra.
 */
package pl.telverex.fibargroup.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import pl.telverex.fibargroup.data.DataHelper;
import pl.telverex.fibargroup.data.Device;
import pl.telverex.fibargroup.data.device.Blind;
import pl.telverex.fibargroup.data.device.Dimmer;
import pl.telverex.fibargroup.data.device.Switcher;
import pl.telverex.fibargroup.data.device.TempSensor;
import pl.telverex.fibargroup.data.device.Thermostat;
import pl.telverex.fibargroup.util.Const;
import pl.telverex.fibargroup.util.exeptions.MissingNetworkException;
import pl.telverex.fibargroup.util.exeptions.SynchronizeException;
import pl.telverex.fibargroup.util.exeptions.TimeoutException;

/**
 * Service for handling device status update possibilities
 * Background service for switching on/off lights and setting device levels
 */
public class DeviceStatusUpdateService extends IntentService {

  /**
   * Class name for LOG
   */
  private static final String TAG = "LightingService";

  /**
   * Values accepted in the action extra; they are compared ignoring case.
   */
  public static final String SET_SWITCHER_VALUE = "setSwitcherValue";
  public static final String SET_TEMP_SENSOR_VALUE = "setTempSensorValue";
  public static final String SET_THERMOSTATE_VALUE = "setThermostateValue";
  public static final String SET_DIMMER_VALUE = "setDimmerValue";
  public static final String SET_BLIND_VALUE = "setBlindValue";
  public static final String LIGHTING_SWITCH_OFF_ALL = "switchOffAll";
  public static final String LIGHTING_SWITCH_ON_ALL = "switchOnAll";



  public DeviceStatusUpdateService() {
    super("LightingService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    boolean result = false;
    String action = intent.getStringExtra("action");
    // Missing extras default to -1, which the level checks below treat as no value; a caller that
    // sends -1 on purpose is handled the same way.
    long id = intent.getLongExtra("roomId", -1);
    long deviceId = intent.getLongExtra("deviceId", -1);
    int level = intent.getIntExtra("value", -1);

    Log.d(
            TAG,
            "Started service with params [action=" + action + ", roomId=" + id
            + ", deviceId=" + deviceId + ", level=" + level + "]"
    );

    try {
      // An unmatched action falls through every branch and leaves result false.
      if (action.equalsIgnoreCase(LIGHTING_SWITCH_ON_ALL)) {
        result = Switcher.switchOnLightsInRoom(getApplicationContext(), id);
      } else if (action.equalsIgnoreCase(LIGHTING_SWITCH_OFF_ALL)) {
        result = Switcher.switchOffLightsInRoom(getApplicationContext(), id);
      }else if (action.equalsIgnoreCase(SET_DIMMER_VALUE)) {
          // The looked-up Device is wrapped in the typed class whose method sends the new level;
          // the same pattern repeats for each per-device action.
          Device dimmerDevice = DataHelper.getDeviceById(deviceId);
          Dimmer dimmer = new Dimmer(dimmerDevice);
          result = dimmer.setDimmerLevel(getApplicationContext(),level);
      }
      else if (action.equalsIgnoreCase(SET_SWITCHER_VALUE)) {
          Device switcherDevice = DataHelper.getDeviceById(deviceId);
          Switcher switcher = new Switcher(switcherDevice);
          // Positive levels switch on and 0 switches off; with the default -1 neither branch runs,
          // so result stays false. For example, value 75 calls switchPowerOn.
          if (level > -1 && level > 0) {
              result = switcher.switchPowerOn(getApplicationContext());
          }
          else if (level == 0){
              result = switcher.switchPowerOff(getApplicationContext());
          }
      }
      else if(action.equalsIgnoreCase(SET_BLIND_VALUE)) {
          Device blindDevice = DataHelper.getDeviceById(deviceId);
          Blind blind = new Blind(blindDevice);
          result = blind.setBlindLevel(getApplicationContext(), level);

      }
      else if(action.equalsIgnoreCase(SET_TEMP_SENSOR_VALUE)) {
          Device tempSensorDevice = DataHelper.getDeviceById(deviceId);
          TempSensor tempSensor = new TempSensor(tempSensorDevice);
          result = tempSensor.setTempSensorLevel(getApplicationContext(), level);

      }
      else if(action.equalsIgnoreCase(SET_THERMOSTATE_VALUE)) {
          Device thermDevice = DataHelper.getDeviceById(deviceId);
          Thermostat thermostat = new Thermostat(thermDevice);
          result = thermostat.setThermostateLevel(getApplicationContext(),level);

      }
    } catch (TimeoutException e) {
      // Each failure is logged and the service still broadcasts, with result false.
      Log.e(TAG, e.getMessage());
    } catch (Resources.NotFoundException e) {
      e.printStackTrace();
    } catch (SynchronizeException e) {
      Log.e(TAG, e.getMessage());
    } catch (MissingNetworkException e) {
      Log.e(TAG, e.getMessage());
    }

    Log.d(TAG, "Finished service successfully");
    
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(Const.LIGHT_ACTION_RESP);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra(Const.PARAM_OUT_LIGHT, result);
    broadcastIntent.putExtra(Const.PARAM_OUT_LIGHT_ROOM, id);
    broadcastIntent.putExtra(Const.PARAM_OUT_LIGHT_DEVICE, deviceId);
    broadcastIntent.putExtra(Const.PARAM_OUT_LIGHT_ACTION, action);
    // The level extra is added only when it is 0 or more, so receivers can tell a missing level by
    // its absence; level 0 from a switch-off is still sent.
    if (level > -1) {
      broadcastIntent.putExtra(Const.PARAM_OUT_LIGHT_LEVEL, level);
    }
    sendBroadcast(broadcastIntent);

  }

}
