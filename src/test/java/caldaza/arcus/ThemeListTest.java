/*
 * Tests the installed-theme list under Robolectric against a simulated device whose packages come
 * from Device. Each test sets up packages first, because the list loads during activity setup.
 * start() builds the activity and waitForList drives the main looper until the progress bar is
 * gone. rows() then reads the laid-out rows as "name by author" text. Tests cover the sample
 * listing and its icon, every sort mode, the empty state, navigation and the card layout that
 * persists across starts.
 */
package caldaza.arcus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import caldaza.arcus.configlist.ConfigListActivity;
import caldaza.arcus.placeholders.ArcusApplication;
import caldaza.arcus.settings.SettingsActivity;
import caldaza.arcus.store.StoreActivty;
import caldaza.arcus.themelist.SortPrefs;
import caldaza.arcus.themelist.Theme;
import caldaza.arcus.themelist.ThemeListActivity;
import caldaza.arcus.themelist.variants.VariantsActivity;

/** The app's start: the installed-theme list. */
@RunWith(RobolectricTestRunner.class)
public class ThemeListTest {
    /**
     * Gives each test a fresh directory for building extra theme projects, which JUnit deletes
     * afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Device state must be prepared before calling, since the load starts during setup().
     */
    private static ThemeListActivity start() {
        ThemeListActivity activity = Robolectric.buildActivity(ThemeListActivity.class).setup().get();
        waitForList(activity);
        return activity;
    }

