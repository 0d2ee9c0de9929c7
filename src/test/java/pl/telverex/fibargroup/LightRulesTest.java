/*
 * Checks the data rules behind the lighting screens against the fixed home in rules-home.xml:
 * which rooms count as lit, which switch and dimmer channels are visible, which icon name a switch
 * picks for each status, and which rooms each section lists as having lights. Every test starts
 * from cleared statics and a freshly loaded file, so changes made in one test are not seen by
 * another.
 */
package pl.telverex.fibargroup;

import static org.junit.Assert.*;

import android.content.Context;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.telverex.fibargroup.data.DataHelper;
import pl.telverex.fibargroup.data.device.Dimmer;
import pl.telverex.fibargroup.data.device.Switcher;

/** The rules the lighting screens rest on, over the edge cases of rules-home.xml. */
@RunWith(RobolectricTestRunner.class)
public class LightRulesTest {

    @Before
    public void setUp() throws Exception {
        // Static data lives on between tests in one JVM, so it is reset before the file is loaded
        // again.
        App.resetStatics();
        App.load("src/test/resources/rules-home.xml");
    }

    /**
     * Wraps the loaded device with that id as a Switcher, the type through which visibility and
     * icon rules are asked.
     */
    static Switcher switcher(long id) {
        return new Switcher(DataHelper.getDeviceById(id));
    }

    @Test
    public void aRoomIsLitByALitDimmerOrAShownLitSwitchThatAreLights() {
        assertTrue(DataHelper.getRoomById(1).isAnyLightOn());
        assertFalse("a dimmed appliance", DataHelper.getRoomById(2).isAnyLightOn());
        assertTrue(DataHelper.getRoomById(3).isAnyLightOn());
        assertFalse("switched appliances", DataHelper.getRoomById(4).isAnyLightOn());
        assertFalse("a lit channel hidden beside its e2 sibling", DataHelper.getRoomById(5).isAnyLightOn());
        assertTrue("children of a module that hides them count as top-level", DataHelper.getRoomById(6).isAnyLightOn());
    }

    @Test
    public void ofSiblingsUnderOneModuleOnlyTheE2ChannelIsShown() {
        // Devices 105 and 114 are hidden beside a shown sibling, as the test name describes. The
        // other ids are expected to be visible.
        assertFalse(switcher(105).isVisible());
        assertTrue(switcher(106).isVisible());
        assertFalse(new Dimmer(DataHelper.getDeviceById(114)).isVisible());
        assertTrue(switcher(115).isVisible());
        assertTrue(switcher(107).isVisible());
        assertTrue(new Dimmer(DataHelper.getDeviceById(108)).isVisible());
        assertTrue(switcher(103).isVisible());
    }

    @Test
    public void aSwitchIconFollowsItsTypeAndStatusAndEachIsADrawable() {
        // Status 1 and status 0 ask for each switch's on and off icon, and the names differ by
        // device type.
        String[] icons = { switcher(103).getIconName(1), switcher(103).getIconName(0), switcher(104).getIconName(1),
                switcher(112).getIconName(0), switcher(113).getIconName(1), switcher(113).getIconName(0) };
        assertEquals(Arrays.asList("light_100", "light_0", "czajnik_on128", "wentylator_sufitowy_off128", "wlacznik_on",
                "wlacznik_off"), Arrays.asList(icons));
        Context app = RuntimeEnvironment.getApplication();
        for (String icon : icons) {
            // getIdentifier returns 0 for an unknown name, so each icon name must match a real
            // drawable in the app package. The name itself serves as the failure message.
            assertNotEquals(icon, 0, app.getResources().getIdentifier(icon, "drawable", app.getPackageName()));
        }
    }

    @Test
    public void roomsWithLightsAreThoseWithALightOnceEach() {
        // Section 1 lists five rooms and section 0 lists six, adding room 7. Each room appears
        // once, whatever its number of lights.
        assertEquals(Arrays.asList(1L, 2L, 3L, 5L, 6L), App.ids(DataHelper.getRoomsWithLightBySection(1)));
        assertEquals(Arrays.asList(1L, 2L, 3L, 5L, 6L, 7L), App.ids(DataHelper.getRoomsWithLightBySection(0)));
    }
}
