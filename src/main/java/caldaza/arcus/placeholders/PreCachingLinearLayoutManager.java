/*
 * A LinearLayoutManager that asks RecyclerView to lay out extra space beyond the visible area, so
 * items are prepared before they scroll in.
 */
package caldaza.arcus.placeholders;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class PreCachingLinearLayoutManager extends LinearLayoutManager {
    private int extraSpace = -1;

    public PreCachingLinearLayoutManager(Context context) {
        super(context);
    }
    
    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        // extraSpace is -1 and has no setter, so 600 pixels are always returned.
        if (extraSpace > 0) {
            return extraSpace;
        }
        return 600;
    }
}
