/*
 * Shows a wallpaper file, lets the user pick a blur strength with a seek bar, and stores the
 * result as the home or lock wallpaper. onCreate loads the image with Picasso and keeps the
 * displayed bitmap as originalBitmap, and each seek-bar release rebuilds blurredBitmap from it.
 * The button leads to applyWallpaper, which either records the unblurred cache path at once or
 * runs SaveWallRunnable on a worker thread. That runnable posts DismissDialogRunnable back to the
 * main looper to close the dialog and leave.
 */
package caldaza.arcus.walls;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import caldaza.arcus.R;
import caldaza.arcus.support.ArcusConst;
import caldaza.arcus.tools.BitmapBlur;
import caldaza.commonlib.Util;

public class WallEditActivity extends AppCompatActivity {
    /**
     * Refreshed from Util in every onCreate; static, so other classes can read them without an
     * instance.
     */
    public static int deviceHeight, deviceWidth;
    private static final String TAG = WallEditActivity.class.getSimpleName();
    /**
     * Radius passed to BitmapBlur and saved as the wall radius; 0 means no blur.
     */
    private int blurLevel;
    private boolean canExit;
    private ImageView wallImage;

    private final DiscreteSeekBar.OnProgressChangeListener blurSeekBarListener = new DiscreteSeekBar.OnProgressChangeListener() {
        @Override public void onProgressChanged(DiscreteSeekBar dsb, int progress, boolean fromUser) { }
        @Override public void onStartTrackingTouch(DiscreteSeekBar dsb) { }
        @Override public void onStopTrackingTouch(DiscreteSeekBar dsb) {
            // Integer division by four, e.g. progress 10 gives radius 2 and progress 3 gives 0.
            blurLevel = dsb.getProgress() / 4;

            // Blurring runs only on release, not while dragging, and always starts from
            // originalBitmap, so blur does not stack across changes.
            blurredBitmap = blurLevel == 0 ? originalBitmap : BitmapBlur.blur(dsb.getContext(), originalBitmap, blurLevel);

            wallImage.setImageBitmap(blurredBitmap);
        }
    };

    /**
     * The bitmap Picasso put in the view, already fit and center-cropped to the view's size; null
     * until the load succeeds.
     */
    private Bitmap originalBitmap;
    private Bitmap blurredBitmap;

    @Override public void onBackPressed() {
        if (canExit)
            super.onBackPressed();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wall_edit_activity);


        // Use the whole screen real estate
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        Util.setNavigationBarColor(this, android.graphics.Color.parseColor("#4d000000"));


        // Get views
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        final RelativeLayout wallEditLayout = (RelativeLayout) findViewById(R.id.wallEditLayout);
        final DiscreteSeekBar blurSeekBar = (DiscreteSeekBar) findViewById(R.id.blurSeekBar);
        wallImage = (ImageView) findViewById(R.id.ivWall);
        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);


        // Get info from intent
        Intent intent = getIntent();
        final String wallType = intent.getStringExtra("KEY_WALL_TYPE");
        final String wallPath = intent.getStringExtra("WALL_PATH");


        // Update with default values
        canExit = true;

        deviceHeight = Util.getDeviceHeight(this);
        deviceWidth = Util.getDeviceWidth(this);


        // Load source bitmap
        Picasso.with(this).load(new File(wallPath)).memoryPolicy(MemoryPolicy.NO_CACHE).fit().centerCrop().into(wallImage, new Callback() {
            @Override public void onSuccess() {
                BitmapDrawable mdDrawable = (BitmapDrawable) wallImage.getDrawable();
                originalBitmap = mdDrawable.getBitmap();

                assert progressBar != null;
                progressBar.setVisibility(View.GONE);
                assert wallEditLayout != null;
                wallEditLayout.setVisibility(View.VISIBLE);
            }
            @Override public void onError() { }
        });


        // Set listeners
        assert blurSeekBar != null;
        blurSeekBar.setOnProgressChangeListener(blurSeekBarListener);

        assert fab != null;
        fab.setOnClickListener(WallClickListener.create(this, wallType));
    }

    void onWallClick(String wallType, View view) {
        applyWallpaper(wallType);
    }

    private void applyWallpaper(String wallType) {
        // A non-zero blur needs a new file, so the write runs on its own thread behind a dialog
        // that cannot be cancelled; with no blur the cached path is stored directly and the screen
        // closes.
        if (blurLevel != 0) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage("Saving wallpaper to configuration.");
            dialog.setCancelable(false);
            dialog.show();

            new Thread(SaveWallRunnable.create(this, wallType, dialog)).start();
        } else {
            // A type matching neither case saves nothing and just goes back.
            switch (wallType) {
                case "WALL_TYPE_HOME":
                    ArcusConst.setHomeWallRadius(this, blurLevel);
                    ArcusConst.setFinalHomeWallPath(this, ArcusConst.homeWallCachePath);
                    break;
                case "WALL_TYPE_LOCK":
                    ArcusConst.setLockWallRadius(this, blurLevel);
                    ArcusConst.setFinalLockWallPath(this, ArcusConst.lockWallCachePath);
                    break;
            }
            onBackPressed();
        }
    }

    /**
     * Runs on the worker thread from applyWallpaper: stores the radius, writes blurredBitmap to
     * the processed path, then points the final path at that file.
     */
    void saveWallpaperFile(String type, ProgressDialog dialog) {
        switch (type) {
            case "WALL_TYPE_HOME":
                ArcusConst.setHomeWallRadius(this, blurLevel);
                Util.saveBitmapToFile(blurredBitmap, ArcusConst.homeWallProcessedPath);
                ArcusConst.setFinalHomeWallPath(this, ArcusConst.homeWallProcessedPath);
                break;
            case "WALL_TYPE_LOCK":
                ArcusConst.setLockWallRadius(this, blurLevel);
                Util.saveBitmapToFile(blurredBitmap, ArcusConst.lockWallProcessedPath);
                ArcusConst.setFinalLockWallPath(this, ArcusConst.lockWallProcessedPath);
                break;
        }

        // The dialog and activity belong to the main thread, so closing is posted to the main
        // looper rather than done here.
        new Handler(Looper.getMainLooper()).post(DismissDialogRunnable.create(this, dialog));
    }

    /**
     * Runs on the main thread; the isShowing check skips a dialog that is already gone, and
     * onBackPressed then leaves because onCreate set canExit to true.
     */
    void finishSaving(ProgressDialog dialog) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        onBackPressed();
    }

}
