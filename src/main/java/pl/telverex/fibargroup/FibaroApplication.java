/*
 * Seeds the app's menu preferences once and drives the periodic status refresh. onCreate hands
 * DataHelper the application context and writes the main, equipment and security menus. Each menu
 * is a string of space-separated "id,NAME,order" entries, written only when its key is missing so
 * that stored menus are kept. addAlarm and removeAlarm both go through getAlarmIntent, which
 * builds an equal broadcast PendingIntent for AlarmBroadcastReceiver on every call, so cancel
 * finds the alarm that setRepeating scheduled.
 */
package pl.telverex.fibargroup;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import pl.telverex.fibargroup.data.DataHelper;
import pl.telverex.fibargroup.service.AlarmBroadcastReceiver;
import pl.telverex.fibargroup.util.Const;

/**
 * Stores the first menus on the first run and keeps the alarm that refreshes the device statuses.
 */
public class FibaroApplication extends Application {

	/**
	 * The shortcuts shown before the user stores any: "id,TYPE,sortOrder,elementId[,menuType]".
	 */
	public static final String DEFAULT_SHORTCUTS = "1,MENUITEM,1,1,LIGHTING 2,MENUITEM,2,2,CLIMATE 3,MENUITEM,3,3,SCENES 4,MENUITEM,4,5,ROOMS";

	/**
	 * Milliseconds between refreshes: 60000 is one minute, used both as the first delay and as the
	 * repeat period.
	 */
	private static final long UPDATE_INTERVAL = 60000;

	@Override
	public void onCreate() {
		super.onCreate();
		// the messages of a sign-in before any data is loaded need it too
		DataHelper.setContext(this);
		SharedPreferences prefs = getSharedPreferences(Const.PREFS_FIBARO_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// ids as HomeActivity, EquipmentActivity and SecurityActivity tell their entries apart
		if (!prefs.contains("pl.telverex.fibaro.menuitems")) {
			editor.putString("pl.telverex.fibaro.menuitems", "1,LIGHTING,1 2,CLIMATE,2 3,SCENES,3 4,EQUIPMENT,4 "
					+ "5,ROOMS,5 6,MULTIMEDIA,6 7,SERVICES,7 8,SECURITY,8 9,UNSIGNED,9 10,SETTINGS,10 11,HELP,11");
		}
		if (!prefs.contains("pl.telverex.fibaro.menuitems.equip")) {
			editor.putString("pl.telverex.fibaro.menuitems.equip", "1,BLINDS,1 2,GARDEN,2 3,DOORS,3");
		}
		if (!prefs.contains("pl.telverex.fibaro.menuitems.security")) {
			editor.putString("pl.telverex.fibaro.menuitems.security", "1,ALARM,1 2,CAMERA,2");
		}
		// One synchronous commit covers all three keys; it also runs when no key was missing and
		// the editor holds nothing.
		editor.commit();
	}

	public void addAlarm() {
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// ELAPSED_REALTIME counts from boot and does not wake a sleeping device, and the first
		// broadcast comes one interval after the call. A second call with an equal PendingIntent
		// replaces the schedule rather than adding another.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + UPDATE_INTERVAL,
				UPDATE_INTERVAL, getAlarmIntent());
	}

	public void removeAlarm() {
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.cancel(getAlarmIntent());
	}

	private PendingIntent getAlarmIntent() {
		// Request code 0 and an Intent for the same receiver make every call yield an equal
		// PendingIntent, which removeAlarm relies on to cancel.
		return PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmBroadcastReceiver.class), 0);
	}
}
