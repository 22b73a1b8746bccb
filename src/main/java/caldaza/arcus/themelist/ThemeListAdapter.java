/*
 * Shows installed themes in a RecyclerView, as either card or list rows, sorted by the saved sort
 * mode. The constructor sorts the shared themes list in place and sets the action bar subtitle to
 * the theme count. bindTheme fills each row with the theme's preview, icon, indicators and text. A
 * click looks up the theme at the row's adapter position and opens its config list. Because
 * sortThemes reorders the same list that clicks and getTheme index into, positions are only valid
 * after the notify call that ends each sort.
 */
package caldaza.arcus.themelist;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import caldaza.arcus.R;
import caldaza.arcus.placeholders.AppIconRequestHandler;
import caldaza.arcus.placeholders.ThemeParent;
import caldaza.arcus.support.ArcusConst;
import caldaza.arcus.support.ArcusUtils;
import caldaza.commonlib.Util;

public class ThemeListAdapter extends RecyclerView.Adapter {

    private final Picasso imageLoader;
    private final android.support.v7.app.AppCompatActivity activity;
    private final RecyclerView recyclerView;
    private final List<Theme> themes;
    /**
     * Chooses the row layout and also decides whether app icons are loaded at all.
     */
    private final Boolean cardStyle;
    private boolean compactMode;

    public ThemeListAdapter(android.support.v7.app.AppCompatActivity activity, RecyclerView recyclerView, final List<Theme> themes, Boolean cardStyle) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.themes = themes;
        this.cardStyle = cardStyle;
        sortThemes(SortPrefs.getSortMode(activity));
        updateActionBarSubtitle(themes);

