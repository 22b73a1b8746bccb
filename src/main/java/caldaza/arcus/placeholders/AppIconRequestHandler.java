/*
 * Lets Picasso load the icons of installed apps from URIs of the form app-icon:<package>. buildUri
 * makes such a URI, and canHandleRequest claims requests by that scheme. load looks the package up
 * in the PackageManager, turns its icon drawable into a bitmap and reports it as loaded from disk.
 */
package caldaza.arcus.placeholders;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

import caldaza.commonlib.Util;

public class AppIconRequestHandler extends RequestHandler {
    private PackageManager packageManager;

    public AppIconRequestHandler(Context context) {
        packageManager = context.getPackageManager();
    }

    public static Uri buildUri(String packageName) {
        return Uri.fromParts("app-icon", packageName, null);
    }

    @Override
    public boolean canHandleRequest(Request data) {
        return "app-icon".equals(data.uri.getScheme());
    }

    @Override
    public Result load(Request data, int networkPolicy) throws IOException {
        // The package name is the URI's scheme-specific part, where buildUri puts it.
        String packageName = data.uri.getSchemeSpecificPart();

        Drawable appIcon;
        try {
            appIcon = packageManager.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package yields null rather than an exception.
            return null;
        }

        // Adaptive and vector icons are drawn onto a bitmap of their own size.
        Bitmap bitmap = Util.drawableToBitmap(appIcon);
        return new Result(bitmap, Picasso.LoadedFrom.DISK);
    }
}
