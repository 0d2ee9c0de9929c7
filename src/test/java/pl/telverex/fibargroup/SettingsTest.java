/*
 * Exercises the settings screen and the connection helpers under Robolectric against two local
 * servers: the test controller and an HTTPS remote-access stub that signs users in and forwards
 * requests to the controller. setUp starts both and points Const.RA_ADDRESS at the stub. A test
 * can repoint it to its own HttpsServer. Screen tests click preferences through the settings
 * ListView with click, which waits out any progress dialog via awaitTask. logIn builds on both to
 * tick remote access and answer the password dialog.
 */
package pl.telverex.fibargroup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import pl.telverex.fibargroup.data.DataHelper;
import pl.telverex.fibargroup.data.Device;
import pl.telverex.fibargroup.data.Room;
import pl.telverex.fibargroup.data.device.Switcher;
import pl.telverex.fibargroup.ui.HomeActivity;
import pl.telverex.fibargroup.ui.PreferencesActivity;
import pl.telverex.fibargroup.ui.RoomRoomsActivity;
import pl.telverex.fibargroup.util.ConnectionHelper;
import pl.telverex.fibargroup.util.ConnectionUtils;
import pl.telverex.fibargroup.util.Const;
import pl.telverex.fibargroup.util.exeptions.AuthException;
import stubs.RemoteAccessStub;

