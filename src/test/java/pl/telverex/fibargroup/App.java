/*
 * Static helpers that drive the app under Robolectric. startStandIns, or the StandIns rule, starts
 * the controller and name-day stubs, points Const and the preferences at their ports and clears
 * the app's static data. open, back and rotate keep a stack of ActivityControllers that behaves
 * like the phone's task. settle pumps the paused main looper and runs started IntentServices
 * synchronously, and the touch helpers dispatch built MotionEvents straight to views. ask, held
 * and heldState read back what the controller stub holds. All of this state is static, so every
 * test depends on startStandIns running first.
 */
package pl.telverex.fibargroup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.SeekBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import org.simpleframework.xml.core.Persister;

import pl.telverex.fibargroup.data.DataHelper;
import pl.telverex.fibargroup.data.Device;
import pl.telverex.fibargroup.data.Root;
import pl.telverex.fibargroup.data.RootDetails;
import pl.telverex.fibargroup.util.ConnectionHelper;
import pl.telverex.fibargroup.util.Const;
import stubs.HomeControllerStub;
import stubs.NameDayStub;

/**
 * The host's part of running the app under Robolectric: the stand-ins, the phone's sticky battery
 * state, the services the app starts and the main looper.
 */
public class App {

    public static HomeControllerStub controller;
    public static NameDayStub nameDay;
    /** The open screens, the top one in the foreground. */
    private static final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<ActivityController<? extends Activity>>();
    /** The services the app started, in the order they ran. */
    public static final List<Intent> ran = new ArrayList<Intent>();

    /** Fresh stand-ins and a fresh process state; the controller's address is stored as a user would. */
    public static void startStandIns() throws Exception {
        // Stops any stubs left by an earlier test before new ones take over the static fields.
        stopStandIns();
        // Port 0 is passed and the actual port is read back with getPort, so the addresses written
        // next follow whatever port the stub got.
        controller = HomeControllerStub.start(0, "stubs/home.xml");
        nameDay = NameDayStub.start(0, "stubs/namedays.txt");
        Const.NAME_DAY_REQUEST = "http://127.0.0.1:" + nameDay.getPort() + "/imieniny.php";
        prefs().edit().putString("pl.telverex.fibaro.local.hcip", "127.0.0.1:" + controller.getPort()).commit();
        // Once the new addresses are stored, data and connection state that the app kept
        // statically from an earlier test are cleared.
        resetStatics();
    }

    /** Loads the home of a data file as the app's update does, from a controller stand-in holding it. */
    public static void load(String homeFile) throws Exception {
        // This stub serves only the given file and is stopped in finally even when the update
        // throws. The stored address still names it afterwards.
        HomeControllerStub home = HomeControllerStub.start(0, homeFile);
        try {
            prefs().edit().putString("pl.telverex.fibaro.local.hcip", "127.0.0.1:" + home.getPort()).commit();
            // The update service runs on this thread, before the stub that serves the file is
            // stopped.
            runService(new Intent(RuntimeEnvironment.getApplication(), pl.telverex.fibargroup.service.UpdateService.class));
        } finally {
            home.stop();
        }
    }

    /** Fresh stand-ins for each test, stopped after it. */
    public static class StandIns extends org.junit.rules.ExternalResource {
        @Override
        protected void before() throws Exception {
            startStandIns();
        }

        @Override
        protected void after() {
            stopStandIns();
        }
    }

    public static void stopStandIns() {
        // Either stub may be null, as on the first start or after an earlier stop.
        if (controller != null) controller.stop();
        if (nameDay != null) nameDay.stop();
        controller = null;
        nameDay = null;
    }

    /** DataHelper and ConnectionHelper live as long as the app's process: start each test from a new one. */
    static void resetStatics() throws Exception {
        set(DataHelper.class, "root", null);
        set(DataHelper.class, "rootDetails", new RootDetails());
        set(DataHelper.class, "roomsOrder", null);
        set(DataHelper.class, "devicesOrder", null);
        set(DataHelper.class, "temperatureDetials", null);
        set(DataHelper.class, "nameDay", "");
        // Services run and screens opened by the previous test are forgotten; the screens are
        // dropped, not destroyed.
        ran.clear();
        screens.clear();
        // Null clears what ConnectionHelper holds as temp code, servers and hc id.
        ConnectionHelper.setTempCode(null);
        ConnectionHelper.setServers(null);
        ConnectionHelper.setHcId(null);
    }

    private static void set(Class<?> cls, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on the class itself, and setAccessible lets
        // private ones be written. A renamed field throws NoSuchFieldException and fails the test;
        // the null target works because the fields are static.
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    public static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("pl.telverex.fibaro", Context.MODE_PRIVATE);
    }

