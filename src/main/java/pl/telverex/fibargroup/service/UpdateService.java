/*
 * Refreshes the data held by DataHelper on a worker thread and reports the outcome by broadcast.
 * onHandleIntent chooses local or remote synchronization from shared preferences. It fetches the
 * root data, then the details and temperatures when asked, then rebuilds the simple structure. Its
 * finally block always sends Const.UPDATE_ACTION_RESP with a status and any error message.
 */
package pl.telverex.fibargroup.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.net.SocketTimeoutException;

import pl.telverex.fibargroup.R;
import pl.telverex.fibargroup.data.DataHelper;
import pl.telverex.fibargroup.util.ConnectionUtils;
import pl.telverex.fibargroup.util.Const;
import pl.telverex.fibargroup.util.exeptions.AuthException;

/**
 * Service for handling update possibilities
 */
public class UpdateService extends IntentService {

  public static final int STATUS_RUNNING = 1;
  public static final int STATUS_ERROR = 2;
  public static final int STATUS_FINISHED = 3;

  private static final String TAG = UpdateService.class.getSimpleName();

  /**
   * Per-request state written by onHandleIntent and read in its finally block; IntentService
   * handles intents one at a time, so requests never use these fields concurrently.
   */
  int updateStatus;
  Exception updateException;

  public UpdateService() {
    super(TAG);
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    long startTime = System.currentTimeMillis();
    Log.d(TAG, "Started service at " + startTime);

    SharedPreferences sharedPreferences
        = getSharedPreferences(Const.PREFS_FIBARO_NAME, Context.MODE_PRIVATE);
    // With PREFS_USE_REMOTE unset, getBoolean returns false and localSynchro is true, so local
    // synchronization is the default.
    boolean localSynchro = !sharedPreferences.getBoolean(Const.PREFS_USE_REMOTE, false);

    // Defaults to a full update. AlarmBroadcastReceiver passes false to skip the root details and
    // the destination temperatures.
    boolean getAllData = intent.getBooleanExtra(Const.PARAM_IN_ALL, true);

    // Nothing of an earlier request is reported again.
    updateStatus = 0;
    updateException = null;
    try {
      // Without a connection, nothing is fetched and updateStatus stays 0.
      if (ConnectionUtils.checkInternetConnection(getApplicationContext())) {
        DataHelper.getRoot(true, getApplicationContext(), localSynchro);
        if (getAllData) {
          DataHelper.getRootDetails(true, getApplicationContext(), localSynchro);
          DataHelper.getTemperatureDetails(true, getApplicationContext(), localSynchro);
        }
        DataHelper.updateSimpleStructure(true);
        // Set only after every step above has returned, so a throw at any step leaves FAILED
        // instead.
        updateStatus = Const.UPDATE_STATUS_OK;
      }
    } catch (SocketTimeoutException e) {
      // Timeouts are reported with a localized message rather than the socket exception text.
      updateException = new Exception(getString(R.string.msg_timeout_error));
      updateStatus = Const.UPDATE_STATUS_FAILED;
    } catch (AuthException ex) {
      // Authentication errors keep their own message for the broadcast.
      updateException = ex;
      updateStatus = Const.UPDATE_STATUS_FAILED;
    } catch (Exception e) {
      e.printStackTrace();
      updateException = new Exception(getString(R.string.msg_other_error));
      updateStatus = Const.UPDATE_STATUS_FAILED;
    } finally {

      Intent broadcastIntent = new Intent();
      broadcastIntent.setAction(Const.UPDATE_ACTION_RESP);
      broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
      broadcastIntent.putExtra(Const.UPDATE_ACTION_STATUS, updateStatus);

      // A message extra is sent only on failure; OK and the no-connection status 0 carry none.
      if (updateException != null) {
        broadcastIntent.putExtra(Const.UPDATE_EXCEPTION_MSG
            , updateException.getMessage());
      }

      sendBroadcast(broadcastIntent);

    }

    long endTime = System.currentTimeMillis();
    Log.d(TAG, "Data acquisition time = " + (endTime - startTime) + "ms");
  }
}
