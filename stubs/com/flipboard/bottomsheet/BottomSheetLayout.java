/*
 * Stand-in for Flipboard's bottomsheet library (BottomSheetLayout), which no registry serves. A
 * FrameLayout around the screen's content: it shows a given sheet view at its bottom over a shade
 * that covers the content, and dismisses it (also when the shade is tapped).
 */
package com.flipboard.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class BottomSheetLayout extends FrameLayout {

    private View shade;
    private View sheetView;

    public BottomSheetLayout(Context context) {
        super(context);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isSheetShowing() {
        return sheetView != null;
    }

    /** Shows the sheet over the content, replacing a sheet already shown. */
    public void showWithSheetView(View sheet) {
        // The sheet is added at once in its final place, with no slide-in animation or peeked
        // state, unlike the library, which animates it up to a peek height.
        dismissSheet();
        shade = new View(getContext());
        shade.setBackgroundColor(0x66000000);
        shade.setOnClickListener(v -> dismissSheet());
        addView(shade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(sheet, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        sheetView = sheet;
    }

    public void dismissSheet() {
        if (sheetView == null)
            return;
        removeView(sheetView);
        removeView(shade);
        sheetView = null;
        shade = null;
    }
}
