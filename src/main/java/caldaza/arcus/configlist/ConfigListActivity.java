package caldaza.arcus.configlist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/** Compile-only skeleton; [configlist] writes it. */
public class ConfigListActivity extends AppCompatActivity {

    public static boolean hasTempPatchFile;
    public static String tempPatchFile;

    static void handleViewClick(View view) {
        throw new UnsupportedOperationException("[configlist]");
    }

    void onBitmapDialogClick(Bitmap bitmap, Intent intent, DialogInterface dialog, int which) {
        throw new UnsupportedOperationException("[configlist]");
    }

    void onIntentDialogClick(Intent intent, Bitmap bitmap, DialogInterface dialog, int which) {
        throw new UnsupportedOperationException("[configlist]");
    }

    void onDialogClick(DialogInterface dialog, int which) {
        throw new UnsupportedOperationException("[configlist]");
    }

    void cleanUp() {
        throw new UnsupportedOperationException("[configlist]");
    }

    void handleIntent(Intent intent) {
        throw new UnsupportedOperationException("[configlist]");
    }

    void reloadConfigList(Context context) {
        throw new UnsupportedOperationException("[configlist]");
    }

    void restoreConfigs(Context context) {
        throw new UnsupportedOperationException("[configlist]");
    }

    void updateConfigList() {
        throw new UnsupportedOperationException("[configlist]");
    }
}
