/*
 * Fetches the name day text, stores it through DataHelper.setNamDay and broadcasts it under
 * PARAM_OUT_NAMEDAY with Const.NAMEDAY_ACTION_RESP.
 */
package pl.telverex.fibargroup.service;

import android.app.IntentService;
import android.content.Intent;

import java.net.SocketTimeoutException;

import pl.telverex.fibargroup.data.DataHelper;
import pl.telverex.fibargroup.util.ConnectionUtils;
import pl.telverex.fibargroup.util.Const;
import pl.telverex.fibargroup.util.exeptions.AuthException;

public class NameDayService extends IntentService {
	
	/**
	 * Extra key for the name day text in the response broadcast.
	 */
	public static final String PARAM_OUT_NAMEDAY = "pl.telverex.fibaro.nameday";
	
	 public NameDayService() {
		    super("NameDayService");
	}
	 
  @Override
  protected void onHandleIntent(Intent intent) {
	    String nameDay = "";
	 
	    try {
			nameDay = ConnectionUtils
			          .connectionGet(Const.NAME_DAY_REQUEST, null, null, null);
			// Runs only after connectionGet returns, so a timeout or auth failure skips storing
			// and the broadcast carries the empty starting value.
			DataHelper.setNamDay(nameDay);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (AuthException e) {
			e.printStackTrace();
		}
	  
	    Intent broadcastIntent = new Intent();
	    broadcastIntent.setAction(Const.NAMEDAY_ACTION_RESP);
	    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    broadcastIntent.putExtra(PARAM_OUT_NAMEDAY, nameDay);
	    sendBroadcast(broadcastIntent);
  }

}
