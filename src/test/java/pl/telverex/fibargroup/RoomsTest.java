/*
 * Exercises the rooms screens with the App.StandIns rule, covering several behaviours. The room
 * grid shows rooms in their stored order with light, blind and temperature indicators, and
 * vertical flings switch a room's lights. A long press moves a room, or picks its icon when
 * repeated. A room lists its devices by category with working controls, and a long press then a
 * tap moves a device. The unassigned screen lists devices with no room. Most helpers come from
 * LightingTest, openRoom walks from home through the Rooms grid, and writes are checked through
 * App.held and App.heldState.
 */
package pl.telverex.fibargroup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.telverex.fibargroup.data.DataHelper;
import pl.telverex.fibargroup.ui.HomeActivity;
import pl.telverex.fibargroup.ui.HorizontalListView;
import pl.telverex.fibargroup.ui.IconSelectionActivity;
import pl.telverex.fibargroup.ui.RoomRoomsActivity;
import pl.telverex.fibargroup.ui.RoomsActivity;
import pl.telverex.fibargroup.util.Const;

/** The rooms screen, a room's devices, the unassigned devices, reordering and room icons. */
@RunWith(RobolectricTestRunner.class)
public class RoomsTest {

    @Rule
    public final App.StandIns standIns = new App.StandIns();

    static View cell(GridView grid, String name) {
        return LightingTest.cell(grid, name);
    }

    static int resource(View view) {
        return LightingTest.resource(view);
    }

    /** A finger on the row's name, away from the row's controls. */
    static float[] onName(ListView list, String name, int nameId) {
        // Coordinates are in the list's space: the label's centre x offset by the row's left edge,
        // and the row's vertical centre. A touch there lands on the row but not on its icon or
        // slider.
        View row = LightingTest.row(list, name);
        View label = row.findViewById(nameId);
        return new float[] { row.getLeft() + label.getLeft() + label.getWidth() / 2f, row.getTop() + row.getHeight() / 2f };
    }

    static RoomRoomsActivity openRoom(String name) {
        // Works like LightingTest.openRoom but goes through the Rooms menu, returning the
        // RoomRoomsActivity it starts.
        RoomsActivity rooms = App.fromHome("Rooms", RoomsActivity.class);
        GridView grid = LightingTest.grid(rooms);
        App.tapItem(grid, LightingTest.names(grid, R.id.item_text).indexOf(name));
        return App.follow(rooms, RoomRoomsActivity.class);
    }

    @Test
    public void roomsShowInTheirStoredOrderWithTheirStateAndOpen() throws Exception {
        // A reversed room order is stored before the screen opens, so the grid must follow it
        // rather than the ids.
        App.ask("id=lr_wwSetRoomsSortOrder&sort_order=6_0,5_1,4_2,3_3,2_4,1_5");
        RoomsActivity rooms = App.fromHome("Rooms", RoomsActivity.class);
        GridView grid = LightingTest.grid(rooms);

        assertEquals(Arrays.asList("Terrace", "Garage", "Bathroom", "Bedroom", "Kitchen", "Living room"),
                LightingTest.names(grid, R.id.item_text));
        View living = cell(grid, "Living room");
        assertEquals(R.drawable.room_sofa, resource(living.findViewById(R.id.item_icon)));
        assertEquals(R.drawable.light_room_on, resource(living.findViewById(R.id.item_enabled)));
        // Living room shows open blinds and 21ºC. Kitchen hides both of those indicators with
        // INVISIBLE, so they keep their space in the cell.
        assertEquals(R.drawable.roleta_room_open, resource(living.findViewById(R.id.item_enabled_ext)));
        assertEquals("21ºC", App.texts(living.findViewById(R.id.item_temperature)).get(0));
        View bedroom = cell(grid, "Bedroom");
        assertEquals(R.drawable.room_bedroom, resource(bedroom.findViewById(R.id.item_icon)));
        assertEquals(R.drawable.roleta_room_closed, resource(bedroom.findViewById(R.id.item_enabled_ext)));
        View bathroom = cell(grid, "Bathroom");
        assertEquals(R.drawable.light_room_off, resource(bathroom.findViewById(R.id.item_enabled)));
        View kitchen = cell(grid, "Kitchen");
        assertEquals(View.INVISIBLE, kitchen.findViewById(R.id.item_enabled_ext).getVisibility());
        assertEquals(View.INVISIBLE, kitchen.findViewById(R.id.item_temperature).getVisibility());

        // An upward fling from Bathroom's bottom switches its light, device 15, on, and the
        // downward fling after it switches the light off.
        App.fling(grid, bathroom.getLeft() + 20, bathroom.getBottom() - 5, bathroom.getTop() - 150);
        App.settle(rooms);
        assertEquals(1, App.held(15).getStatus());
        App.fling(grid, bathroom.getLeft() + 20, bathroom.getTop() + 5, bathroom.getBottom() + 150);
        App.settle(rooms);
        // a swipe between the tiles is over no room
        App.fling(grid, bathroom.getLeft() + 20, bathroom.getBottom() + 450, bathroom.getBottom() + 250);
        App.settle(rooms);
        // Status 0 shows the fling between tiles changed nothing, since the one before it had
        // already switched the light off.
        assertEquals(0, App.held(15).getStatus());

        // Index 4 is Kitchen in this reversed order.
        App.tapItem(LightingTest.grid(rooms), 4);
        RoomRoomsActivity opened = App.follow(rooms, RoomRoomsActivity.class);
        assertEquals("Kitchen", App.texts(opened.findViewById(R.id.topbarTitle)).get(0));
    }

