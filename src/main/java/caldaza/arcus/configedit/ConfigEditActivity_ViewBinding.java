/*
 * Wires ConfigEditActivity's view fields to the inflated layout by id, and releases them on
 * unbind. Typed lookups through findRequiredViewAsType fail at once if a view is missing or has
 * the wrong class. The three card fields use findRequiredView and are stored as plain View, so
 * only their presence is checked. The description string given with each lookup names the field
 * for the failure message. unbind nulls every field and then its own target, so a second call
 * throws.
 */
package caldaza.arcus.configedit;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.flipboard.bottomsheet.BottomSheetLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import caldaza.arcus.R;

public class ConfigEditActivity_ViewBinding<T extends ConfigEditActivity> implements Unbinder {
    protected T target;

    public ConfigEditActivity_ViewBinding(T target, View source) {
        this.target = target;
        // Each field's type must match the view class in the layout, for example CoordinatorLayout
        // for configEditRootLayout and Switch for wallSwitch and fontSwitch.
        target.bts = Utils.findRequiredViewAsType(source, R.id.bottomsheet, "field 'bts'", BottomSheetLayout.class);
        target.rootLayout = Utils.findRequiredViewAsType(source, R.id.configEditRootLayout, "field 'rootLayout'", CoordinatorLayout.class);
        target.cvHeader = Utils.findRequiredViewAsType(source, R.id.config_preview_top, "field 'cvHeader'", CardView.class);
        target.screenshotsLayout = Utils.findRequiredViewAsType(source, R.id.screenshotsLayout, "field 'screenshotsLayout'", RelativeLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.wallSwitch = Utils.findRequiredViewAsType(source, R.id.wallSwitch, "field 'wallSwitch'", Switch.class);
        target.fontSwitch = Utils.findRequiredViewAsType(source, R.id.fontSwitch, "field 'fontSwitch'", Switch.class);
        target.tvResetFonts = Utils.findRequiredViewAsType(source, R.id.resetFonts, "field 'tvResetFonts'", TextView.class);
        target.tvShowScreens = Utils.findRequiredViewAsType(source, R.id.showHideScreenshots, "field 'tvShowScreens'", TextView.class);
        target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
        target.iv = Utils.findRequiredViewAsType(source, R.id.config_preview, "field 'iv'", ImageView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.theme_name_on_preview, "field 'tvTitle'", TextView.class);
        target.tvSubtitle = Utils.findRequiredViewAsType(source, R.id.config_name_on_preview, "field 'tvSubtitle'", TextView.class);
        target.tvVersion = Utils.findRequiredViewAsType(source, R.id.theme_version_on_preview, "field 'tvVersion'", TextView.class);
        // The cards are looked up without a cast, so any view class in the layout is accepted.
        View view;
        view = Utils.findRequiredView(source, R.id.homeWallCard, "field 'homeWallLayout'");
        target.homeWallLayout = view;
        view = Utils.findRequiredView(source, R.id.lockWallCard, "field 'lockWallLayout'");
        target.lockWallLayout = view;
        view = Utils.findRequiredView(source, R.id.fontsCard, "field 'fontsLayout'");
        target.fontsLayout = view;
    }

    @Override
    public void unbind() {
        T target = this.target;
        // The clear order does not matter. What keeps the rule is nulling target last, so bindings
        // can be cleared only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.bts = null;
        target.rootLayout = null;
        target.cvHeader = null;
        target.screenshotsLayout = null;
        target.recyclerView = null;
        target.wallSwitch = null;
        target.fontSwitch = null;
        target.tvResetFonts = null;
        target.tvShowScreens = null;
        target.fab = null;
        target.iv = null;
        target.tvTitle = null;
        target.tvSubtitle = null;
        target.tvVersion = null;
        target.homeWallLayout = null;
        target.lockWallLayout = null;
        target.fontsLayout = null;

        this.target = null;
    }
}
