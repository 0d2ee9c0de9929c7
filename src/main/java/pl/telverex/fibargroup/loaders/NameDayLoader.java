/*
 * Fetches the name day text in the background with a single GET of Const.NAME_DAY_REQUEST and
 * delivers it as the loader result.
 */
package pl.telverex.fibargroup.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import java.net.SocketTimeoutException;

import pl.telverex.fibargroup.util.ConnectionUtils;
import pl.telverex.fibargroup.util.Const;
import pl.telverex.fibargroup.util.exeptions.AuthException;

/**
 * The name day loader
 */
public class NameDayLoader extends AsyncTaskLoader<String> {

  /**
   * Class name for LOG
   */
  private static final String TAG = NameDayLoader.class.getCanonicalName();

  public NameDayLoader(Context context) {
    super(context);
    // Requests a load at construction, so the fetch starts when the loader is created.
    onForceLoad();
  }

  @Override
  public String loadInBackground() {

    // Stays empty when the request times out or fails authentication, since both exceptions are
    // only printed.
    String nameDay = "";

    Log.d(TAG, "Started NameDay loader");

    try {
      nameDay = ConnectionUtils
              .connectionGet(Const.NAME_DAY_REQUEST, null, null, null);
    } catch (SocketTimeoutException e) {
      e.printStackTrace();
    } catch (AuthException e) {
      e.printStackTrace();
    }
  
    	return nameDay;
  }
}
