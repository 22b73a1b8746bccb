/*
 * Shows one store section as a list of themes. newInstance puts the theme list in the fragment
 * arguments. onCreateView unwraps that list, builds the list view with a layout manager taken from
 * StorePreferences and attaches a StoreAdapter. updateLayout and applySortMode later reapply a
 * layout preference or a sort mode to that adapter.
 */
package caldaza.arcus.store;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.List;

import org.parceler.Parcels;
import caldaza.arcus.R;
import caldaza.arcus.store.model.StoreTheme;
import caldaza.commonlib.Util;

public class StoreFragment extends Fragment {
    private Unbinder unbinder;
    private StoreAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * The list goes in the arguments bundle, not in a field, so it is still there when the system
     * recreates the fragment. The keys here must match the one read in onCreateView.
     */
    public static StoreFragment newInstance(String sectionName, List<StoreTheme> themeList) {
        StoreFragment fragment = new StoreFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ARG_SECTION_NAME", sectionName);
        bundle.putParcelable("ARG_THEMES_LIST", Parcels.wrap(themeList));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.store_fragment, container, false);
        // The Unbinder kept here is released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        FragmentActivity activity = getActivity();
        recyclerView = ButterKnife.findById(view, R.id.recycler_view_store);
        recyclerView.setHasFixedSize(true);
        Util.stopRecyclerItemBlinking(recyclerView);
        recyclerView.setLayoutManager(StorePreferences.createLayoutManager(activity));

        List<StoreTheme> list = Parcels.unwrap(getArguments().getParcelable("ARG_THEMES_LIST"));
        // The host activity must be an AppCompatActivity, or this cast throws ClassCastException.
        adapter = new StoreAdapter((AppCompatActivity) getActivity(), recyclerView, list);
        recyclerView.setAdapter(adapter);

        return view;
    }

    public void updateLayout() {
        // recyclerView and adapter are only assigned once the view is built. Before that, and
        // after the view is destroyed, this call does nothing.
        if (recyclerView != null) {
            FragmentActivity activity = getActivity();
            recyclerView.setLayoutManager(StorePreferences.createLayoutManager(activity));

            if (adapter != null)
                adapter.setGridView(StorePreferences.isCompactView(activity));

            // Setting the adapter again makes the list rebind its items under the new layout
            // manager and grid mode.
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * adapter is set only in onCreateView, so calling this before the view exists throws
     * NullPointerException.
     */
    public void applySortMode(String sortMode) {
        adapter.updateSorting(sortMode);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // A page the pager has let go of has no view to lay out, and no activity.
        recyclerView = null;
    }
}
