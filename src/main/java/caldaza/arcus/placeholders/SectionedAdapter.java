/*
 * Wraps another RecyclerView adapter and places header rows between its items. Each Section has a
 * rawPosition in the wrapped adapter's numbering and an adapterPosition in this adapter's
 * numbering. setSections sorts the sections and fills the sections map, keyed by adapterPosition.
 * Every position query checks that map first: headers use view type 0 and a SectionViewHolder,
 * while other positions are shifted to wrapped positions and delegated, with view types offset by
 * one. An observer on the wrapped adapter keeps hasWrappedItems current and moves headers when
 * items are inserted or removed.
 */
package caldaza.arcus.placeholders;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import caldaza.arcus.R;

public class SectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Used only to find the first header: the header that is the same object as element 0 gets
     * reduced top padding.
     */
    private final List<Section> sectionList;
    private int sectionLayoutRes;
    private int sectionTitleId;
    private RecyclerView.Adapter wrappedAdapter;
    /**
     * Headers keyed by adapterPosition. An entry at a position is what marks that position as a
     * header.
     */
    private SparseArray<Section> sections;
    private LayoutInflater inflater;
    private OnUpdateAllListener sectionListener;

    public SectionedAdapter(Context context, int layoutResId, int titleId, RecyclerView.Adapter wrappedAdapter,
                            List<Section> sectionList) {
        inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        sectionLayoutRes = layoutResId;
        sectionTitleId = titleId;
        this.wrappedAdapter = wrappedAdapter;
        this.context = context;
        sections = new SparseArray<>();
        this.sectionList = sectionList;

        this.wrappedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // hasWrappedItems is refreshed in every callback, because getItemCount reports 0
                // while the wrapped adapter is empty, which hides the headers too.
                hasWrappedItems = SectionedAdapter.this.wrappedAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            // Wrapped positions leave out the headers, so a range change rebinds the whole view,
            // and an insert or removal first moves the headers that follow it.
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                hasWrappedItems = SectionedAdapter.this.wrappedAdapter.getItemCount() > 0;
                SectionedAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                hasWrappedItems = SectionedAdapter.this.wrappedAdapter.getItemCount() > 0;
                // positionStart is already in wrapped numbering, which is what moveSections
                // expects.
                moveSections(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                hasWrappedItems = SectionedAdapter.this.wrappedAdapter.getItemCount() > 0;
                // A removal passes a negative count, which moves later headers back.
                moveSections(positionStart, -itemCount);
            }
        });
    }

    public void setSectionListener(OnUpdateAllListener listener) {
        this.sectionListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // View type 0 is reserved for headers. getItemViewType shifted wrapped types up by one,
        // and they are shifted back here.
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(sectionLayoutRes, parent, false);
            holder = new SectionViewHolder(view, sectionTitleId);
        } else {
            holder = wrappedAdapter.onCreateViewHolder(parent, viewType - 1);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isSectionPosition(position)) {
            SectionViewHolder sectionViewHolder = ((SectionViewHolder) holder);
            CharSequence title = sections.get(position).title;
            TextView sectionTitleView = sectionViewHolder.titleView;
            RelativeLayout sectionLayout = sectionViewHolder.sectionLayout;

            sectionTitleView.setText(title);
            // A holder can be rebound many times. The button shows, with a listener, only while a
            // section listener is set.
            if (sectionListener != null) {
                sectionViewHolder.updateAllButton.setOnClickListener(SectionUpdateAllClickListener.create(this));
            }
            sectionViewHolder.updateAllButton.setVisibility(sectionListener != null ? View.VISIBLE : View.GONE);
            // Compares by identity. The first header's layout takes the title view's padding, with
            // its top padding halved.
            if (sections.get(position) == sectionList.get(0)) {
                sectionLayout.setPadding(sectionTitleView.getPaddingLeft(), sectionTitleView
                        .getPaddingTop() / 2, sectionTitleView.getPaddingRight(), sectionTitleView.getPaddingBottom());
            } else {
                // A holder recycled from the first header gets the layout's own padding back.
                Rect padding = sectionViewHolder.layoutPadding;
                sectionLayout.setPadding(padding.left, padding.top, padding.right, padding.bottom);
            }
        } else {
            // Wrapped holders are bound at the wrapped position; for example, position 3 with one
            // header before it binds wrapped item 2.
            wrappedAdapter.onBindViewHolder(holder, toWrappedPosition(position));
        }
    }

    /**
     * Only reached through the button listener, which is attached only while sectionListener is
     * non-null.
     */
    void onUpdateAllClick(View view) {
        sectionListener.onUpdateAll();
    }

    @Override
    public int getItemViewType(int position) {
        // A wrapped type 0 becomes 1, so wrapped types never clash with the header type.
        return isSectionPosition(position) ? 0 : wrappedAdapter.getItemViewType(toWrappedPosition(position)) + 1;
    }

    /**
     * Sorts the given array in place. For example, raw positions 0, 3, 3 become adapter positions
     * 0, 4, 5, because each header pushes the ones after it down by one.
     */
    public void setSections(Section[] sectionsToAdd) {
        sections.clear();

        Arrays.sort(sectionsToAdd, SectionComparator.getInstance());

        int offset = 0; // offset positions for the headers we're adding
        for (Section section : sectionsToAdd) {
            section.adapterPosition = section.rawPosition + offset;
            sections.append(section.adapterPosition, section);
            ++offset;
        }

        notifyDataSetChanged(); // the whole view is invalid
    }

    /**
     * Headers after the wrapped position move by count (never before the position), then all are
     * placed again. A header at the position stays in front of the items inserted there.
     */
    private void moveSections(int rawStart, int count) {
        // Copies the headers out before setSections clears the map. For example, with headers at
        // raw 0 and 5 and three items removed at wrapped position 2, the second header moves to
        // max(2, 5-3) = 2 and the first stays put.
        Section[] moved = new Section[sections.size()];
        for (int i = 0; i < moved.length; i++) {
            moved[i] = sections.valueAt(i);
            if (moved[i].rawPosition > rawStart)
                moved[i].rawPosition = Math.max(rawStart, moved[i].rawPosition + count);
        }
        setSections(moved);
    }

    /**
     * Subtracts one for each header at or before the position, scanning headers in ascending key
     * order and stopping at the first one after it. For example, with headers at 0 and 4, position
     * 6 gives 6-2 = 4; a header position returns -1.
     */
    public int toWrappedPosition(int sectionedPosition) {
        int offset = 0;
        if (isSectionPosition(sectionedPosition)) {
            return -1;
        } else {
            for (int i = 0; i < sections.size(); i++) {
                Section section = sections.valueAt(i);
                if (section.adapterPosition > sectionedPosition) {
                    break;
                } else {
                    offset--;
                }
            }
        }
        return sectionedPosition + offset;
    }

    public boolean isSectionPosition(int position) {
        return sections.get(position) != null;
    }

    @Override
    public long getItemId(int position) {
        if (isSectionPosition(position)) {
            // Header ids count down from Integer.MAX_VALUE by the header's index in the map, so
            // the second header gets MAX_VALUE-1 and each header's id differs from the others.
            return Integer.MAX_VALUE - sections.indexOfKey(position);
        } else {
            return wrappedAdapter.getItemId(toWrappedPosition(position));
        }
    }

    /**
     * Starts true and is set by the observer after each change in the wrapped adapter.
     */
    private boolean hasWrappedItems = true;

    @Override
    public int getItemCount() {
        // While the wrapped adapter is empty, the list shows nothing, headers included; otherwise
        // it shows every wrapped item plus every header.
        if (hasWrappedItems) {
            return wrappedAdapter.getItemCount() + sections.size();
        } else {
            return 0;
        }
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public RelativeLayout sectionLayout;
        public Button updateAllButton;
        /**
         * The layout's padding as inflated, saved once so onBindViewHolder can restore it after
         * the first-header change.
         */
        final Rect layoutPadding;
        public SectionViewHolder(View itemView, int textResourceId) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(textResourceId);
            sectionLayout = (RelativeLayout) itemView.findViewById(R.id.sectionLayout);
            layoutPadding = new Rect(sectionLayout.getPaddingLeft(), sectionLayout.getPaddingTop(),
                    sectionLayout.getPaddingRight(), sectionLayout.getPaddingBottom());
            updateAllButton = (Button) itemView.findViewById(R.id.btnUpdateAll);
        }
    }

    public static class Section {
        /**
         * Position in this adapter, set by setSections to rawPosition plus the number of headers
         * before it.
         */
        int adapterPosition;
        /**
         * Wrapped position that the header sits in front of; moveSections shifts it when items are
         * inserted or removed.
         */
        int rawPosition;
        CharSequence title;
        public Section(int pos, CharSequence title) {
            rawPosition = pos;
            this.title = title;
        }
    }

    /**
     * Callback for the header's update-all button. Whether one is set also decides whether the
     * button is shown.
     */
    public interface OnUpdateAllListener {
        void onUpdateAll();
    }
}
