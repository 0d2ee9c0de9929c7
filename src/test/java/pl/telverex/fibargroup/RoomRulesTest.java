/*
 * Checks the room and device rules in DataHelper and Room against the home loaded by
 * UpdateService. Swapping two rooms or two devices reorders every map they appear in and writes
 * the new order to a controller variable. A stored device order holding the default marker falls
 * back to the controller's order. A room's temperature, its on-state per category and its icon
 * names follow its devices and settings. loadHome calls App.startStandIns and runs the service,
 * and tearDown calls App.stopStandIns after every test.
 */
package pl.telverex.fibargroup;

import static org.junit.Assert.*;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.telverex.fibargroup.data.DataHelper;
import pl.telverex.fibargroup.data.Room;
import pl.telverex.fibargroup.util.Const;
import pl.telverex.fibargroup.util.exeptions.SynchronizeException;

/** The rules the rooms screens rest on: orders, a room's state and its icon. */
@RunWith(RobolectricTestRunner.class)
public class RoomRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        App.stopStandIns();
    }

    /**
     * Runs UpdateService once, so DataHelper holds the home before any rule is asked.
     */
    private static void loadHome() throws Exception {
        App.startStandIns();
        App.runService(new android.content.Intent(RuntimeEnvironment.getApplication(),
                pl.telverex.fibargroup.service.UpdateService.class));
    }

    @Test
    public void switchingRoomsSwapsTheirPlacesEverywhereAndStoresTheOrder() throws Exception {
        loadHome();
        // Swapping rooms 1 and 3 leaves every other room in place, so the overall order becomes 3,
        // 2, 1, 4, 5, 6.
        DataHelper.switchRooms(app, DataHelper.getRoomById(1), DataHelper.getRoomById(3), true);

        assertEquals(Arrays.asList(3L, 2L, 1L, 4L, 5L, 6L), new ArrayList<Long>(DataHelper.getRoomsWithDevices().keySet()));
        // Each section's rooms follow the new overall order, so in section 1 room 2 now comes
        // before room 1.
        assertEquals(Arrays.asList(2L, 1L), new ArrayList<Long>(DataHelper.getSectionById(1).getRooms().keySet()));
        assertEquals(Arrays.asList(3L, 2L, 1L, 4L, 5L, 6L), new ArrayList<Long>(DataHelper.getSectionById(0).getRooms().keySet()));
        // The order is stored as id_position pairs joined by commas, with positions counting from
        // 0: room 3 at 0 and room 1 at 2.
        assertEquals("3_0,2_1,1_2,4_3,5_4,6_5", App.heldState(1, Const.PHONE_SERVICE, Const.ROOM_ORDER_VARIABLE));
    }

    @Test
    public void switchingDevicesSwapsTheirPlacesAndStoresTheOrder() throws Exception {
        loadHome();
        // Devices 10 and 31 trade places among all devices. Device 31 takes position 1 and device
        // 10 takes position 5, while device 1 stays first.
        DataHelper.switchDevices(app, DataHelper.getDeviceById(10), DataHelper.getDeviceById(31), true);

        assertEquals(Arrays.asList(1L, 31L, 11L, 20L, 30L, 10L, 40L),
                new ArrayList<Long>(DataHelper.getDevicesMap().keySet()).subList(0, 7));
        // Only the first seven pairs are compared, because the stored string continues through
        // every device.
        assertTrue(App.heldState(1, Const.PHONE_SERVICE, Const.DEVICE_ORDER_VARIABLE).startsWith("1_0,31_1,11_2,20_3,30_4,10_5,40_6,"));
    }

    @Test
    public void aStoredDeviceOrderHoldingTheDefaultMarkerKeepsTheControllersOrder() throws Exception {
        App.startStandIns();
        // Per the test's name, this stored order holds the default marker. It is set before the
        // first load, so the load must ignore it for room 1's devices.
        App.ask("id=lr_wwSetDevicesSortOrder&sort_order=40_0,10_999");
        App.runService(new android.content.Intent(app, pl.telverex.fibargroup.service.UpdateService.class));

        // All 28 devices still load, and room 1 keeps the controller's order with device 10's
        // order at 1.
        assertEquals(28, DataHelper.getDevicesMap().size());
        assertEquals(Arrays.asList(10L, 11L, 20L, 30L, 31L, 40L), new ArrayList<Long>(DataHelper.getRoomById(1).getDevices().keySet()));
        assertEquals(Integer.valueOf(1), DataHelper.getDeviceById(10).getDeviceOrder());
    }

    @Test
    public void aRoomsTemperatureIsItsLastSensorsAndOnlyOpenSensorsAndBlindsCountAsOn() throws Exception {
        App.resetStatics();
        App.load("src/test/resources/rules-home.xml");
        // Room 3 takes 23 from its last sensor, while room 1 gets -255 from this file.
        assertEquals(23, DataHelper.getRoomById(3).getTemperature());
        assertEquals(-255, DataHelper.getRoomById(1).getTemperature());

        // The category checks below run on the home that loadHome loads, not on the file.
        loadHome();
        assertTrue(DataHelper.getRoomById(2).isAnyDeviceOn(4));
        assertFalse(DataHelper.getRoomById(1).isAnyDeviceOn(4));
        assertTrue(DataHelper.getRoomById(1).isAnyDeviceOn(8));
        assertFalse(DataHelper.getRoomById(3).isAnyDeviceOn(8));
        assertFalse("a lit switch is no device on", DataHelper.getRoomById(2).isAnyDeviceOn(3));
    }

    @Test
    public void aRoomsIconComesInItsBigTopAndBottomFormsFromTheControllerOrTheDefault() throws Exception {
        loadHome();
        Room living = DataHelper.getRoomById(1);
        Room bathroom = DataHelper.getRoomById(4);

        // One stored name yields three forms that share the suffix after the prefix: room_, top_
        // and blue_ with sofa.
        assertEquals(Arrays.asList("room_sofa", "top_sofa", "blue_sofa"),
                Arrays.asList(living.getRoomIconName(), living.getTopIconName(), living.getBottomIconName()));
        // Per the test's name, Bathroom takes the default icon, which comes out as the bedroom
        // set.
        assertEquals(Arrays.asList("room_bedroom", "top_bedroom", "blue_bedroom"),
                Arrays.asList(bathroom.getRoomIconName(), bathroom.getTopIconName(), bathroom.getBottomIconName()));
    }

    @Test
    public void aRoomsIconIsKeptOnlyWhenTheControllerAnswersOk() throws Exception {
        loadHome();
        Room bathroom = DataHelper.getRoomById(4);
        // A successful set returns true, changes the name in memory and writes it to
        // IPhoneRoomIcon_4, keyed by the room id.
        assertTrue(bathroom.setRoomIconName(app, "room_wanna"));
        assertEquals("room_wanna", bathroom.getRoomIconName());
        assertEquals("room_wanna", App.heldState(1, Const.PHONE_SERVICE, "IPhoneRoomIcon_4"));

        // Room 99 is unknown to the controller, so the set throws SynchronizeException carrying
        // the controller's error text, and the room keeps Const.DEFAULT_ROOM_ICON.
        Room unknown = new Room();
        unknown.setId(99);
        try {
            unknown.setRoomIconName(app, "room_wanna");
            fail();
        } catch (SynchronizeException e) {
            assertEquals("Synchronize error: ERROR: Invalid room", e.getMessage());
        }
        assertEquals(Const.DEFAULT_ROOM_ICON, unknown.getRoomIconName());

        // App.silently runs the call. A false result with the name unchanged shows that a set the
        // controller does not answer OK leaves the earlier icon in place.
        assertFalse(App.silently(() -> bathroom.setRoomIconName(app, "room_sofa")));
        assertEquals("room_wanna", bathroom.getRoomIconName());
    }
}
