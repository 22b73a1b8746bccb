/*
 * Stand-in for Flipboard's bottomsheet-commons MenuSheetView, which no registry serves. It inflates a
 * menu resource into a real android.view.Menu and shows each visible item as a row (LIST) or a cell
 * (GRID) with its icon, title and, when it differs from the title, its condensed title; clicking a
 * row hands that MenuItem to the listener. Rows follow the menu again on updateMenu().
 */
package com.flipboard.bottomsheet.commons;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class MenuSheetView extends FrameLayout {

    public enum MenuType { LIST, GRID }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    private final MenuBuilder menu;
    private final MenuType menuType;
    private final OnMenuItemClickListener listener;
    private final ViewGroup items;

    public MenuSheetView(Context context, MenuType menuType, CharSequence title, OnMenuItemClickListener listener) {
        super(context);
        this.menu = new MenuBuilder(context);
        this.menuType = menuType;
        this.listener = listener;

        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
        setBackgroundColor(a.getColor(0, Color.WHITE));
        a.recycle();

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        if (title != null) {
            TextView header = new TextView(context);
            TextViewCompat.setTextAppearance(header, android.R.style.TextAppearance_Medium);
            header.setText(title);
            header.setPadding(dp(16), dp(16), dp(16), dp(8));
            column.addView(header);
        }
        if (menuType == MenuType.GRID) {
            GridLayout grid = new GridLayout(context);
            grid.setColumnCount(3);
            items = grid;
        } else {
            LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            items = list;
        }
        column.addView(items, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        ScrollView scroll = new ScrollView(context);
        scroll.addView(column);
        addView(scroll);
    }

    public void inflateMenu(int menuRes) {
        new SupportMenuInflater(getContext()).inflate(menuRes, menu);
        updateMenu();
    }

    public Menu getMenu() {
        return menu;
    }

    /** Rebuilds the rows from the menu's items as they are now. */
    public void updateMenu() {
        items.removeAllViews();
        // Items go out flat, in menu order, keeping only visible ones. Unlike Flipboard's
        // MenuSheetView, this stub draws no separator between item groups in a list and does not
        // expand an item's submenu into its own rows.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (!item.isVisible())
                continue;
            if (menuType == MenuType.GRID) {
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED),
                        GridLayout.spec(GridLayout.UNDEFINED, 1f));
                params.width = 0;
                items.addView(createRow(item), params);
            } else {
                items.addView(createRow(item), new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    private View createRow(final MenuItem item) {
        Context context = getContext();
        boolean grid = menuType == MenuType.GRID;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(grid ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        row.setGravity(grid ? Gravity.CENTER_HORIZONTAL : Gravity.CENTER_VERTICAL);
        row.setMinimumHeight(dp(56));
        row.setPadding(dp(16), dp(8), dp(16), dp(8));

        if (item.getIcon() != null) {
            ImageView icon = new ImageView(context);
            icon.setImageDrawable(item.getIcon());
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(24), dp(24));
            if (grid) iconParams.bottomMargin = dp(8); else iconParams.rightMargin = dp(32);
            row.addView(icon, iconParams);
        }

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(grid ? Gravity.CENTER_HORIZONTAL : Gravity.START);
        TextView titleView = new TextView(context);
        TextViewCompat.setTextAppearance(titleView, android.R.style.TextAppearance_Medium);
        titleView.setText(item.getTitle());
        texts.addView(titleView);
        CharSequence condensed = item.getTitleCondensed();
        if (!TextUtils.isEmpty(condensed) && !TextUtils.equals(condensed, item.getTitle())) {
            TextView condensedView = new TextView(context);
            TextViewCompat.setTextAppearance(condensedView, android.R.style.TextAppearance_Small);
            condensedView.setText(condensed);
            texts.addView(condensedView);
        }
        row.addView(texts);

        row.setEnabled(item.isEnabled());
        row.setOnClickListener(v -> listener.onMenuItemClick(item));
        return row;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
