package pl.telverex.fibargroup;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simpleframework.xml.core.Persister;

import pl.telverex.fibargroup.data.DataHelper;
import pl.telverex.fibargroup.data.Device;
import pl.telverex.fibargroup.data.Tooltip;
import pl.telverex.fibargroup.data.device.Blind;
import pl.telverex.fibargroup.data.device.Reed;
import pl.telverex.fibargroup.data.device.TempSensor;
import pl.telverex.fibargroup.data.device.Thermostat;
import pl.telverex.fibargroup.service.UpdateService;
import pl.telverex.fibargroup.util.Const;
import pl.telverex.fibargroup.util.exeptions.SynchronizeException;

/** The rules the climate, blinds and doors screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        App.stopStandIns();
    }

    private void loadHome() throws Exception {
        App.startStandIns();
        App.runService(new Intent(app, UpdateService.class));
    }

    /** What a command gives for a controller's answer: true, false, or the refusal's message. */
    private String given(String answer, Callable<Boolean> command) throws Exception {
        HttpServer controller = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        controller.createContext("/", exchange -> {
            byte[] body = answer.getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        controller.start();
        try {
            App.prefs().edit().putString(Const.PREFS_LOCAL_HCIP, "127.0.0.1:" + controller.getAddress().getPort()).commit();
            return String.valueOf(command.call());
        } catch (SynchronizeException e) {
            return e.getMessage();
        } finally {
            controller.stop(0);
        }
    }

    private static Device device(long id, int category) {
        Device device = new Device();
        device.setId(id);
        device.setCategory(category);
        return device;
    }

    @Test
    public void eachCommandAcceptsOnlyItsControllersAnswer() throws Exception {
        loadHome();
        String job = "<u:SetLoadLevelTargetResponse><JobID>7</JobID></u:SetLoadLevelTargetResponse>";
        Blind blind = new Blind(device(20, 8));
        Callable<Boolean> level = () -> blind.setBlindLevel(app, 40);
        assertEquals("true", given(job, level));
        assertEquals("Synchronize error: OK", given("OK", level));
        assertFalse(App.silently(level));

        Callable<Boolean> open = () -> Blind.openBlindsInRoom(app, 1);
        assertEquals("true", given("OK", open));
        assertEquals("Synchronize error: " + job, given(job, open));

        Thermostat thermostat = new Thermostat(device(31, 5));
        Callable<Boolean> setpoint = () -> thermostat.setThermostateLevel(app, 22);
        assertEquals("true", given("OK", setpoint));
        assertEquals("Synchronize error: " + job, given(job, setpoint));
        assertEquals("Synchronize error: ERROR: Invalid Device", given("ERROR: Invalid Device", setpoint));
        assertFalse(App.silently(setpoint));

        TempSensor sensor = new TempSensor(device(30, 17));
        Callable<Boolean> temporary = () -> sensor.setTempSensorLevel(app, 23);
        assertEquals("true", given("OK", temporary));
        assertEquals("Synchronize error: " + job, given(job, temporary));
        assertFalse(App.silently(temporary));
    }

    @Test
    public void aThermostatsTargetAndIconComeFromItsDetails() throws Exception {
        loadHome();
        Thermostat living = new Thermostat(DataHelper.getDeviceById(31));
        Thermostat bedroom = new Thermostat(DataHelper.getDeviceById(33));

        assertEquals(21, living.getTargetTemperature());
        assertEquals(-1, new Thermostat(DataHelper.getDeviceById(34)).getTargetTemperature());
        assertEquals(-1, new Thermostat(device(999, 5)).getTargetTemperature());
        assertFalse(new Thermostat(device(999, 5)).isVisible());
        assertEquals("danfoss_20", living.getIconName(20));
        assertEquals("thermometer", bedroom.getIconName(18));
    }

    @Test
    public void sensorDetailsGiveTheFuzeLevelTheDoorTypeAndTheDestinationTemperature() throws Exception {
        assertEquals(-1, DataHelper.getTargetTemperature(30));
        loadHome();

        assertEquals(Integer.valueOf(55), new Blind(DataHelper.getDeviceById(20)).getFuzeLevel());
        assertNull(new Blind(DataHelper.getDeviceById(21)).getFuzeLevel());
        assertEquals(Reed.Type.GATE, new Reed(DataHelper.getDeviceById(42)).getType());
        assertEquals(Reed.Type.DOOR, new Reed(DataHelper.getDeviceById(40)).getType());
        assertEquals(Reed.Type.DOOR, new Reed(device(999, 4)).getType());
        assertTrue(new Reed(DataHelper.getDeviceById(40)).isVisible());
        assertFalse(new Reed(device(999, 4)).isVisible());
        assertEquals(22, DataHelper.getTargetTemperature(30));
        assertEquals(-1, DataHelper.getTargetTemperature(34));

        // a maker's info of one field hides the reed
        App.homeWith("134,2,1", "134");
        App.runService(new Intent(app, UpdateService.class));
        assertFalse(new Reed(DataHelper.getDeviceById(40)).isVisible());
    }

    @Test
    public void eachTooltipKeepsItsOwnDisplay() throws Exception {
        Tooltip shown = new Persister().read(Tooltip.class, "<tooltip display=\"1\"/>");
        Tooltip hidden = new Persister().read(Tooltip.class, "<tooltip display=\"0\"/>");
        assertEquals(Arrays.asList(1, 0), Arrays.asList(shown.getDisplay(), hidden.getDisplay()));
    }

    @Test
    public void switchingDevicesInARoomSetsTheStatusAndTheLevelOfBlindsAndDimmers() throws Exception {
        loadHome();
        DataHelper.switchDevicesInRoom(1, 3, 8);
        DataHelper.switchDevicesInRoom(0, 1, 2);

        assertEquals(Arrays.asList(1, 100, 1, 100), Arrays.asList(DataHelper.getDeviceById(21).getStatus(),
                DataHelper.getDeviceById(21).getLevel(), DataHelper.getDeviceById(22).getStatus(), DataHelper.getDeviceById(22).getLevel()));
        assertEquals(0, DataHelper.getDeviceById(10).getLevel());
        assertEquals(0, DataHelper.getDeviceById(10).getStatus());
        assertEquals(100, DataHelper.getDeviceById(20).getLevel());
    }
}
