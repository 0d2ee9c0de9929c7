package pl.telverex.fibargroup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import pl.telverex.fibargroup.data.DataHelper;
import pl.telverex.fibargroup.data.Room;
import pl.telverex.fibargroup.service.NameDayService;
import pl.telverex.fibargroup.service.UpdateService;
import pl.telverex.fibargroup.ui.HomeActivity;
import pl.telverex.fibargroup.ui.HorizontalListView;
import pl.telverex.fibargroup.ui.PreferencesActivity;
import pl.telverex.fibargroup.util.Const;

/** Loading the home from the controller, the name day and the periodic refresh. */
@RunWith(RobolectricTestRunner.class)
public class HomeDataTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final App.StandIns standIns = new App.StandIns();

    @Test
    public void homeLoadsFromTheControllerInItsStoredRoomOrder() throws Exception {
        App.ask("id=lr_wwSetRoomsSortOrder&sort_order=3_0,1_1,2_2,4_3,5_4,6_5");
        HomeActivity home = App.open(HomeActivity.class, null);

        assertEquals(Arrays.asList(0L, 1L, 2L, 3L), new ArrayList<Long>(DataHelper.getSectionsWithRooms().keySet()));
        assertEquals(Arrays.asList(3L, 1L, 2L, 4L, 5L, 6L), new ArrayList<Long>(DataHelper.getSectionById(0).getRooms().keySet()));
        assertEquals(Arrays.asList(3L, 4L), new ArrayList<Long>(DataHelper.getSectionById(2).getRooms().keySet()));
        Room living = DataHelper.getRoomById(1);
        assertEquals("Living room", living.getName());
        assertEquals(Arrays.asList(10L, 11L, 20L, 30L, 31L, 40L), new ArrayList<Long>(living.getDevices().keySet()));
        assertEquals("1", living.getDevices().get(10L).getDetails()
                .getStateValue(Const.PHONE_SERVICE, Const.IS_LIGHT_VARIABLE));
        Intent update = lastBroadcast(Const.UPDATE_ACTION_RESP);
        assertEquals(Const.UPDATE_STATUS_OK, update.getIntExtra(Const.UPDATE_ACTION_STATUS, 0));
        assertNull(update.getStringExtra(Const.UPDATE_EXCEPTION_MSG));

        // the next update reaches the screen: its shortcuts strip is read again
        App.prefs().edit().putString("pl.telverex.fibaro.shortcuts", "1,MENUITEM,1,8,SECURITY").commit();
        home.startUpdateService(false);
        App.settle(home);
        HorizontalListView shortcuts = (HorizontalListView) home.findViewById(R.id.listview);
        assertEquals(1, shortcuts.getChildCount());
    }

    @Test
    public void unreachableControllerIsReportedWithTheMessage() {
        App.controller.stop();
        App.open(HomeActivity.class, null);

        Intent update = lastBroadcast(Const.UPDATE_ACTION_RESP);
        assertEquals(app.getString(R.string.msg_other_error), update.getStringExtra(Const.UPDATE_EXCEPTION_MSG));
        assertNull(DataHelper.getRoot());
    }

    @Test
    public void silentControllerIsReportedAsTimeout() throws Exception {
        IntentServiceController<UpdateService> service = Robolectric.buildIntentService(UpdateService.class, new Intent(app, UpdateService.class)).create();
        App.silently(() -> service.handleIntent());
        assertEquals(app.getString(R.string.msg_timeout_error),
                lastBroadcast(Const.UPDATE_ACTION_RESP).getStringExtra(Const.UPDATE_EXCEPTION_MSG));

        // the same service's next update reaches the controller: no earlier failure is reported
        App.prefs().edit().putString(Const.PREFS_LOCAL_HCIP, "127.0.0.1:" + App.controller.getPort()).commit();
        service.handleIntent();
        assertNull(lastBroadcast(Const.UPDATE_ACTION_RESP).getStringExtra(Const.UPDATE_EXCEPTION_MSG));
        assertEquals(Const.UPDATE_STATUS_OK, lastBroadcast(Const.UPDATE_ACTION_RESP).getIntExtra(Const.UPDATE_ACTION_STATUS, 0));
    }

    @Test
    public void statusBarShowsTodaysNameDay() throws Exception {
        HomeActivity home = App.open(HomeActivity.class, null);

        LocalDate today = LocalDate.now();
        String day = String.format("%02d-%02d ", today.getMonthValue(), today.getDayOfMonth());
        String names = null;
        for (String line : Files.readAllLines(Paths.get("stubs/namedays.txt"))) {
            if (line.startsWith(day)) names = line.substring(day.length());
        }
        assertEquals(names, ((TextView) home.findViewById(R.id.status_birthday)).getText().toString());

        // back from another screen, the next name day still reaches the label
        App.open(PreferencesActivity.class, null);
        App.back();
        ((TextView) home.findViewById(R.id.status_birthday)).setText("");
        App.runService(new Intent(app, NameDayService.class));
        App.settle(home);
        assertEquals(names, ((TextView) home.findViewById(R.id.status_birthday)).getText().toString());
    }

    @Test
    public void alarmRefreshesTheDevicesWithoutDetails() throws Exception {
        HomeActivity home = App.open(HomeActivity.class, null);
        App.ask("id=lu_action&DeviceNum=15&serviceId=urn:upnp-org:serviceId:SwitchPower1&action=SetTarget&newTargetValue=1");
        assertEquals(0, DataHelper.getDeviceById(15).getStatus());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        alarms.getNextScheduledAlarm().operation.send();
        App.sleep(50);
        App.settle(null);

        assertEquals(1, DataHelper.getDeviceById(15).getStatus());
        Intent refresh = App.ran.get(App.ran.size() - 1);
        assertEquals(UpdateService.class.getName(), refresh.getComponent().getClassName());
        assertFalse(refresh.getBooleanExtra(Const.PARAM_IN_ALL, true));
    }

    @Test
    public void roomsOfUnknownSectionsAndDevicesOfUnknownRoomsStayOnlyInTheWholeHome() throws Exception {
        App.load("src/test/resources/rules-home.xml");

        assertEquals(Arrays.asList(1L, 2L, 3L, 4L, 5L, 6L, 7L), new ArrayList<Long>(DataHelper.getSectionById(0).getRooms().keySet()));
        assertFalse(DataHelper.getSectionById(1).getRooms().containsKey(7L));
        assertEquals(Arrays.asList(109L), new ArrayList<Long>(DataHelper.getRoomById(7).getDevices().keySet()));
        assertTrue(DataHelper.getDevicesMap().containsKey(111L));
        assertEquals(Arrays.asList(110L), App.ids(DataHelper.getDevicesByRoom(0)));
    }

    private Intent lastBroadcast(String action) {
        Intent last = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) last = intent;
        }
        assertNotNull("no broadcast " + action, last);
        return last;
    }
}
