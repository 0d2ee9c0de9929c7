/*
 * Opens or closes every blind in one room on a worker thread and reports the outcome by broadcast.
 * onHandleIntent picks the Blind call from the action extra, then always sends
 * Const.BLIND_ACTION_RESP carrying the result, the room id and the action, whether the call
 * succeeded, failed or threw.
 */
package pl.telverex.fibargroup.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import pl.telverex.fibargroup.data.device.Blind;
import pl.telverex.fibargroup.util.Const;
import pl.telverex.fibargroup.util.exeptions.MissingNetworkException;
import pl.telverex.fibargroup.util.exeptions.SynchronizeException;

/**
 * Background service for opening or closing blinds
 */
public class BlindService extends IntentService {

  public BlindService() {
    super("BlindService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
	  boolean result = false;
	  String action = intent.getStringExtra("action");
	  // The long roomId is narrowed to int, so the broadcast room extra is an int; a missing extra
	  // gives -1.
	  int id = (int) intent.getLongExtra("roomId", -1);
	  
	  try {
		  // Matching ignores case; any other action leaves result false.
		  if(action.equalsIgnoreCase("openAll")) {
			  result = Blind.openBlindsInRoom(getApplicationContext(), id);
		  } else if(action.equalsIgnoreCase("closeAll")) {
			  result = Blind.closeBlindsInRoom(getApplicationContext(), id);
		  }
	  } catch (SynchronizeException e) {
		  Log.e("BindService", e.getMessage());
	  } catch (MissingNetworkException e) {
		  Log.e("BindService", e.getMessage());
	  }
	  
	  Intent broadcastIntent = new Intent();
	  broadcastIntent.setAction(Const.BLIND_ACTION_RESP);
	  broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	  broadcastIntent.putExtra(Const.PARAM_OUT_BLIND, result);
	  broadcastIntent.putExtra(Const.PARAM_OUT_BLIND_ROOM, id);
	  broadcastIntent.putExtra(Const.PARAM_OUT_BLIND_ACTION, action);
	  sendBroadcast(broadcastIntent);
	  
  }
  
}
