/*
 * Tests the shortcuts strip on several screens, the home menu's order and the help entry, against
 * the test controller. Shortcuts live in one preference string of space-separated entries. Each
 * entry holds an id, a type, a place, an element id and, for menu items, the menu type. The screen
 * tests long-press an item, tap the strip where it should go, then check both the stored string
 * and the strip's icons. The last two tests call ShortcutsUtil and HomeUtil directly to pin down
 * the stored format.
 */
package pl.telverex.fibargroup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import pl.telverex.fibargroup.data.BaseItem;
import pl.telverex.fibargroup.data.Room;
import pl.telverex.fibargroup.data.Shortcut;
import pl.telverex.fibargroup.data.ShortcutType;
import pl.telverex.fibargroup.data.menu.MenuItem;
import pl.telverex.fibargroup.data.menu.MenuItemType;
import pl.telverex.fibargroup.ui.HomeActivity;
import pl.telverex.fibargroup.ui.HorizontalListView;
import pl.telverex.fibargroup.ui.LightingActivity;
import pl.telverex.fibargroup.ui.RoomRoomsActivity;
import pl.telverex.fibargroup.ui.RoomsActivity;
import pl.telverex.fibargroup.ui.ScenesActivity;
import pl.telverex.fibargroup.util.HomeUtil;
import pl.telverex.fibargroup.util.ShortcutsUtil;

