/*
 * Wraps whichever handler was the default when this object was built. On an uncaught exception it
 * first calls removeAlarm on the application, then passes the thread and exception on to that
 * earlier handler.
 */
package pl.telverex.fibargroup.util;

import android.content.Context;

import pl.telverex.fibargroup.FibaroApplication;

public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler defaultUEH;
	
	private Context ctx;

    public CustomExceptionHandler(Context ctx) {
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        this.ctx = ctx;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        ((FibaroApplication) ctx.getApplicationContext()).removeAlarm();
        defaultUEH.uncaughtException(t, e);
    }

}
