/*
 * Loads a theme's configs off the main thread and shows them on it. onCreate starts a thread whose
 * task calls reloadConfigList, which builds every list and then posts updateConfigList to the main
 * looper. Fields such as theme stay null until that load has run, which is why the restore menu
 * item checks it. Dialog buttons and the snackbar action come back through small listener and task
 * classes into the package-private on...Click methods, and restoring goes dialog,
 * onRestoreDialogClick, restoreConfigs, the library callback, then handleIntent. The chosen patch
 * file lives in two statics that survive until the next onCreate or CLEAR resets them.
 */
package caldaza.arcus.configlist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.lib.init.LibraryInitializer;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

import caldaza.arcus.R;
import caldaza.arcus.configedit.BuildActivity;
import caldaza.arcus.placeholders.CustomViewPager;
import caldaza.arcus.search.MaterialSearchView;
import caldaza.arcus.search.MyEditText;
import caldaza.arcus.search.SearchResultsActivity;
import caldaza.arcus.support.ArcusConst;
import caldaza.arcus.themelist.Theme;
import caldaza.arcus.themelist.ThemeBuilder;
import caldaza.arcus.tools.ThemeUpdateListener;
import caldaza.commonlib.Prefs;
import caldaza.commonlib.Util;

/**
 * One theme's configs, each built by ThemeConfigHelper from the theme's zip list, shown as
 * ThemeConfigFragment pages. The theme comes as "theme_parcel" (ArcusConst.openConfigList) or as
 * the package name SUPPORTED_PACKAGE (ThemeUpdateListener's notification, a home screen shortcut),
 * which ThemeBuilder reads.
 * <p>
 * Pages: a theme with tabMode "smart" gets one tab per tag of ThemeBuilder.getSmartTabTags, and a
 * tab holds the configs whose display name contains its tag (so "Nebula Dark" is under "Dark"; a
 * config that names no tag is in no tab). Every other theme gets one page of all its configs. With
 * tabMode "manual" ThemeBuilder reads no zip list, so that page is empty.
 * <p>
 * Its search suggests every config of the theme by display name and shows the matches in
 * SearchResultsActivity.
 */