/** The settings screen: the controller address, updating the data and remote access. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private RemoteAccessStub remote;

    @Before
    public void setUp() throws Exception {
        App.startStandIns();
        // Port 0 takes a free port. The third argument gives the stub user jan, password tajne and
        // servers 1001 and 1002, as the sign-in tests expect, and requests are forwarded to the
        // controller's port.
        remote = RemoteAccessStub.start(0, "target/ra-keystore.p12", "changeit", "jan:tajne:1001_1002",
                "http://127.0.0.1:" + App.controller.getPort());
        // Const.RA_ADDRESS is a static the app reads for remote access, so it can only be set once
        // the stub knows its port.
        Const.RA_ADDRESS = "localhost:" + remote.getPort();
    }

    @After
    public void tearDown() {
        // Stops the stub before the controller. Servers started inside a test are stopped by that
        // test.
        remote.stop();
        App.stopStandIns();
    }

    @Test
    public void firstRunAsksForTheAddressAndLoadsTheHomeFromIt() throws Exception {
        // Keeps the current address to type back in, then removes it so that HomeActivity shows
        // its first-run prompt.
        String address = App.prefs().getString(Const.PREFS_LOCAL_HCIP, null);
        App.prefs().edit().remove(Const.PREFS_LOCAL_HCIP).commit();
        HomeActivity home = App.open(HomeActivity.class, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PreferencesActivity settings = App.follow(home, PreferencesActivity.class);

        EditTextPreference field = (EditTextPreference) settings.findPreference(Const.PREFS_LOCAL_HCIP);
        // click opens the field's edit dialog, and its positive button saves the typed text.
        click(settings, field);
        field.getEditText().setText(address);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.settle(settings);
        assertEquals(address, App.prefs().getString(Const.PREFS_LOCAL_HCIP, null));
        // Saving the address loads nothing, so the root stays null until home is opened.
        assertNull(DataHelper.getRoot());

        settings.findViewById(R.id.homeButton).performClick();
        App.follow(settings, HomeActivity.class);
        // Opening home loads the data from the saved address, where room 2 is Kitchen.
        assertEquals("Kitchen", DataHelper.getRoomById(2).getName());
    }

    @Test
    public void updateReloadsTheHomeAndTheNameDayOrShowsWhyNot() throws Exception {
        PreferencesActivity settings = App.open(PreferencesActivity.class, null);
        assertFalse(settings.findViewById(R.id.allBulbsButton).isShown());
        // Switches device 15 on at the controller directly, so only a reload can bring status 1
        // into DataHelper.
        App.ask("id=lu_action&DeviceNum=15&serviceId=urn:upnp-org:serviceId:SwitchPower1&action=SetTarget&newTargetValue=1");
        Preference update = settings.findPreference("pl.telverex.fibaro.update");
        // click waits out the update's progress dialog before the checks run.
        click(settings, update);
        assertEquals(1, DataHelper.getDeviceById(15).getStatus());
        assertFalse(DataHelper.getNameDay().isEmpty());

        App.controller.stop();
        // With the controller stopped, the same update ends in an error dialog whose message
        // starts with the details label and a colon.
        click(settings, update);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.dialog_error_title), shadowOf(error).getTitle());
        assertTrue(shadowOf(error).getMessage().toString().startsWith(settings.getString(R.string.dialog_error_details) + ": "));
    }

    @Test
    public void remoteAccessSignsInAndCarriesDataAndCommands() throws Exception {
        // away from home: the controller's local address does not answer
        App.prefs().edit().putString("pl.telverex.fibaro.remote.username", "jan")
                .putString(Const.PREFS_LOCAL_HCIP, "127.0.0.1:1").commit();
        PreferencesActivity settings = App.open(PreferencesActivity.class, null);
        CheckBoxPreference box = (CheckBoxPreference) settings.findPreference(Const.PREFS_USE_REMOTE);
        ListPreference servers = (ListPreference) settings.findPreference(Const.PREFS_CENTRAL_LIST);
        // The server list stays disabled until a sign-in supplies servers.
        assertFalse(servers.isEnabled());
        logIn(settings, box, "tajne");
        assertTrue(box.isChecked());
        assertTrue(App.prefs().getBoolean(Const.PREFS_USE_REMOTE, false));
        assertEquals(Arrays.asList("1001", "1002"), Arrays.asList(servers.getEntryValues()));

        click(settings, servers);
        // Choosing item 0 makes 1001 the current controller id and stores it in the preference.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        App.settle(settings);
        assertEquals("1001", ConnectionHelper.getHcId());
        assertEquals("1001", App.prefs().getString(Const.PREFS_CENTRAL_LIST, null));

        Intent kitchen = new Intent(settings, RoomRoomsActivity.class).putExtra("id", 2L);
        RoomRoomsActivity room = App.open(RoomRoomsActivity.class, kitchen);
        ((View) App.withText(room.getWindow().getDecorView(), "Kettle").getParent()).findViewById(R.id.light_icon).performClick();
        App.settle(room);
        assertEquals(1, App.held(13).getStatus());

        // Unticking turns remote access off without a dialog.
        click(settings, box);
        assertFalse(box.isChecked());
        assertFalse(App.prefs().getBoolean(Const.PREFS_USE_REMOTE, true));

        // ticked again, with the sign-in cancelled: remote access stays off
        click(settings, box);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton).performClick();
        assertFalse(box.isChecked());
        assertFalse(App.prefs().getBoolean(Const.PREFS_USE_REMOTE, true));
    }

    @Test
    public void wrongPasswordShowsTheErrorAndLeavesRemoteAccessOff() throws Exception {
        App.prefs().edit().putString("pl.telverex.fibaro.remote.username", "jan").commit();
        PreferencesActivity settings = App.open(PreferencesActivity.class, null);
        CheckBoxPreference box = (CheckBoxPreference) settings.findPreference(Const.PREFS_USE_REMOTE);
        // The stub refuses this password. The dialog shows the auth message after the details
        // label, the box stays unticked and no temp code is kept.
        logIn(settings, box, "zgadywane");
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.dialog_error_details) + ": " + settings.getString(R.string.msg_auth_error),
                shadowOf(error).getMessage().toString());
        assertFalse(box.isChecked());
        assertFalse(App.prefs().getBoolean(Const.PREFS_USE_REMOTE, true));
        assertNull(ConnectionHelper.getTempCode());
    }

    @Test
    public void aServiceErrorOrNoServiceIsNoSignIn() throws Exception {
        App.prefs().edit().putString("pl.telverex.fibaro.remote.username", "jan").commit();
        // A separate HTTPS server on a free port answers the sign-in path with status 500 and a
        // body that is not a sign-in answer, and that must read as an auth error.
        HttpsServer failing = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        failing.createContext("/iPhoneLogin.php", exchange -> {
            byte[] body = "login_error".getBytes();
            exchange.sendResponseHeaders(500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.start();
        // Repoints remote access away from the stub started in setUp, which tearDown still stops.
        Const.RA_ADDRESS = "localhost:" + failing.getAddress().getPort();
        PreferencesActivity settings = App.open(PreferencesActivity.class, null);
        CheckBoxPreference box = (CheckBoxPreference) settings.findPreference(Const.PREFS_USE_REMOTE);
        logIn(settings, box, "tajne");
        assertEquals(settings.getString(R.string.dialog_error_details) + ": " + settings.getString(R.string.msg_auth_error),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        // Once this server is stopped, the sign-in gets no answer and shows the timeout message
        // instead.
        failing.stop(0);
        logIn(settings, box, "tajne");
        assertEquals(settings.getString(R.string.dialog_error_details) + ": " + settings.getString(R.string.msg_timeout_error),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertFalse(box.isChecked());
        assertFalse(App.prefs().getBoolean(Const.PREFS_USE_REMOTE, true));
    }

    @Test
    public void signInAnswersGiveTheTempCodeAndServersOrTheReason() throws Exception {
        String answer = ConnectionUtils.getRemoteAccessParams("jan", "tajne");
        // The raw answer is the temp code, three bars and the server ids joined by an underscore.
        assertEquals(answer, ConnectionHelper.getTempCode() + "|||1001_1002");
        assertFalse(ConnectionHelper.getTempCode().isEmpty());
        assertEquals(Arrays.asList("1001", "1002"), ConnectionHelper.getServers());
        // Until a server is chosen, the current controller id is 1002, the second one listed.
        assertEquals("1002", ConnectionHelper.getHcId());

        // A wrong password gives the auth message, and an empty one gives the missing-parameter
        // message.
        refused("tajne2", R.string.msg_auth_error);
        refused("", R.string.msg_auth_missing_param);
    }

    /**
     * Expects an AuthException whose message equals the given string resource. A sign-in that
     * succeeds fails the test.
     */
    static void refused(String password, int message) throws Exception {
        try {
            ConnectionUtils.getRemoteAccessParams("jan", password);
            fail("signed in with " + password);
        } catch (AuthException e) {
            assertEquals(RuntimeEnvironment.getApplication().getString(message), e.getMessage());
        }
    }

    @Test
    public void remoteRequestsCarryHcTempAndLocation() throws Exception {
        List<String> queries = new ArrayList<String>();
        HttpsServer recorder = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        recorder.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        // Records the raw query of every proxy request and answers OK, so both calls succeed and
        // their parameters can be compared.
        recorder.createContext("/proxy2.php", exchange -> {
            queries.add(exchange.getRequestURI().getRawQuery());
            byte[] body = "OK".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        recorder.start();
        try {
            Const.RA_ADDRESS = "localhost:" + recorder.getAddress().getPort();
            App.prefs().edit().putBoolean(Const.PREFS_USE_REMOTE, true).commit();
            // The temp code and controller id are set directly on ConnectionHelper, without a
            // sign-in.
            ConnectionHelper.setTempCode("t1");
            ConnectionHelper.setHcId("1002");
            Device lamp = new Device();
            lamp.setId(11);
            assertTrue(new Switcher(lamp).switchPowerOn(RuntimeEnvironment.getApplication()));
            Room kitchen = new Room();
            kitchen.setId(2);
            assertTrue(Switcher.switchOnLightsInRooms(RuntimeEnvironment.getApplication(), Arrays.asList(kitchen)));
        } finally {
            // Stopped in finally so that a failing call does not leave the port open. The queries
            // are already recorded by then.
            recorder.stop(0);
        }
        // Each query starts with hc, temp and the url-encoded _location, followed by the request's
        // own parameters: a SetTarget on device 11, then lights on for room 2.
        assertEquals(Arrays.asList(
                "hc=1002&temp=t1&_location=port_3480%2Fdata_request&id=lu_action&DeviceNum=11&action=SetTarget"
                        + "&serviceId=urn:upnp-org:serviceId:SwitchPower1&newTargetValue=1",
                "hc=1002&temp=t1&_location=port_3480%2Fdata_request&id=lr_wwTurnOnAllLightsInRooms&rooms_ids=2"), queries);
    }

    static SSLContext sslContext() throws Exception {
        // Uses the same PKCS12 keystore and password as the remote stub.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("target/ra-keystore.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Only key managers are passed, and null trust managers and random source take the JSSE
        // defaults.
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    /** Ticks remote access and answers the password dialog. */
    static void logIn(PreferencesActivity settings, CheckBoxPreference box, String password) {
        click(settings, box);
        // Once the box is clicked, the password dialog is the latest dialog.
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.passwordEdit)).setText(password);
        login.findViewById(R.id.okButton).performClick();
        // Waits for the sign-in task, so that its result or error dialog is in place when the
        // caller checks.
        awaitTask(settings);
    }

    /** Lets the screen's task run until its progress dialog closes. */
    static void awaitTask(PreferencesActivity settings) {
        Dialog progress = ShadowDialog.getLatestDialog();
        // Loops only while the latest dialog is a showing ProgressDialog, at most 200 times, so a
        // task that never ends fails the caller's checks instead of hanging.
        for (int i = 0; i < 200 && progress instanceof ProgressDialog && progress.isShowing(); i++) {
            App.settle(settings);
        }
        // This final settle runs even when no dialog was waited on.
        App.settle(settings);
    }

    /** Clicks the preference's row in the settings list, as a finger would. */
    static void click(PreferencesActivity settings, Preference preference) {
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Matched by identity, since the adapter's items are the Preference objects
            // themselves.
            if (adapter.getItem(i) == preference) {
                // The child index is the position minus the first visible one, because only
                // laid-out rows are children.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, adapter.getItemId(i));
                awaitTask(settings);
                return;
            }
        }
        throw new AssertionError("no row for " + preference.getKey());
    }
}
