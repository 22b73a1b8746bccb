/*
 * Runs the app once on the host under Robolectric. A custom runner picks native or legacy graphics
 * before the sandbox starts. The single method then installs the sample themes and builds
 * ThemeListActivity. It drives the main looper until loading settles, then prints the title,
 * subtitle and each laid-out row. The runner's NATIVE_GRAPHICS flag is shared state: at the end it
 * decides whether the decor view is drawn into a PNG or the render is skipped.
 */
package caldaza.arcus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import caldaza.arcus.themelist.ThemeListActivity;

/**
 * The start command (see README), not a test: the host's part of starting the app. Installs the
 * sample themes, launches ThemeListActivity, lets it load, prints what the screen shows and, where
 * Robolectric's native graphics runtime exists for this machine, writes it to target/launch.png.
 */
@RunWith(Launch.Host.class)
public class Launch {

    /** Robolectric, in native graphics mode where its runtime ships a library for this machine. */
    public static class Host extends RobolectricTestRunner {
        /**
         * Set once in the static block and read by launch(). It is true only when the classpath
         * holds a native/<os>/<arch>/ resource directory.
         */
        static final boolean NATIVE_GRAPHICS;

        static {
            String os = System.getProperty("os.name").toLowerCase(Locale.ROOT);
            // Any OS name that mentions neither mac nor win counts as linux, so "FreeBSD" gives
            // linux and "Windows 11" gives windows.
            String dir = os.contains("mac") ? "mac" : os.contains("win") ? "windows" : "linux";
            // Some JVMs report 64-bit Intel as amd64, and renaming it makes the lookup use x86_64.
            // Other values, such as aarch64, pass through unchanged.
            String arch = System.getProperty("os.arch").replace("amd64", "x86_64");
            NATIVE_GRAPHICS = Host.class.getClassLoader().getResource("native/" + dir + "/" + arch + "/") != null;
            // Set as a system property in the static initializer so it is in place before the
            // runner configures the sandbox. The value is the enum constant's name, NATIVE or
            // LEGACY.
            System.setProperty("robolectric.graphicsMode", (NATIVE_GRAPHICS ? GraphicsMode.Mode.NATIVE : GraphicsMode.Mode.LEGACY).name());
        }

        public Host(Class<?> testClass) throws InitializationError {
            super(testClass);
        }
    }

    @Test
    public void launch() throws Exception {
        Device.withSamples();
        ThemeListActivity activity = Robolectric.buildActivity(ThemeListActivity.class).setup().get();
        View progress = activity.findViewById(R.id.progressBar);
        // Polls up to 1000 times while the progress bar is visible. The real sleep gives
        // background threads time, since idling the looper only runs main-thread tasks.
        for (int i = 0; i < 1000 && progress.getVisibility() == View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        for (int i = 0; i < 20; i++) { // the previews and icons load on Picasso's threads
            // Each round advances looper time by 100 ms so delayed posts run, about two simulated
            // seconds over 20 rounds.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }

        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        System.out.println("Subtitle: " + activity.getSupportActionBar().getSubtitle());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Only rows laid out as children are printed, so rows below the visible area are not
        // listed.
        for (int i = 0; i < list.getChildCount(); i++)
            System.out.println("Row " + (i + 1) + ": "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.theme_title)).getText() + " by "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.theme_author)).getText());
        // A hidden recycler view is reported as the empty state, after zero printed rows.
        if (list.getVisibility() != View.VISIBLE)
            System.out.println("Empty state: no themes found");

        // In legacy mode the method returns before drawing, so no file is written.
        if (!Host.NATIVE_GRAPHICS) {
            System.out.println("Screen: not rendered (Robolectric has no native graphics runtime for this machine)");
            return;
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and createBitmap throws if either
        // dimension is zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target directory must exist there or
        // the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            // PNG is lossless, so the quality argument 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/launch.png");
    }
}
