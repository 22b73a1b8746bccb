/*
 * Shows the installed configs (variants) of the themes passed in the launching intent, grouped
 * into an update-available section followed by an up-to-date section. onCreate attaches an empty
 * adapter and starts a background thread that builds the config list from the intent, then posts
 * showConfigs to the main thread, which either builds the sectioned list or shows the error view.
 * The configs list is shared state: onResume refreshes one watched package in it and then rebuilds
 * the sections from it. A saved compact-view flag chooses between list and grid layouts and the
 * item style, and the menu item toggles it and rebuilds the adapters.
 */
package caldaza.arcus.themelist.variants;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

import caldaza.arcus.R;
import caldaza.arcus.configlist.ThemeConfig;
import caldaza.arcus.configlist.ThemeConfigAdapter;
import caldaza.arcus.configlist.ThemeConfigHelper;
import caldaza.arcus.placeholders.PreCachingGridLayoutManager;
import caldaza.arcus.placeholders.PreCachingLinearLayoutManager;
import caldaza.arcus.placeholders.SectionedAdapter;
import caldaza.arcus.support.ArcusConst;
import caldaza.arcus.support.ArcusUtils;
import caldaza.arcus.themelist.Theme;
import caldaza.arcus.themelist.ThemeBuilder;
import caldaza.commonlib.Prefs;
import caldaza.commonlib.Util;

import tr.xip.errorview.ErrorView;

public class VariantsActivity extends AppCompatActivity {

    @BindView(R.id.recycler_view) RecyclerView rv;
    @BindView(R.id.progressBar) ProgressBar progressBar;
    @BindView(R.id.error_view) ErrorView mErrorView;
    @BindView(R.id.fab) FloatingActionButton fab;

    /**
     * Outer adapter that places section header rows around the items of adapter; it is replaced
     * each time the sections or the item style are rebuilt.
     */
    private SectionedAdapter sectionAdapter;
    private ThemeConfigAdapter adapter;
    private List<ThemeConfig> configs;
    /**
     * Installed configs in display order, all update-available ones first and then all up-to-date
     * ones; the header starts in sections are indices into this list.
     */
    private List<ThemeConfig> sortedConfigs;
    private List<ThemeConfig> updateAvailableConfigs;
    private List<ThemeConfig> upToDateConfigs;
    private List<SectionedAdapter.Section> sections;

    @Override
    public void onResume() {
        super.onResume();
        // The watched package is handled once and then cleared, so later resumes do not refresh it
        // again; nothing happens when none was stored.
        String configPkgToWatch = ArcusUtils.getConfigPkgToWatch(this);
        if (configPkgToWatch != null) {
            refreshPackage(configPkgToWatch);
            ArcusUtils.setConfigPkgToWatch(this, null);
        }
    }

