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

/**
 * The app's start under Robolectric, its host here: starts the stand-ins, stores the controller's
 * address, opens the home screen, prints what it shows and saves a picture of it.
 * Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        App.startStandIns();
        HomeActivity home = App.open(HomeActivity.class, null);
        View screen = home.getWindow().getDecorView();
        System.out.println("The home screen shows: " + App.texts(screen));
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Its picture: target/home.png");
    }
}
