/*
 * A PreferenceCategory whose title is drawn in the colour R.color.blk. The four constructors only
 * pass their arguments on to the superclass.
 */
package caldaza.arcus.placeholders;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import caldaza.arcus.R;

public class MyPreferenceCategory extends PreferenceCategory {

    public MyPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MyPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyPreferenceCategory(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The cast relies on the superclass view being a TextView. The colour is set each time a
        // view is created and is resolved through the parent's context.
        TextView titleView = (TextView) super.onCreateView(parent);
        titleView.setTextColor(ContextCompat.getColor(parent.getContext(),R.color.blk));
        return titleView;
    }
}
