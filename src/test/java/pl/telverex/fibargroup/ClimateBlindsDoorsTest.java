/*
 * Robolectric tests that walk from the home screen into the climate, blinds and doors screens.
 * They act on those screens with taps, flings and sliders, then check both the views and what the
 * controller stub holds. The StandIns rule gives each test fresh stubs loaded from stubs/home.xml.
 * fromEquipment and openRoom find a grid entry by its text, tap it and follow the screen it
 * starts.
 */
package pl.telverex.fibargroup;

import static org.junit.Assert.*;

import android.graphics.drawable.LevelListDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.telverex.fibargroup.ui.BlindActivity;
import pl.telverex.fibargroup.ui.ClimateActivity;
import pl.telverex.fibargroup.ui.DoorWindowActivity;
import pl.telverex.fibargroup.ui.EquipmentActivity;
import pl.telverex.fibargroup.ui.HorizontalListView;
import pl.telverex.fibargroup.ui.RoomBlindsActivity;
import pl.telverex.fibargroup.ui.RoomClimateActivity;
import pl.telverex.fibargroup.ui.RoomDoorsActivity;

/** The climate, blinds and doors screens and their rooms. */
@RunWith(RobolectricTestRunner.class)
public class ClimateBlindsDoorsTest {
    /**
     * Service id under which heldState reads a thermostat's TargetSetpoint.
     */
    static final String SETPOINT = "urn:fibaro-com:serviceId:FibaroTemperatureSetpoint1_Heat";

    @Rule
    public final App.StandIns standIns = new App.StandIns();

    /** Opens an entry of the equipment menu. */
    static <T extends android.app.Activity> T fromEquipment(String entry, Class<T> screen) {
        // The entry's index among the grid's item texts picks the cell; a missing entry gives -1
        // and the tap throws.
        EquipmentActivity equipment = App.fromHome("Equipment", EquipmentActivity.class);
        GridView menu = LightingTest.grid(equipment);
        App.tapItem(menu, LightingTest.names(menu, R.id.item_text).indexOf(entry));
        return App.follow(equipment, screen);
    }

    static <T extends android.app.Activity> T openRoom(android.app.Activity screen, String room, Class<T> roomScreen) {
        GridView grid = LightingTest.grid(screen);
        App.tapItem(grid, LightingTest.names(grid, R.id.item_text).indexOf(room));
        return App.follow(screen, roomScreen);
    }

    @Test
    public void climateShowsTheRoomsWithClimateDevicesAndTheirTemperature() {
        ClimateActivity climate = App.fromHome("Climate", ClimateActivity.class);
        GridView grid = LightingTest.grid(climate);

        assertEquals(Arrays.asList("Living room", "Bedroom", "Kitchen"), LightingTest.names(grid, R.id.item_text));
        assertEquals("19ºC", App.texts(LightingTest.cell(grid, "Bedroom").findViewById(R.id.item_temperature)).get(0));
        // Kitchen's temperature view keeps its place in the layout but is INVISIBLE, while
        // Bedroom's shows 19ºC.
        assertEquals(View.INVISIBLE, LightingTest.cell(grid, "Kitchen").findViewById(R.id.item_temperature).getVisibility());

        // Picking the strip's third item narrows the grid to Bedroom, and settle lets the reload
        // finish before the check.
        App.tapItem((HorizontalListView) climate.findViewById(R.id.listview), 2);
        App.settle(climate);
        assertEquals(Arrays.asList("Bedroom"), LightingTest.names(LightingTest.grid(climate), R.id.item_text));

        RoomClimateActivity room = openRoom(climate, "Bedroom", RoomClimateActivity.class);
        assertEquals("Bedroom", App.texts(room.findViewById(R.id.topbarTitle)).get(0));
    }

