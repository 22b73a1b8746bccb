/*
 * Sets up process-wide services when the application starts. After super.onCreate it starts
 * Crashlytics through Fabric, then initialises FileDownloader with the application context.
 */
package caldaza.arcus.placeholders;

import android.app.Application;
import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.liulishuo.filedownloader.FileDownloader;

import io.fabric.sdk.android.Fabric;

public class ArcusApplication extends Application{

    @Override
    public void onCreate() {
        super.onCreate();
        Context context = getApplicationContext();
        Fabric.with(this, new Crashlytics());
        FileDownloader.init(context);
    }
}
