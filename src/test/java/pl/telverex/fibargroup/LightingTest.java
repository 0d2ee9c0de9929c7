/*
 * Exercises the lighting screen and a room's light list end to end. Section buttons filter the
 * room grid, a tap or keyboard selection opens a room, and vertical flings over a room cell switch
 * its lights. Inside a room, a tap, the slider and the all-bulbs button change light levels.
 * Results are checked both on screen and in the device state App.held reports, with the
 * App.StandIns rule wrapping every test. The small static helpers find grids, rows, cells and
 * background resources, and RoomsTest reuses them.
 */
package pl.telverex.fibargroup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.LevelListDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.telverex.fibargroup.service.UpdateService;
import pl.telverex.fibargroup.ui.HorizontalListView;
import pl.telverex.fibargroup.ui.LightingActivity;
import pl.telverex.fibargroup.ui.RoomLightingActivity;

/** The lighting screen and a room's lights. */
@RunWith(RobolectricTestRunner.class)
public class LightingTest {

    /**
     * Being a JUnit rule, whatever App.StandIns sets up and takes down happens around each test in
     * this class.
     */
    @Rule
    public final App.StandIns standIns = new App.StandIns();

    /** The grid of the center pager's first page. */
    static GridView grid(Activity screen) {
        // Only the pager's first child is returned, so rooms that spill onto a second page are not
        // seen through it.
        return (GridView) ((ViewGroup) screen.findViewById(R.id.center_pager)).getChildAt(0);
    }

