/*
 * One tab page that lists theme configs split into three groups with headers. newInstance packs
 * the configs, a section number and a package name into the fragment arguments. onCreateView
 * unwraps them, and populateLists groups the configs, builds ThemeConfigAdapter inside a
 * SectionedAdapter and installs the layout manager. onResume refreshes a single config when
 * ArcusUtils names a watched package, and refreshLayout rebuilds the layout and adapters after the
 * compact setting changes. The grouped lists are shared fields: the span lookup reads them at
 * layout time, so they must always match the adapter in use.
 */
package caldaza.arcus.configlist;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

import caldaza.arcus.R;
import caldaza.arcus.placeholders.PreCachingGridLayoutManager;
import caldaza.arcus.placeholders.PreCachingLinearLayoutManager;
import caldaza.arcus.placeholders.SectionedAdapter;
import caldaza.arcus.support.ArcusUtils;
import caldaza.commonlib.Util;

public class ThemeConfigFragment extends Fragment {

    /**
     * Set in onCreateView and null before it, which is why refreshLayout checks it.
     */
    private RecyclerView recyclerView;
    private List<ThemeConfig> configList;
    private ThemeConfigAdapter configAdapter;
    private SectionedAdapter sectionAdapter;
    private List<SectionedAdapter.Section> sectionHeaders;

    /**
     * Adapter order: configs with updates first, then installed ones, then not installed ones. The
     * span lookup and the section offsets both depend on it.
     */
    private List<ThemeConfig> allConfigs;
    private List<ThemeConfig> updateList;
    private List<ThemeConfig> installedList;
    private List<ThemeConfig> notInstalledList;
    /**
     * Stays null until onCreateView reads the arguments, and onResume uses that to skip pages
     * whose views are not built yet.
     */
    private String packageName;

    @Override
    public void onResume() {
        super.onResume();
        // A watched config package is refreshed once and then cleared by the page that holds it,
        // so the next resume does not refresh it again and the other tabs' pages leave it alone.
        String configPkgToWatch = ArcusUtils.getConfigPkgToWatch(getActivity());

        if (configPkgToWatch != null && packageName != null && refreshConfig(configPkgToWatch)) {
            ArcusUtils.setConfigPkgToWatch(getActivity(), null);
        }
    }

    /**
     * Refresh the list item to match the new state
     *
     * @return whether this page holds the config
     */
    private boolean refreshConfig(String configPkgName) {

        if (configList == null || configList.isEmpty()) {
            return false;
        }

        ThemeConfigHelper themeConfigHelper;

        for (int i = 0; i < configList.size(); i++) {
            ThemeConfig config = configList.get(i);
            // Only the first config with a matching package is replaced.
            if (config.configPkgName.equals(configPkgName)) {
                // A fresh ThemeConfig is built for the same configName and this page's
                // packageName, so the install and update flags reflect the current state.
                themeConfigHelper = new ThemeConfigHelper(getActivity(), packageName, config.configName);

                ThemeConfig themeConfig = themeConfigHelper.createConfig();

                configList.set(i, themeConfig);

                // The whole grouping runs again because the refreshed config may have moved, e.g.
                // from the update group to installed, which shifts headers and spans.
                populateLists(getActivity(), configList);

                return true;
            }
        }
        return false;
    }

    public static ThemeConfigFragment newInstance(int sectionNumber, String pkgName,
        List<ThemeConfig> configs) {

        ThemeConfigFragment fragment = new ThemeConfigFragment();
        Bundle args = new Bundle();
        // Parcels.wrap lets the list cross the Bundle, and onCreateView reverses it with
        // Parcels.unwrap under the same key.
        args.putParcelable("ARG_CONFIG_LIST", Parcels.wrap(configs));
        args.putInt("section_number", sectionNumber);
        args.putString("ARG_PKG_NAME", pkgName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState) {

        View view =
            inflater.inflate(R.layout.config_list_fragment, container, false);
        Context context = getActivity();

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewTabbed);

        // set data and list adapter
        Bundle args = getArguments();

        packageName = args.getString("ARG_PKG_NAME");

        // If the list is null or empty, populateLists is skipped, so no adapter or layout manager
        // is set and the page stays blank.
        configList = Parcels.unwrap(args.getParcelable("ARG_CONFIG_LIST"));

        if (configList != null && !configList.isEmpty()) {
            populateLists(context, configList);
        } else {
            Log.e("ConfigListFragment", "configNames ArrayList is null");
        }

        return view;
    }

