/*
 * Dialog click listener that keeps a list handed in at creation and passes it, together with the
 * dialog and the tapped item index, to StoreActivty.onSortSelected on every click.
 */
package caldaza.arcus.store;

import android.content.DialogInterface;

import java.util.List;

final class SortDialogClickListener implements DialogInterface.OnClickListener {
	private final StoreActivty activity;
	private final List sortList;

	private SortDialogClickListener(StoreActivty activity, List list) {
		this.activity = activity;
		sortList = list;
	}

	public static DialogInterface.OnClickListener create(StoreActivty activity, List list) {
		return new SortDialogClickListener(activity, list);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.onSortSelected(sortList, dialog, which);
	}
}