    /**
     * Collects the first text under the view with textId in each child, in child order, so only
     * children that exist as views count.
     */
    static List<String> names(ViewGroup items, int textId) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < items.getChildCount(); i++) {
            names.add(App.texts(items.getChildAt(i).findViewById(textId)).get(0));
        }
        return names;
    }

    static int resource(View view) {
        // Gives the resource id the view's background drawable was created from, via Robolectric's
        // shadow, so tests can compare it with R.drawable ids.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    static View cell(GridView grid, String name) {
        // Returns the first cell holding the given text anywhere inside it, and fails the test if
        // none does.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (App.withText(grid.getChildAt(i), name) != null) return grid.getChildAt(i);
        }
        throw new AssertionError("no " + name);
    }

    @Test
    public void sectionsAndTheirRoomsShowTheirLightsAndOpenARoom() {
        LightingActivity lighting = App.fromHome("Lighting", LightingActivity.class);
        HorizontalListView sections = (HorizontalListView) lighting.findViewById(R.id.listview);

        assertEquals(Arrays.asList("Wszystkie", "Ground floor", "First floor", "Outside"), names(sections, R.id.section_item_button));
        // Expected background levels per section in strip order. The first two differ from the
        // last two, so a change that makes every section look alike fails here.
        int[] levels = { 1, 1, 0, 0 };
        for (int i = 0; i < levels.length; i++) {
            Button section = (Button) sections.getChildAt(i).findViewById(R.id.section_item_button);
            assertEquals(levels[i], ((LevelListDrawable) section.getBackground()).getLevel());
        }
        GridView grid = grid(lighting);
        assertEquals(Arrays.asList("Living room", "Kitchen", "Bedroom", "Bathroom", "Garage"), names(grid, R.id.item_text));
        assertEquals(R.drawable.room_sofa, resource(cell(grid, "Living room").findViewById(R.id.item_icon)));
        // Lit and unlit rooms differ only in the item_enabled background.
        assertEquals(R.drawable.light_room_on, resource(cell(grid, "Kitchen").findViewById(R.id.item_enabled)));
        assertEquals(R.drawable.light_room_off, resource(cell(grid, "Garage").findViewById(R.id.item_enabled)));

        // Tapping the section at index 2 narrows the grid to two rooms. The grid is fetched again
        // after settle in case the pager built a new one.
        App.tapItem(sections, 2);
        App.settle(lighting);
        grid = grid(lighting);
        assertEquals(Arrays.asList("Bedroom", "Bathroom"), names(grid, R.id.item_text));

        // Index 1 of the narrowed grid is Bathroom, which the opened room's title confirms.
        App.tapItem(grid, 1);
        RoomLightingActivity room = App.follow(lighting, RoomLightingActivity.class);
        assertEquals("Bathroom", App.texts(room.findViewById(R.id.topbarTitle)).get(0));
        assertEquals(Arrays.asList("Bathroom light"), names((ListView) room.findViewById(R.id.center_list), R.id.light_name));
    }

    @Test
    public void theKeyboardOpensTheRoomInFocus() {
        LightingActivity lighting = App.fromHome("Lighting", LightingActivity.class);
        grid(lighting).requestFocus();
        // Each key is sent as a down then an up event. With this grid's columns, one step down
        // from the first cell lands on Bathroom, and Enter opens it.
        for (int key : new int[] { KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER }) {
            lighting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            lighting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        RoomLightingActivity room = App.follow(lighting, RoomLightingActivity.class);
        assertEquals("Bathroom", App.texts(room.findViewById(R.id.topbarTitle)).get(0));
    }

    @Test
    public void eachFlingSwitchesTheLightsOfTheRoomUnderIt() throws Exception {
        LightingActivity lighting = App.fromHome("Lighting", LightingActivity.class);
        GridView grid = grid(lighting);
        View bathroom = cell(grid, "Bathroom");
        View living = cell(grid, "Living room");

        // The upward fling starts 5 pixels above Bathroom's bottom and ends 100 above its top. The
        // starting point decides which room's lights are switched.
        App.fling(grid, bathroom.getLeft() + 20, bathroom.getBottom() - 5, bathroom.getTop() - 100);
        App.settle(lighting);
        // Device 15 is Bathroom's light, and status 1 means it is on.
        assertEquals(1, App.held(15).getStatus());
        assertEquals(R.drawable.light_room_on, resource(cell(grid(lighting), "Bathroom").findViewById(R.id.item_enabled)));

        // A downward fling over Living room switches its lights off: dimmer 10 to level 0 and
        // switch 11 to status 0. Device 15 stays on, which shows a fling reaches only the room
        // under it.
        App.fling(grid(lighting), living.getLeft() + 20, living.getTop() + 5, living.getBottom() + 100);
        App.settle(lighting);
        assertEquals(0, App.held(10).getLevel());
        assertEquals(0, App.held(11).getStatus());
        assertEquals(1, App.held(15).getStatus());
        assertEquals(R.drawable.light_room_off, resource(cell(grid(lighting), "Living room").findViewById(R.id.item_enabled)));
    }

    /** The lights of the room, opened from the lighting screen. */
    static RoomLightingActivity openRoom(String name) {
        // Starts from the home screen each time, so a test needs no open screen first. indexOf
        // gives -1 for a name that is not on the first page.
        LightingActivity lighting = App.fromHome("Lighting", LightingActivity.class);
        GridView grid = grid(lighting);
        App.tapItem(grid, names(grid, R.id.item_text).indexOf(name));
        return App.follow(lighting, RoomLightingActivity.class);
    }

    @Test
    public void aRoomsLightsStayListedWhenThePhoneTurns() {
        openRoom("Living room");
        // App.rotate returns the recreated activity, whose list must be rebuilt with the same two
        // lights.
        Activity room = App.rotate();
        assertEquals(Arrays.asList("Ceiling light", "Floor lamp"), names((ListView) room.findViewById(R.id.center_list), R.id.light_name));
    }

    @Test
    public void aRoomRemovedOnTheControllerLeavesItsLightsAsTheyAre() throws Exception {
        RoomLightingActivity room = openRoom("Bathroom");
        // App.homeWith changes what the controller reports, and running UpdateService applies it
        // while the room screen stays open.
        App.homeWith("<room id=\"4\" name=\"Bathroom\" section=\"2\"/>", "");
        App.runService(new Intent(room, UpdateService.class));
        App.settle(room);
        room.findViewById(R.id.allBulbsButton).performClick();
        App.settle(room);
        // Status 1 on device 16 shows the button still reached the light the screen had loaded,
        // and the title is unchanged.
        assertEquals(1, App.held(16).getStatus());
        assertEquals("Bathroom", App.texts(room.findViewById(R.id.topbarTitle)).get(0));
    }

    static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (App.withText(list.getChildAt(i), name) != null) return list.getChildAt(i);
        }
        throw new AssertionError("no " + name);
    }

    /**
     * Gives the level of the row icon's LevelListDrawable. The tests below expect 6 for a dimmer
     * at 60, 3 at 30, 10 when fully on and 0 when off.
     */
    static int iconLevel(View row, int iconId) {
        return ((LevelListDrawable) row.findViewById(iconId).getBackground()).getLevel();
    }

    @Test
    public void roomLightsSwitchOnATapAndDimOnTheSlider() throws Exception {
        RoomLightingActivity room = openRoom("Living room");
        ListView list = (ListView) room.findViewById(R.id.center_list);
        assertEquals(Arrays.asList("Ceiling light", "Floor lamp"), names(list, R.id.light_name));
        assertEquals(6, iconLevel(row(list, "Ceiling light"), R.id.light_icon));
        // The ceiling light is a dimmer at 60, shown by its icon as level 6.
        assertEquals(60, ((SeekBar) row(list, "Ceiling light").findViewById(R.id.light_dimmer)).getProgress());

        row(list, "Floor lamp").findViewById(R.id.light_icon).performClick();
        App.settle(room);
        assertEquals(1, App.held(11).getStatus());
        assertEquals(10, iconLevel(row(list, "Floor lamp"), R.id.light_icon));

        // Moving the slider to 30% of its range sends level 30 to dimmer 10 and drops the icon to
        // level 3.
        App.slide((SeekBar) row(list, "Ceiling light").findViewById(R.id.light_dimmer), 0.3f);
        App.settle(room);
        assertEquals(30, App.held(10).getLevel());
        assertEquals(3, iconLevel(row(list, "Ceiling light"), R.id.light_icon));

        // a tap switches a dimmed light fully on, a fully lit one off
        row(list, "Ceiling light").findViewById(R.id.light_icon).performClick();
        App.settle(room);
        assertEquals(100, App.held(10).getLevel());
        assertEquals(10, iconLevel(row(list, "Ceiling light"), R.id.light_icon));
        row(list, "Ceiling light").findViewById(R.id.light_icon).performClick();
        App.settle(room);
        assertEquals(0, App.held(10).getLevel());
        assertEquals(0, iconLevel(row(list, "Ceiling light"), R.id.light_icon));
    }

    @Test
    public void allBulbsSwitchTheRoomAndTheStripChangesRoom() throws Exception {
        RoomLightingActivity room = openRoom("Living room");
        HorizontalListView strip = (HorizontalListView) room.findViewById(R.id.listview);
        assertEquals(Arrays.asList("Living room", "Kitchen"), names(strip, R.id.top_room_name));
        assertTrue(strip.getChildAt(0).isSelected());
        assertFalse(strip.getChildAt(1).isSelected());

        // Lights are on at first, so the first click switches everything off and the second
        // switches it back on. Dimmer 10 returns to 100, not to its earlier 60.
        assertTrue(room.findViewById(R.id.allBulbsButton).isShown());
        room.findViewById(R.id.allBulbsButton).performClick();
        App.settle(room);
        assertEquals(0, App.held(10).getLevel());
        assertEquals(0, App.held(11).getStatus());
        room.findViewById(R.id.allBulbsButton).performClick();
        App.settle(room);
        assertEquals(100, App.held(10).getLevel());
        assertEquals(1, App.held(11).getStatus());

        // Tapping the second strip item switches the same screen to Kitchen, with no new activity
        // followed, and moves the selection to that item.
        App.tapItem(strip, 1);
        App.settle(room);
        assertEquals("Kitchen", App.texts(room.findViewById(R.id.topbarTitle)).get(0));
        assertEquals(Arrays.asList("Kitchen light"), names((ListView) room.findViewById(R.id.center_list), R.id.light_name));
        assertTrue(strip.getChildAt(1).isSelected());
    }
}
