package caldaza.arcus.themelist;

import android.content.DialogInterface;

import java.util.List;

/**
 * Keeps the sort modes list it was created with. The clicked index is passed along with it, so the
 * index refers to that list.
 */
final class DialogClickListener implements DialogInterface.OnClickListener {
    private final ThemeListActivity activity;
    private final List sortModes;

    private DialogClickListener(ThemeListActivity activity, List sortModes) {
        this.activity = activity;
        this.sortModes = sortModes;
    }

    public static DialogInterface.OnClickListener of(ThemeListActivity activity, List sortModes) {
        return new DialogClickListener(activity, sortModes);
    }

    public void onClick(DialogInterface dialogInterface, int which) {
        activity.onSortDialogClick(sortModes, dialogInterface, which);
    }
}
