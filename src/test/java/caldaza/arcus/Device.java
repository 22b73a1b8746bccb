/*
 * Sets up Robolectric's package manager so the code under test sees installed packages as it would
 * on a device. Each test calls reset, directly or through withSamples, before building activities,
 * then installs APKs by path. install parses the archive, points its source path at the file and
 * registers its Resources and launcher icon, so lookups by package name reach real resources and
 * assets. installBare and installFramework add entries without parsing anything. buildApk and
 * badging run aapt, and runUntil pumps the background executor and the main looper for
 * asynchronous tests. The class holds no state of its own; everything lives in the Robolectric
 * environment.
 */
package caldaza.arcus;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as an Android device does it: installs APKs into Robolectric's package manager
 * (parsed from the file, with their real resources and assets), and the framework package that aapt
 * links against. The sample theme APKs are built from stubs/sampletheme into the folder the
 * system property sample.dir names.
 */
public final class Device {

    /**
     * The package names declared by the sample APKs' manifests, which the tests use for lookups.
     */
    public static final String NEBULA = "com.sample.nebula";
    public static final String AURORA = "com.sample.aurora";

    private Device() {
    }

    public static String sampleApk(String name) {
        // Without the property, sampleApk("nebula") gives "target/sample/nebula.apk", which is
        // relative to the working directory.
        return System.getProperty("sample.dir", "target/sample") + "/" + name + ".apk";
    }

    /**
     * A fresh device for each test: the app's Prefs singleton forgets the last test's app. Retrofit
     * takes the VM's name once to choose its platform: as on a device (Dalvik), it then answers
     * calls on the main looper.
     */
    public static Application reset() {
        try {
            // The field is private, so reflection is needed. Clearing it drops the instance kept
            // from the previous test's application.
            Field singleton = Class.forName("caldaza.commonlib.Prefs").getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
            String vm = System.getProperty("java.vm.name");
            // Class.forName initializes Platform, whose choice is fixed during static
            // initialization. Only the first load in a class loader sees "Dalvik"; later calls
            // find the class already initialized. The real name is restored right afterwards for
            // all other code.
            System.setProperty("java.vm.name", "Dalvik");
            Class.forName("retrofit2.Platform");
            System.setProperty("java.vm.name", vm);
        } catch (ReflectiveOperationException e) {
            // A reflection failure means the test setup itself is broken, so the test fails at
            // once.
            throw new AssertionError(e);
        }
        return RuntimeEnvironment.getApplication();
    }

    /** Installs both sample themes and the framework package. */
    public static Application withSamples() {
        Application app = reset();
        installFramework();
        install(sampleApk("nebula"));
        install(sampleApk("aurora"));
        return app;
    }

    public static PackageInfo install(String apkPath) {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // getPackageArchiveInfo returns null when the file is missing or cannot be parsed.
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
        if (info == null)
            throw new AssertionError("not an APK: " + apkPath);
        // Absolute source paths let createPackageContext load the APK's resources, and let
        // Util.getApkPath return a usable path whatever the working directory.
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = new File(apkPath).getAbsolutePath();
        shadowOf(pm).installPackage(info);
        try {
            Resources resources = app.createPackageContext(info.packageName, 0).getResources();
            // Registering the Resources makes getResourcesForApplication return this APK's real
            // resources for the package name.
            ShadowPackageManager.resources.put(info.packageName, resources);
            // the launcher icon, as the device's package manager draws it
            if (info.applicationInfo.icon != 0)
                shadowOf(pm).setApplicationIcon(info.packageName, resources.getDrawable(info.applicationInfo.icon, null));
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        return info;
    }

    /** A package known by name and version only, as a generated config package is. */
    public static void installBare(String packageName, String versionName) {
        PackageInfo info = new PackageInfo();
        // No source path is set, so only name and version lookups work for such a package; its
        // resources cannot be loaded.
        info.packageName = packageName;
        info.versionName = versionName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The "android" package, whose APK is Debian's framework-res.apk. */
    public static void installFramework() {
        PackageInfo info = new PackageInfo();
        info.packageName = "android";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "android";
        // The same property and default are used by buildApk, so the package that lookups see and
        // the package aapt links against are the same file.
        info.applicationInfo.sourceDir = System.getProperty("framework.apk",
                "/usr/share/android-framework-res/framework-res.apk");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Builds a theme APK with aapt from a folder the test wrote (AndroidManifest.xml and res/), as
     * a theme developer would.
     */
    public static String buildApk(File projectDir) throws Exception {
        File apk = new File(projectDir, "out.apk");
        // -f overwrites an earlier out.apk, and -I links against the framework so that android:
        // attributes in the manifest and resources resolve.
        Process aapt = new ProcessBuilder("aapt", "package", "-f",
                "-M", new File(projectDir, "AndroidManifest.xml").getPath(),
                "-S", new File(projectDir, "res").getPath(),
                "-I", System.getProperty("framework.apk", "/usr/share/android-framework-res/framework-res.apk"),
                "-F", apk.getPath()).redirectErrorStream(true).start();
        // All output is read before waitFor, so aapt cannot block on a full pipe. The text goes
        // into the failure message.
        String output = new String(aapt.getInputStream().readAllBytes());
        if (aapt.waitFor() != 0)
            throw new AssertionError("aapt failed: " + output);
        return apk.getPath();
    }

    /** Runs the app's background tasks and the main looper until done, at most a minute. */
    public static void runUntil(PausedExecutorService background, BooleanSupplier done) {
        // The condition is checked before each round, so a condition that is already true returns
        // without running anything. Each round runs every queued background task, then advances
        // the main looper by 100ms.
        long deadline = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline)
                throw new AssertionError("timed out");
            background.runAll();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** What aapt reads of an APK's manifest, meta-data included. */
    public static String badging(String apk) throws Exception {
        // Uses the same pattern as buildApk: output is read fully before waiting, and a non-zero
        // exit fails the test with that output.
        Process aapt = new ProcessBuilder("aapt", "dump", "--include-meta-data", "badging", apk)
                .redirectErrorStream(true).start();
        String output = new String(aapt.getInputStream().readAllBytes());
        if (aapt.waitFor() != 0)
            throw new AssertionError("aapt failed: " + output);
        return output;
    }
}
