/*
 * Gathers stateless static helpers that the rest of the program calls directly. Package lookups go
 * through PackageManager and turn a missing package into null, 0 or false instead of an exception.
 * File copies use Commons IO and log and return false on IOException. The colour and bitmap
 * helpers use ColorUtils and Palette. Every intent helper ends in start, which adds
 * FLAG_ACTIVITY_NEW_TASK when the context is not an Activity. The root helpers hand one command
 * line to RootShellHelper.RootShell.runCommand, and any value a caller supplies is quoted by
 * shellQuote first.
 */
package caldaza.commonlib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import libs.root.shell.RootShellHelper;

/**
 * Shared helpers: package facts, files, UI, colours, intents and the root shell.
 */
public class Util {

    private static final String TAG = Util.class.getSimpleName();

    private Util() {
    }

    /**
     * @return the app's label, or the package name itself when the package is not installed
     */
    public static String getAppName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // NameNotFoundException is the only failure caught, so an unknown package falls back
            // to its name, as in a list that still shows entries for removed apps.
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    /**
     * @return versionName, or null when the package is not installed
     */
    public static String getAppVersion(Context context, String packageName) {
        try {
            // versionName can itself be null when a package declares none, so a null result does
            // not prove the package is missing.
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * @return the installed APK's path (ApplicationInfo.sourceDir), or null when not installed.
     * "android" gives the framework APK.
     */
    public static String getApkPath(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        // A null name is answered false without asking the package manager.
        if (packageName == null)
            return false;
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * @return the package's resources, or null when it is not installed
     */
    public static Resources getResourcesForApp(Context context, String packageName) {
        try {
            return context.getPackageManager().getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * @return the package's assets, or null when it is not installed
     */
    public static AssetManager getAssetManager(Context context, String packageName) {
        // The app's own package is served from the context directly, with no package-manager
        // lookup.
        if (context.getPackageName().equals(packageName))
            return context.getAssets();
        Resources resources = getResourcesForApp(context, packageName);
        return resources != null ? resources.getAssets() : null;
    }

    /**
     * @return the id of the resource named name of the given type in the package, or 0 when the
     * package or the resource is missing
     */
    public static int getId(Context context, String packageName, String name, String type) {
        Resources resources = getResourcesForApp(context, packageName);
        // Both a missing package and a missing resource give 0, because getIdentifier also uses 0
        // for not found, so callers cannot tell the two cases apart.
        if (resources == null || name == null)
            return 0;
        return resources.getIdentifier(name, type, packageName);
    }

    /**
     * @return the names in the package's asset folder, or null when they cannot be listed
     */
    public static String[] listAssetsFiles(Context context, String packageName, String folder) {
        AssetManager assets = getAssetManager(context, packageName);
        if (assets == null)
            return null;
        try {
            return assets.list(folder);
        } catch (IOException e) {
            Log.e(TAG, "listAssetsFiles: " + packageName + "/" + folder + ": " + e);
            return null;
        }
    }

    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Copies a file, making the destination's parent folders first.
     */
    public static boolean copyFile(String srcPath, String destPath) {
        if (srcPath == null || destPath == null) {
            Log.e(TAG, "copyFile: missing path: " + srcPath + " -> " + destPath);
            return false;
        }
        try {
            // FileUtils.copyFile overwrites an existing destination, and a missing source surfaces
            // as an IOException, which is logged here.
            FileUtils.copyFile(new File(srcPath), new File(destPath));
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copyFile: " + srcPath + " -> " + destPath + ": " + e);
            return false;
        }
    }

    /**
     * Copies one asset to destPath, making its parent folders first.
     */
    public static boolean copyAssetFile(AssetManager assets, String assetName, String destPath) {
        // Try-with-resources closes the asset stream on success and on failure, and
        // copyInputStreamToFile overwrites an existing destination.
        try (InputStream in = assets.open(assetName)) {
            FileUtils.copyInputStreamToFile(in, new File(destPath));
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copyAssetFile: " + assetName + " -> " + destPath + ": " + e);
            return false;
        }
    }

    /**
     * Copies the raw resource resId of res to destPath, making its parent folders first.
     */
    public static boolean copyRawFile(int resId, Resources res, String destPath) {
        // 0 is never a valid resource id, so it is rejected before openRawResource, which would
        // throw the unchecked Resources.NotFoundException that the catch below also handles.
        if (res == null || resId == 0) {
            Log.e(TAG, "copyRawFile: no raw resource for " + destPath);
            return false;
        }
        try (InputStream in = res.openRawResource(resId)) {
            FileUtils.copyInputStreamToFile(in, new File(destPath));
            return true;
        } catch (IOException | Resources.NotFoundException e) {
            Log.e(TAG, "copyRawFile: " + resId + " -> " + destPath + ": " + e);
            return false;
        }
    }

    /**
     * Null entries are skipped, and mkdirs on a folder that already exists simply returns false,
     * which is ignored.
     */
    public static void createFolders(String... paths) {
        for (String path : paths) {
            if (path != null)
                new File(path).mkdirs();
        }
    }

    /**
     * Empties the folder and keeps it. A missing folder is left missing.
     */
    public static void cleanDirectory(String path) {
        if (path == null)
            return;
        File dir = new File(path);
        // isDirectory is false both for a missing path and for a plain file, so neither is
        // touched.
        if (!dir.isDirectory())
            return;
        try {
            // IllegalArgumentException is caught together with IOException, so any failure from
            // Commons IO is only logged and never reaches the caller.
            FileUtils.cleanDirectory(dir);
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "cleanDirectory: " + path + ": " + e);
        }
    }

    /**
     * Deletes each file or folder; missing ones are skipped.
     */
    public static void deleteFiles(String... paths) {
        for (String path : paths) {
            // deleteQuietly removes folders recursively and never throws, so a file that cannot be
            // deleted is left without any sign.
            if (path != null)
                FileUtils.deleteQuietly(new File(path));
        }
    }

    /**
     * Writes the bitmap as PNG when the path ends in ".png", else as JPEG, making the parent
     * folders first.
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        // getParentFile is null for a bare relative name such as "cover.png", which then goes to
        // the working directory.
        if (parent != null)
            parent.mkdirs();
        // The suffix test ignores case: "Cover.PNG" gives PNG, and "icon.webp" or a name with no
        // extension gives JPEG. PNG is lossless, so the quality of 95 only affects JPEG.
        boolean png = path.toLowerCase().endsWith(".png");
        try (OutputStream out = new FileOutputStream(file)) {
            // compress reports its own failure as false, which is returned unchanged. The stream
            // is closed before the method returns.
            return bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            Log.e(TAG, "saveBitmapToFile: " + path + ": " + e);
            return false;
        }
    }

    public static void shortToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void longToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * A tablet is a screen whose smallest width is at least 600dp.
     */
    public static boolean isTablet(Context context) {
        // For example, a phone with a smallest width of 411dp gives false and a 600dp or wider
        // tablet gives true. Because the smallest width is used, the answer does not change with
        // orientation.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Turns off the change animation, so rows that are rebound do not flash.
     */
    public static void stopRecyclerItemBlinking(RecyclerView recyclerView) {
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // Only SimpleItemAnimator subclasses, such as the default animator, have this switch, so a
        // custom or null animator is left as it is.
        if (animator instanceof SimpleItemAnimator)
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        // The window draws the bar's colour only while this flag is set. Window.setStatusBarColor
        // exists from API 21 on.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }

    public static void setNavigationBarColor(Activity activity, int color) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setNavigationBarColor(color);
    }

    public static int getDeviceWidth(Context context) {
        // These are the current display metrics in pixels, so width and height swap when the
        // device rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDeviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Dark when its perceived brightness (0.299 R + 0.587 G + 0.114 B) is below half.
     */
    public static boolean isColorDark(int color) {
        // Alpha is ignored. Pure red (255,0,0) gives 0.299, which is dark. Yellow (255,255,0)
        // gives 0.886, which is light. Mid grey 128 gives 128/255 ≈ 0.502, which just counts as
        // light.
        double brightness = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return brightness < 0.5;
    }

    public static boolean isColorLight(int color) {
        return !isColorDark(color);
    }

    /**
     * Mixes 40% white into the colour.
     */
    public static int lightenColor(int color) {
        // Each channel moves 40% of the way to 255, so 100 becomes 100 + 155 × 0.4 = 162. Alpha
        // also moves toward opaque.
        return ColorUtils.blendARGB(color, Color.WHITE, 0.4f);
    }

    /**
     * Mixes 40% black into the colour.
     */
    public static int darkenColor(int color) {
        // Each channel loses 40%, so 100 becomes 60.
        return ColorUtils.blendARGB(color, Color.BLACK, 0.4f);
    }

    /**
     * @return the muted colour of the image the view shows, or 0 when it shows no bitmap or none
     * was found
     */
    public static int getColorFromImage(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        // Vector, adaptive and colour drawables give 0 here. Because 0 is also a real ARGB value
        // (transparent black), callers cannot tell "none" from that colour.
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null)
            return 0;
        // Palette.generate runs synchronously, so this call does the colour analysis on the
        // caller's thread.
        return Palette.from(((BitmapDrawable) drawable).getBitmap()).generate().getMutedColor(0);
    }

    /**
     * @return the drawable's bitmap, or the drawable drawn on a new bitmap of its size when it holds
     * none (an adaptive or vector launcher icon)
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
            return ((BitmapDrawable) drawable).getBitmap();
        // Drawables with no intrinsic size report -1, so Math.max turns that into a 1×1 bitmap
        // instead of letting createBitmap reject the size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        // A drawable paints only inside its bounds, so without setBounds the new bitmap would stay
        // empty.
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * @return the bitmap's vibrant swatch, else its dominant one, or null
     */
    public static Palette.Swatch getSwatcheFromBitmap(Bitmap bitmap) {
        Palette palette = Palette.from(bitmap).generate();
        Palette.Swatch swatch = palette.getVibrantSwatch();
        // The result is null only when the palette found neither swatch.
        return swatch != null ? swatch : palette.getDominantSwatch();
    }

    public static void openLink(Context context, String url) {
        // Uri.parse does not check the text, so a URL that no app can open makes startActivity
        // throw ActivityNotFoundException to the caller.
        startView(context, Uri.parse(url));
    }

    /**
     * Opens the package's store page, in the store app when there is one, else on the web.
     */
    public static void rateApp(Context context, String packageName) {
        try {
            // startActivity throws ActivityNotFoundException when no app handles the market
            // scheme, and that triggers the web fallback. A failure of the fallback itself is not
            // caught.
            startView(context, Uri.parse("market://details?id=" + packageName));
        } catch (ActivityNotFoundException e) {
            startView(context, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
    }

    /**
     * Opens the store's list of the developer's apps, in the store app when there is one, else on
     * the web.
     */
    public static void openDeveloperPage(Context context, String developerName) {
        // Uri.encode escapes the colon and spaces, so a developer name of "Sample Studio" becomes
        // "pub%3ASample%20Studio" in the query.
        String query = "pub:" + developerName;
        try {
            startView(context, Uri.parse("market://search?q=" + Uri.encode(query)));
        } catch (ActivityNotFoundException e) {
            startView(context, Uri.parse("https://play.google.com/store/search?q=" + Uri.encode(query) + "&c=apps"));
        }
    }

    /**
     * Hands the APK file to the package installer: from Android 7 through the app's FileProvider
     * (a file:// URI may no longer leave the app), with read access granted.
     */
    public static void installApk(Context context, String apkPath) {
        File apk = new File(apkPath);
        // FileProvider.getUriForFile throws IllegalArgumentException unless the manifest declares
        // a provider with the authority "<package>.fileprovider" whose paths cover the APK's
        // location.
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk)
                : Uri.fromFile(apk);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, intent);
    }

    /**
     * Asks the system to uninstall the package.
     */
    public static void uninstallApp(Context context, String packageName) {
        // The system shows its own confirmation before removing anything, and the caller is not
        // told the outcome.
        start(context, new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no default network, and isConnected is false
        // while a network is still connecting.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    private static void startView(Context context, Uri uri) {
        start(context, new Intent(Intent.ACTION_VIEW, uri));
    }

    private static void start(Context context, Intent intent) {
        // Outside an activity a new task is needed.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * @return true when the root shell is granted (it takes a harmless "id")
     */
    public static boolean checkRoot() {
        // The boolean from runCommand is passed through unchanged, so a denied root request or a
        // failed "id" both give false.
        return RootShellHelper.RootShell.runCommand("id");
    }

    public static boolean rootInstallApk(String apkPath) {
        // With -r, pm replaces an existing install of the same package and keeps its data.
        return RootShellHelper.RootShell.runCommand("pm install -r " + shellQuote(apkPath));
    }

    public static boolean rootUninstallApk(String packageName) {
        return RootShellHelper.RootShell.runCommand("pm uninstall " + shellQuote(packageName));
    }

    /**
     * Kills SystemUI, which the system then starts again.
     */
    public static boolean restartSystemUI() {
        return RootShellHelper.RootShell.runCommand("pkill -f com.android.systemui");
    }

    /** Wraps a value in single quotes so the root shell reads it as one literal word. */
    private static String shellQuote(String value) {
        // Each embedded quote closes the quoted run, adds an escaped quote and reopens it, so it's
        // becomes 'it'\''s', one word to the shell.
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * Makes a display name from a font file's base name: "_" and "-" become spaces, words joined
     * in camel case are split, and each word starts upper case. "roboto_condensed" and
     * "RobotoCondensed" both give "Roboto Condensed".
     */
    public static String getProperFileName(String baseName) {
        // Hyphens and underscores collapse to one space, and a space is inserted only where a
        // lower-case letter meets an upper-case one. "open-sans__Bold" becomes "open sans Bold",
        // while "HTMLParser" has no such boundary and stays one word.
        String spaced = baseName.replaceAll("[_\\-]+", " ")
                .replaceAll("(?<=\\p{Ll})(?=\\p{Lu})", " ")
                .trim();
        StringBuilder sb = new StringBuilder();
        for (String word : spaced.split("\\s+")) {
            // After trim, an empty piece can only come from an empty input, whose split gives
            // [""], so "" returns "".
            if (word.isEmpty())
                continue;
            if (sb.length() > 0)
                sb.append(' ');
            // Only the first letter is raised; the rest keeps its case, so "Bold" and "bold" both
            // become "Bold".
            sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return sb.toString();
    }
}
