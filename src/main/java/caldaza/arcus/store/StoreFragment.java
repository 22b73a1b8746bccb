package caldaza.arcus.store;

import android.os.Bundle;
import android.support.v4.b.m;
import android.support.v4.b.n;
import android.support.v7.a.f_2;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.List;

import org.parceler.e_2;
import caldaza.arcus.R;
import caldaza.arcus.store.model.StoreTheme;
import caldaza.commonlib.Util;

/**
 * Shows one store section as a list of themes. The list is filled once, when the view is built.
 */
public class StoreFragment extends m {
    private Unbinder unbinder;
    private StoreAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * The key "ARG_THEMES_LIST" written here must match the key read back when the view is built.
     * Otherwise the list comes back empty or null.
     */
    public static StoreFragment newInstance(String sectionName, List<StoreTheme> themeList) {
        StoreFragment fragment = new StoreFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ARG_SECTION_NAME", sectionName);
        bundle.putParcelable("ARG_THEMES_LIST", e_2.a(themeList));
        fragment.b(bundle);
        return fragment;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.store_fragment, container, false);
        unbinder = ButterKnife.a(this, view);

        n activity = c();
        recyclerView = ButterKnife.a(view, R.id.recycler_view_store);
        recyclerView.setHasFixedSize(true);
        Util.stopRecyclerItemBlinking(recyclerView);
        recyclerView.setLayoutManager(StorePreferences.createLayoutManager(activity));

        // Reads back the list stored under the key set in newInstance.
        List<StoreTheme> list = e_2.a(b().getParcelable("ARG_THEMES_LIST"));
        adapter = new StoreAdapter((f_2) c(), recyclerView, list);
        recyclerView.setAdapter(adapter);

        return view;
    }

    public void updateLayout() {
        // recyclerView and adapter are only assigned once the view is built. Before that, this
        // call does nothing.
        if (recyclerView != null) {
            n activity = c();
            recyclerView.setLayoutManager(StorePreferences.createLayoutManager(activity));

            if (adapter != null)
                adapter.setGridView2(StorePreferences.isCompactView(activity));

            // Setting the same adapter again makes the list rebind every item under the new layout
            // manager and view mode.
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Call only after the view is built: adapter is null until then.
     */
    public void filter(String filterKey) {
        adapter.updateSorting(filterKey);
    }

    @Override
    public void m() {
        super.m();
        // Releases the bindings made when the view was built. unbinder is set there, so this
        // assumes that step ran.
        unbinder.a();
    }
}
