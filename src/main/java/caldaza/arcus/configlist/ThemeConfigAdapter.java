/*
 * RecyclerView adapter that turns a list of ThemeConfig into cards. onCreateViewHolder inflates a
 * card and applies compact styling on phones. onBindViewHolder loads the preview through Picasso,
 * writes the titles and update badge, and attaches a ThemeConfigClickListener. A tap routes back
 * into openConfig, which records the config as active and starts ConfigEditActivity with the
 * config parcel-wrapped as an extra. Two public flags shape the output: compactView and
 * notifyOnSelect.
 */
package caldaza.arcus.configlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.parceler.Parcels;

import java.util.List;

import caldaza.arcus.R;
import caldaza.arcus.configedit.ConfigEditActivity;
import caldaza.arcus.support.ArcusConst;
import caldaza.commonlib.Prefs;
import caldaza.commonlib.Util;

public class ThemeConfigAdapter
    extends RecyclerView.Adapter<ThemeConfigAdapter.ThemeConfigViewHolder> {

    private final Activity activity;
    /**
     * Used by reference, not copied: positions and getItemCount follow whatever list the caller
     * passed.
     */
    private List<ThemeConfig> configs;
    /**
     * Read when each view holder is created and again on every bind for the preview choice.
     * Holders styled before a change keep their old layout.
     */
    public boolean compactView;
    /**
     * When true, the titles swap so the active app name leads, and opening a config also updates
     * ArcusConst's font selection. It starts false and is only changed by callers.
     */
    public boolean notifyOnSelect;

    public ThemeConfigAdapter(Activity activity, List<ThemeConfig> configs,
        boolean compactView) {
        this.activity = activity;
        this.configs = configs;
        this.compactView = compactView;
        notifyOnSelect = false;
    }


    @Override
    public void onBindViewHolder(ThemeConfigViewHolder holder, int position) {

        // Every bind rewrites the image, texts and click listener, because a recycled holder still
        // shows the previous item's content.
        ThemeConfig config = configs.get(position);
        loadPreviewImage(holder, config, this.activity);

        bindTitles(holder, config, notifyOnSelect);
        holder.cardView.setOnClickListener(createClickListener(config));
    }


    @Override
    public ThemeConfigViewHolder onCreateViewHolder(
        ViewGroup parent,
        int viewType) {

        View view;
        view = LayoutInflater.from(this.activity).inflate(R.layout.config_list_item, parent,
            false);
        // applyPreviewStyle itself does nothing on tablets, so compact styling only changes phone
        // cards.
        if (this.compactView) {
            applyPreviewStyle(view, this.activity);
        }
        return new ThemeConfigViewHolder(view, this.compactView);
    }

    @Override
    public int getItemCount() {
        return configs.size();
    }

    private View.OnClickListener createClickListener(final ThemeConfig config) {
        return ThemeConfigClickListener.create(this, config);
    }

    void openConfig(ThemeConfig config, View view) {
        Intent intent = new Intent(activity, ConfigEditActivity.class);
        Log.d("ConfigListAdapter", "buildClickListener() called with: config = [" + config.configName + "]");
        intent.putExtra(ThemeConfig.PARCEL_KEY, Parcels.wrap(config));
        // The temporary patch file comes from static state on ConfigListActivity and is attached
        // only while its flag is set.
        if (ConfigListActivity.hasTempPatchFile) {
            intent.putExtra("TEMP_PATCH_FILE", ConfigListActivity.tempPatchFile);
        }
        // The chosen config's name is saved as "ACTIVE_CONFIG" before the edit screen starts.
        Prefs.with(activity).saveString("ACTIVE_CONFIG", config.configName);
        activity.startActivity(intent);

        // Runs after startActivity, passing the config's activePkgName to setSelectedFontPackage
        // and null to setDefaultArcusFont.
        if (notifyOnSelect) {
            ArcusConst.setSelectedFontPackage(activity, config.activePkgName);
            ArcusConst.setDefaultArcusFont(activity, null);
        }
    }

    private void applyPreviewStyle(View view, Context context) {
        if (!Util.isTablet(context)) {
            ImageView configCover = (ImageView) view.findViewById(R.id.config_preview);
            configCover.setAdjustViewBounds(false);
            // Layout heights are in pixels, so this is a fixed 500px preview whatever the screen
            // density, cropped from the centre.
            configCover.getLayoutParams().height = 500;
            configCover.setScaleType(ImageView.ScaleType.CENTER_CROP);

        }
    }

    private static void bindTitles(ThemeConfigViewHolder holder, ThemeConfig config,
        boolean notifyOnSelect) {

        // Hidden first so a recycled holder that once showed an update badge does not keep it.
        holder.updateStatusView.setVisibility(View.GONE);

        String availableVersion = config.themeVersion;
        String version = config.versionPrefix;

        if (config.isInstalled) {
            String installedVersion = config.installedVersion;

            // Example: versionPrefix "v", themeVersion "2.0", installedVersion "1.5". Installed
            // with an update, the subtitle becomes "v1.5" and the badge "UPDATE (v2.0)". Installed
            // without one, it is "v1.5". Not installed, it is "v2.0".
            if (config.isUpdateAvailable) {
                availableVersion =
                    version + availableVersion;
                version = version + installedVersion;
                holder.updateStatusView.setVisibility(View.VISIBLE);
                holder.updateStatusView.setText("UPDATE"
                    + " ("
                    + availableVersion
                    + ")");
            } else {
                version = version + installedVersion;
            }
        } else {
            version = (version + availableVersion);
        }

        // With notifyOnSelect the subtitle combines name and version, e.g. "Dark (v1.5)", and the
        // title shows activeAppName instead.
        if (!notifyOnSelect) {
            holder.titleView.setText(config.displayName);
            holder.subtitleView.setText(version);
        } else {
            holder.subtitleView.setText(config.displayName + " (" + version + ")");
            holder.titleView.setText(config.activeAppName);
        }
    }

    private void loadPreviewImage(ThemeConfigViewHolder holder, ThemeConfig config,
        Context context) {

        String packageName = config.activePkgName;

        // A drawableId of 0 means the config has no preview, so the bundled default is used.
        if (config.drawableId != 0) {
            String imgUri = "android.resource://" + packageName + "/drawable/";
            imgUri += compactView && config.hasCompactDrawable != 0 ?
                config.configName + "_compact" : config.configName;
            Uri imgResourceUri = Uri.parse(imgUri);
            Picasso.
                with(context)
                .load(imgResourceUri)
                .placeholder(R.drawable.default_config_preview)
                .into(holder.previewImage);
        } else {
            // A recycled card would otherwise keep another config's preview.
            Picasso.with(context).cancelRequest(holder.previewImage);
            holder.previewImage.setImageResource(R.drawable.default_config_preview);
        }
    }

    /**
     * Caches the child views of config_list_item once per holder, so binding does no repeated
     * findViewById lookups.
     */
    public static class ThemeConfigViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout containerLayout;
        public final CardView cardView;
        public final RelativeLayout textBackground;
        public final TextView titleView;
        public final TextView subtitleView;
        public final TextView updateStatusView;
        public final ImageView previewImage;

        public ThemeConfigViewHolder(View view, boolean compactView) {
            super(view);

            containerLayout = (LinearLayout) view.findViewById(R.id.configContainer);
            cardView = (CardView) view.findViewById(R.id.configListCard);
            textBackground = (RelativeLayout) view.findViewById(R.id.mTextViewBackground);
            titleView = (TextView) view.findViewById(R.id.config_title);
            subtitleView = (TextView) view.findViewById(R.id.config_subtitle);
            updateStatusView = (TextView) view.findViewById(R.id.config_update_status);
            previewImage = (ImageView) view.findViewById(R.id.config_preview);
        }
    }
}
