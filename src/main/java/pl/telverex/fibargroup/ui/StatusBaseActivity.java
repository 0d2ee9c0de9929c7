/*
 * Base activity that drives a status bar of battery, Wi-Fi and mobile-signal icons, the date and a
 * city name. onResume registers a battery receiver, a Wi-Fi RSSI receiver and a signal-strength
 * listener; each maps its reading to a level on a LevelListDrawable, and onPause unregisters all
 * three. The date is written on each resume. The city comes from DataHelper or, when none is
 * stored, from reverse-geocoding the last known location in a background task.
 */
package pl.telverex.fibargroup.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.LevelListDrawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import pl.telverex.fibargroup.R;
import pl.telverex.fibargroup.data.DataHelper;

public abstract class StatusBaseActivity extends BaseActivity implements LocationListener {

    protected ImageView statusBatteryImg;
    protected ImageView statusWifiImg;
    protected ImageView statusNetworkImg;
    protected TextView statusCityText;
    protected TextView statusClockText;
    protected TextView statusDateText;
    protected TextView statusBirthdayText;

    protected TelephonyManager tm;
    protected PhoneStateListener psListener;
    private BroadcastReceiver batteryStatusReceiver;
    private BroadcastReceiver wifiStatusReceiver;
    protected LocationManager locManager;
    protected Location loc;

    /**
     * Subclasses must call this after setting a layout that holds these ids and before onResume
     * runs, because the update methods write straight into these views.
     */
    public void initStatusBar() {
        statusBatteryImg = (ImageView) findViewById(R.id.status_battery);
        statusWifiImg = (ImageView) findViewById(R.id.status_wifi);
        statusNetworkImg = (ImageView) findViewById(R.id.status_network);
        statusCityText = (TextView) findViewById(R.id.status_city);
        statusClockText = (TextView) findViewById(R.id.status_clock);
        statusDateText = (TextView) findViewById(R.id.status_date);
        statusBirthdayText = (TextView) findViewById(R.id.status_birthday);
    }

    private void setDate() {
        // Written only from onResume, so the date shown is the one at the last resume, formatted
        // for the device locale as a numeric date with weekday and year.
        String date = DateUtils.formatDateTime(this, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_NUMERIC_DATE);
        statusDateText.setText(date);
    }

