/*
 * Runs as a JUnit test under Robolectric with native graphics, so drawing the window gives real
 * pixels, at the screen size the qualifiers set (360 by 640 dp at xhdpi, or 720 by 1280 pixels).
 * It sets up the Firebase init provider, resolves the launcher intent to the splash activity, and
 * advances the main looper past the splash's delay. Robolectric only records started intents, so
 * the test then builds the second activity itself from the recorded intent.
 */
package com.solraria.drivingtest450;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in its host, Robolectric, as a launcher tap would: `mvn -B test -Dtest=AppLauncher`.
 * It does only the host's part, then prints the screen in front and saves it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // Android creates the manifest's content providers before the first activity
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.solraria.drivingtest450.firebaseinitprovider");
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> splash = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(splash, launch).setup();
        // the splash navigates after its 200 ms delay
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));

        Intent next = shadowOf(app).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        shadowOf(getMainLooper()).idle();
        System.out.println("Screen in front: " + screen.getSimpleName() + " - " + activity.getTitle());

        View root = activity.getWindow().getDecorView();
        // The decor view has its size after setup and the idle above, and that size becomes the
        // bitmap's size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }
}
