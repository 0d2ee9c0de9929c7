/*
 * Drives the home screen under Robolectric and checks three things. The status bar shows the city
 * geocoded from the last known GPS fix, and the lookup runs off the main thread. A first start
 * shows the nine-item first menu page, four default shortcuts and a dialog that leads to
 * preferences. A shortcut strip longer than the screen can be dragged until its last item sits
 * flush with the right edge, and that item can then be tapped. Tests that need a blank start call
 * App.resetStatics first, and menuPage finds a pager page by the sort order of its first item.
 */
package pl.telverex.fibargroup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import pl.telverex.fibargroup.data.menu.MenuItem;
import pl.telverex.fibargroup.ui.HomeActivity;
import pl.telverex.fibargroup.ui.HorizontalListView;
import pl.telverex.fibargroup.ui.PreferencesActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /** A geocoder that names the city of any place, and the thread that asked it. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Holds the name of the thread that last called getFromLocation, so a test can compare it
         * with the main looper's thread. It is null until the first lookup.
         */
        static String askedOn;

        /**
         * Takes the place of Geocoder.getFromLocation in tests configured with this shadow.
         * Whatever the coordinates and limit, it returns one address with the fixed locality, so
         * no lookup leaves the test.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            askedOn = Thread.currentThread().getName();
            Address address = new Address(Locale.getDefault());
            address.setLocality("Warszawa");
            return Arrays.asList(address);
        }
    }

    @Test
    @Config(shadows = CityGeocoder.class)
    public void statusBarNamesTheCityOfTheLastPlaceAskedOffTheMainThread() throws Exception {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled and given a last known fix before the activity opens, so the home screen
        // has a place to look up. The fix carries no coordinates, which does not matter because
        // the shadow ignores them.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, new Location(LocationManager.GPS_PROVIDER));
        HomeActivity home = App.open(HomeActivity.class, null);

        assertEquals("Warszawa", ((TextView) home.findViewById(R.id.status_city)).getText().toString());
        // If the lookup had run on the main thread, askedOn would equal the main looper's thread
        // name.
        assertNotEquals(Looper.getMainLooper().getThread().getName(), CityGeocoder.askedOn);
    }

    @Test
    public void firstStartShowsMenuAndShortcutsAndOffersSettings() throws Exception {
        // Clearing static state makes this a first start, so the default menu and shortcuts appear
        // and the missing_hc_ip dialog is raised.
        App.resetStatics();
        HomeActivity home = App.open(HomeActivity.class, null);

        GridView firstPage = menuPage(home, 0);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < firstPage.getChildCount(); i++) {
            View cell = firstPage.getChildAt(i);
            labels.add(App.texts(cell).get(0));
            MenuItem item = (MenuItem) firstPage.getItemAtPosition(i);
            // Each cell's icon background must come from the drawable that MenuItem.drawables maps
            // to the item's type, compared by resource id through the shadow.
            assertEquals(MenuItem.drawables.get(item.getType()).intValue(),
                    shadowOf(cell.findViewById(R.id.item_icon).getBackground()).getCreatedFromResId());
        }
        // Nine labels in this order, which matches menuPage counting nine items per page.
        assertEquals(Arrays.asList("Lighting", "Climate", "Scenes", "Equipment", "Rooms", "Multimedia", "Services",
                "Security", "Unassigned"), labels);

        HorizontalListView shortcuts = (HorizontalListView) home.findViewById(R.id.listview);
        // The default strip holds these four shortcuts, checked in order by the resource each icon
        // was created from.
        int[] icons = { R.drawable.blue_lighting, R.drawable.blue_climate, R.drawable.blue_scenes, R.drawable.blue_rooms };
        assertEquals(icons.length, shortcuts.getChildCount());
        for (int i = 0; i < icons.length; i++) {
            ImageView icon = (ImageView) shortcuts.getChildAt(i).findViewById(R.id.shortcut_icon);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.missing_hc_ip), shadowOf(dialog).getTitle());
        // Clicking the positive button must start PreferencesActivity, which App.follow then moves
        // on to.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.follow(home, PreferencesActivity.class);
    }

    @Test
    public void aLongStripScrollsSidewaysToItsLastItems() throws Exception {
        App.resetStatics();
        // Seven space-separated shortcut entries are more than the strip can show at once. The
        // last one is SETTINGS, which the tap at the end relies on.
        App.prefs().edit().putString("pl.telverex.fibaro.shortcuts", "1,MENUITEM,1,1,LIGHTING 2,MENUITEM,2,2,CLIMATE "
                + "3,MENUITEM,3,3,SCENES 4,MENUITEM,4,5,ROOMS 5,MENUITEM,5,8,SECURITY 6,MENUITEM,6,4,EQUIPMENT "
                + "7,MENUITEM,7,10,SETTINGS").commit();
        HomeActivity home = App.open(HomeActivity.class, null);
        HorizontalListView strip = (HorizontalListView) home.findViewById(R.id.listview);
        View last = strip.getChildAt(6);
        // Before any scrolling, the seventh item reaches past the strip's right edge.
        assertTrue(last.getRight() > strip.getWidth());

        // A drag from x 400 to x 100 at height 30, followed by a fresh layout, should scroll the
        // strip to its end, where the last item's right edge equals the strip's width and goes no
        // further.
        App.swipe(strip, 400, 30, 100, 30);
        App.layout(home);
        assertEquals(strip.getWidth(), last.getRight());
        // The tap lands 10 pixels inside the last item's left edge, so it opens the settings
        // shortcut.
        App.tap(strip, last.getLeft() + 10, 30);
        App.follow(home, PreferencesActivity.class);
    }

    /** The grid of a page of the home menu. */
    static GridView menuPage(HomeActivity home, int page) {
        // Pager children are not matched by index. Each grid is identified by its first item's
        // sort order, page p starting at p * 9 + 1: page 0 starts at 1 and page 1 at 10.
        ViewGroup pager = (ViewGroup) home.findViewById(R.id.center_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = (GridView) pager.getChildAt(i);
            if (((MenuItem) grid.getItemAtPosition(0)).getSortOrder() == page * 9 + 1) return grid;
        }
        // Reached when no grid starts at that sort order, for example a page past the last one.
        throw new AssertionError("no page " + page);
    }
}