    /** Starts a screen as the system would, after the phone's sticky battery broadcast. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // The sticky battery broadcast goes out before the screen is built, so a screen
        // registering for ACTION_BATTERY_CHANGED gets level 80 of scale 100 at once.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 80);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
        if (intent == null) intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // the screen below leaves the foreground, as on a phone
        if (!screens.isEmpty() && screens.peek().get().getApplication() != RuntimeEnvironment.getApplication()) screens.clear();
        if (!screens.isEmpty()) screens.peek().pause().stop();
        // setup takes the screen through create, start and resume and makes it visible.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.push(controller);
        // settle then runs the loaders and services the new screen started.
        settle(controller.get());
        return controller.get();
    }

    /** The back key: the top screen closes and the one below comes back. */
    public static Activity back() {
        // Needs a screen below: with only one on the stack, peek returns null and this throws.
        screens.pop().pause().stop().destroy();
        Activity below = screens.peek().restart().resume().get();
        settle(below);
        return below;
    }

    /** The phone turns: the top screen is made anew, as the system does on a change of configuration. */
    public static Activity rotate() {
        // recreate keeps the same controller on the stack but hands out a new activity instance,
        // so views fetched from the old one are stale.
        Activity screen = screens.peek().recreate().get();
        settle(screen);
        return screen;
    }

