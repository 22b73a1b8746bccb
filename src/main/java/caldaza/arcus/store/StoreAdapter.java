/*
 * Shows a list of StoreTheme entries in a RecyclerView as cards in either a list or a grid layout,
 * and opens detail dialogs and store pages from them. The theme list is sorted in place at
 * construction using the saved sort mode, and again through updateSorting. bindViewHolder fills
 * each row and attaches small listener objects that call back into onOpenClick, showDetails or
 * showFeatures; the detail dialog's Play Store button calls back into openPlayStore. The gridView
 * flag picks the row layout, the icon URL and which row area opens the dialog.
 */
package caldaza.arcus.store;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import caldaza.arcus.R;
import caldaza.arcus.store.model.StoreTheme;
import caldaza.commonlib.Util;

public class StoreAdapter extends RecyclerView.Adapter {
	private final android.support.v7.app.AppCompatActivity activity;
	private final RecyclerView recyclerView;
	/**
	 * The caller's own list, sorted in place by sortThemes, so the caller sees the new order as
	 * well.
	 */
	private final List<StoreTheme> themes;
	private final LayoutInflater inflater;
	private final Picasso imageLoader;
	/**
	 * True selects the grid row layout and the compact icon URL; set from the compact-view
	 * preference and by setGridView.
	 */
	private boolean gridView;

	public StoreAdapter(android.support.v7.app.AppCompatActivity activity, RecyclerView recyclerView, List<StoreTheme> themes) {
		this.activity = activity;
		this.recyclerView = recyclerView;
		this.themes = themes;
		this.inflater = LayoutInflater.from(this.activity);
		this.imageLoader = Picasso.with(this.activity);
		gridView = StorePreferences.isCompactView(activity);
		// Sorting before any row is bound makes the first display follow the saved sort mode,
		// which is "Downloads" when none is stored.
		sortThemes(StorePreferences.getSortMode(activity));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindViewHolder((ViewHolder) holder, position);
	}