    private void refreshPackage(String configPkg) {
        // Nothing to refresh before the background load has filled the list.
        if (configs == null || configs.isEmpty()) return;
        for (int i = 0; i < configs.size(); i++) {
            ThemeConfig config = configs.get(i);
            // Only the first config of that package is touched, since the loop breaks after it;
            // breaking also means the index is never used again after a removal.
            if (config.configPkgName.equals(configPkg)) {
                // A still-installed package is read again in place, so its update state is current
                // when the sections are rebuilt.
                if (Util.isPackageInstalled(this, config.configPkgName)) {
                    ThemeConfig newConfig = new ThemeConfigHelper(this, config.activePkgName,
                            config.configName).createConfig();
                    configs.set(i, newConfig);
                } else {
                    // means a config was uninstalled
                    configs.remove(i);
                }
                // Sections are rebuilt from the whole list because a refreshed config can move
                // between the update and up-to-date groups; the subtitle and the empty view follow.
                showConfigs();
                break;
            }
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before the layout is inflated, so the views are created with it.
        ArcusConst.applyTheme(this, true);
        setContentView(R.layout.variants_activity);
        ButterKnife.bind(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The FAB starts hidden, and its click message says loading until setContentVisible
        // reports content.
        fab.setVisibility(View.GONE);
        setFabAction(false);

        // Shown by setContentVisible only when the loaded list is empty.
        mErrorView.setConfig(ErrorView.Config.create()
                .title("Oops!")
                .subtitle("No variants installed :(\n")
                .retryVisible(false)
                .build());

        configs = new ArrayList<>();
        // An empty adapter is attached at once, so the list has one before the background load
        // finishes.
        rv.setAdapter(new ThemeConfigAdapter(this, configs, CompactViewPrefs.isCompactView(this)));
        // Reading configs queries packages for every theme, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override public void run() {
                loadConfigs();
            }
        }).start();
    }

    void loadConfigs() {
        // Runs on the background thread and replaces the configs list wholesale; the view work is
        // posted to the main looper because Android views may only be changed on the main thread.
        configs = readConfigsFromIntent();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                showConfigs();
            }
        });
    }

    void showConfigs() {
        // Called after the first load and after each refresh of a watched package.
        if (!configs.isEmpty()) {
            buildSections(this, configs);
            updateSubtitle();
            setContentVisible(true);
        } else {
            // No variants (e.g. the last one was uninstalled): no count is shown.
            if (getSupportActionBar() != null) getSupportActionBar().setSubtitle(null);
            setContentVisible(false);
        }
    }

    private void setFabAction(final boolean clickable) {
        // The listener is set on every call; clickable only chooses which Snackbar text is shown.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Snackbar snackbar = Snackbar.make(v, clickable ?
                        "One click builder/updater coming soon!\n(Premium)"
                        : "Loading, please wait", Snackbar.LENGTH_LONG);
                snackbar.setAction("Action", null);
                snackbar.show();
            }
        });
    }

    private void buildSections(final Context context, final List<ThemeConfig> configs) {
        sortedConfigs = new ArrayList<>();
        updateAvailableConfigs = new ArrayList<>();
        upToDateConfigs = new ArrayList<>();
        sections = new ArrayList<>();
        for (ThemeConfig config : configs) {
            sortedConfigs.add(config);
            // Configs that are not installed join neither group, so they are left out of the final
            // order.
            if (!config.isInstalled) continue;
            if (config.isUpdateAvailable) updateAvailableConfigs.add(config);
            else upToDateConfigs.add(config);
        }
        // Rebuilt in group order rather than load order: with 2 update-available and 3 up-to-date
        // configs, indices 0 and 1 hold the updates and 2 to 4 the up-to-date ones.
        sortedConfigs = new ArrayList<>();
        sortedConfigs.addAll(updateAvailableConfigs); // order list properly
        sortedConfigs.addAll(upToDateConfigs);
        // A header is added only for a non-empty group, so a list with no updates has one section,
        // starting at 0.
        if (!updateAvailableConfigs.isEmpty()) {
            String rebuildUpdateStr = getString(R.string.rebuild_update);
            sections.add(new SectionedAdapter.Section(0, rebuildUpdateStr));
        }
        if (!upToDateConfigs.isEmpty()) {
            // The up-to-date header starts after all update items; in the example above, at index
            // 2.
            int start = updateAvailableConfigs.size();
            String uptoDateStr = getString(R.string.uptodate);
            sections.add(new SectionedAdapter.Section(start, uptoDateStr));
        }

        // The inner adapter takes the compact flag when it is built, so a style change needs a new
        // adapter.
        adapter = new ThemeConfigAdapter(this, sortedConfigs, CompactViewPrefs.isCompactView(this));
        adapter.notifyOnSelect = true;
        setupAdapter(context, adapter, sections);

        // The layout manager depends on the compact flag and on whether the device is a tablet.
        rv.setLayoutManager(createLayoutManager(context));
        rv.setHasFixedSize(true);
        rv.setItemViewCacheSize(5);
        Util.stopRecyclerItemBlinking(rv);
        // The list shows the sectioned adapter, not the inner one, so the header rows appear.
        rv.setAdapter(sectionAdapter);
    }

    private void setupAdapter(final Context context, ThemeConfigAdapter adapter,
                              List<SectionedAdapter.Section> sections) {
        // Sized to the section count so toArray fills this array instead of allocating another.
        SectionedAdapter.Section[] dummy = new SectionedAdapter.Section[sections.size()];
        sectionAdapter = new SectionedAdapter(
                context, R.layout.config_list_sections, R.id.section_text, adapter, sections);

        sectionAdapter.setSections(sections.toArray(dummy));
        // The section adapter's update-all callback leads to the builder dialog, which opens only
        // when some config has an update.
        sectionAdapter.setSectionListener(new SectionedAdapter.OnUpdateAllListener() {
            @Override public void onUpdateAll() {
                maybeShowBuilderDialog(context);
            }
        });
    }

    void maybeShowBuilderDialog(final Context context) {
        // The group list is null until buildSections has run, so a callback before any load shows
        // nothing.
        if (updateAvailableConfigs != null && !updateAvailableConfigs.isEmpty())
            showOneClickBuilderDialog(context);
    }

    private void showOneClickBuilderDialog(final Context context) {
        // Asks for confirmation; Cancel has no listener and only closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle("One click builder")
                .setMessage("Build all updated themes via one click builder?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void updateSubtitle() {
        // Counts every loaded config, so 1 gives "1 variant" and 3 gives "3 variants".
        if (getSupportActionBar() != null && configs != null && !configs.isEmpty()) {
            int size = configs.size();
            if (size > 0) getSupportActionBar().setSubtitle(
                    size + " variant" + ((size > 1) ? "s" : ""));
        }
    }

    private List<ThemeConfig> readConfigsFromIntent() {
        List<ThemeConfig> filtered = new ArrayList<>();
        // Without the extra, or with an empty theme list, an empty list comes back and the error
        // view is shown.
        Parcelable themeParcel = getIntent().getParcelableExtra("theme_parcel");
        if (themeParcel == null) { return filtered; }
        List<Theme> themes = Parcels.unwrap(themeParcel);
        if (themes == null || themes.isEmpty()) { return filtered; }
        Log.i("VariantsActivity", "getConfigs: total themes: " + themes.size());
        for (Theme theme : themes) {
            // Each theme yields config names for its package and compat version; a null or empty
            // result adds nothing for that theme.
            String[] list = ThemeBuilder.getZipList(this, theme.pkgName, theme.arcusCompatVersion);
            if (list == null || list.length <= 0) continue;
            for (String configName : list) {
                ThemeConfig config = new ThemeConfigHelper(this, theme.pkgName, configName).createConfig();
                // Only installed configs are kept, so every variant listed is an installed one.
                if (config.isInstalled) {
                    filtered.add(config);
                }
            }
        }
        return filtered;
    }

    @SuppressLint("SetTextI18n")
    private void setContentVisible(boolean notEmpty) {
        mErrorView.setVisibility(notEmpty ? View.GONE : View.VISIBLE);
        rv.setVisibility(notEmpty ? View.VISIBLE : View.GONE);
        setProgressHidden(true);
        // Once content exists, the FAB's message changes from the loading text to the coming-soon
        // text.
        setFabAction(notEmpty);
    }

    private void setProgressHidden(boolean hide) {
        progressBar.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.variants, menu);
        MenuItem item = menu.findItem(R.id.action_compact_view);
        // The title names the mode the item switches to: in compact mode it offers "List view".
        String txt = CompactViewPrefs.isCompactView(this) ? "List view" : "Grid view";
        item.setTitle(txt);
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_compact_view:
                // The preference flips first, so the rebuild below reads the new value.
                toggleCompactView();
                // Before the sections exist there is nothing to restyle, so only a toast is shown.
                if (sectionAdapter != null) refreshLayout();
                else showEmptyToast();
                // invalidateOptionsMenu runs onCreateOptionsMenu again after 250 ms, so the item
                // title follows the new mode.
                scheduleMenuRefresh();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void scheduleMenuRefresh() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override public void run() {
                invalidateOptionsMenu();
            }
        }, 250);
    }

    private void showEmptyToast() {
        Util.shortToast(this, "Empty list");
    }

    private void toggleCompactView() {
        // Uses the same key and default as CompactViewPrefs, so reading and writing agree.
        boolean compact = !CompactViewPrefs.isCompactView(this);
        Prefs.with(this).saveBoolean("VARIANT_LIST_COMPACT_VIEW", compact);
    }

    public void refreshLayout() {
        // rv is null while the views are not bound.
        if (rv == null) return;
        rv.setLayoutManager(createLayoutManager(this));
        // Both adapters exist only after buildSections has run; the inner one is then rebuilt with
        // the new style and wrapped again, reusing the same order and sections.
        if (sectionAdapter != null && adapter != null) {
            adapter = new ThemeConfigAdapter(this, sortedConfigs, CompactViewPrefs.isCompactView(this));
            adapter.notifyOnSelect = true;
            setupAdapter(this, adapter, sections);
        }
        rv.setAdapter(sectionAdapter);
    }

    private RecyclerView.LayoutManager createLayoutManager(Context context) {
        // Three columns only on a tablet in compact mode; two otherwise.
        int spanCount = Util.isTablet(context) && CompactViewPrefs.isCompactView(context) ? 3 : 2;
        final GridLayoutManager gridLayoutManager = new PreCachingGridLayoutManager(context, spanCount);
        final int spanCountFinal = spanCount;
        // Header rows span the full row, so each section title sits on its own line.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // section adapter has 1 position above all the items so add 1 to
                    // available and up-to-date positions
                    int spanSize_default = 1;
                    int spanSize_section = spanCountFinal;
                    int updateAvailStart = 0;
                    // With updates present, the update header is at 0 and its n items fill 1 to n,
                    // so the up-to-date header lands at n+1; 2 updates put it at 3. With no
                    // updates it is at 0.
                    int updateAvailEnd = updateAvailableConfigs.isEmpty() ? 0
                            : updateAvailableConfigs.size() + 1;
                    int uptoDateStart = updateAvailEnd;
                    boolean isSection = (!updateAvailableConfigs.isEmpty()) && position == updateAvailStart
                            || (!upToDateConfigs.isEmpty()) && position == uptoDateStart;
                    return isSection ? spanSize_section : spanSize_default;
                }
            });
        LinearLayoutManager linearLayoutManager = new PreCachingLinearLayoutManager(context);
        // Phones use the grid only in compact mode and a plain list otherwise; tablets always get
        // the grid.
        return !Util.isTablet(this) ? (CompactViewPrefs.isCompactView(context) ? gridLayoutManager
                : linearLayoutManager) : gridLayoutManager;
    }

}
