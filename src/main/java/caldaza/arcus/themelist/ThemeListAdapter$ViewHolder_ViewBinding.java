/*
 * Binds the views of one theme list row to the matching ViewHolder fields by resource id, and
 * clears them again on unbind. Every view is required except the icon, which may be absent from a
 * layout. Only the list-style adapter path loads an icon into it.
 */
package caldaza.arcus.themelist;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import caldaza.arcus.R;

public class ThemeListAdapter$ViewHolder_ViewBinding<T extends ThemeListAdapter.ViewHolder> implements Unbinder {

  protected T target;

  /**
   * findRequiredViewAsType fails when the id is missing from the inflated row.
   * findOptionalViewAsType leaves ivIcon null instead, so any code touching ivIcon must allow for
   * a layout without it.
   */
  public ThemeListAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.theme_title, "field \'tvTitle\'", TextView.class);
    target.tvSubtitle = Utils.findRequiredViewAsType(source, R.id.theme_author, "field \'tvSubtitle\'", TextView.class);
    target.ivPreview = Utils.findRequiredViewAsType(source, R.id.theme_preview, "field \'ivPreview\'", ImageView.class);
    target.tvVariantNo = Utils.findRequiredViewAsType(source, R.id.theme_variant_no, "field \'tvVariantNo\'", TextView.class);
    target.ivPatchIndicator = Utils.findRequiredViewAsType(source, R.id.patches_indicator, "field \'ivPatchIndicator\'", ImageView.class);
    target.ivDuCertified = Utils.findRequiredViewAsType(source, R.id.rom_indicator, "field \'ivDuCertified\'", ImageView.class);
    target.mTextContainer = Utils.findRequiredViewAsType(source, R.id.mTextContainer, "field \'mTextContainer\'", LinearLayout.class);
    target.cardView = Utils.findRequiredViewAsType(source, R.id.cardView, "field \'cardView\'", CardView.class);
    target.ivIcon = Utils.findOptionalViewAsType(source, R.id.theme_icon, "field \'ivIcon\'", ImageView.class);
  }

  @Override
  public void unbind() {
    // Nulling every field releases the row's views. Clearing target makes a second unbind throw
    // rather than pass silently.
    ThemeListAdapter.ViewHolder target = this.target;
    if(target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    } else {
      target.tvTitle = null;
      target.tvSubtitle = null;
      target.ivPreview = null;
      target.tvVariantNo = null;
      target.ivPatchIndicator = null;
      target.ivDuCertified = null;
      target.mTextContainer = null;
      target.cardView = null;
      target.ivIcon = null;
      this.target = null;
    }
  }
}
