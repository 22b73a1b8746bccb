/*
 * Checks ConfigListActivity and VariantsActivity on the sample themes: tabs and row texts per
 * config, refresh of a watched config on resume, the compact layout toggle, the restore and handed
 * patch file paths into other screens, and the notification and shortcut that follow a package
 * broadcast. Each screen is opened from an intent, then the main looper is idled in a bounded wait
 * until the pager adapter appears or the progress bar hides. Rows are read by creating and binding
 * a holder for every adapter position and collecting visible non-button text, so expected lists
 * follow adapter order, headers included.
 */
package caldaza.arcus.configlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import caldaza.arcus.Device;
import caldaza.arcus.R;
import caldaza.arcus.support.ArcusConst;
import caldaza.arcus.support.ArcusUtils;
import caldaza.arcus.themelist.ThemeBuilder;
import caldaza.arcus.themelist.ThemeListActivity;
import caldaza.arcus.themelist.variants.VariantsActivity;
import caldaza.arcus.tools.ThemeUpdateListener;
import caldaza.commonlib.Prefs;
import libs.root.shell.RootShellHelper;

/** A theme's config list, the installed variants and the update notification, on the samples. */
@RunWith(RobolectricTestRunner.class)
public class ConfigListTest {
    /**
     * Package of Nebula's Dark config; installBare puts it on the device with the given version.
     */
    private static final String NEBULA_DARK = "caldaza.arcus.user.Nebula_Nebula_Dark";
    private Application app;
    /**
     * Plain activity that openConfigList and ThemeBuilder run from; the intent it starts is read
     * back from its shadow.
     */
    private AppCompatActivity host;
    /**
     * Kept from the last open so a test can pause and resume that same list.
     */
    private ActivityController<ConfigListActivity> controller;

    @Before
    public void setUp() {
        app = Device.withSamples();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Root granted and the engine proxy marked present before each test, as both are static
        // switches.
        RootShellHelper.RootShell.setRootGranted(true);
        org.du.cmte.ThemeManagerProxy.setDeviceHasProxy(true);
    }

    /** Opens the list as a tap on the theme in the theme list does, and waits for its pages. */
    private ConfigListActivity openTheme(String pkg) {
        // openConfigList only starts the list from host; the test then builds the activity itself
        // from the recorded intent.
        ArcusConst.openConfigList(host, new ThemeBuilder(host, pkg).build());
        return open(shadowOf(host).getNextStartedActivity());
    }

