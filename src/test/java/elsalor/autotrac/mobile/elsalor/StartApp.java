/*
 * Starts the API server before launching, so the activity's calls during setup have something to
 * answer them. The activity to open is whatever the manifest marks as the launcher, found through
 * the package manager. Once the activity is set up, its whole window is drawn into a bitmap. The
 * texts are then printed by a recursive walk over the visible view tree.
 */
package elsalor.autotrac.mobile.elsalor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import elsalor.autotrac.mobile.elsalor.server.FoodTruckServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (mvn -q test -Dtest=StartApp): the launcher activity under Robolectric against
 * the stand-in API; prints the texts on the screen and writes it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        FoodTruckServer server = AppHarness.startServer();
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage answers null when no activity is declared as launcher, and the
        // next line then throws.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<Activity> type = (Class<Activity>) Class.forName(launcher.getComponent().getClassName());
        // setup() runs create, start, resume and makes the window visible, so the decor view has
        // its measured size before it is drawn.
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();

        View screen = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so this needs the laid-out window.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws
        // FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + type.getSimpleName() + " (picture in target/start.png):");
        printTexts(screen);
        server.shutdown();
    }

    private static void printTexts(View view) {
        // A hidden view (invisible or gone) drops its whole subtree, even children that are
        // themselves visible.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text prints its hint in brackets, e.g. an empty field with hint "Email"
            // prints "  [Email]"; with no hint it prints "[null]".
            System.out.println("  " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            // Depth-first in child order, so texts come out in the order the views are drawn.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
