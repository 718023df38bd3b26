/*
 * Runs the launch path one activity at a time. The launcher intent picks the first activity, the
 * splash is driven until it finishes, and the intent it left behind starts the next activity. The
 * landing screen's visible texts and a PNG of its decor view are then written out.
 */
package com.pellarix.pillreminder;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pellarix.pillreminder.testing.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does, under Robolectric (the README's start command): the
 * manifest's launcher activity, its splash handing over to the landing screen, whose texts are
 * printed and whose picture is saved as target/landing-screen.png. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start, resume and becoming visible.
        Activity splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        System.out.println("started " + splash.getClass().getSimpleName());
        Host.waitFor(splash::isFinishing, 10000);
        // Only after the splash has finished does this hold the landing screen's intent; read
        // earlier, it would be null.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity landing = Robolectric.buildActivity(activityClass(next), next).setup().get();
        Host.idle();

        View screen = landing.getWindow().getDecorView();
        System.out.println(landing.getClass().getSimpleName() + " shows: " + Host.texts(screen));
        // The bitmap is sized from the laid-out decor view; createBitmap throws if either side is
        // 0.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // A relative path, so the file lands in the working directory's target folder, which must
        // already exist.
        File png = new File("target/landing-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // The intents used here name their activity explicitly; one without a component would make
        // getComponent return null.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

}