public class ConfigListActivity extends AppCompatActivity implements MaterialSearchView.QueryTextListener,
        MyEditText.ImeBackListener {

    /**
     * A patch file handed to the app: the path in the intent's TEMP_PATCH_FILE extra (the name the
     * editor and BuildActivity read it under), set once the user accepts it. ThemeConfigAdapter
     * hands it on to the editor.
     */
    public static boolean hasTempPatchFile;
    /**
     * Set together with hasTempPatchFile: both are reset in onCreate and onClearPatchFileClick and
     * both set in onPatchFileDialogClick, so it is non-null only while that flag is true.
     */
    public static String tempPatchFile;

    /**
     * One key for both directions: it reads the file from the incoming intent and passes the
     * accepted file on to BuildActivity.
     */
    private static final String EXTRA_TEMP_PATCH_FILE = "TEMP_PATCH_FILE";

    private Theme theme;
    /**
     * True only when smart tags came back; it decides whether the tab strip shows and whether the
     * pager can be swiped.
     */
    private boolean tabbed;
    /**
     * Index for index with pages: page i is titled pageTitles.get(i), and both are replaced as
     * whole lists, not edited, when loading ends.
     */
    private List<String> pageTitles = new ArrayList<>();
    /**
     * In smart mode one config can sit in several pages: with tags "Dark" and "Blue", "Nebula Dark
     * Blue" is listed under both.
     */
    private List<List<ThemeConfig>> pages = new ArrayList<>();
    /**
     * Every config of the theme and the search's suggestions, index for index.
     */
    private ArrayList<ThemeConfig> allConfigs = new ArrayList<>();
    /**
     * Rebuilt from allConfigs in updateConfigList, so it stays empty until the first load is
     * shown.
     */
    private List<String> searchNames = new ArrayList<>();
    /**
     * Read on the loading thread and used on the main thread as the icon of both dialogs and of
     * the pinned shortcut.
     */
    private Bitmap themeIcon;

    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    private ProgressBar progressBar;
    private MaterialSearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArcusConst.applyTheme(this, true);
        setContentView(R.layout.config_list_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (CustomViewPager) findViewById(R.id.config_pager);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        searchView = (MaterialSearchView) findViewById(R.id.searchView);
        searchView.setHint(getString(R.string.search_hint_configs));
        searchView.setSubmitOnClick(true);
        // With this listener set, submitted queries reach onQueryTextSubmit below.
        searchView.setOnQueryTextListener(this);

        // A list starts without a patch file: one handed with this intent is offered once loaded.
        hasTempPatchFile = false;
        tempPatchFile = null;
        // ConfigListReloadTask is the body of the thread that reads the theme and its configs.
        new Thread(ConfigListReloadTask.create(this, this)).start();
    }

    /**
     * Off the main thread: reads the theme, builds its configs and groups them into pages, then
     * posts ConfigListUpdateTask, which shows them on the main thread.
     */
    void reloadConfigList(Context context) {
        Intent intent = getIntent();
        Parcelable themeParcel = intent.getParcelableExtra("theme_parcel");
        // The parcel wins when present; otherwise ThemeBuilder reads the theme by package name,
        // and with neither extra it gets a null name.
        Theme theme = themeParcel != null ? (Theme) Parcels.unwrap(themeParcel)
                : new ThemeBuilder(this, intent.getStringExtra(ThemeUpdateListener.supportedPackageExtra)).build();

        // Configs keep the order of zipArray; a null zipArray leaves the list empty, so the theme
        // shows one page with no configs.
        ArrayList<ThemeConfig> configs = new ArrayList<>();
        if (theme.zipArray != null) {
            for (String configName : theme.zipArray)
                configs.add(new ThemeConfigHelper(this, theme.pkgName, configName).createConfig());
        }

        List<String> titles = new ArrayList<>();
        List<List<ThemeConfig>> groups = new ArrayList<>();
        // Tags are asked for only when the theme is tabbed with tabMode "smart"; the constant on
        // the left keeps a null tabMode from throwing. A null result falls back to the single
        // page, while an empty array gives no pages at all.
        String[] tags = theme.isTabbed && "smart".equals(theme.tabMode)
                ? ThemeBuilder.getSmartTabTags(context, theme.pkgName) : null;
        if (tags != null) {
            for (String tag : tags) {
                List<ThemeConfig> tab = new ArrayList<>();
                for (ThemeConfig config : configs) {
                    // contains is case-sensitive and matches anywhere: tag "Dark" takes "Nebula
                    // Dark" and "Darker" but not "Nebula dark".
                    if (config.displayName.contains(tag))
                        tab.add(config);
                }
                titles.add(tag);
                groups.add(tab);
            }
        } else {
            // The single page is titled by the theme's name and is the very list later stored in
            // allConfigs, not a copy.
            titles.add(theme.themeName);
            groups.add(configs);
        }

        // Loaded here, off the main thread, so the dialogs in updateConfigList find the icon
        // ready.
        themeIcon = loadIcon(theme.pkgName);
        // The fields are written only after every list is complete, and the post comes last, so
        // updateConfigList always reads a finished set.
        tabbed = tags != null;
        pageTitles = titles;
        pages = groups;
        allConfigs = configs;
        this.theme = theme;
        new Handler(Looper.getMainLooper()).post(ConfigListUpdateTask.create(this));
    }

    /**
     * On the main thread, after reloadConfigList: shows the pages, then offers what the intent
     * brought (the shortcut for a new theme from the notification, a handed patch file).
     */
    void updateConfigList() {
        // A list left while loading touches no views and offers no dialogs.
        if (isFinishing())
            return;
        setTitle(theme.themeName);
        // A fresh adapter over the current pages; setupWithViewPager then takes one tab per page
        // from getPageTitle.
        viewPager.setAdapter(new ConfigPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        // With one page the tabs are hidden and swiping is off.
        tabLayout.setVisibility(tabbed ? View.VISIBLE : View.GONE);
        viewPager.setPagingEnabled(tabbed);
        progressBar.setVisibility(View.GONE);
        // Names follow allConfigs in order, so position i in searchNames is config i, which
        // onQueryTextSubmit relies on.
        searchNames = new ArrayList<>();
        for (ThemeConfig config : allConfigs)
            searchNames.add(config.displayName);
        // Configs and their names go to the search as two parallel collections.
        searchView.setSuggestions(allConfigs, searchNames.toArray(new String[0]));

        // Both offers can show in one load: the shortcut dialog first, then the patch file dialog
        // over it.
        if (getIntent().getBooleanExtra(ThemeUpdateListener.newPackageExtra, false))
            showShortcutDialog();
        String patchFile = getIntent().getStringExtra(EXTRA_TEMP_PATCH_FILE);
        // An empty path counts as no patch file.
        if (patchFile != null && !patchFile.isEmpty())
            showPatchFileDialog(getIntent());
    }

    /**
     * A suggestion's exact text finds its config; other text finds every config suggested for it.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        ArrayList<ThemeConfig> results = new ArrayList<>();
        // indexOf takes the first equal name, so with two configs both called "Nebula" an exact
        // query finds only the first.
        int index = searchNames.indexOf(query);
        if (index != -1)
            results.add(allConfigs.get(index));
        else if (searchView.getAdapter() != null) {
            for (String name : searchView.getAdapter().suggestions)
                results.add(allConfigs.get(searchNames.indexOf(name)));
        }
        // With no exact name and no suggestions, only a toast naming the query is shown.
        if (results.isEmpty())
            Util.shortToast(this, "No config with name '" + query + "'");
        else
            startActivity(new Intent(this, SearchResultsActivity.class)
                    .putExtra("SEARCH_QUERY", query)
                    .putExtra("RESULT_TYPE", "TYPE_THEME_CONFIG")
                    .putExtra(ThemeConfig.PARCEL_KEY, Parcels.wrap(results)));
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Also the search's IME back key: an open search closes before the list is left.
     */
    @Override
    public void onBackPressed() {
        if (searchView.isSearchOpen())
            searchView.closeSearch();
        else
            super.onBackPressed();
    }

    private class ConfigPagerAdapter extends FragmentStatePagerAdapter {
        ConfigPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // position indexes pages and pageTitles alike; each fragment gets its own page's
            // configs and the theme's package.
            return ThemeConfigFragment.newInstance(position, theme.pkgName, pages.get(position));
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }
    }

    /**
     * The theme's launcher icon as a bitmap (the shortcut's icon), drawn when it is no bitmap.
     */
    private Bitmap loadIcon(String packageName) {
        Drawable icon;
        // A package that cannot be found, for example one no longer installed, gets the default
        // activity icon instead, so there is always a drawable to convert.
        try {
            icon = getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            icon = getPackageManager().getDefaultActivityIcon();
        }
        // The drawable, real or default, is converted here so callers deal only in bitmaps.
        return Util.drawableToBitmap(icon);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        getMenuInflater().inflate(R.menu.config_list, menu);
        searchView.setMenuItem(menu.findItem(R.id.actionSearch));
        // The title names the layout the toggle switches to: in compact view it reads "List view".
        menu.findItem(R.id.action_compact_view)
                .setTitle(ConfigListLayouts.isCompactView(this) ? "List view" : "Grid view");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_compact_view:
                // The stored flag is flipped first, so each live ThemeConfigFragment reads the new
                // value when it refreshes.
                Prefs.with(this).saveBoolean("CONFIG_LIST_COMPACT_VIEW", !ConfigListLayouts.isCompactView(this));
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof ThemeConfigFragment)
                        ((ThemeConfigFragment) fragment).refreshLayout();
                }
                // ConfigListMenuRefreshTask: the toggle's title follows the preference shortly after.
                new Handler().postDelayed(ConfigListMenuRefreshTask.create(this), 250);
                return true;
            case R.id.action_restore:
                // Before loading ends theme is null and the item does nothing, though it is still
                // reported as handled.
                if (theme != null) {
                    // ConfigListDialogClickListener: the confirmation's Restore button.
                    new AlertDialog.Builder(this)
                            .setTitle("Restore theme")
                            .setMessage("Undo the instant patches of " + theme.themeName
                                    + " and apply the theme as it was installed?")
                            .setPositiveButton("Restore", ConfigListDialogClickListener.create(this))
                            .setNegativeButton("Cancel", null)
                            .show();
                }
                return true;
        }
        // Other items, the up arrow among them, go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The restore confirmation: Restore posts ConfigListRestoreTask, so the restore starts once
     * the dialog is gone.
     */
    void onRestoreDialogClick(DialogInterface dialog, int which) {
        // Only the positive button acts; any other button id is ignored.
        if (which == DialogInterface.BUTTON_POSITIVE)
            new Handler().post(ConfigListRestoreTask.create(this, this));
    }

    /**
     * Restores the theme as installed: BuildActivity's BUILD_TYPE_RESTORE replays the backup in the
     * theme's patches (or the handed patch file) for the whole package, so the config it is given
     * names only the theme. Needs patching support and root, as an instant patch does.
     */
    void restoreConfigs(Context context) {
        // Patching support is checked before root, so a device without it gets the support dialog
        // and no root check runs.
        if (!ArcusConst.isPatchingSupported(context)) {
            ArcusConst.showPatchingSupportDialog(this);
            return;
        }
        if (!Util.checkRoot()) {
            ArcusConst.showRootUnavailableToast(context);
            return;
        }
        // A bare config carrying only the package and the theme's name as its variant.
        ThemeConfig themeConfig = new ThemeConfig();
        themeConfig.activePkgName = theme.pkgName;
        themeConfig.variantName = theme.themeName;
        Intent intent = new Intent(context, BuildActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra(EXTRA_TEMP_PATCH_FILE, tempPatchFile)
                .putExtra(ThemeConfig.PARCEL_KEY, Parcels.wrap(themeConfig))
                .putExtra("BUILD_TYPE", "BUILD_TYPE_RESTORE");
        // As the editor starts its builds: the library is readied first, then its callback
        // (ConfigListIntentCallback) hands the intent to handleIntent.
        LibraryInitializer.getInstance().init(this, ConfigListIntentCallback.create(this, intent));
    }

    /**
     * Called once the library is ready; it only starts the intent it was handed.
     */
    void handleIntent(Intent intent) {
        startActivity(intent);
    }

    /**
     * Offers a home screen shortcut that opens this list by package name; its Add button
     * (ConfigListBitmapDialogListener) gets the icon and the shortcut's intent.
     */
    private void showShortcutDialog() {
        // The action is set because pinned shortcut intents must carry one, and the package extra
        // makes reloadConfigList build the theme through ThemeBuilder rather than from a parcel.
        Intent shortcutIntent = new Intent(this, ConfigListActivity.class)
                .setAction(Intent.ACTION_VIEW)
                .putExtra(ThemeUpdateListener.supportedPackageExtra, theme.pkgName);
        // The dialog shows the theme's icon and name; Cancel just closes it.
        new AlertDialog.Builder(this)
                .setIcon(new BitmapDrawable(getResources(), themeIcon))
                .setTitle(theme.themeName)
                .setMessage("Add a shortcut to this theme's configs to the home screen?")
                .setPositiveButton("Add", ConfigListBitmapDialogListener.create(this, themeIcon, shortcutIntent))
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Pins the shortcut: the bitmap is its icon, the intent what it opens.
     */
    void onShortcutDialogClick(Bitmap bitmap, Intent intent, DialogInterface dialog, int which) {
        // The package name is the shortcut id, so each theme has a single id however often it is
        // pinned.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(this, theme.pkgName)
                .setShortLabel(theme.themeName)
                .setIcon(IconCompat.createWithBitmap(bitmap))
                .setIntent(intent)
                .build();
        // requestPinShortcut returns false when the launcher cannot pin shortcuts, which is the
        // only case reported.
        if (!ShortcutManagerCompat.requestPinShortcut(this, shortcut, null))
            Util.shortToast(this, "The launcher does not take shortcuts");
    }

    /**
     * A patch file handed with the intent is used only once the user accepts it; its Use button
     * (ConfigListIntentDialogListener) gets that intent.
     */
    private void showPatchFileDialog(Intent intent) {
        // Shows the handed path so the user sees which file would replace the theme's own patches;
        // Cancel leaves the list without it.
        new AlertDialog.Builder(this)
                .setIcon(new BitmapDrawable(getResources(), themeIcon))
                .setTitle("Patch file")
                .setMessage("Patch " + theme.themeName + " with " + intent.getStringExtra(EXTRA_TEMP_PATCH_FILE)
                        + " instead of the theme's own patches?")
                .setPositiveButton("Use", ConfigListIntentDialogListener.create(this, intent, themeIcon))
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Takes the handed patch file from the intent (the bitmap was the dialog's icon), and says so
     * in a snackbar whose CLEAR action (ConfigListViewClickListener) drops it again.
     */
    void onPatchFileDialogClick(Intent intent, Bitmap bitmap, DialogInterface dialog, int which) {
        // The path is read again from the intent passed in, which is the activity's own.
        tempPatchFile = intent.getStringExtra(EXTRA_TEMP_PATCH_FILE);
        hasTempPatchFile = true;
        // An indefinite snackbar stays until its action or a dismissal, so the chosen file stays
        // in view.
        Snackbar.make(findViewById(R.id.config_list_root), "Patch file: " + tempPatchFile, Snackbar.LENGTH_INDEFINITE)
                .setAction("CLEAR", ConfigListViewClickListener.getInstance())
                .show();
    }

    /**
     * The snackbar's CLEAR action: the configs are opened without the handed patch file again.
     */
    static void onClearPatchFileClick(View view) {
        // Static so the shared listener needs no activity; it resets the two fields only, and
        // Snackbar closes itself when its action is tapped.
        hasTempPatchFile = false;
        tempPatchFile = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the list: ConfigListCleanupTask empties, off the main thread, the work folder
        // that the editor and builds of its configs fill.
        if (isFinishing())
            new Thread(ConfigListCleanupTask.create(this)).start();
    }

    /**
     * Runs on the cleanup thread; the cache folders are initialised before cacheDir is read and
     * emptied.
     */
    void cleanUp() {
        ArcusConst.initCacheDirs(this);
        Util.cleanDirectory(ArcusConst.cacheDir);
    }
}