	public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		// The layout is chosen from gridView at inflation time, so a holder keeps the layout it
		// was created with even if gridView changes later.
		int layoutId = gridView ? R.layout.store_item_grid : R.layout.store_item_list;
		final View view = inflater.inflate(layoutId, parent, false);
		return new ViewHolder(view);
	}

	public void bindViewHolder(ViewHolder holder, int position) {
		StoreTheme theme = themes.get(position);
		// The icon view is null-checked because some row layouts may not have it. A theme
		// without an icon link loads nothing and clears the icon a recycled row still shows.
		if (holder.ivIcon != null) {
			if (!TextUtils.isEmpty(theme.iconLink)) {
				imageLoader.load(gridView ? theme.iconLinkCompactView : theme.iconLink)
						.placeholder(R.drawable.default_theme_preview)
						.error(R.mipmap.sample_icon)
						.into(holder.ivIcon);
			} else {
				imageLoader.cancelRequest(holder.ivIcon);
				holder.ivIcon.setImageDrawable(null);
			}
		}
		holder.tvTitle.setText(theme.name);
		// The author is written only while the subtitle view is visible, so a layout that hides it
		// skips the update.
		if (holder.tvSubtitle.getVisibility() == View.VISIBLE) {
			holder.tvSubtitle.setText(theme.authorName);
		}
		// A new listener per bind makes a recycled row's click refer to the theme now at this
		// position, not the one it showed before.
		holder.cvStoreItem.setOnClickListener(OpenThemeClickListener.create(this, theme));
		// Grid rows open the dialog from the info area and list rows from the features area; the
		// other area gets no listener here.
		if (gridView) {
			holder.infoContainer.setOnClickListener(ShowDetailsClickListener.create(this, theme));
		} else {
			holder.featuresContainer.setOnClickListener(ShowFeaturesClickListener.create(this, theme));
		}
		holder.ivInstallStatus.setVisibility(theme.isInstalled ? View.VISIBLE : View.GONE);
		if (holder.tvVariantNo != null) {
			// For example totalVariants 1 gives "1 variant" and 3 gives "3 variants"; any count
			// not above 1 gets the singular form.
			holder.tvVariantNo.setText(theme.totalVariants + " variant" + (theme.totalVariants > 1 ? "s" : ""));
		}
		holder.tvRating.setText(theme.ratingRounded);
		if (holder.tvDownloads != null) {
			// downloads is shown as stored, so "10,000" becomes "10,000+ Downloads".
			holder.tvDownloads.setText(theme.downloads + "+ Downloads");
		}
		holder.ivPatchIndicator.setVisibility(theme.hasPatches ? View.VISIBLE : View.GONE);
		holder.ivDuCertified.setVisibility(theme.duCertified ? View.VISIBLE : View.GONE);
		// Only the three styles hasStyleIndicator accepts show an icon; plain Light or Dark themes
		// hide it, so getStyleIcon is not called for them here.
		boolean hasStyle = hasStyleIndicator(theme);
		holder.ivStyleIndicator.setVisibility(hasStyle ? View.VISIBLE : View.GONE);
		if (hasStyle) {
			holder.ivStyleIndicator.setImageResource(getStyleIcon(theme));
		}
		if (holder.tvPaidFree != null) {
			holder.tvPaidFree.setVisibility(theme.isPaid ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Target of OpenThemeClickListener for a card tap; the view argument is not used.
	 */
	void onOpenClick(StoreTheme theme, View view) {
		openStorePage(theme);
	}

	/**
	 * Target of ShowDetailsClickListener on grid rows; opens the same dialog as showFeatures does
	 * for list rows.
	 */
	void showDetails(StoreTheme theme, View view) {
		showDetailDialog(activity, theme);
	}

	void showFeatures(StoreTheme theme, View view) {
		showDetailDialog(activity, theme);
	}

	/**
	 * A non-empty package name takes priority and goes to Util.rateApp; only when pkgName is null
	 * or empty is the theme's playLink opened instead.
	 */
	private void openStorePage(StoreTheme t) {
		String pkg = t.pkgName;
		if (org.apache.commons.lang3.StringUtils.isNotEmpty(pkg)) {
			Util.rateApp(activity, pkg);
		} else {
			Util.openLink(activity, t.playLink);
		}
	}

	/**
	 * Exact, case-sensitive matches only; any other themeStyle, including "Light" and "Dark", gets
	 * no row indicator.
	 */
	private boolean hasStyleIndicator(StoreTheme theme) {
		return theme.themeStyle.equals("Both Light & Dark") || theme.themeStyle.equals("Transparent/Clear") || theme.themeStyle.equals("Other");
	}

	/**
	 * For "Other", the first of boot animations, headers and nav bars that the theme has picks the
	 * icon, so a theme with both headers and nav bars gets the headers icon; unknown styles fall
	 * back to the help icon.
	 */
	private int getStyleIcon(StoreTheme theme) {
		int styleIcon;
		switch (theme.themeStyle) {
			case "Both Light & Dark":
				styleIcon = R.drawable.ic_invert_colors_black_24px;
				break;
			case "Dark":
				styleIcon = R.drawable.ic_invert_colors_black_24px_full;
				break;
			case "Light":
				styleIcon = R.drawable.ic_invert_colors_black_24px_hollow;
				break;
			case "Transparent/Clear":
				styleIcon = R.drawable.ic_layers_black_24px;
				break;
			case "Other":
				if (theme.hasBootAnims) {
					styleIcon = R.drawable.ic_movie_creation_black_24px;
				} else if (theme.hasHeaders) {
					styleIcon = R.drawable.ic_line_weight_black_24px;
				} else if (theme.hasNavBars) {
					styleIcon = R.drawable.ic_more_horiz_black_24px;
				} else {
					styleIcon = R.drawable.ic_help_black_24px;
				}
				break;
			default:
				styleIcon = R.drawable.ic_help_black_24px;
				break;
		}
		return styleIcon;
	}

	/**
	 * Builds and shows a dialog with the theme's name, author, description, icon and feature list;
	 * Cancel just dismisses it and Play Store goes through PlayStoreClickListener to
	 * openPlayStore. The views are filled after show(), which still takes effect because they
	 * belong to the view the dialog already holds.
	 */
	private void showDetailDialog(Context context, StoreTheme theme) {
		View view = inflater.inflate(R.layout.featured_dialog, null, false);
		final AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setView(view);
		b.setNegativeButton("Cancel", null);
		b.setPositiveButton("Play Store", PlayStoreClickListener.create(this, theme));
		b.create().show();
		ListView listView = ButterKnife.findById(view, R.id.list_view);
		listView.setDividerHeight(0);
		listView.setAdapter(new FeatureListAdapter(theme));
		TextView tvName = ButterKnife.findById(view, R.id.themeName);
		tvName.setText(theme.name);
		TextView tvAuthor = ButterKnife.findById(view, R.id.themeAuthor);
		tvAuthor.setText(theme.authorName);
		// The description is unescaped twice, so a doubly escaped sequence becomes its real
		// character: backslash, backslash, n turns into backslash-n after the first pass and a
		// line break after the second.
		String desc = org.apache.commons.lang3.StringEscapeUtils.unescapeJava(org.apache.commons.lang3.StringEscapeUtils.unescapeJava(theme.shortDescription));
		final TextView tvDesc = ButterKnife.findById(view, R.id.shortDescription);
		tvDesc.setText(desc);
		final ImageView ivIcon = ButterKnife.findById(view, R.id.ivThemeIcon);
		// Uses the same gridView choice of icon URL as the row, but with no placeholder or error
		// image.
		Picasso.with(context).load(gridView ? theme.iconLinkCompactView : theme.iconLink).into(ivIcon);
		final View ratingParent = ButterKnife.findById(view, R.id.ratingParent);
		if (ratingParent.getVisibility() == View.VISIBLE) {
			TextView tvRating = ButterKnife.findById(view, R.id.themeRating);
			// For example a rounded rating of "4.5" with 120 ratings shows "4.5 (120)".
			tvRating.setText(theme.ratingRounded + " (" + theme.ratingCount + ")");
			TextView tvUpdated = ButterKnife.findById(view, R.id.themeUpdated);
			tvUpdated.setText(theme.lastUpdate);
		}
	}

	/**
	 * Target of the dialog's Play Store button; the dialog and the button index are not used.
	 */
	void openPlayStore(StoreTheme theme, DialogInterface dialog, int which) {
		openStorePage(theme);
	}

	/**
	 * A null or empty list only logs an error here, with no refresh or scroll; otherwise the list
	 * is resorted and fully redrawn.
	 */
	public void updateSorting(String sortBy) {
		if (themes == null || themes.isEmpty()) {
			Log.e("StoreAdapter", "updateSorting: mList is empty");
		} else {
			sortThemes(sortBy);
			notifyDataSetChanged();
			// Scrolling to 0 shows the new first item instead of leaving the view at the old
			// offset.
			recyclerView.scrollToPosition(0);
		}
	}

	private void sortThemes(String sortBy) {
		// Lets the constructor accept a null or empty list without sorting.
		if (themes == null || themes.isEmpty()) return;
		// An unknown sortBy falls back to plain name order inside ThemeSortComparator.
		Collections.sort(themes, ThemeSortComparator.create(sortBy));
	}

	@Override
	public int getItemCount() {
		return themes.size();
	}

	/**
	 * Only affects later inflations and binds; nothing is refreshed here, so rows already created
	 * keep their current layout.
	 */
	public void setGridView(boolean gridView) {
		Log.d("StoreAdapter", "setGridView() called with: gridView = [" + gridView + "]");
		this.gridView = gridView;
	}

	/**
	 * ButterKnife.bind fills these fields through StoreAdapter$ViewHolder_ViewBinding; the four
	 * bound there as optional may be null.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		@BindView(R.id.theme_info) RelativeLayout infoContainer;
		@BindView(R.id.theme_icon) ImageView ivIcon;
		@BindView(R.id.theme_title) TextView tvTitle;
		@BindView(R.id.theme_author) TextView tvSubtitle;
		@BindView(R.id.theme_variant_no) TextView tvVariantNo;
		@BindView(R.id.theme_rating) TextView tvRating;
		@BindView(R.id.theme_downloads) TextView tvDownloads;
		@BindView(R.id.paidFreeText) TextView tvPaidFree;
		@BindView(R.id.theme_install_status) ImageView ivInstallStatus;
		@BindView(R.id.patches_indicator) ImageView ivPatchIndicator;
		@BindView(R.id.theme_style_indicator) ImageView ivStyleIndicator;
		@BindView(R.id.cvStoreItem) CardView cvStoreItem;
		@BindView(R.id.rom_indicator) ImageView ivDuCertified;
		@BindView(R.id.theme_features) LinearLayout featuresContainer;

		public ViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}
	}

	/**
	 * Feature rows for the detail dialog: "Theme style" always, plus "Instant patch support" and
	 * "DU certified" unless isOtherCategory is set, so getCount is 1 or 3. getView matches each
	 * label again to pick text, icon and availability.
	 */
	private class FeatureListAdapter extends BaseAdapter {
		private final StoreTheme theme;
		private final LayoutInflater inflater;
		private final List<String> features;

		public FeatureListAdapter(StoreTheme theme) {
			this.theme = theme;
			this.inflater = LayoutInflater.from(activity);
			this.features = new ArrayList<>();
			features.add("Theme style");
			if (!theme.isOtherCategory) {
				features.add("Instant patch support");
				features.add("DU certified");
			}
		}

		@Override
		public int getCount() {
			return features.size();
		}

		@Override
		public Object getItem(int position) {
			return getFeature(position);
		}

		public String getFeature(int position) {
			return features.get(position);
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			// These defaults apply to a label that matches no case: empty text, no icon change and
			// half opacity.
			String featureName = null;
			int featureResource = 0;
			boolean isAvailable = false;
			FeatureViewHolder holder = new FeatureViewHolder();
			// A new row stores its view lookups in the tag; a recycled row reads them back instead
			// of searching again.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.feature_list_item, null);
				holder.container = convertView.findViewById(R.id.featureItemParent);
				holder.name = convertView.findViewById(R.id.tvFeatureName);
				holder.icon = convertView.findViewById(R.id.ivFeatureImage);
				convertView.setTag(holder);
			} else {
				holder = (FeatureViewHolder) convertView.getTag();
			}
			switch (features.get(i)) {
				case "Theme style":
					isAvailable = true;
					// For the "Other" style the themeIncludes text replaces the style name, while
					// the icon still comes from getStyleIcon.
					featureName = theme.themeStyle.equals("Other") ? theme.themeIncludes : theme.themeStyle;
					featureResource = getStyleIcon(theme);
					break;
				case "DU certified":
					isAvailable = theme.duCertified;
					featureName = "DU certified";
					featureResource = R.drawable.ic_du_certified;
					break;
				case "Instant patch support":
					isAvailable = theme.hasPatches;
					featureName = "Instant patch support";
					featureResource = R.drawable.ic_flash_on_grey_24px;
					break;
			}
			// Unavailable features stay listed but dimmed, so a theme without patches shows the
			// patch row at 0.5 opacity.
			holder.container.setAlpha(isAvailable ? 1f : 0.5f);
			holder.name.setText(featureName == null ? "" : featureName);
			// Zero means no icon was chosen, so the icon a recycled row already had is left as it
			// is.
			if (featureResource != 0) holder.icon.setImageResource(featureResource);
			return convertView;
		}

		private class FeatureViewHolder {
			ImageView icon;
			TextView name;
			RelativeLayout container;
		}
	}
}