    /**
     * Create a list of all configs and group accordingly
     *
     * @param configList Configlist
     */
    private void populateLists(Context context, List<ThemeConfig> configList) {

        // get config lists
        allConfigs = new ArrayList<>();
        updateList = new ArrayList<>();
        installedList = new ArrayList<>();
        notInstalledList = new ArrayList<>();

        sectionHeaders = new ArrayList<>();

        for (ThemeConfig config : configList) {
            allConfigs.add(config);

            if (config.isInstalled) {
                if (config.isUpdateAvailable) {
                    updateList.add(config);
                } else {
                    installedList.add(config);
                }
            } else {
                notInstalledList.add(config);
            }
        }

        // Rebuilt in group order, each group keeping its input order. E.g. input [A not installed,
        // B update, C installed] becomes [B, C, A].
        allConfigs = new ArrayList<>();
        allConfigs.addAll(updateList);
        allConfigs.addAll(installedList);
        allConfigs.addAll(notInstalledList);

        if (!updateList.isEmpty()) {
            sectionHeaders.add(new SectionedAdapter.Section(0, getString(R.string.rebuild_update)));
        }
        if (!installedList.isEmpty()) {
            // Section starts count configs only, without header rows. With 2 updates, 3 installed
            // and 1 not installed, the headers start at 0, 2 and 5.
            int start = updateList.size();
            sectionHeaders.add(new SectionedAdapter.Section(start, getString(R.string.headerConfigInstalled)));
        }
        if (!notInstalledList.isEmpty()) {
            int start = updateList.size() + installedList.size();
            sectionHeaders.add(new SectionedAdapter.Section(start, getString(R.string.headerConfigNotInstalled)));
        }

        configAdapter = new ThemeConfigAdapter(
            getActivity(),
            allConfigs,
            ConfigListLayouts.isCompactView(context)
        );
        setupSectionAdapter(context, configAdapter, sectionHeaders);

        // The layout manager is set before the adapter, and its span lookup reads the group lists
        // just built.
        recyclerView.setLayoutManager(createLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        // Keeps up to 5 off-screen item views ready for reuse without rebinding.
        recyclerView.setItemViewCacheSize(5);
        Util.stopRecyclerItemBlinking(recyclerView);
        recyclerView.setAdapter(sectionAdapter);
    }

    private void setupSectionAdapter(Context context, ThemeConfigAdapter configAdapter,
        List<SectionedAdapter.Section> sectionList) {

        // The array is sized to the list, so toArray fills it instead of allocating a new one.
        SectionedAdapter.Section[] sections = new SectionedAdapter.Section[sectionList.size()];
        sectionAdapter = new SectionedAdapter(context, R.layout.config_list_sections,
            R.id.section_text, configAdapter, sectionList);
        sectionAdapter.setSections(sectionList.toArray(sections));
    }

    private RecyclerView.LayoutManager createLayoutManager(Context context) {
        int spanCount = 2;
        if (Util.isTablet(context) && ConfigListLayouts.isCompactView(context)) {
            spanCount = 3;
        }
        final int spanCountFinal = spanCount;
        GridLayoutManager gridLayoutManager = new PreCachingGridLayoutManager(context, spanCount);

        // Headers span the full row while config cards take one column. The positions checked
        // include header rows, one before each non-empty group.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int span = 1;
                if (!updateList.isEmpty() && position == 0) {
                    span = spanCountFinal;
                }
                // Example, 2 updates, 3 installed, 1 not installed: update header at 0,
                // updateSection = 3 for the installed header, installedSection = 3 + 3 + 1 = 7 for
                // the not-installed header. Empty groups add no header, so the next check shifts
                // down.
                int updateSection = updateList.isEmpty() ? 0 : updateList.size() + 1;
                span = !installedList.isEmpty() && (position == updateSection) ?
                    spanCountFinal : span;
                int installedSection = !installedList.isEmpty() ? updateSection
                    + installedList.size() + 1 : updateSection;
                span = !notInstalledList.isEmpty() && (position == installedSection) ?
                    spanCountFinal : span;
                return span;
            }
        });

        LinearLayoutManager linearLayoutManager = new PreCachingLinearLayoutManager(context);

        // Same choice as ConfigListLayouts.createLayoutManager: a linear list on phones unless
        // compact, a grid otherwise. On a linear list the span lookup has no effect.
        if (!Util.isTablet(getActivity())) {
            if (ConfigListLayouts.isCompactView(context)) {
                return gridLayoutManager;
            }
            return linearLayoutManager;
        }
        return gridLayoutManager;
    }

    /**
     * Swaps in a layout manager for the current compact setting. Because holders were styled for
     * the old setting, it also builds a new adapter pair, but only when one already exists.
     */
    public void refreshLayout() {
        if (recyclerView != null) {
            FragmentActivity context = getActivity();
            recyclerView.setLayoutManager(createLayoutManager(context));
            if (sectionAdapter != null) {
                if (configAdapter != null) {
                    // Reuses the grouped allConfigs and sectionHeaders, so ordering and headers
                    // stay the same and only the compact flag is re-read.
                    configAdapter = new ThemeConfigAdapter(
                        context,
                        allConfigs,
                        ConfigListLayouts.isCompactView(context));
                    setupSectionAdapter(context, configAdapter, sectionHeaders);
                }

            }
            recyclerView.setAdapter(sectionAdapter);
        }
    }
}
