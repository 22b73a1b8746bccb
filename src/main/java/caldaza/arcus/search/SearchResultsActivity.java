/*
 * Lists search results of one of three kinds in a RecyclerView. onCreate reads the query text and
 * result type from the intent and titles the toolbar with the quoted query. It then unwraps the
 * matching parcel into one list field and calls populateList only if that list is non-empty.
 * populateList chooses the layout manager and adapter for the same type string, so the strings in
 * the two switches must agree.
 */
package caldaza.arcus.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import org.parceler.Parcels;

import caldaza.arcus.R;
import caldaza.arcus.configlist.ConfigListLayouts;
import caldaza.arcus.configlist.ThemeConfig;
import caldaza.arcus.configlist.ThemeConfigAdapter;
import caldaza.arcus.placeholders.PreCachingGridLayoutManager;
import caldaza.arcus.store.StoreAdapter;
import caldaza.arcus.store.StorePreferences;
import caldaza.arcus.store.model.StoreTheme;
import caldaza.arcus.support.ArcusConst;
import caldaza.arcus.themelist.Theme;
import caldaza.arcus.themelist.ThemeListAdapter;
import caldaza.commonlib.Util;

public class SearchResultsActivity extends AppCompatActivity {

    /**
     * Filled by ButterKnife.bind through SearchResultsActivity_ViewBinding; it stays null until
     * that call.
     */
    @BindView(R.id.recycler_view_store) RecyclerView rv;

    private List<StoreTheme> storeThemes;
    private List<Theme> installedThemes;
    private List<ThemeConfig> themeConfigs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView, so it is in place before any view is
        // inflated.
        ArcusConst.applyTheme(this, true);
        setContentView(R.layout.search_results_activity);
        // Binding must follow setContentView; before that, recycler_view_store does not exist in
        // the view tree.
        ButterKnife.bind(this);

        Intent intent = getIntent();

        String searchQueryText = intent.getStringExtra("SEARCH_QUERY");
        String type = intent.getStringExtra("RESULT_TYPE");

        // The toolbar is set up before the list, so the title appears even when the list is
        // rejected.
        setupToolbar(searchQueryText);

        // Each type reads its own parcel key. A type that matches no case leaves the list without
        // an adapter and shows no toast.
        switch (type) {
            case "TYPE_STORE_THEME":
                storeThemes = Parcels.unwrap(intent
                                .getParcelableExtra("StoreThemeParcel"));

                if (storeThemes == null || storeThemes.isEmpty()) {
                    Util.shortToast(this,"Invalid theme list");
                } else {
                    // Only one of the three list fields is set per launch, and populateList reads
                    // the field that matches the same type.
                    populateList(type);
                }
                break;
            case "TYPE_INSTALLED_THEME":
                installedThemes =
                        Parcels.unwrap(intent.getParcelableExtra("theme_parcel"));
                if (installedThemes == null || installedThemes.isEmpty()) {
                    Util.shortToast(this,"Invalid theme list");
                } else {
                    populateList(type);
                }
                break;
            case "TYPE_THEME_CONFIG":
                themeConfigs = Parcels.unwrap(intent
                                .getParcelableExtra("themeconfig_parcel"));

                if (themeConfigs == null || themeConfigs.isEmpty()) {
                    Util.shortToast(this,"Invalid config list");
                } else {
                    populateList(type);
                }
                break;
        }
    }

    /**
     * Called only with a type whose list field was just filled with a non-empty list.
     */
    private void populateList(String resultType) {
        rv.setHasFixedSize(true);
        Util.stopRecyclerItemBlinking(rv);

        switch (resultType) {

            case "TYPE_INSTALLED_THEME":
                // For example, a tablet gets three grid columns and a phone gets two.
                int spanCount = Util.isTablet(this) ? 3 : 2;
                rv.setLayoutManager(new PreCachingGridLayoutManager(this, spanCount));
                ThemeListAdapter themeListAdapter =
                        new ThemeListAdapter(this, rv, installedThemes, true);
                rv.setAdapter(themeListAdapter);
                break;

            case "TYPE_STORE_THEME":
                rv.setLayoutManager(StorePreferences.createLayoutManager(this));
                StoreAdapter storeThemeListAdapter =
                        new StoreAdapter(this, rv, storeThemes);
                rv.setAdapter(storeThemeListAdapter);
                break;

            case "TYPE_THEME_CONFIG":
                rv.setLayoutManager(ConfigListLayouts.createLayoutManager(this));
                ThemeConfigAdapter themeConfigAdapter =
                        new ThemeConfigAdapter(this, themeConfigs, true);
                rv.setAdapter(themeConfigAdapter);
                break;
        }
    }

    /**
     * Installs the layout's toolbar as the action bar, with an Up arrow.
     */
    private void setupToolbar(String searchQueryText) {
        Toolbar toolbar = ButterKnife.findById(this, R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            // A null or empty query keeps the default title; a query of abc becomes the title
            // 'abc'.
            if (searchQueryText != null && !searchQueryText.isEmpty()) {
                supportActionBar.setTitle("'" + searchQueryText + "'");
            }
        }
    }
}