    /** Starts the app at its home screen, which loads the home, and taps the menu entry to open its screen. */
    public static <T extends Activity> T fromHome(String entry, Class<T> screen) {
        Activity home = open(pl.telverex.fibargroup.ui.HomeActivity.class, null);
        // The view carrying the entry's text sits two levels under the GridView, so its
        // grandparent is the menu. The text must be shown, or withText returns null and this
        // throws.
        android.widget.GridView menu = (android.widget.GridView) withText(home.findViewById(R.id.center_pager), entry).getParent().getParent();
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Every cell carrying the text is tapped, not only the first.
            if (withText(menu.getChildAt(i), entry) != null) tapItem(menu, i);
        }
        return follow(home, screen);
    }

    /** Opens the screen the activity started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // Runs pending messages, so a click queued by a tap has started its activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        // Only the next started activity is checked; a different or missing one fails and reports
        // what was found.
        if (next == null || !next.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + " to be started, got " + next);
        }
        return open(screen, next);
    }

    /**
     * Runs the started services and the main looper until the app is quiet, laying the screen out
     * so that lists bind their rows.
     */
    public static void settle(Activity activity) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        int quiet = 0;
        // Ends after 20 rounds in a row without a started service, or after 400 rounds. At 100 ms
        // of looper time a round, that is at least 2 and at most 40 simulated seconds, plus 15 ms
        // of real sleep a round so work on other threads can progress.
        for (int i = 0; i < 400 && quiet < 20; i++) {
            // the clock moves too, so that delayed work (throttled loaders, pressed states) is done
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent service = app.getNextStartedService();
            if (service != null) {
                // A service can start more services or post work, so finding one resets the quiet
                // count.
                runService(service);
                quiet = 0;
            } else {
                quiet++;
            }
            // Laying out every round lets adapters bind rows for data that arrived in it.
            if (activity != null) layout(activity);
            sleep(15);
        }
    }

    @SuppressWarnings("unchecked")
    static void runService(Intent intent) {
        // Recorded before the class is resolved, so a service whose class fails to load still
        // appears in ran.
        ran.add(intent);
        try {
            Class<? extends IntentService> cls = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
            // create and then handleIntent run the service's work on the calling thread, so it is
            // done when this returns.
            Robolectric.buildIntentService(cls, intent).create().handleIntent();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // A fixed 480 by 800 pixel window keeps the positions used by taps and swipes the same in
        // every run.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** What the controller stand-in answers to a data request. */
    public static String ask(String query) throws Exception {
        // Goes to the controller stub directly, not through the app, and needs startStandIns first
        // since controller is null otherwise.
        java.net.URL url = new java.net.URL("http://127.0.0.1:" + controller.getPort() + "/port_3480/data_request?" + query);
        try (java.io.InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** A device as the controller stand-in now holds it. */
    public static Device held(long id) throws Exception {
        // Parses the whole lu_sdata answer with the app's own Root binding and fails when no
        // device has the id.
        for (Device device : new Persister().read(Root.class, ask("id=lu_sdata")).getDevices()) {
            if (device.getId() == id) return device;
        }
        throw new AssertionError("no device " + id);
    }

    /** A state variable as the controller stand-in now holds it. */
    public static String heldState(long id, String service, String variable) throws Exception {
        // Parsed with RootDetails from the status answer; getStateValue gives "" for a missing
        // state.
        return new Persister().read(RootDetails.class, ask("id=status")).getDeviceDetialsById(id).getStateValue(service, variable);
    }

    /** A finger's tap at the point (x, y) of the view. */
    public static void tap(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        // 40 ms between down and up keeps the press short of a long press. The 400 ms afterwards
        // lets delayed click handling and pressed states run.
        touch(view, down, MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        touch(view, down, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** A finger held on the point (x, y) of the view until it counts as a long press. */
    public static void longPress(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, x, y);
        // Holding 200 ms past the system's long-press timeout makes the press count as long before
        // the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        touch(view, down, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** A quick vertical swipe over the view from (x, fromY) to (x, toY). */
    public static void fling(View view, float x, float fromY, float toY) {
        swipe(view, x, fromY, x, toY);
    }

    /** A quick swipe over the view from one point to another. */
    public static void swipe(View view, float fromX, float fromY, float toX, float toY) {
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, fromX, fromY);
        // Three moves and the up land on quarters of the path 10 ms apart: from y 10 to 170 this
        // gives 50, 90, 130 and the up at 170.
        for (int step = 1; step <= 4; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            touch(view, down, step < 4 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP,
                    fromX + (toX - fromX) * step / 4, fromY + (toY - fromY) * step / 4);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Drags a slider's thumb to the fraction of its track. */
    public static void slide(SeekBar slider, float fraction) {
        float y = slider.getHeight() / 2f;
        // The target x is that fraction of the track between the paddings: width 200 with 10
        // padding each side and 0.7 gives 10 + 0.7 × 180 = 136.
        float x = slider.getPaddingLeft() + fraction * (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight());
        long down = SystemClock.uptimeMillis();
        // The press starts at the middle of the slider, moves straight to the target and lifts
        // there.
        touch(slider, down, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, y);
        touch(slider, down, MotionEvent.ACTION_MOVE, x, y);
        touch(slider, down, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, long down, int action, float x, float y) {
        // All events of one gesture share the down time while the event time is now. The view gets
        // the event directly, with no hit testing by its parents.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Obtained events come from a pool and go back to it once dispatched.
        event.recycle();
    }

    /** A tap in the middle of the item of a list or grid at the position. */
    public static void tapItem(android.widget.AdapterView<?> list, int position) {
        // Only the visible rows are children, so the position is offset by the first visible one;
        // an item off screen gives null and this throws.
        View item = list.getChildAt(position - list.getFirstVisiblePosition());
        // The centre is taken in the list's coordinates because the tap goes to the list, not to
        // the item.
        tap(list, item.getLeft() + item.getWidth() / 2f, item.getTop() + item.getHeight() / 2f);
    }

    /** Does the call with the app pointed at a controller that takes the connection and never answers. */
    public static <T> T silently(java.util.concurrent.Callable<T> call) throws Exception {
        int timeout = Const.TIMEOUT_SOCKET;
        // A bound ServerSocket never accepts or answers, so the app's reads wait until
        // TIMEOUT_SOCKET, and 300 ms keeps that wait short.
        try (java.net.ServerSocket silent = new java.net.ServerSocket(0)) {
            Const.TIMEOUT_SOCKET = 300;
            prefs().edit().putString(Const.PREFS_LOCAL_HCIP, "127.0.0.1:" + silent.getLocalPort()).commit();
            return call.call();
        } finally {
            // The timeout is restored even if the call throws; the stored address keeps naming the
            // closed socket.
            Const.TIMEOUT_SOCKET = timeout;
        }
    }

    /** The ids of the items, in order. */
    public static List<Long> ids(List<? extends pl.telverex.fibargroup.data.BaseItem> items) {
        List<Long> ids = new ArrayList<Long>();
        for (pl.telverex.fibargroup.data.BaseItem item : items) ids.add(item.getId());
        return ids;
    }

    /** The controller stand-in is replaced by one holding stubs/home.xml with one text changed. */
    public static void homeWith(String from, String to) throws Exception {
        // The path is relative, so the file is read from the working directory.
        String home = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/home.xml")), "UTF-8");
        // A text that matches nothing would leave the data unchanged, so this fails at once.
        if (!home.contains(from)) throw new AssertionError("the home holds no " + from);
        // The changed copy is written under target, which must already exist.
        java.nio.file.Path file = java.nio.file.Files.createTempFile(java.nio.file.Paths.get("target"), "home", ".xml");
        java.nio.file.Files.write(file, home.replace(from, to).getBytes("UTF-8"));
        controller.stop();
        // A new stub is started on a new port and the preference is moved to it, so the app's next
        // request reaches the changed data.
        controller = HomeControllerStub.start(0, file.toString());
        prefs().edit().putString("pl.telverex.fibaro.local.hcip", "127.0.0.1:" + controller.getPort()).commit();
    }

    /** The texts the screen shows, in view order. */
    public static List<String> texts(View view) {
        List<String> result = new ArrayList<String>();
        collect(view, result);
        return result;
    }

    private static void collect(View view, List<String> result) {
        // Hidden or gone views are skipped together with all their children; buttons count, being
        // TextViews.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), result);
        }
    }

    /** The first shown view with this text. */
    public static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        // Depth-first in child order: the first visible match is returned, or null when there is
        // none.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
