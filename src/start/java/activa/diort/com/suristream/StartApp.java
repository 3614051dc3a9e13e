/*
 * Runs the app under Robolectric from the command line. It launches MainActivity, then builds and
 * sets up each activity the previous one started, until none is left; when a LoginActivity comes
 * up, it fills the sign-in form from system properties. At the end it prints the last screen's
 * texts and draws its decor view into target/screen.png. app, waitUntil and texts come from
 * AppTestSupport.
 */
package activa.diort.com.suristream;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): starts the backend stand-in, launches the launcher activity
 * (MainActivity) under Robolectric, follows the screens it opens (signing in with -Demail and
 * -Dpassword when given), prints the texts of the last one and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class StartApp extends AppTestSupport {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> true);
        // The fixed sleep gives background requests time to finish and start the next screen
        // before the next started activity is looked up.
        Thread.sleep(1500);
        Intent next;
        // An intent without a component ends the walk, since there is no class to build.
        while ((next = shadowOf(app).getNextStartedActivity()) != null && next.getComponent() != null) {
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // Without -Demail the sign-in screen is left untouched and becomes the last screen;
            // -Dpassword defaults to empty, which LoginActivity refuses.
            if (screen instanceof LoginActivity && System.getProperty("email") != null) {
                ((EditText) screen.findViewById(R.id.email)).setText(System.getProperty("email"));
                ((EditText) screen.findViewById(R.id.password)).setText(System.getProperty("password", ""));
                screen.findViewById(R.id.btSignIn).performClick();
            }
            Thread.sleep(1500);
            waitUntil(() -> true);
        }
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : texts(root))
            System.out.println("  " + text);
        // The bitmap takes the decor view's laid-out size, which the @Config landscape qualifier
        // fixes at 960 by 540 dp.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }
}
