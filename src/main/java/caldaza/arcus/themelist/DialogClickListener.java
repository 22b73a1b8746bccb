package caldaza.arcus.themelist;

import android.content.DialogInterface;

import java.util.List;

/**
 * Keeps the themes list it was created with. The clicked index is passed along with it, so the
 * index refers to that list.
 */
final /* lambda */ class DialogClickListener implements DialogInterface.OnClickListener {
    private final ThemeListActivity activity;
    private final List themes;

    private DialogClickListener(ThemeListActivity activity, List themes) {
        this.activity = activity;
        this.themes = themes;
    }

    public static DialogInterface.OnClickListener of(ThemeListActivity activity, List themes) {
        return new DialogClickListener(activity, themes);
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        activity.onListDialogClick(themes, dialogInterface, i);
    }
}