    @Override
    protected void onPause() {
        // The listener and both receivers are the ones created in the matching onResume, so they
        // are set here; unregistering stops updates to the views while the activity is paused.
        tm.listen(psListener, PhoneStateListener.LISTEN_NONE);
        unregisterReceiver(batteryStatusReceiver);
        unregisterReceiver(wifiStatusReceiver);
        // the location manager is only obtained when no city is stored
        if (locManager != null) {
            locManager.removeUpdates(this);
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        // A new receiver is made on each resume, pairing with the unregisterReceiver calls in
        // onPause.
        batteryStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctxt, Intent intent) {
                updateBatteryIndicator(intent);
            }
        };
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registerReceiver returns the latest
        // battery intent and the icon is drawn at once instead of at the next change.
        Intent bat = registerReceiver(batteryStatusReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        updateBatteryIndicator(bat);

        wifiStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctxt, Intent intent) {
                updateWifiIndicator(intent);
            }
        };
        // The returned intent can be null when no sticky RSSI broadcast is available, which
        // updateWifiIndicator checks for.
        Intent wif = registerReceiver(wifiStatusReceiver, new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));
        updateWifiIndicator(wif);

        tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        psListener = new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                super.onSignalStrengthsChanged(signalStrength);
                update3gIndicator(signalStrength);
            }
        };
        // Signal updates start here and are switched off with LISTEN_NONE in onPause.
        tm.listen(psListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        setDate();
        // Only the last known fix of the best enabled provider for fine accuracy is used; if no
        // provider is enabled or it has no fix, the city text is left unchanged.
        if (DataHelper.getCity() == null) {
            locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            String provider = locManager.getBestProvider(criteria, true);
            if (provider != null) {
                loc = locManager.getLastKnownLocation(provider);
                if (loc != null) {
                    final double lat = loc.getLatitude();
                    final double lng = loc.getLongitude();
                    // The coordinates and geocoder are captured in finals so the anonymous task
                    // can use them on its worker thread.
                    final Geocoder gcd = new Geocoder(this, Locale.getDefault());
                    // The lookup may go to the network, so it runs off the main thread.
                    new AsyncTask<Void, Void, List<Address>>() {
                        @Override
                        protected List<Address> doInBackground(Void... args) {
                            List<Address> addresses = null;
                            try {
                                // At most one address is asked for; an IOException leaves
                                // addresses null, and a null or empty result leaves the city text
                                // unchanged in onPostExecute.
                                addresses = gcd.getFromLocation(lat, lng, 1);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return addresses;
                        }

                        @Override
                        protected void onPostExecute(List<Address> addresses) {
                            if (addresses != null && addresses.size() > 0) {
                                statusCityText.setText(addresses.get(0).getLocality());
                            }
                        }
                    }.execute();
                }
            }
        } else {
            statusCityText.setText(DataHelper.getCity());
        }

        super.onResume();
    }

    private void update3gIndicator(SignalStrength ss) {
        // Non-GSM readings keep level 0. getGsmSignalStrength reports 0 to 31, with 99 meaning
        // unknown, which also stays at 0. Dividing by 5.167 and rounding up gives 0 to 6: 31 gives
        // 6, 10 gives 1.94 and so 2, 1 gives 1.
        int level = 0;
        if (ss.isGsm()) {
            int value = ss.getGsmSignalStrength();
            if (value != 99) {
                level = (int) Math.ceil(value / 5.167);
            }
        }
        // This indicator and the Wi-Fi one keep their LevelListDrawable as the view background;
        // the battery one uses the image drawable instead.
        LevelListDrawable networkIndicatorDrawable = (LevelListDrawable) statusNetworkImg.getBackground();
        networkIndicatorDrawable.setLevel(level);
        statusNetworkImg.setBackgroundDrawable(networkIndicatorDrawable);
    }

    private void updateWifiIndicator(Intent intent) {
        if (intent != null) {
            // RSSI is bucketed into 6 levels, 0 to 5; if the extra is missing it counts as RSSI 0,
            // which falls in the strongest bucket.
            int wifiLevel = WifiManager.calculateSignalLevel(intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, 0), 6);
            LevelListDrawable wifiIndicatorDrawable = (LevelListDrawable) statusWifiImg.getBackground();
            wifiIndicatorDrawable.setLevel(wifiLevel);
            statusWifiImg.setBackgroundDrawable(wifiIndicatorDrawable);
        }
    }

    private void updateBatteryIndicator(Intent intent) {
        // The reading is turned into a percentage before bucketing: level 40 with scale 100 gives
        // 40 and so level 2; exactly 75 gives 3, 25 gives 1 and 10 gives 0.
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int batteryLevel = level * 100 / scale;

        LevelListDrawable batteryIndicatorDrawable = (LevelListDrawable) statusBatteryImg.getDrawable();
        if (batteryLevel > 75) {
            batteryIndicatorDrawable.setLevel(4);
        } else if (batteryLevel <= 75 && batteryLevel > 50) {
            batteryIndicatorDrawable.setLevel(3);
        } else if (batteryLevel <= 50 && batteryLevel > 25) {
            batteryIndicatorDrawable.setLevel(2);
        } else if (batteryLevel <= 25 && batteryLevel > 10) {
            batteryIndicatorDrawable.setLevel(1);
        } else if (batteryLevel <= 10) {
            batteryIndicatorDrawable.setLevel(0);
        }
        statusBatteryImg.setImageDrawable(batteryIndicatorDrawable);
    }

    @Override
    public void onLocationChanged(Location argLocation) {
        // A null fix is ignored, so loc keeps the last non-null location.
        if (argLocation != null) {
            loc = argLocation;
        }
    }

    /**
     * Provider and status changes are ignored; only onLocationChanged updates loc.
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

}