    @Test
    public void aRoomsThermostatsAndSensorsStepTheirTargetsOnTheController() throws Exception {
        RoomClimateActivity room = openRoom(App.fromHome("Climate", ClimateActivity.class), "Living room", RoomClimateActivity.class);
        ListView list = (ListView) room.findViewById(R.id.center_list);
        // The texts of each row in view order, before any step.
        assertEquals(Arrays.asList("20°C", "21°C"), App.texts(list.getChildAt(0)));
        assertEquals(Arrays.asList("21°C", "22°C"), App.texts(list.getChildAt(1)));

        // Two presses on the first row's plus, each settled so its request reaches the stub, move
        // device 31's TargetSetpoint from 21 to 23, one degree a press.
        list.getChildAt(0).findViewById(R.id.temp_plus_btn).performClick();
        App.settle(room);
        list.getChildAt(0).findViewById(R.id.temp_plus_btn).performClick();
        App.settle(room);
        assertEquals("23", App.heldState(31, SETPOINT, "TargetSetpoint"));
        assertEquals(Arrays.asList("20°C", "23°C"), App.texts(list.getChildAt(0)));

        // One press on the second row's minus takes device 30 from 22 to 21, read back from the
        // stub's lr_wwGetCurrentDestinationTemperature answer.
        list.getChildAt(1).findViewById(R.id.temp_minus_btn).performClick();
        App.settle(room);
        assertTrue(App.ask("id=lr_wwGetCurrentDestinationTemperature").contains("<device id=\"30\" target_temperature=\"21\"/>"));
        assertEquals(Arrays.asList("21°C", "21°C"), App.texts(list.getChildAt(1)));

        HorizontalListView strip = (HorizontalListView) room.findViewById(R.id.listview);
        java.util.List<String> rooms = LightingTest.names(strip, R.id.top_room_name);
        // Compared as sets: which rooms the strip holds is checked, not their order.
        assertEquals(new java.util.HashSet<String>(Arrays.asList("Living room", "Kitchen")), new java.util.HashSet<String>(rooms));
        App.tapItem(strip, rooms.indexOf("Kitchen"));
        App.settle(room);
        // Kitchen is loaded into the same screen and the same ListView, which then shows only 45.
        assertEquals(Arrays.asList("45"), App.texts(list));
    }

    @Test
    public void aFlingOverARoomOpensOrClosesItsBlindsAndItsIndicatorsFollow() throws Exception {
        BlindActivity blinds = fromEquipment("Blinds", BlindActivity.class);
        HorizontalListView sections = (HorizontalListView) blinds.findViewById(R.id.listview);
        Button ground = (Button) sections.getChildAt(1).findViewById(R.id.section_item_button);
        // The second section button's background has level 3 before the living room closes and
        // level 2 after.
        assertEquals(3, ((LevelListDrawable) ground.getBackground()).getLevel());
        GridView grid = LightingTest.grid(blinds);
        assertEquals(Arrays.asList("Living room", "Bedroom", "Bathroom"), LightingTest.names(grid, R.id.item_text));

        View living = LightingTest.cell(grid, "Living room");
        // A downward fling starting 5 pixels into the living-room tile and ending 150 below it
        // takes device 20 to level 0 and switches the tile to its closed image.
        App.fling(grid, living.getLeft() + 20, living.getTop() + 5, living.getBottom() + 150);
        App.settle(blinds);
        assertEquals(0, App.held(20).getLevel());
        assertEquals(R.drawable.roleta_room_closed, LightingTest.resource(living.findViewById(R.id.item_enabled)));
        assertEquals(2, ((LevelListDrawable) ground.getBackground()).getLevel());
        // a swipe between the tiles is over no room
        App.fling(grid, living.getLeft() + 20, living.getBottom() + 300, living.getBottom() + 100);
        App.settle(blinds);
        // Device 20 still holds 0 after the swipe between the tiles.
        assertEquals(0, App.held(20).getLevel());

        View bedroom = LightingTest.cell(grid, "Bedroom");
        // An upward fling from near the bedroom tile's bottom takes both its blinds, devices 21
        // and 22, to 100.
        App.fling(grid, bedroom.getLeft() + 20, bedroom.getBottom() - 5, bedroom.getTop() - 150);
        App.settle(blinds);
        assertEquals(100, App.held(21).getLevel());
        assertEquals(100, App.held(22).getLevel());
        assertEquals(R.drawable.roleta_room_open, LightingTest.resource(bedroom.findViewById(R.id.item_enabled)));

        RoomBlindsActivity room = openRoom(blinds, "Bedroom", RoomBlindsActivity.class);
        assertEquals("Bedroom", App.texts(room.findViewById(R.id.topbarTitle)).get(0));
    }