    private ConfigListActivity open(Intent intent) {
        controller = Robolectric.buildActivity(ConfigListActivity.class, intent).setup();
        ConfigListActivity activity = controller.get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.config_pager);
        // Each round idles the main looper and sleeps 10 ms, up to 500 rounds (about 5 s), until
        // the pager has an adapter; running out does not fail here, so page() fails later instead.
        for (int i = 0; i < 500 && pager.getAdapter() == null; i++) {
            ShadowLooper.idleMainLooper();
            sleep();
        }
        // One more idle so work posted along with the adapter runs before pages are read.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * An interrupt becomes a test failure rather than being swallowed.
     */
    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Matches the section_number argument rather than position, so the order the fragment manager
     * lists fragments in does not matter; a missing section fails naming it.
     */
    private static RecyclerView page(AppCompatActivity activity, int section) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ThemeConfigFragment && f.getArguments().getInt("section_number") == section)
                return (RecyclerView) f.getView().findViewById(R.id.recyclerViewTabbed);
        }
        throw new AssertionError("no page " + section);
    }

    /** The shown text of every row, headers included, as the recycler binds them. */
    private static List<String> rows(RecyclerView rv) {
        List<String> texts = new ArrayList<>();
        RecyclerView.Adapter adapter = rv.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            collect(holder.itemView, texts);
        }
        return texts;
    }

    /**
     * Depth-first, so texts come in layout order; a hidden view drops its whole subtree. Button
     * extends TextView, hence the explicit exclusion.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && !(view instanceof Button))
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    @Test
    public void listsConfigsInTheirTabsAndSections() {
        // Dark at 1.3 and Light at 1.2, so Light is expected under "Update available" with an
        // update to v1.3.
        Device.installBare(NEBULA_DARK, "1.3");
        Device.installBare("caldaza.arcus.user.Nebula_Nebula_Light", "1.2");
        ConfigListActivity nebula = openTheme(Device.NEBULA);
        TabLayout tabs = (TabLayout) nebula.findViewById(R.id.tabs);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals("Dark", tabs.getTabAt(0).getText());
        assertEquals("Light", tabs.getTabAt(1).getText());
        assertEquals(Arrays.asList("Installed", "Nebula Dark", "v1.3"), rows(page(nebula, 0)));
        assertEquals(Arrays.asList("Update available", "Nebula Light", "v1.2", "UPDATE (v1.3)"),
                rows(page(nebula, 1)));
        RecyclerView light = page(nebula, 1); // no section listener here: no "Update all" button
        // View type 0 at position 0 is the header.
        RecyclerView.ViewHolder header = light.getAdapter().createViewHolder(light, 0);
        light.getAdapter().bindViewHolder(header, 0);
        assertEquals(View.GONE, header.itemView.findViewById(R.id.btnUpdateAll).getVisibility());

        // Aurora has a single config: the tab strip is hidden and page 0 holds it.
        ConfigListActivity aurora = openTheme(Device.AURORA);
        assertEquals(View.GONE, aurora.findViewById(R.id.tabs).getVisibility());
        assertEquals(Arrays.asList("Not installed", "Classic", "v2.0"), rows(page(aurora, 0)));
    }

    @Test
    public void watchedConfigIsRefreshedOnResumeInItsOwnTab() {
        ConfigListActivity nebula = openTheme(Device.NEBULA);
        // Paused so the install and watch below fall between pause and resume, as when the editor
        // returns to the list.
        controller.pause();
        // the editor installed the Light config and asked the list to watch it
        Device.installBare("caldaza.arcus.user.Nebula_Nebula_Light", "1.3");
        ArcusUtils.setConfigPkgToWatch(nebula, "caldaza.arcus.user.Nebula_Nebula_Light");
        // On resume the watched package's row moves to Installed in its own tab, and the watch is
        // cleared, as the null check shows; Dark stays not installed here.
        controller.resume();
        assertEquals(Arrays.asList("Not installed", "Nebula Dark", "v1.3"), rows(page(nebula, 0)));
        assertEquals(Arrays.asList("Installed", "Nebula Light", "v1.3"), rows(page(nebula, 1)));
        assertNull(ArcusUtils.getConfigPkgToWatch(nebula));
    }

    @Test
    public void compactToggleChangesTheLayout() {
        ConfigListActivity aurora = openTheme(Device.AURORA);
        assertFalse(page(aurora, 0).getLayoutManager() instanceof GridLayoutManager);
        // The menu toggle both stores the preference and switches the page to a grid.
        shadowOf(aurora).clickMenuItem(R.id.action_compact_view);
        assertTrue(Prefs.with(aurora).getBoolean("CONFIG_LIST_COMPACT_VIEW", false));
        assertTrue(page(aurora, 0).getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    public void restoreSendsTheThemeToBuildActivity() {
        ConfigListActivity nebula = openTheme(Device.NEBULA);
        shadowOf(nebula).clickMenuItem(R.id.action_restore);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent build = shadowOf(nebula).getNextStartedActivity();
        assertEquals("BUILD_TYPE_RESTORE", build.getStringExtra("BUILD_TYPE"));
        // The ThemeConfig travels Parcel-wrapped under PARCEL_KEY, carrying the theme as its
        // active package.
        assertEquals(Device.NEBULA, ((ThemeConfig) Parcels.unwrap(build.getParcelableExtra(ThemeConfig.PARCEL_KEY))).activePkgName);
    }

    @Test
    public void handedPatchFileGoesToTheEditorUntilCleared() {
        ArcusConst.openConfigList(host, new ThemeBuilder(host, Device.AURORA).build());
        // The patch path is added to the recorded intent before the list is built, as when a patch
        // file is handed to the app.
        ConfigListActivity aurora = open(shadowOf(host).getNextStartedActivity()
                .putExtra("TEMP_PATCH_FILE", "/sdcard/ArcusPatches/Aurora/patches.arc"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // hasTempPatchFile is static, so the test reads it directly.
        assertTrue(ConfigListActivity.hasTempPatchFile);
        RecyclerView rv = page(aurora, 0);
        // Position 1 is the first card, after the header at 0.
        RecyclerView.ViewHolder card = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(1));
        rv.getAdapter().bindViewHolder(card, 1);
        card.itemView.findViewById(R.id.configListCard).performClick();
        assertEquals("/sdcard/ArcusPatches/Aurora/patches.arc",
                shadowOf(aurora).getNextStartedActivity().getStringExtra("TEMP_PATCH_FILE"));
        // the snackbar's CLEAR drops it
        aurora.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertFalse(ConfigListActivity.hasTempPatchFile);
    }

    /** Delivers a package broadcast for Aurora to the receivers the manifest registers for it. */
    private void broadcast(String action) {
        // The first resolved receiver must be ThemeUpdateListener; onReceive is then called
        // directly on a new instance with the same intent.
        Intent intent = new Intent(action, Uri.parse("package:" + Device.AURORA));
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(ThemeUpdateListener.class.getName(), receivers.get(0).activityInfo.name);
        new ThemeUpdateListener().onReceive(app, intent);
    }

    @Test
    public void newThemeNotificationOpensItsConfigList() {
        // an adaptive launcher icon, which holds no bitmap
        shadowOf(app.getPackageManager()).setApplicationIcon(Device.AURORA,
                new AdaptiveIconDrawable(new ColorDrawable(Color.BLUE), new ColorDrawable(Color.WHITE)));
        broadcast(Intent.ACTION_PACKAGE_ADDED);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        // A large icon is still set even though the adaptive icon holds no bitmap.
        assertNotNull(posted.get(0).getLargeIcon());
        assertEquals("New Arcus theme", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        // The content intent holds a stack: ThemeListActivity first and the config list last,
        // carrying the theme package.
        Intent[] stack = shadowOf(posted.get(0).contentIntent).getSavedIntents();
        assertEquals(ThemeListActivity.class.getName(), stack[0].getComponent().getClassName());
        Intent open = stack[stack.length - 1];
        assertEquals(Device.AURORA, open.getStringExtra(ThemeUpdateListener.supportedPackageExtra));

        // Opening that last intent directly checks that it shows Aurora's own list.
        ConfigListActivity aurora = open(open);
        assertEquals("Aurora", aurora.getTitle().toString());
        assertEquals(Arrays.asList("Not installed", "Classic", "v2.0"), rows(page(aurora, 0)));
        // a new theme is offered a home screen shortcut
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Exactly one pinned shortcut after confirming.
        assertEquals(1, app.getSystemService(ShortcutManager.class).getPinnedShortcuts().size());

        // the same version again posts nothing; removal forgets the stored version
        broadcast(Intent.ACTION_PACKAGE_REPLACED);
        // Still one notification, because the version stored on ADDED is unchanged.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        broadcast(Intent.ACTION_PACKAGE_FULLY_REMOVED);
        assertEquals("", ThemeUpdateListener.getSavedVersion(Device.AURORA));
    }

    private Activity openVariants() {
        // Both sample themes go in one Parcel-wrapped list; the wait below is like open's but ends
        // once the progress bar stops being visible.
        List<caldaza.arcus.themelist.Theme> themes = new ArrayList<>(Arrays.asList(
                new ThemeBuilder(host, Device.NEBULA).build(), new ThemeBuilder(host, Device.AURORA).build()));
        Intent intent = new Intent(app, VariantsActivity.class).putExtra("theme_parcel", Parcels.wrap(themes));
        Activity activity = Robolectric.buildActivity(VariantsActivity.class, intent).setup().get();
        View progress = activity.findViewById(R.id.progressBar);
        for (int i = 0; i < 500 && progress.getVisibility() == View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper();
            sleep();
        }
        return activity;
    }

    @Test
    public void variantsListsInstalledGeneratedConfigs() {
        Device.installBare(NEBULA_DARK, "1.3");
        VariantsActivity variants = (VariantsActivity) openVariants();
        RecyclerView rv = (RecyclerView) variants.findViewById(R.id.recycler_view);
        // Only the installed Nebula Dark config shows, under its status header and theme name;
        // Aurora has nothing installed and adds no rows.
        assertEquals(Arrays.asList("Up to date", "Nebula", "Nebula Dark (v1.3)"), rows(rv));
        assertEquals("1 variant", variants.getSupportActionBar().getSubtitle());
        assertEquals(View.GONE, variants.findViewById(R.id.error_view).getVisibility());
    }

    @Test
    public void variantsShowsEmptyStateWithoutAny() {
        // With nothing installed the error view shows and the list is hidden.
        Activity variants = openVariants();
        assertEquals(View.VISIBLE, variants.findViewById(R.id.error_view).getVisibility());
        assertEquals(View.GONE, variants.findViewById(R.id.recycler_view).getVisibility());
    }
}
