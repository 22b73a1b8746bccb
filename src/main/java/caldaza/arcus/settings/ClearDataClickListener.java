/*
 * Holds one shared, stateless instance. A click on the dialog button it is attached to empties the
 * app's folder on external storage through Util.cleanDirectory, whatever button index arrives.
 */
package caldaza.arcus.settings;

import android.content.DialogInterface;
import android.os.Environment;


import caldaza.commonlib.Util;

final class ClearDataClickListener implements DialogInterface.OnClickListener
{
    private static final ClearDataClickListener INSTANCE = new ClearDataClickListener();

    private ClearDataClickListener() {
    }

    public static DialogInterface.OnClickListener getInstance() {
        return ClearDataClickListener.INSTANCE;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        Util.cleanDirectory(Environment.getExternalStorageDirectory() + "/Arcus/");
    }
}
