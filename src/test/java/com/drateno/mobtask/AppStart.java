/*
 * Walks the app's screens as a user launching it would see them. It starts from the package's
 * launch intent and follows each activity the current one starts, stopping once a screen starts
 * none. Each screen is drawn into a bitmap, saved as a PNG beside the resource APK, and its
 * visible texts are printed, so a run leaves a picture and a text dump per screen. printTexts does
 * the text walk over the view tree.
 */
package com.drateno.mobtask;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start under Robolectric (README: mvn -B test -Dtest=AppStart): launches the manifest's
 * MAIN/LAUNCHER activity, follows the screens it opens, and for each writes a screenshot to the build
 * directory (screen-N-Name.png) and prints its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Properties config = new Properties();
        // The properties file on the test classpath gives the resource APK's path, and the
        // screenshots are written into that file's parent directory.
        config.load(AppStart.class.getResourceAsStream("/com/android/tools/test_config.properties"));
        File out = new File(config.getProperty("android_resource_apk")).getParentFile();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The screen counter only feeds the file name, so the first screen becomes
        // screen-1-Name.png, the second screen-2-Name.png, and so on.
        for (int screen = 1; intent != null; screen++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            ShadowLooper.idleMainLooper();
            View root = activity.getWindow().getDecorView();
            // createBitmap refuses a zero width or height, so this relies on setup() and the idle
            // above having measured and laid out the decor view.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(out, "screen-" + screen + "-" + activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream file = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
            }
            System.out.println("== " + activity.getClass().getSimpleName() + " -> " + png);
            printTexts(root);
            // Three seconds of simulated time let delayed posts run before asking what was
            // started, such as a screen that hands off to the next one on a timer.
            // getNextStartedActivity gives null when nothing was started, which ends the loop.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    /**
     * Depth first, in child order, printing only TextViews (and so their subclasses) that are
     * shown and have non-empty text.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        // The instanceof test sits in the loop condition, so a view that is not a group stops
        // after its own check.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