    @Test
    public void aRoomsBlindsFollowTheirSliderAndATapOpensOrClosesThem() throws Exception {
        RoomBlindsActivity room = openRoom(fromEquipment("Blinds", BlindActivity.class), "Bedroom", RoomBlindsActivity.class);
        ListView list = (ListView) room.findViewById(R.id.center_list);
        assertEquals(Arrays.asList("Bedroom blind", "Balcony blind"), LightingTest.names(list, R.id.blind_name));

        // 70% of the track gives device 21 level 70 and the row's icon level 7.
        App.slide((SeekBar) LightingTest.row(list, "Bedroom blind").findViewById(R.id.blind_dimmer), 0.7f);
        App.settle(room);
        assertEquals(70, App.held(21).getLevel());
        assertEquals(7, LightingTest.iconLevel(LightingTest.row(list, "Bedroom blind"), R.id.blind_icon));

        // A tap on the icon takes device 22 to 100, and the icon follows with level 10.
        LightingTest.row(list, "Balcony blind").findViewById(R.id.blind_icon).performClick();
        App.settle(room);
        assertEquals(100, App.held(22).getLevel());
        assertEquals(10, LightingTest.iconLevel(LightingTest.row(list, "Balcony blind"), R.id.blind_icon));

        HorizontalListView strip = (HorizontalListView) room.findViewById(R.id.listview);
        // Choosing Bathroom in the strip reloads the same list with Bathroom's blinds.
        App.tapItem(strip, LightingTest.names(strip, R.id.top_room_name).indexOf("Bathroom"));
        App.settle(room);
        assertEquals(Arrays.asList("Bathroom blind"), LightingTest.names(list, R.id.blind_name));
    }

    @Test
    public void doorsShowTheRoomsWithSensorsAndEachSensorsState() {
        DoorWindowActivity doors = fromEquipment("Doors and windows", DoorWindowActivity.class);
        GridView grid = LightingTest.grid(doors);
        assertEquals(Arrays.asList("Living room", "Kitchen", "Garage"), LightingTest.names(grid, R.id.item_text));
        assertEquals(R.drawable.roleta_room_open, LightingTest.resource(LightingTest.cell(grid, "Kitchen").findViewById(R.id.item_enabled)));
        assertEquals(R.drawable.roleta_room_closed, LightingTest.resource(LightingTest.cell(grid, "Garage").findViewById(R.id.item_enabled)));

        RoomDoorsActivity garage = openRoom(doors, "Garage", RoomDoorsActivity.class);
        ListView list = (ListView) garage.findViewById(R.id.center_list);
        // Each sensor row shows an icon picked from its kind and state, checked here for the
        // garage gate and below for the kitchen window and terrace door.
        assertEquals(R.drawable.brama0_128, LightingTest.resource(LightingTest.row(list, "Garage gate").findViewById(R.id.door_icon)));

        // Back closes the garage screen and resumes the doors screen, whose grid is then used
        // again to open Kitchen.
        App.back();
        RoomDoorsActivity kitchen = openRoom(doors, "Kitchen", RoomDoorsActivity.class);
        list = (ListView) kitchen.findViewById(R.id.center_list);
        assertEquals(R.drawable.drzwi1_open0_94, LightingTest.resource(LightingTest.row(list, "Kitchen window").findViewById(R.id.door_icon)));
        HorizontalListView strip = (HorizontalListView) kitchen.findViewById(R.id.listview);
        // The strip switches the same screen to Living room, so the same list now holds its
        // terrace door.
        App.tapItem(strip, LightingTest.names(strip, R.id.top_room_name).indexOf("Living room"));
        App.settle(kitchen);
        assertEquals(R.drawable.drzwi1_close0_94, LightingTest.resource(LightingTest.row(list, "Terrace door").findViewById(R.id.door_icon)));
    }
}
