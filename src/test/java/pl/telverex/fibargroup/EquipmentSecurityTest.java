package pl.telverex.fibargroup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.telverex.fibargroup.data.DataHelper;
import pl.telverex.fibargroup.data.RootDetails;
import pl.telverex.fibargroup.data.device.Camera;
import pl.telverex.fibargroup.data.menu.MenuItem;
import pl.telverex.fibargroup.data.menu.MenuItemType;
import pl.telverex.fibargroup.service.UpdateService;
import pl.telverex.fibargroup.ui.BlindActivity;
import pl.telverex.fibargroup.ui.CameraActivity;
import pl.telverex.fibargroup.ui.DoorWindowActivity;
import pl.telverex.fibargroup.ui.EquipmentActivity;
import pl.telverex.fibargroup.ui.HorizontalListView;
import pl.telverex.fibargroup.ui.RoomCameraActivity;
import pl.telverex.fibargroup.ui.SecurityActivity;
import pl.telverex.fibargroup.util.EquipmentUtil;
import pl.telverex.fibargroup.util.SecurityUtil;

/** The equipment and security menus and the cameras screens. */
@RunWith(RobolectricTestRunner.class)
public class EquipmentSecurityTest {
    private static final String GARAGE = "http://viewer:secret@camera-garage.home/snapshot.cgi";
    private static final String TERRACE = "http://camera-terrace.home/image/jpeg.cgi";
    private static final String ENTRANCE = "http://camera-entrance.home/snapshot.jpg";

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final App.StandIns standIns = new App.StandIns();

    @Test
    public void equipmentMenuShowsItsEntriesAndOpensBlindsAndDoors() {
        EquipmentActivity equipment = App.fromHome("Equipment", EquipmentActivity.class);
        GridView menu = page(equipment);

        assertEquals(Arrays.asList("Blinds", "Garden watering", "Doors and windows"), App.texts(menu));
        assertEquals(Arrays.asList(R.drawable.blinds, R.drawable.garden_watering, R.drawable.okna_drzwi), cellIcons(menu));
        assertNameDay(equipment);

        tap(menu, 0);
        App.follow(equipment, BlindActivity.class);
        tap(menu, 2);
        App.follow(equipment, DoorWindowActivity.class);
    }

    @Test
    public void securityMenuIsLabelledByTypeAndOpensTheCameras() {
        SecurityActivity security = App.fromHome("Security", SecurityActivity.class);
        GridView menu = page(security);

        assertEquals(Arrays.asList("ALARM", "CAMERA"), App.texts(menu));
        assertEquals(Arrays.asList(R.drawable.alarm, R.drawable.camera), cellIcons(menu));
        assertNameDay(security);

        tap(menu, 1);
        App.follow(security, CameraActivity.class);
    }

    @Test
    public void camerasShowEachSnapshotAndOpenTheChosenCamera() {
        CameraActivity cameras = openCameras();
        GridView grid = page(cameras);

        assertEquals(Arrays.asList("1", "2", "3"), App.texts(strip(cameras)));
        assertEquals(Arrays.asList("1 Garage camera", "2 Terrace camera", "3 Entrance camera"), App.texts(grid));
        List<String> urls = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) urls.add(shadowOf(webView(grid.getChildAt(i))).getLastLoadedUrl());
        assertEquals(Arrays.asList(GARAGE, TERRACE, ENTRANCE), urls);

        webView(grid.getChildAt(1)).performClick();
        RoomCameraActivity clicked = App.follow(cameras, RoomCameraActivity.class);
        assertEquals(1, shownCamera(clicked));
        assertEquals(51L, clicked.getIntent().getLongExtra("id", -1));
        // a finger's tap on the cell reaches the grid, which opens that camera
        App.tapItem(page(cameras), 1);
        RoomCameraActivity tapped = App.follow(cameras, RoomCameraActivity.class);
        assertEquals(1, shownCamera(tapped));
        assertEquals(51L, tapped.getIntent().getLongExtra("id", -1));

