/*
 * Turns each alarm broadcast into a start of UpdateService.
 */
package pl.telverex.fibargroup.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pl.telverex.fibargroup.util.Const;

/**
 * The repeating alarm broadcast receiver. It updates device statuses
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver {

  public AlarmBroadcastReceiver() {
    super();
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    Intent updater = new Intent(context, UpdateService.class);
    // Requests the lighter refresh, so each alarm tick fetches only the root data and rebuilds the
    // simple structure.
    updater.putExtra(Const.PARAM_IN_ALL, false);
    context.startService(updater);
  }
}
