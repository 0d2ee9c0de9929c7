/*
 * Drives the scenes screen and the scene data under Robolectric against a test controller. Most
 * tests open ScenesActivity from the home menu, as a user would. They then click or long-press
 * list rows and check what the controller now holds, through App.ask or App.heldState, not only
 * what the screen shows. App.homeWith rewrites the controller's home text, so a test can remove a
 * scene, add scenes or change the hidden-scene list. load runs UpdateService so that DataHelper
 * holds fresh data before the tests read it directly.
 */
package pl.telverex.fibargroup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.simpleframework.xml.core.Persister;

import pl.telverex.fibargroup.data.DataHelper;
import pl.telverex.fibargroup.data.Root;
import pl.telverex.fibargroup.data.RootDetails;
import pl.telverex.fibargroup.data.Scene;
import pl.telverex.fibargroup.service.UpdateService;
import pl.telverex.fibargroup.ui.IconSelectionActivity;
import pl.telverex.fibargroup.ui.ScenesActivity;
import pl.telverex.fibargroup.util.Const;
import pl.telverex.fibargroup.util.exeptions.SynchronizeException;

/** The scenes screen: the list, running a scene and choosing a scene's icon. */
@RunWith(RobolectricTestRunner.class)
public class ScenesTest {
    /**
     * Application context used for resource strings and passed as the context to scene calls.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A JUnit rule, so its setup and teardown wrap every test in this class.
     */
    @Rule
    public final App.StandIns standIns = new App.StandIns();

