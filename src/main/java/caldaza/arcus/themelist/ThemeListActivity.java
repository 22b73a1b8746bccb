package caldaza.arcus.themelist;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;

import com.anjlab.android.iab.v3.SkuDetails;

import java.util.List;

/** Compile-only skeleton; [launcher] writes it. */
public class ThemeListActivity extends AppCompatActivity implements ThemeLoadTask.ThemesLoadedListener {

    public static SkuDetails skuDetails;

    @Override
    public void onThemesLoaded(List<Theme> themes) {
        throw new UnsupportedOperationException("[launcher]");
    }

    void loadThemeList() {
        throw new UnsupportedOperationException("[launcher]");
    }

    void onToggleChanged(Context context, CompoundButton button, boolean isChecked) {
        throw new UnsupportedOperationException("[launcher]");
    }

    void onListDialogClick(List themes, DialogInterface dialog, int which) {
        throw new UnsupportedOperationException("[launcher]");
    }

    void applyPosition(int position) {
        throw new UnsupportedOperationException("[launcher]");
    }
}
