/*
 * Loads one drawable by id from another installed package's resources in the background, then sets
 * it on an ImageView on the main thread. doInBackground stores the result in a field, and
 * onPostExecute reads it; AsyncTask runs those two steps in that order.
 */
package caldaza.arcus.screenshots;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import caldaza.commonlib.Util;

public class ScreenshotLoadTask extends AsyncTask<Void, Void, Void> {

    private final Context context;
    private final ImageView imageView;
    private final String packageName;
    /**
     * Written on the background thread and read only in onPostExecute.
     */
    private Drawable drawable;
    private int drawableId;

    public ScreenshotLoadTask(Context ctx, String packageName,
                              ImageView imageView, int drawableId) {
        context = ctx;
        this.packageName = packageName;
        this.imageView = imageView;
        this.drawableId = drawableId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Loads the drawable from the theme package's resources
        Resources res = Util.getResourcesForApp(context, packageName);
        // The id must belong to packageName, since it is resolved in that package's Resources. The
        // null theme loads the drawable without theme attributes.
        drawable = res.getDrawable(drawableId, null);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        imageView.setImageDrawable(drawable);
    }
}