/** The shortcuts strip, the home menu's order and help. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest {
    private static final String SHORTCUTS = "pl.telverex.fibaro.shortcuts";

    @Rule
    public final App.StandIns standIns = new App.StandIns();

    @Test
    public void stripShowsTheStoredShortcutsAndOpensTheirScreens() throws Exception {
        // Three entries: the Lighting menu item, room 2 and scene 3, at places 1 to 3.
        App.prefs().edit().putString(SHORTCUTS, "1,MENUITEM,1,1,LIGHTING 5,ROOM,2,2, 7,SCENE,3,3,").commit();
        HomeActivity home = App.open(HomeActivity.class, null);
        assertEquals(Arrays.asList("blue_lighting", "blue_kitchen", "scene_movie"), icons(home));
        assertEquals(strip(home).getHeight(), strip(home).getChildAt(2).getHeight());

        // Tapping place 0 starts LightingActivity, and place 1 opens the room screen for id 2.
        tap(home, 0);
        assertEquals(LightingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        tap(home, 1);
        RoomRoomsActivity kitchen = App.follow(home, RoomRoomsActivity.class);
        assertEquals(2L, kitchen.getIntent().getLongExtra("id", -1));
        assertNotNull(App.withText(kitchen.getWindow().getDecorView(), "Kettle"));
    }

    @Test
    public void longPressedItemsBecomeShortcutsWhereTheStripIsTapped() throws Exception {
        HomeActivity home = App.open(HomeActivity.class, null);
        // Long-presses menu entry 7 (Security), and the tap at place 1 drops it there.
        HomeScreenTest.menuPage(home, 0).getChildAt(7).performLongClick();
        tap(home, 1);
        // Security, element id 8, gets entry id 5, one above the highest stored id, and the places
        // are renumbered 1 to 5.
        assertEquals("1,MENUITEM,1,1,LIGHTING 5,MENUITEM,2,8,SECURITY 2,MENUITEM,3,2,CLIMATE 3,MENUITEM,4,3,SCENES "
                + "4,MENUITEM,5,5,ROOMS", App.prefs().getString(SHORTCUTS, null));
        assertEquals(Arrays.asList("blue_lighting", "blue_alarm", "blue_climate", "blue_scenes", "blue_rooms"), icons(home));

        RoomsActivity rooms = App.open(RoomsActivity.class, null);
        longPress(rooms, "Kitchen");
        // A room dropped at place 0 becomes id 6 and pushes every other entry down one place.
        tap(rooms, 0);
        assertTrue(App.prefs().getString(SHORTCUTS, null).startsWith("6,ROOM,1,2, 1,MENUITEM,2,1,LIGHTING "));
        assertEquals("blue_kitchen", icons(rooms).get(0));

        ScenesActivity scenes = App.open(ScenesActivity.class, null);
        longPress(scenes, "Movie night");
        // The scene lands at place 2 as id 7, and the strip then has seven cells.
        tap(scenes, 2);
        assertTrue(App.prefs().getString(SHORTCUTS, null).startsWith("6,ROOM,1,2, 1,MENUITEM,2,1,LIGHTING 7,SCENE,3,3, "));
        assertEquals(7, strip(scenes).getChildCount());
        assertEquals("scene_movie", icons(scenes).get(2));

        String stored = App.prefs().getString(SHORTCUTS, null);
        RoomRoomsActivity room = App.open(RoomRoomsActivity.class, new Intent(home, RoomRoomsActivity.class).putExtra("id", 1L));
        longPress(room, "Floor lamp");
        // A device inside a room does not become a shortcut: a toast appears, the stored string
        // stays the same and move mode ends.
        tap(room, 0);
        assertEquals(room.getString(R.string.msg_device_shortcuts), ShadowToast.getTextOfLatestToast());
        assertEquals(stored, App.prefs().getString(SHORTCUTS, null));
        assertFalse(room.isMoveItemMode());
    }

    @Test
    public void swappedMenuEntriesStaySwapped() throws Exception {
        HomeActivity home = App.open(HomeActivity.class, null);
        HomeScreenTest.menuPage(home, 0).getChildAt(0).performLongClick();
        GridView page = HomeScreenTest.menuPage(home, 0);
        // A long press on entry 0 (Lighting), then a click on entry 4 (Rooms), swaps the two.
        page.performItemClick(page.getChildAt(4), 4, page.getItemIdAtPosition(4));
        App.settle(home);

        List<String> swapped = Arrays.asList("Rooms", "Climate", "Scenes", "Equipment", "Lighting", "Multimedia", "Services",
                "Security", "Unassigned");
        assertEquals(swapped, App.texts(HomeScreenTest.menuPage(home, 0)));
        // Each stored entry is id, type and place, so Rooms (id 5) takes place 1 and Lighting
        // takes place 5.
        assertTrue(App.prefs().getString("pl.telverex.fibaro.menuitems", null).startsWith("5,ROOMS,1 2,CLIMATE,2 3,SCENES,3 4,EQUIPMENT,4 1,LIGHTING,5 "));
        // A fresh HomeActivity reads the stored order back.
        assertEquals(swapped, App.texts(HomeScreenTest.menuPage(App.open(HomeActivity.class, null), 0)));
    }

    @Test
    public void helpOpensTheHelpPageInABrowser() throws Exception {
        HomeActivity home = App.open(HomeActivity.class, null);
        GridView page = HomeScreenTest.menuPage(home, 1);
        View help = App.withText(page, "Help");
        // Help is found by its text on the second menu page and clicked by its grid position.
        int position = page.getPositionForView(help);
        page.performItemClick(page.getChildAt(position), position, page.getItemIdAtPosition(position));

        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://vendor.example/index.php?ID=interfejs"), browser.getData());
    }

    @Test
    public void shortcutsAreReadAndSavedWithIdsPlacesAndMenuTypes() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The fourth field is the element id, for example 3 for the room entry with id 9.
        App.prefs().edit().putString(SHORTCUTS, "1,MENUITEM,1,1,LIGHTING 9,ROOM,2,3, 4,SCENE,3,2,").commit();
        List<Shortcut> read = ShortcutsUtil.getShortcutsItems(app);
        assertEquals(Arrays.asList(1L, 9L, 4L), ids(read));
        assertEquals(Arrays.asList(ShortcutType.MENUITEM, ShortcutType.ROOM, ShortcutType.SCENE),
                Arrays.asList(read.get(0).getType(), read.get(1).getType(), read.get(2).getType()));
        assertEquals(MenuItemType.LIGHTING, ((MenuItem) read.get(0).getElement()).getType());
        assertEquals(3L, read.get(1).getElement().getId());

        Room room = new Room();
        room.setId(6);
        // Saving room 6 at index 1 gives id 10, one above the highest id 9, and renumbers the
        // places 1 to 4. Climate saved at index 4 goes last as id 11, at place 5.
        ShortcutsUtil.saveShortcutsItems(app, room, 1);
        MenuItem climate = new MenuItem();
        climate.setId(2);
        climate.setType(MenuItemType.CLIMATE);
        ShortcutsUtil.saveShortcutsItems(app, climate, 4);
        assertEquals("1,MENUITEM,1,1,LIGHTING 10,ROOM,2,6, 9,ROOM,3,3, 4,SCENE,4,2, 11,MENUITEM,5,2,CLIMATE",
                App.prefs().getString(SHORTCUTS, null));
    }

    @Test
    public void savingTheMenuSwapsTwoEntriesByIdAndRenumbers() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        App.prefs().edit().putString("pl.telverex.fibaro.menuitems", "1,LIGHTING,1 2,CLIMATE,7 3,SCENES,3").commit();
        List<BaseItem> items = HomeUtil.getMenuItems(app);
        // The stored places are 1, 7 and 3. Swapping the first and third entries exchanges them
        // and rewrites the places as 1, 2 and 3, so CLIMATE's 7 becomes 2.
        HomeUtil.saveMenuItems(app, items.get(0), items.get(2));
        assertEquals("3,SCENES,1 2,CLIMATE,2 1,LIGHTING,3", App.prefs().getString("pl.telverex.fibaro.menuitems", null));

        MenuItem unknown = new MenuItem();
        unknown.setId(8);
        // An id that is not in the stored menu changes nothing.
        HomeUtil.saveMenuItems(app, unknown, unknown);
        assertEquals("3,SCENES,1 2,CLIMATE,2 1,LIGHTING,3", App.prefs().getString("pl.telverex.fibaro.menuitems", null));
    }

    static List<Long> ids(List<? extends BaseItem> items) {
        List<Long> ids = new ArrayList<Long>();
        for (BaseItem item : items) ids.add(item.getId());
        return ids;
    }

    /**
     * Long-presses the parent of the view showing the text, that is the row rather than its label.
     */
    static void longPress(Activity screen, String text) {
        ((View) App.withText(screen.getWindow().getDecorView(), text).getParent()).performLongClick();
    }

    /** The drawables the strip shows, by name. */
    static List<String> icons(Activity screen) {
        HorizontalListView strip = strip(screen);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            ImageView icon = (ImageView) strip.getChildAt(i).findViewById(R.id.shortcut_icon);
            // A cell without a drawable gives null. Otherwise the cell gives the entry name of the
            // resource its drawable was created from.
            names.add(icon.getDrawable() == null ? null
                    : screen.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId()));
        }
        return names;
    }

    static HorizontalListView strip(Activity screen) {
        // The strip is the listview inside the fragment tagged shortcuts, so the screen must be a
        // FragmentActivity.
        return (HorizontalListView) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentByTag("shortcuts").getView().findViewById(R.id.listview);
    }

    /** Taps the strip's place as a finger would. */
    static void tap(Activity screen, int place) {
        HorizontalListView strip = strip(screen);
        View child = strip.getChildAt(place);
        // Aims at the centre of the cell at the given child index.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down event and an up event 50 ms apart go through the strip's own touch handling
        // instead of a click on the child.
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        App.settle(screen);
    }
}
