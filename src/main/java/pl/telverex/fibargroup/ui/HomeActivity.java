/*
 * Home screen that shows the main menu as a paged grid and sends each menu choice to its screen.
 * onCreate installs a process-wide crash handler, starts NameDayService and registers
 * NameDayBroadcastReceiver, whose broadcasts rewrite the status bar's name-day text. It then
 * either asks for the controller address, when none is stored, or starts the update service. The
 * name-day and update receivers and the application alarm are held only while the screen is
 * resumed: onPause unregisters and nulls them, and onResume builds and registers them again.
 */
package pl.telverex.fibargroup.ui;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import pl.telverex.fibargroup.FibaroApplication;
import pl.telverex.fibargroup.R;
import pl.telverex.fibargroup.adapter.BaseWrapper;
import pl.telverex.fibargroup.data.BaseItem;
import pl.telverex.fibargroup.data.DataHelper;
import pl.telverex.fibargroup.data.menu.MenuItem;
import pl.telverex.fibargroup.loaders.DataWrapper;
import pl.telverex.fibargroup.service.NameDayService;
import pl.telverex.fibargroup.util.ConnectionUtils;
import pl.telverex.fibargroup.util.Const;
import pl.telverex.fibargroup.util.CustomExceptionHandler;
import pl.telverex.fibargroup.util.HomeUtil;

public class HomeActivity extends StatusBaseActivity implements OnCenterActionsListener {
    private SharedPreferences prefs;
    private AlarmManager alarmManager;
    private BroadcastReceiver updateReceiver;
    /**
     * Read from PREFS_USE_REMOTE only when a local controller address is stored; otherwise it
     * stays false.
     */
    private boolean useRemote = false;

    private LayoutInflater inflater;
    private Exception exception;
    private Dialog passDialog;

    /**
     * Null while paused; onResume takes null as the sign that it must build and register a new
     * one.
     */
    NameDayBroadcastReceiver receiver;

    private static final String TAG = "HomeActivity";

