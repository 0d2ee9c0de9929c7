/*
 * Starts every stub and the app's home screen under Robolectric and reports what it shows. The
 * stub addresses and the home screen's texts go to standard output, and a PNG of the screen goes
 * to target/home.png.
 */
package pl.telverex.fibargroup;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import pl.telverex.fibargroup.ui.HomeActivity;
import pl.telverex.fibargroup.util.Const;
import stubs.RemoteAccessStub;

/**
 * The app's start under Robolectric, its host here: starts the stand-ins, stores the controller's
 * address, points the app at the name-day and remote-access stand-ins, opens the home screen,
 * prints what it shows and saves a picture of it.
 * Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        App.startStandIns();
        // The remote-access stub serves HTTPS with a keystore under target, which must exist, and
        // is given the controller stub's address.
        RemoteAccessStub remote = RemoteAccessStub.start(0, "target/ra-keystore.p12", "changeit", "jan:tajne:1001_1002",
                "http://127.0.0.1:" + App.controller.getPort());
        // Points the app's remote access at this stub's port.
        Const.RA_ADDRESS = "localhost:" + remote.getPort();
        System.out.println("Stand-ins: controller 127.0.0.1:" + App.controller.getPort() + ", name days "
                + Const.NAME_DAY_REQUEST + ", remote access https://" + Const.RA_ADDRESS + " (user jan, password tajne)");
        HomeActivity home = App.open(HomeActivity.class, null);
        View screen = home.getWindow().getDecorView();
        System.out.println("The home screen shows: " + App.texts(screen));
        // open has laid the window out at 480 by 800, which sets the bitmap's size. The NATIVE
        // graphics mode makes draw put real pixels into it.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Its picture: target/home.png");
    }
}