    @Test
    public void aRoomMovesToTheRoomTappedAfterALongPress() throws Exception {
        RoomsActivity rooms = App.fromHome("Rooms", RoomsActivity.class);
        GridView grid = LightingTest.grid(rooms);
        View living = cell(grid, "Living room");
        // The long press marks Living room, id 1, as the item to move. The tap on index 1,
        // Kitchen, then swaps the two.
        App.longPress(grid, living.getLeft() + 20, living.getTop() + 20);
        assertEquals(1L, rooms.getMovedItem().getId());
        App.tapItem(grid, 1);
        App.settle(rooms);

        assertEquals("2_0,1_1,3_2,4_3,5_4,6_5", App.heldState(1, Const.PHONE_SERVICE, Const.ROOM_ORDER_VARIABLE));
        assertEquals(Arrays.asList("Kitchen", "Living room", "Bedroom", "Bathroom", "Garage", "Terrace"),
                LightingTest.names(LightingTest.grid(rooms), R.id.item_text));
        // The last intent App.ran recorded carries PARAM_IN_ALL set to true.
        assertTrue(App.ran.get(App.ran.size() - 1).getBooleanExtra(Const.PARAM_IN_ALL, false));
    }

    @Test
    public void aSecondLongPressChoosesTheRoomsIconForEveryPlaceItShows() throws Exception {
        // One room shortcut is stored, so the end of the test can check the new icon on the home
        // strip as well.
        App.prefs().edit().putString(Const.PREFS_SHORTCUTS_STRING, "1,ROOM,1,4").commit();
        RoomsActivity rooms = App.fromHome("Rooms", RoomsActivity.class);
        GridView grid = LightingTest.grid(rooms);
        View bathroom = cell(grid, "Bathroom");
        // A second long press on the room already marked for moving opens the icon chooser instead
        // of moving it.
        App.longPress(grid, bathroom.getLeft() + 20, bathroom.getTop() + 20);
        App.longPress(grid, bathroom.getLeft() + 20, bathroom.getTop() + 20);
        IconSelectionActivity icons = App.follow(rooms, IconSelectionActivity.class);
        GridView choice = (GridView) icons.findViewById(R.id.center_icon_grid);
        // The chooser offers 41 icons, and position 38 gives the toilet icon that the checks below
        // expect.
        assertEquals(41, choice.getCount());
        choice.performItemClick(null, 38, 0);
        // The chooser's result intent is handed back to the rooms screen by hand through the
        // shadow, because Robolectric does not deliver activity results by itself.
        shadowOf(rooms).receiveResult(shadowOf(rooms).peekNextStartedActivityForResult().intent, Activity.RESULT_OK,
                shadowOf(icons).getResultIntent());
        App.back();

        // The choice is written to the room's icon variable and shows in all three forms: room_ on
        // the grid, top_ on the room strip and blue_ on the home shortcut.
        assertEquals("room_toilet", App.heldState(1, Const.PHONE_SERVICE, "IPhoneRoomIcon_4"));
        assertEquals(R.drawable.room_toilet, resource(cell(LightingTest.grid(rooms), "Bathroom").findViewById(R.id.item_icon)));
        RoomRoomsActivity room = openRoom("Bathroom");
        HorizontalListView strip = (HorizontalListView) room.findViewById(R.id.listview);
        assertEquals(R.drawable.top_toilet, resource(strip.getChildAt(1).findViewById(R.id.top_room_icon)));
        HomeActivity home = App.open(HomeActivity.class, null);
        View shortcut = ((HorizontalListView) home.findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.shortcut_icon);
        assertEquals(R.drawable.blue_toilet, shadowOf(((android.widget.ImageView) shortcut).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aRoomListsItsDevicesByCategoryAndEachControlReachesTheController() throws Exception {
        RoomRoomsActivity room = openRoom("Living room");
        HorizontalListView strip = (HorizontalListView) room.findViewById(R.id.listview);
        assertEquals(Arrays.asList("Living room", "Kitchen"), LightingTest.names(strip, R.id.top_room_name));
        assertTrue(strip.getChildAt(0).isSelected());
        ListView list = (ListView) room.findViewById(R.id.center_list);
        // Six rows in all, with the sensor at index 3 and the radiator at index 4.
        assertEquals(6, list.getChildCount());
        assertEquals(60, ((SeekBar) LightingTest.row(list, "Ceiling light").findViewById(R.id.light_dimmer)).getProgress());
        assertEquals(R.drawable.light_0, resource(LightingTest.row(list, "Floor lamp").findViewById(R.id.light_icon)));
        assertEquals(100, ((SeekBar) LightingTest.row(list, "Living room blind").findViewById(R.id.blind_dimmer)).getProgress());
        View radiator = list.getChildAt(4);
        assertEquals(R.drawable.danfoss_20, resource(radiator.findViewById(R.id.device_icon)));
        // The radiator shows 20°C then 21°C, and its icon is danfoss_20.
        assertEquals(Arrays.asList("20°C", "21°C"), App.texts(radiator));
        View sensor = list.getChildAt(3);
        assertEquals(R.drawable.thermometer, resource(sensor.findViewById(R.id.device_icon)));
        assertEquals("21°C", App.texts(sensor).get(0));
        assertEquals(R.drawable.drzwi1_close0_94, resource(LightingTest.row(list, "Terrace door").findViewById(R.id.door_icon)));

        // Three controls are used before a single settle: the lamp goes to status 1, the blind to
        // level 0, and the radiator's plus leaves device 31's TargetSetpoint at 22.
        LightingTest.row(list, "Floor lamp").findViewById(R.id.light_icon).performClick();
        LightingTest.row(list, "Living room blind").findViewById(R.id.blind_icon).performClick();
        radiator.findViewById(R.id.temp_plus_btn).performClick();
        App.settle(room);
        assertEquals(1, App.held(11).getStatus());
        assertEquals(0, App.held(20).getLevel());
        assertEquals("22", App.heldState(31, "urn:fibaro-com:serviceId:FibaroTemperatureSetpoint1_Heat", "TargetSetpoint"));

        App.tapItem(strip, 1);
        App.settle(room);
        assertEquals("Kitchen", App.texts(room.findViewById(R.id.topbarTitle)).get(0));
        // Kitchen holds devices 12, 13, 32 and 41. The same ListView object now shows four rows,
        // and the third row's first text is 45.
        assertEquals(Arrays.asList(12L, 13L, 32L, 41L), App.ids(DataHelper.getDevicesByRoom(2)));
        assertEquals(4, list.getChildCount());
        assertEquals("45", App.texts(list.getChildAt(2)).get(0));
        assertEquals(R.drawable.drzwi1_open0_94, resource(LightingTest.row(list, "Kitchen window").findViewById(R.id.door_icon)));
    }

    @Test
    public void aDeviceMovesToTheDeviceTappedAfterALongPress() throws Exception {
        RoomRoomsActivity room = openRoom("Living room");
        ListView list = (ListView) room.findViewById(R.id.center_list);
        float[] ceiling = onName(list, "Ceiling light", R.id.light_name);
        // A long press on the ceiling light's name, then a tap on the floor lamp's name, swaps the
        // two devices both in the room and in the stored device order.
        App.longPress(list, ceiling[0], ceiling[1]);
        float[] lamp = onName(list, "Floor lamp", R.id.light_name);
        App.tap(list, lamp[0], lamp[1]);
        App.settle(room);

        assertTrue(App.heldState(1, Const.PHONE_SERVICE, Const.DEVICE_ORDER_VARIABLE).startsWith("1_0,11_1,10_2,20_3,"));
        assertEquals(Arrays.asList(11L, 10L, 20L, 30L, 31L, 40L), App.ids(DataHelper.getDevicesByRoom(1)));
        assertEquals("Floor lamp", App.texts(list.getChildAt(0)).get(0));
    }

    @Test
    public void unassignedDevicesAreThoseWithoutARoomButCameras() {
        // The Unassigned menu item opens a RoomRoomsActivity with no room, listing two devices
        // with the first at id 1, and no strip item is selected.
        RoomRoomsActivity unassigned = App.fromHome("Unassigned", RoomRoomsActivity.class);

        assertEquals("Unassigned devices", App.texts(unassigned.findViewById(R.id.topbarTitle)).get(0));
        ListView list = (ListView) unassigned.findViewById(R.id.center_list);
        assertEquals(2, list.getCount());
        assertEquals(1L, list.getItemIdAtPosition(0));
        assertEquals("Wall socket", App.texts(list.getChildAt(1)).get(0));
        App.layout(unassigned);
        HorizontalListView strip = (HorizontalListView) unassigned.findViewById(R.id.listview);
        for (int i = 0; i < strip.getChildCount(); i++) assertFalse(strip.getChildAt(i).isSelected());

        // Picking a room from the strip turns the screen into that room, Kitchen, and the list
        // grows to its four devices.
        App.tapItem(strip, 1);
        App.settle(unassigned);
        assertEquals("Kitchen", App.texts(unassigned.findViewById(R.id.topbarTitle)).get(0));
        assertEquals(4, list.getCount());
    }
}