    @Override
    protected void beforeGoBack() {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setEditable(true);
        setContentView(R.layout.home);

        // Replaces the default handler for uncaught exceptions on every thread of the process,
        // each time this activity is created.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this));

        inflater = LayoutInflater.from(this);
        setupTopBar(getTitle(), TopbarMode.HOME);

        prefs = getSharedPreferences(Const.PREFS_FIBARO_NAME, MODE_PRIVATE);

        CharSequence titleText = getIntent().getStringExtra(Intent.EXTRA_TITLE);
        // An EXTRA_TITLE passed by the caller wins; without it the activity's own label is shown.
        setTopBarTitle(titleText == null ? getTitle() : titleText);

        initStatusBar();

        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        Intent msgIntent = new Intent(this, NameDayService.class);
        // Started on every create; its answer arrives as a NAMEDAY_ACTION_RESP broadcast, caught
        // by the receiver registered next.
        startService(msgIntent);

        IntentFilter filter = new IntentFilter(Const.NAMEDAY_ACTION_RESP);
        // A broadcast that carries CATEGORY_DEFAULT matches only if the filter lists that
        // category; a broadcast with no category matches either way.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // onPause unregisters this receiver and sets it to null; onResume registers it again.
        receiver = receiver == null ? new NameDayBroadcastReceiver() : receiver;
        registerReceiver(receiver, filter);

        if (ConnectionUtils.checkInternetConnection(this)) {
            if (prefs.getString(Const.PREFS_LOCAL_HCIP, "0.0.0.0").equalsIgnoreCase("0.0.0.0")) {
                AlertDialog.Builder adb = new AlertDialog.Builder(this);

                adb.setIcon(android.R.drawable.ic_dialog_alert);

                adb.setTitle(getString(R.string.missing_hc_ip));

                adb.setMessage(getString(R.string.missing_hc_ip_details));

                adb.setPositiveButton(getString(R.string.setNow), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent preferIntent = new Intent(HomeActivity.this, PreferencesActivity.class);
                        startActivityForResult(preferIntent, 0);
                    }
                });

                adb.show();

            } else {
                useRemote = prefs.getBoolean(Const.PREFS_USE_REMOTE, false);
                Log.d(TAG, "using local connection");
                startUpdateService(true);
            }
        } else {
            // Without a connection neither the dialog nor the update service runs.
            Toast.makeText(this, "No internet connection", 1500).show();
        }
    }

    /**
     * Each id is tested on its own, and ids with no branch do nothing; position is not used.
     * Example: id 9 opens RoomRoomsActivity for room id 0 with the unassigned title, and id 11
     * opens a web page in an external browser.
     */
    @Override
    public void onCenterItemSelected(long id, int position) {
        if (id == 1L)
            openActivityOrFragment(new Intent(HomeActivity.this, LightingActivity.class));
        if (id == 2L)
            openActivityOrFragment(new Intent(HomeActivity.this, ClimateActivity.class));
        if (id == 3L)
            openActivityOrFragment(new Intent(HomeActivity.this, ScenesActivity.class));
        if (id == 4L)
            openActivityOrFragment(new Intent(HomeActivity.this, EquipmentActivity.class));
        if (id == 5L)
            openActivityOrFragment(new Intent(HomeActivity.this, RoomsActivity.class));
        if (id == 8L)
            openActivityOrFragment(new Intent(HomeActivity.this, SecurityActivity.class));
        if (id == 9L) {
            Intent intent = new Intent(HomeActivity.this, RoomRoomsActivity.class);
            intent.putExtra("id", 0L);
            intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.title_unassigned));
            openActivityOrFragment(intent);
        }
        if (id == 10L)
            openActivityOrFragment(new Intent(HomeActivity.this, PreferencesActivity.class));
        if (id == 11L) {
            // Opened with startActivity directly, not through openActivityOrFragment.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/index.php?ID=interfejs"));
            startActivity(browserIntent);

        }
    }

    @Override
    public View getCenterItemView(int position, View convertView, ViewGroup parent, BaseItem item) {
        BaseWrapper wrapper = null;
        // A new cell inflates the layout and caches its two views in a BaseWrapper tag; a recycled
        // cell reuses the cached views.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.center_pager_item, parent, false);
            wrapper = new BaseWrapper();

            wrapper.icon = convertView.findViewById(R.id.item_icon);
            wrapper.label = (TextView) convertView.findViewById(R.id.item_text);

            convertView.setTag(wrapper);
        } else {
            wrapper = (BaseWrapper) convertView.getTag();
        }

        MenuItem mItem = (MenuItem) item;

        // Icon and label come from MenuItem's static maps keyed by the item's type, so two items
        // of one type look the same.
        wrapper.icon.setBackgroundResource(MenuItem.drawables.get(mItem.getType()));
        wrapper.label.setText(MenuItem.strings.get(mItem.getType()));
        return convertView;
    }

    @Override
    public DataWrapper loadCenterData() {
        DataWrapper data = new DataWrapper();

        // Items are built with the application context, not this activity.
        data.setItems(HomeUtil.getMenuItems(getApplicationContext()));

        return data;

    }


    @Override
    public boolean onCenterItemTouched(View v, MotionEvent event) {
        // Returns false so the touch is not consumed here.
        return false;
    }

    private List<BaseItem> items = new ArrayList<BaseItem>();

    @Override
    public void onPause() {

        // Unregistering a receiver that is not registered throws, so the null check and the reset
        // keep repeated pauses from failing.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }

        if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
            updateReceiver = null;
        }

        ((FibaroApplication) getApplication()).removeAlarm();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter(Const.UPDATE_ACTION_RESP);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered on every resume and dropped on every pause, so updates are received only
        // while visible.
        updateReceiver = updateReceiver == null ? new UpdateBroadcastReceiver() : updateReceiver;
        registerReceiver(updateReceiver, filter);

        // Skipped on the first resume, because onCreate already registered the receiver; after a
        // pause it is null and is rebuilt here.
        if (receiver == null) {
            IntentFilter nameDayFilter = new IntentFilter(Const.NAMEDAY_ACTION_RESP);
            nameDayFilter.addCategory(Intent.CATEGORY_DEFAULT);
            receiver = new NameDayBroadcastReceiver();
            registerReceiver(receiver, nameDayFilter);
        }

        ((FibaroApplication) getApplication()).addAlarm();
    }

    @Override
    public void saveItemsOrder(BaseItem item1, BaseItem item2) {
        // Persists the swap of the two moved menu items through HomeUtil.
        HomeUtil.saveMenuItems(this, item1, item2);
    }

    @Override
    public int getItemsPerPage() {
        return 9;
    }

    private class NameDayBroadcastReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            // The view is looked up on every broadcast and filled from DataHelper; the intent's
            // extras are not read.
            TextView nameDayView = (TextView) findViewById(R.id.status_birthday);
            nameDayView.setText(DataHelper.getNameDay());
        }
    }
}
