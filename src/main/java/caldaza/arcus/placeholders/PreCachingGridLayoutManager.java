/*
 * A GridLayoutManager that asks RecyclerView to lay out extra space beyond the visible area, so
 * rows are prepared before they scroll in.
 */
package caldaza.arcus.placeholders;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

public class PreCachingGridLayoutManager extends GridLayoutManager {
    private int extraSpace = -1;

    public PreCachingGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
    
    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        // extraSpace is -1 and has no setter, so this always returns 600 pixels.
        if (extraSpace > 0) {
            return extraSpace;
        }
        return 600;
    }

}
