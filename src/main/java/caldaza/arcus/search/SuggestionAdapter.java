/*
 * Supplies search suggestion rows to a list. A Filter narrows the fixed items array to the entries
 * that contain the typed text, ignoring case, and stores the matches in suggestions. getCount,
 * getItem and getView then read from suggestions. The list starts empty, so no rows appear until
 * the first non-empty filter runs. Rows are recycled through a view holder kept in each row's tag.
 */
package caldaza.arcus.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import caldaza.arcus.R;
import caldaza.arcus.configlist.ThemeConfig;
import caldaza.arcus.placeholders.AppIconRequestHandler;
import caldaza.arcus.placeholders.ThemeParent;

public class SuggestionAdapter extends BaseAdapter implements Filterable {

    /**
     * Holds the current matches; publishResults replaces it as a whole rather than editing it in
     * place.
     */
    public ArrayList<String> suggestions;
    private List<ThemeConfig> themeConfigs;
    private List<ThemeParent> themeParents;
    private LayoutInflater inflater;
    private final Context context;
    private String[] items;
    /**
     * Optional row icon; when null, the holder never looks up the icon view, so the layout's own
     * content stays.
     */
    private Drawable icon;
    private boolean singleLine;

    /**
     * Both constructors set the same fields except for which theme list they keep; filtering reads
     * only the items array.
     */
    public SuggestionAdapter(Context context, List<ThemeParent> themeParents, String[] items, Drawable icon, boolean singleLine) {
        this.context = context;
        this.themeParents = themeParents;
        this.inflater = LayoutInflater.from(context);
        suggestions = new ArrayList<>();
        this.items = items;
        this.icon = icon;
        this.singleLine = singleLine;

        Picasso.Builder picassoBuilder = new Picasso.Builder(this.context);
        picassoBuilder.addRequestHandler(new AppIconRequestHandler(this.context));
        picassoBuilder.build().shutdown();
    }

    public SuggestionAdapter(Context context, ArrayList<ThemeConfig> themeConfigs, String[] items, Drawable icon, boolean singleLine) {
        this.context = context;
        this.themeConfigs = themeConfigs;
        this.inflater = LayoutInflater.from(context);
        suggestions = new ArrayList<>();
        this.items = items;
        this.icon = icon;
        this.singleLine = singleLine;

        Picasso.Builder picassoBuilder = new Picasso.Builder(this.context);
        picassoBuilder.addRequestHandler(new AppIconRequestHandler(this.context));
        picassoBuilder.build().shutdown();
    }

    @Override
    public Filter getFilter() {
        Filter nameFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                if (!TextUtils.isEmpty(constraint)) {
                    // Both sides are lowercased with the default locale. Typing "Da" becomes "da",
                    // which keeps "Dark Blue" because "dark blue" contains it.
                    String constraintStr = constraint.toString().toLowerCase();
                    ArrayList<String> filteredItems = new ArrayList<>();

                    for (String item : items) {
                        String lowerItem = item.toLowerCase();
                        if (lowerItem.startsWith(constraintStr) || lowerItem.contains(constraintStr)) {
                           filteredItems.add(item);
                        }
                    }

                    filterResults.values = filteredItems;
                    filterResults.count = filteredItems.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread. A null values, which comes from an empty query, keeps the
                // previous suggestions on screen instead of clearing them.
                if (results.values != null) {
                    suggestions = (ArrayList<String>) results.values;
                    notifyDataSetChanged();
                }
            }
        };
        return nameFilter;
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public Object getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift whenever a new filter result arrives.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SuggestionViewHolder holder;
        // Only new rows are inflated and given a holder; recycled rows reuse the holder stored in
        // their tag, which avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_suggest_item, parent, false);
            holder = new SuggestionViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SuggestionViewHolder) convertView.getTag();
        }

        String suggestion = (String) getItem(position);
        holder.textView.setText(suggestion);

        if (singleLine) {
            holder.textView.setSingleLine();
            holder.textView.setEllipsize(TextUtils.TruncateAt.END);
        }

        return convertView;
    }

    /**
     * The icon is set once, when the holder is built, because every row shares the adapter's
     * single icon and needs no rebinding when recycled.
     */
    private class SuggestionViewHolder {

        ImageView iconView;
        TextView textView;

        public SuggestionViewHolder(View convertView) {
            textView = (TextView) convertView.findViewById(R.id.suggestion_text);

            if (icon != null) {
                iconView = (ImageView) convertView.findViewById(R.id.suggestion_icon);
                iconView.setImageDrawable(icon);
            }
        }
    }

}