        // Only list-style rows show an app icon, so only that style gets a Picasso instance with
        // the app-icon request handler. Card style leaves imageLoader null, which bindTheme checks
        // before loading an icon.
        if (!cardStyle) {
            Picasso.Builder builder = new Picasso.Builder(activity);
            builder.addRequestHandler(new AppIconRequestHandler(activity));
            imageLoader = builder.build();
        } else {
            imageLoader = null;
        }
    }

    /**
     * Sorts in place and then refreshes the whole list and jumps to the top. Boolean keys are
     * appended as (t2, t1) so that true sorts before false. For example, under "Instant patch
     * support" a patched theme named "Zeta" comes before an unpatched "Alpha". Any unknown mode,
     * including the stored default "Name", falls to sorting by theme name.
     */
    public void sortThemes(String sortMode) {
        Collections.sort(themes, (t1, t2) -> {
            switch (sortMode) {
                case "DU Certified":
                    return new org.apache.commons.lang3.builder.CompareToBuilder()
                            .append(t2.isDuCertified, t1.isDuCertified)
                            .append(t2.hasPatches, t1.hasPatches)
                            .toComparison();

                // Ties on author name, ignoring case, are broken by putting themes with patches
                // first.
                case "Author":
                    return new org.apache.commons.lang3.builder.CompareToBuilder()
                            .append(t1, t2, AuthorComparator.getInstance())
                            .append(t2.hasPatches, t1.hasPatches)
                            .toComparison();

                case "Instant patch support":
                    return new org.apache.commons.lang3.builder.CompareToBuilder()
                            .append(t2.hasPatches, t1.hasPatches)
                            .append(t1, t2, ThemeNameComparator.getInstance())
                            .toComparison();

                default:
                    return new org.apache.commons.lang3.builder.CompareToBuilder()
                            .append(t1, t2, ThemeTitleComparator.getInstance())
                            .append(t2.hasPatches, t1.hasPatches)
                            .toComparison();
            }
        });

        notifyDataSetChanged();
        recyclerView.scrollToPosition(0);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;

        if (cardStyle)
            layout = R.layout.theme_list_item_card_style;
        else
            layout = R.layout.theme_list_item_list_style;

        // Every row shares one click handler, which resolves the theme from the row's current
        // position rather than from the position at bind time.
        View v = LayoutInflater.from(activity).inflate(layout, parent, false);
        v.setOnClickListener(this::onItemClick);
        return new ViewHolder(v);
    }

    void onItemClick(View itemView) {
        int itemPosition = recyclerView.getChildAdapterPosition(itemView);
        // No position while the list is re-laid out, e.g. right after a re-sort.
        if (itemPosition == RecyclerView.NO_POSITION) return;
        Theme theme = themes.get(itemPosition);
        // The package can be uninstalled after the list was built, so it is checked again before
        // the config list opens.
        if (Util.isPackageInstalled(activity, theme.pkgName))
            ArcusConst.openConfigList(activity, theme);
        else
            Util.shortToast(activity, "Package not found");
    }

    public void bindTheme(final ViewHolder holder, int position) {
        Theme theme = themes.get(position);
        String pkgName = theme.pkgName;
        Uri previewUri = ArcusUtils.getPreviewUri(pkgName);

        // The placeholder shows while the preview loads, and a failed load swaps in the not-found
        // image. Palette colors are applied only after a successful load and only in compact mode,
        // because they are sampled from the loaded preview.
        Picasso.with(activity)
                .load(previewUri)
                .placeholder(R.drawable.default_theme_preview)
                .into(holder.ivPreview, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        if (compactMode)
                            applyPaletteColors(holder);
                    }

                    @Override
                    public void onError() {
                        holder.ivPreview.setImageResource(R.drawable.default_theme_preview_not_found);
                    }
                });

        if (imageLoader != null)
            imageLoader.load(AppIconRequestHandler.buildUri(pkgName))
                    .into(holder.ivIcon);

        holder.ivPatchIndicator.setVisibility(theme.hasPatches ? View.VISIBLE : View.GONE);
        holder.ivDuCertified.setVisibility(theme.isDuCertified ? View.VISIBLE : View.GONE);
        holder.tvTitle.setText(theme.themeName);
        // An empty author name is shown as "Name not found".
        holder.tvSubtitle.setText(!theme.authorName.isEmpty() ? theme.authorName : "Name not found");
    }

    private void applyPaletteColors(ViewHolder holder) {
        // A result of 0 is taken as no usable color, and the row keeps its layout colors.
        int mutedColor = Util.getColorFromImage(holder.ivPreview);

        if (mutedColor != 0) {
            holder.mTextContainer.setBackgroundColor(mutedColor);

            // On a light background the text is translucent black: 0xA6 alpha is about 65% for the
            // title and 0x80 is 50% for the subtitle. On a dark background the title is white and
            // the subtitle is white at 204/255, or 80%. The indicator icons are tinted with the
            // subtitle color.
            int titleColor = Util.isColorLight(mutedColor) ? 0xA6000000 : Color.WHITE;
            int subtitleColor = Util.isColorLight(mutedColor) ? 0x80000000 : Color.argb(204, 255, 255, 255);
            holder.tvTitle.setTextColor(titleColor);
            holder.tvSubtitle.setTextColor(subtitleColor);

            holder.ivPatchIndicator.setColorFilter(subtitleColor, PorterDuff.Mode.SRC_IN);
            holder.ivDuCertified.setColorFilter(subtitleColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTheme((ViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    /**
     * Returns a new list holding the current themes in their sorted order, so a caller can change
     * that list without changing the adapter's.
     */
    public List<ThemeParent> getThemeParents() {
        List<ThemeParent> themeParents = new ArrayList<>();
        themeParents.addAll(themes);
        return themeParents;
    }

    /**
     * Writes "1 theme" or, for example, "5 themes". With no action bar or an empty list, the
     * existing subtitle is left unchanged.
     */
    private void updateActionBarSubtitle(List<Theme> subThemes) {
        android.support.v7.app.ActionBar ab = activity.getSupportActionBar();
        int size = subThemes.size();
        if (ab != null && size > 0)
            ab.setSubtitle(size + " theme" + (size > 1 ? "s" : ""));
    }

    public Theme getTheme(int position) {
        return themes.get(position);
    }

    /**
     * An inner, non-static class, so each holder can read the adapter's compactMode when it is
     * created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.cardView)
        CardView cardView;

        @BindView(R.id.theme_title)
        TextView tvTitle;
        @BindView(R.id.theme_author)
        TextView tvSubtitle;

        @BindView(R.id.theme_preview)
        ImageView ivPreview;

        @BindView(R.id.theme_variant_no)
        TextView tvVariantNo;

        @BindView(R.id.patches_indicator)
        ImageView ivPatchIndicator;

        @BindView(R.id.rom_indicator)
        ImageView ivDuCertified;

        @BindView(R.id.mTextContainer)
        LinearLayout mTextContainer;

        @BindView(R.id.theme_icon)
        ImageView ivIcon;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);

            // compactMode is read only when the holder is constructed, so holders that already
            // exist keep their corner radius.
            if (compactMode)
                cardView.setRadius(0f);
        }
    }

}
