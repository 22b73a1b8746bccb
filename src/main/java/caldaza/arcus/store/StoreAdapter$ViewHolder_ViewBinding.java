/*
 * Fills a StoreAdapter.ViewHolder's view fields by looking up each view id inside the row's root
 * view, and clears them again on unbind. The constructor does every lookup at once; unbind works
 * only once afterwards, because it nulls the stored target and a second call throws
 * IllegalStateException. Ten fields are required and four (tvVariantNo, tvPaidFree, tvDownloads,
 * ivIcon) optional, which is why StoreAdapter null-checks exactly those four.
 */
package caldaza.arcus.store;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import caldaza.arcus.R;

public class StoreAdapter$ViewHolder_ViewBinding<T extends StoreAdapter.ViewHolder> implements Unbinder {
    /**
     * The holder being filled; it becomes null after unbind, and the guard in unbind relies on
     * that.
     */
    protected T target;

    public StoreAdapter$ViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        // A required lookup throws IllegalStateException if the id is absent from the inflated row
        // layout; the quoted text names the field in that error message.
        target.tvTitle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.theme_title, "field 'tvTitle'", TextView.class);
        target.tvSubtitle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.theme_author, "field 'tvSubtitle'", TextView.class);
        target.infoContainer = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.theme_info, "field 'infoContainer'", RelativeLayout.class);
        // Optional lookups leave the field null when the id is absent from the inflated layout,
        // instead of throwing.
        target.tvVariantNo = butterknife.internal.Utils.findOptionalViewAsType(source, R.id.theme_variant_no, "field 'tvVariantNo'", TextView.class);
        target.tvRating = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.theme_rating, "field 'tvRating'", TextView.class);
        target.tvPaidFree = butterknife.internal.Utils.findOptionalViewAsType(source, R.id.paidFreeText, "field 'tvPaidFree'", TextView.class);
        target.tvDownloads = butterknife.internal.Utils.findOptionalViewAsType(source, R.id.theme_downloads, "field 'tvDownloads'", TextView.class);
        target.ivInstallStatus = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.theme_install_status, "field 'ivInstallStatus'", ImageView.class);
        target.ivPatchIndicator = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.patches_indicator, "field 'ivPatchIndicator'", ImageView.class);
        target.ivStyleIndicator = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.theme_style_indicator, "field 'ivStyleIndicator'", ImageView.class);
        target.cvStoreItem = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.cvStoreItem, "field 'cvStoreItem'", CardView.class);
        target.ivDuCertified = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rom_indicator, "field 'ivDuCertified'", ImageView.class);
        target.ivIcon = butterknife.internal.Utils.findOptionalViewAsType(source, R.id.theme_icon, "field 'ivIcon'", ImageView.class);
        target.featuresContainer = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.theme_features, "field 'featuresContainer'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Rejects a second unbind, because the first one sets target to null at the end.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvTitle = null;
        target.tvSubtitle = null;
        target.infoContainer = null;
        target.tvVariantNo = null;
        target.tvRating = null;
        target.tvPaidFree = null;
        target.tvDownloads = null;
        target.ivInstallStatus = null;
        target.ivPatchIndicator = null;
        target.ivStyleIndicator = null;
        target.cvStoreItem = null;
        target.ivDuCertified = null;
        target.ivIcon = null;
        target.featuresContainer = null;

        // Clearing target makes this binding single-use and releases the holder it was filling.
        this.target = null;
    }
}