        touch(strip(cameras), 2);
        RoomCameraActivity room = App.follow(cameras, RoomCameraActivity.class);
        assertEquals(2, shownCamera(room));
        assertEquals(52L, room.getIntent().getLongExtra("id", -1));
    }

    @Test
    public void roomCameraOpensAtTheChosenCameraReloadsItAndMovesWithTheStrip() {
        CameraActivity cameras = openCameras();
        long timers = timers();
        tap(page(cameras), 1);
        RoomCameraActivity room = App.follow(cameras, RoomCameraActivity.class);
        // one reload timer for the screen, whatever its views are bound to, ended with the screen
        assertEquals(timers + 1, timers());
        ViewPager pager = (ViewPager) room.findViewById(R.id.center_pager);

        assertEquals(1, shownCamera(room));
        WebView terrace = cameraPage(pager, 51);
        assertEquals(Arrays.asList("Terrace camera"), App.texts((View) terrace.getParent()));
        assertEquals(TERRACE, shadowOf(terrace).getLastLoadedUrl());
        assertEquals("http://camera-garage.home/snapshot.cgi", shadowOf(cameraPage(pager, 50)).getLastLoadedUrl());

        // on the local connection the snapshot is loaded again every 3 seconds
        terrace.loadUrl("about:blank");
        App.sleep(3200);
        App.settle(room);
        assertEquals(TERRACE, shadowOf(terrace).getLastLoadedUrl());

        touch(strip(room), 0);
        App.settle(room);
        assertEquals(0, shownCamera(room));
        App.back();
        App.sleep(100);
        assertEquals(timers, timers());
    }

    private static long timers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void cameraAddressAndCredentialsComeFromItsDetails() throws Exception {
        App.runService(new Intent(app, UpdateService.class));
        Camera garage = new Camera(DataHelper.getDeviceById(50));
        Camera terrace = new Camera(DataHelper.getDeviceById(51));
        assertEquals(Arrays.asList("camera-garage.home", "snapshot.cgi", "viewer", "secret", "video.mjpg"),
                Arrays.asList(garage.getIp(), garage.getJPEGUrl(), garage.getUsername(), garage.getPassword(), garage.getMJPEGstreamUrl()));
        assertEquals(Arrays.asList("image/jpeg.cgi", "", ""),
                Arrays.asList(terrace.getJPEGUrl(), terrace.getUsername(), terrace.getPassword()));

        // details missing: they are fetched from the controller again
        Field details = DataHelper.class.getDeclaredField("rootDetails");
        details.setAccessible(true);
        details.set(null, new RootDetails());
        assertEquals("snapshot.cgi", garage.getJPEGUrl());
        details.set(null, new RootDetails());
        assertEquals("viewer", garage.getUsername());
        details.set(null, new RootDetails());
        assertEquals("secret", garage.getPassword());

        // a user name without a password gives an address without credentials
        App.homeWith("variable=\"Password\" value=\"secret\"", "variable=\"Password\" value=\"\"");
        CameraActivity cameras = openCameras();
        assertEquals("http://camera-garage.home/snapshot.cgi", shadowOf(webView(page(cameras).getChildAt(0))).getLastLoadedUrl());

        // details missing and the controller gone: no value, as for a missing variable
        details.set(null, new RootDetails());
        App.controller.stop();
        assertEquals(Arrays.asList("", "", "", ""),
                Arrays.asList(garage.getJPEGUrl(), garage.getUsername(), garage.getPassword(), garage.getMJPEGstreamUrl()));
    }

    @Test
    public void menusAreReadFromTheirStoredEntries() {
        App.prefs().edit().putString("pl.telverex.fibaro.menuitems.equip", "3,DOORS,1 1,BLINDS,2")
                .putString("pl.telverex.fibaro.menuitems.security", "2,CAMERA,1").commit();
        List<MenuItem> equip = EquipmentUtil.getMenuItems(app);
        assertEquals(Arrays.asList(3L, 1L), App.ids(equip));
        assertEquals(Arrays.asList(MenuItemType.DOORS, MenuItemType.BLINDS), Arrays.asList(equip.get(0).getType(), equip.get(1).getType()));
        assertEquals(Arrays.asList(1, 2), Arrays.asList(equip.get(0).getSortOrder(), equip.get(1).getSortOrder()));
        List<MenuItem> security = SecurityUtil.getMenuItems(app);
        assertEquals(Arrays.asList(2L), App.ids(security));
        assertEquals(MenuItemType.CAMERA, security.get(0).getType());

        App.prefs().edit().putString("pl.telverex.fibaro.menuitems.equip", "1,LAMPS,1").commit();
        try {
            EquipmentUtil.getMenuItems(app);
            fail("an unknown type must throw");
        } catch (IllegalArgumentException e) {
            // expected
        }
        App.prefs().edit().putString("pl.telverex.fibaro.menuitems.security", "1,ALARM").commit();
        try {
            SecurityUtil.getMenuItems(app);
            fail("a missing field must throw");
        } catch (ArrayIndexOutOfBoundsException e) {
            // expected
        }
    }

    /** Home, SECURITY, then its camera entry. */
    private static CameraActivity openCameras() {
        SecurityActivity security = App.fromHome("Security", SecurityActivity.class);
        tap(page(security), 1);
        return App.follow(security, CameraActivity.class);
    }

    private void assertNameDay(Activity screen) {
        assertFalse(DataHelper.getNameDay().isEmpty());
        assertEquals(DataHelper.getNameDay(), ((TextView) screen.findViewById(R.id.status_birthday)).getText().toString());
    }

    /** The grid of the center pager's first page. */
    private static GridView page(Activity screen) {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.center_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == 0) return (GridView) pager.getChildAt(i);
        }
        throw new AssertionError("no first page");
    }

    private static int shownCamera(RoomCameraActivity room) {
        return ((ViewPager) room.findViewById(R.id.center_pager)).getCurrentItem();
    }

    /** The web view of the room camera page that shows the camera. */
    private static WebView cameraPage(ViewPager pager, long cameraId) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView page = (GridView) pager.getChildAt(i);
            if (page.getItemIdAtPosition(0) == cameraId) return webView(page.getChildAt(0));
        }
        throw new AssertionError("no page of camera " + cameraId);
    }

    private static WebView webView(View cell) {
        return (WebView) cell.findViewById(R.id.camera_view);
    }

    private static HorizontalListView strip(Activity screen) {
        return (HorizontalListView) screen.findViewById(R.id.listview);
    }

    private static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
    }

    /** A finger tap on the strip's item. */
    private static void touch(HorizontalListView strip, int position) {
        View item = strip.getChildAt(position);
        float x = (item.getLeft() + item.getRight()) / 2f;
        float y = (item.getTop() + item.getBottom()) / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        strip.dispatchTouchEvent(down);
        strip.dispatchTouchEvent(up);
    }

    private static List<Integer> cellIcons(GridView grid) {
        List<Integer> icons = new ArrayList<Integer>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            icons.add(shadowOf(grid.getChildAt(i).findViewById(R.id.item_icon).getBackground()).getCreatedFromResId());
        }
        return icons;
    }
}