    @Test
    public void listShowsVisibleScenesWithIconsAndPlayRunsTheRowsScene() throws Exception {
        ScenesActivity scenes = openScenes();
        ListView list = (ListView) scenes.findViewById(R.id.center_list);

        // Only three rows, although heldActive reads four scenes from the controller. The home's
        // ScenesHiddenInInterfaces value lists scene 4, as
        // scenesHiddenByTheCentralDeviceAreLeftOut shows, so that scene is left out.
        assertEquals(Arrays.asList("Evening", "Leaving home", "Movie night"), App.texts(list));
        // Icons are compared by the drawable resource that each row's background was created from.
        assertEquals(Arrays.asList(R.drawable.scene_main, R.drawable.scene_main, R.drawable.scene_movie), rowIcons(list));

        list.getChildAt(1).findViewById(R.id.scene_play_button).performClick();
        App.settle(scenes);
        // Only the second of the controller's four scenes (id 2, Leaving home) is active
        // afterwards, and the lack of a toast shows the run was accepted.
        assertEquals(Arrays.asList(0, 1, 0, 0), heldActive());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedAndTimedOutRunsShowTheirMessage() throws Exception {
        ScenesActivity scenes = openScenes();
        ListView list = (ListView) scenes.findViewById(R.id.center_list);

        // the controller no longer knows the scene "Leaving home"
        App.homeWith("<scene id=\"2\" name=\"Leaving home\" room=\"0\" active=\"0\"/>", "");
        // The replacement above removed Leaving home from the controller, so the run is refused
        // and the controller's error text is toasted as it came back.
        list.getChildAt(1).findViewById(R.id.scene_play_button).performClick();
        assertEquals("ERROR: Invalid Scene", ShadowToast.getTextOfLatestToast());

        // The run of row 0 made inside App.silently must end in the timeout message, not in an
        // error reply from the controller.
        App.silently(() -> list.getChildAt(0).findViewById(R.id.scene_play_button).performClick());
        assertEquals(app.getString(R.string.msg_timeout_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secondLongPressOffersSceneIconsAndTheChoiceIsStored() throws Exception {
        ScenesActivity scenes = openScenes();
        ListView list = (ListView) scenes.findViewById(R.id.center_list);

        // Both long presses go to row 0 (Evening), and the test follows to IconSelectionActivity
        // only after the second one.
        longPress(list, 0);
        longPress(list, 0);
        IconSelectionActivity icons = App.follow(scenes, IconSelectionActivity.class);
        GridView grid = (GridView) icons.findViewById(R.id.center_icon_grid);
        // Collects each grid cell's background resource in grid order, to compare with the five
        // scene drawables.
        List<Integer> offered = new ArrayList<Integer>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            offered.add(shadowOf(grid.getChildAt(i).getBackground()).getCreatedFromResId());
        }
        assertEquals(Arrays.asList(R.drawable.scene_dinner, R.drawable.scene_entrance, R.drawable.scene_exit,
                R.drawable.scene_main, R.drawable.scene_movie), offered);

        // Choosing cell 0 (scene_dinner) must finish the chooser with a result.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(icons.isFinishing());
        // Robolectric does not route a finished activity's result back by itself, so the chooser's
        // result code and intent are handed to ScenesActivity here.
        shadowOf(scenes).receiveResult(icons.getIntent(), shadowOf(icons).getResultCode(), shadowOf(icons).getResultIntent());
        App.settle(scenes);

        // The choice is held on the controller for scene 1 under IPhoneSceneIcon_1, and only the
        // first row's icon changes.
        assertEquals("scene_dinner", App.heldState(1, Const.PHONE_SERVICE, "IPhoneSceneIcon_1"));
        assertEquals(Arrays.asList(R.drawable.scene_dinner, R.drawable.scene_main, R.drawable.scene_movie), rowIcons(list));
    }

    @Test
    public void aSceneIconChosenInAScrolledListShowsInItsOwnRow() throws Exception {
        StringBuilder more = new StringBuilder("<scenes>");
        // Twelve extra scenes, ids 5 to 16, so the list is longer than the screen.
        for (int i = 5; i < 17; i++) more.append("<scene id=\"" + i + "\" name=\"Scene " + i + "\" room=\"0\" active=\"0\"/>");
        // Replacing the opening tag with itself plus the new entries puts them ahead of the home's
        // own scenes.
        App.homeWith("<scenes>", more.toString());
        ScenesActivity scenes = openScenes();
        ListView list = (ListView) scenes.findViewById(R.id.center_list);
        // After the fling the first visible position is past 0, so child indexes no longer match
        // adapter positions, and rows are found by their text instead.
        App.fling(list, 100, 500, 200);
        App.settle(scenes);
        assertTrue(list.getFirstVisiblePosition() > 0);

        View evening = LightingTest.row(list, "Evening");
        // Long-presses by coordinates inside the Evening row, twice, as in the unscrolled test.
        App.longPress(list, 100, evening.getTop() + 10);
        App.longPress(list, 100, evening.getTop() + 10);
        IconSelectionActivity icons = App.follow(scenes, IconSelectionActivity.class);
        ((GridView) icons.findViewById(R.id.center_icon_grid)).performItemClick(null, 0, 0);
        shadowOf(scenes).receiveResult(icons.getIntent(), shadowOf(icons).getResultCode(), shadowOf(icons).getResultIntent());
        // Evening gets scene_dinner while Leaving home keeps scene_main, so the result reached the
        // pressed scene and not whichever row sits at the same child index.
        assertEquals(R.drawable.scene_dinner, LightingTest.resource(LightingTest.row(list, "Evening").findViewById(R.id.scene_icon)));
        assertEquals(R.drawable.scene_main, LightingTest.resource(LightingTest.row(list, "Leaving home").findViewById(R.id.scene_icon)));
    }

    @Test
    public void scenesHiddenByTheCentralDeviceAreLeftOut() throws Exception {
        load();
        assertEquals(Arrays.asList(1L, 2L, 3L), App.ids(DataHelper.getScenes()));

        // With a hidden list of 1,3 in place of 4, only scenes 2 and 4 remain.
        App.homeWith("variable=\"ScenesHiddenInInterfaces\" value=\"4\"", "variable=\"ScenesHiddenInInterfaces\" value=\"1,3\"");
        load();
        assertEquals(Arrays.asList(2L, 4L), App.ids(DataHelper.getScenes()));

        // An empty hidden list hides nothing.
        App.homeWith("variable=\"ScenesHiddenInInterfaces\" value=\"4\"", "variable=\"ScenesHiddenInInterfaces\" value=\"\"");
        load();
        assertEquals(Arrays.asList(1L, 2L, 3L, 4L), App.ids(DataHelper.getScenes()));

        // without the central device's details the hidden list is unknown: all scenes
        Field details = DataHelper.class.getDeclaredField("rootDetails");
        // Replaces the loaded details through reflection, with no reload in between.
        details.setAccessible(true);
        details.set(null, new RootDetails());
        assertEquals(Arrays.asList(1L, 2L, 3L, 4L), App.ids(DataHelper.getScenes()));
    }

    @Test
    public void sceneIconChangeRefusedOrTimedOutKeepsTheIcon() throws Exception {
        load();
        Scene unknown = new Scene();
        unknown.setId(99);
        try {
            // Scene 99 is unknown to the controller, so setting its icon throws
            // SynchronizeException carrying the controller's refusal text.
            unknown.setSceneIconName(app, "scene_exit");
            fail("a refused change must throw");
        } catch (SynchronizeException e) {
            assertEquals("Synchronize error: ERROR: Invalid scene", e.getMessage());
        }

        Scene evening = DataHelper.getScenes().get(0);

        // App.silently returns the change's result. It is false here, and neither the scene's icon
        // nor the controller's IPhoneSceneIcon_1 changes.
        assertFalse(App.silently(() -> evening.setSceneIconName(app, "scene_exit")));
        assertEquals(Const.DEFAULT_SCENE_ICON, evening.getSceneIconName());
        assertEquals("", App.heldState(1, Const.PHONE_SERVICE, "IPhoneSceneIcon_1"));
    }

    /** Home, then its SCENES entry, as a user opens it. */
    private static ScenesActivity openScenes() {
        return App.fromHome("Scenes", ScenesActivity.class);
    }

    /** Opens the home screen and taps the entry at the position of its first menu page. */

    private void load() {
        // Runs UpdateService directly, outside any screen, to refill DataHelper from the
        // controller.
        App.runService(new Intent(app, UpdateService.class));
    }

    /** A controller stand-in whose home is stubs/home.xml with one text replaced; the app is pointed at it. */

    private static void longPress(ListView list, int position) {
        // Passes the child at the same index as the position, which matches only while the list is
        // not scrolled.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position,
                list.getItemIdAtPosition(position));
    }

    private static List<Integer> rowIcons(ListView list) {
        List<Integer> icons = new ArrayList<Integer>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View icon = list.getChildAt(i).findViewById(R.id.scene_icon);
            // Covers only the rows currently laid out, in screen order.
            icons.add(shadowOf(icon.getBackground()).getCreatedFromResId());
        }
        return icons;
    }

    private static List<Integer> heldActive() throws Exception {
        List<Integer> active = new ArrayList<Integer>();
        // Parses the controller's lu_sdata answer with Simple XML into Root and collects every
        // scene's active flag, hidden scenes included.
        for (Scene scene : new Persister().read(Root.class, App.ask("id=lu_sdata")).getScenes()) active.add(scene.getActive());
        return active;
    }
}