    /** Lets a posted (re)load start, finish in the background, and the list lay out. */
    private static void waitForList(ThemeListActivity activity) {
        // Running posted work first lets the load start and show the progress bar before the loop
        // tests it.
        shadowOf(Looper.getMainLooper()).idle();
        View progress = activity.findViewById(R.id.progressBar);
        // Runs at most 1000 rounds of 20 ms looper time and 10 ms real sleep. If loading never
        // ends, it returns anyway and later assertions fail.
        for (int i = 0; i < 1000 && progress.getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final 100 ms lets adapter updates and layout run after loading ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Each row shown, as "name by author". */
    private static List<String> rows(ThemeListActivity activity) {
        // Idles first so layout after a sort or an icon load is applied. Only laid-out children
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.theme_title)).getText() + " by "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.theme_author)).getText());
        return rows;
    }

    @Test
    public void startShowsTheSampleThemes() {
        Device.withSamples();
        // an adaptive or vector launcher icon: a drawable that is no bitmap
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setApplicationIcon(Device.AURORA, new ColorDrawable(Color.RED));
        // Aurora's icon is now a plain ColorDrawable rather than a bitmap.
        ThemeListActivity activity = start();
        assertTrue(RuntimeEnvironment.getApplication() instanceof ArcusApplication);
        assertEquals("Arcus", activity.getSupportActionBar().getTitle());
        // The subtitle counts themes: two samples give "2 themes".
        assertEquals("2 themes", activity.getSupportActionBar().getSubtitle());
        // With no sort chosen, rows come in name order.
        assertEquals(Arrays.asList("Aurora by Another Author", "Nebula by Sample Studio"), rows(activity));
        ImageView icon = ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.theme_icon);
        // Icons load asynchronously, so this waits up to 500 calls to rows, each idling 100 ms,
        // for the first row's icon.
        for (int i = 0; i < 500 && icon.getDrawable() == null; i++)
            rows(activity);
        // The drawn red icon must reach the row as a bitmap drawable whose first pixel is red.
        assertEquals(Color.RED, ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(0, 0));
        // The last permission the activity asked for must be external storage writing.
        assertEquals(Arrays.asList("android.permission.WRITE_EXTERNAL_STORAGE"),
                Arrays.asList(org.robolectric.Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void eachSortModeOrdersTheList() throws Exception {
        Device.withSamples();
        // a third theme: certified like Nebula, without its patches, and first by author
        File project = tmp.newFolder("zenith");
        // A minimal manifest with only package name and label; the label becomes the row's name.
        Files.writeString(new File(project, "AndroidManifest.xml").toPath(),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"com.sample.zenith\">"
                        + "<application android:label=\"Zenith\"/></manifest>");
        new File(project, "res/values").mkdirs();
        // Author string, certification flag and compat version, with no patch resources, which fix
        // its place in each sort.
        Files.writeString(new File(project, "res/values/theme.xml").toPath(),
                "<resources><string name=\"theme_author\">Aaron Ames</string><bool name=\"du_certified\">true</bool>"
                        + "<integer name=\"arcus_compat_version\">1</integer></resources>");
        // buildApk compiles the project and install adds it beside the samples, making three
        // themes.
        Device.install(Device.buildApk(project));

        ThemeListActivity activity = start();
        assertEquals("3 themes", activity.getSupportActionBar().getSubtitle());
        List<String> byName = Arrays.asList("Aurora by Another Author", "Nebula by Sample Studio", "Zenith by Aaron Ames");
        assertEquals(byName, rows(activity));
        // Each entry is the dialog item text followed by the expected row order. The list ends on
        // Name so the default order is restored.
        String[][] modes = {
                {"DU Certified", "Nebula by Sample Studio", "Zenith by Aaron Ames", "Aurora by Another Author"},
                {"Author", "Zenith by Aaron Ames", "Aurora by Another Author", "Nebula by Sample Studio"},
                {"Instant patch support", "Nebula by Sample Studio", "Aurora by Another Author", "Zenith by Aaron Ames"},
                {"Name", byName.get(0), byName.get(1), byName.get(2)}};
        // Each round reopens the sort dialog and taps by text, so the item order within the dialog
        // does not matter.
        for (String[] mode : modes) {
            shadowOf(activity).clickMenuItem(R.id.action_sort);
            ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            dialog.clickOnItem(Arrays.asList(dialog.getItems()).indexOf(mode[0]));
            // The chosen mode is stored as the item's own text.
            assertEquals(mode[0], SortPrefs.getSortMode(activity));
            // subList(1, 4) drops the mode label and leaves the three expected rows.
            assertEquals(Arrays.asList(mode).subList(1, 4), rows(activity));
        }
    }

    @Test
    public void noSupportedPackageShowsTheEmptyState() {
        // reset clears all packages, and installing only the framework leaves no theme to list.
        Device.reset();
        Device.installFramework();
        ThemeListActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recycler_view).getVisibility());
        // With no themes the subtitle stays null rather than reading zero themes.
        assertNull(activity.getSupportActionBar().getSubtitle());
    }

    @Test
    public void tapOpensThatThemesConfigList() {
        Device.withSamples();
        ThemeListActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Index 1 is Nebula, since name order puts Aurora first.
        list.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfigListActivity.class.getName(), intent.getComponent().getClassName());
        // The theme arrives wrapped by Parceler under theme_parcel.
        Theme theme = Parcels.unwrap(intent.getParcelableExtra("theme_parcel"));
        assertEquals(Device.NEBULA, theme.pkgName);
    }

    @Test
    public void menuLeadsToStoreVariantsAndSettings() {
        Device.withSamples();
        ThemeListActivity activity = start();
        // getNextStartedActivity consumes each started intent, so every menu click is checked
        // against its own intent.
        shadowOf(activity).clickMenuItem(R.id.action_store);
        assertEquals(StoreActivty.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_variants);
        Intent variants = shadowOf(activity).getNextStartedActivity();
        assertEquals(VariantsActivity.class.getName(), variants.getComponent().getClassName());
        // Variants receives the whole theme list, so its size matches the two installed samples.
        List<Theme> themes = Parcels.unwrap(variants.getParcelableExtra("theme_parcel"));
        assertEquals(2, themes.size());
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cardSwitchReloadsTheListAsCards() {
        Device.withSamples();
        ThemeListActivity activity = start();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((CompoundButton) toolbar.getMenu().findItem(R.id.action_card_style).getActionView()).setChecked(true);
        // Checking the switch in the toolbar's action view triggers a reload, which waitForList
        // waits out.
        waitForList(activity);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Both samples are still rows after reloading in the new layout.
        assertEquals(2, list.getChildCount());
        assertNull(list.getChildAt(0).findViewById(R.id.theme_icon)); // the card layout has no icon
        // a later start keeps the cards
        assertNull(((RecyclerView) start().findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.theme_icon));
    }
}
