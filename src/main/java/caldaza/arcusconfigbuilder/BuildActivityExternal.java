/*
 * Builds an APK from an external theme and shows its progress. It unpacks the colors and config
 * from the intent and starts one BuildTask per entry of BuildTask.TASKS, then tracks them through
 * broadcasts. Each task broadcasts its code when it finishes, and the receiver updates a step
 * label and the progress bar. After the last one it sends its own result broadcast saying whether
 * the signed APK exists, then finishes. Back is blocked until then, and the receiver is
 * unregistered in onDestroy.
 */
package caldaza.arcusconfigbuilder;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.parceler.Parcels;

import caldaza.arcus.R;
import caldaza.arcus.placeholders.AppIconRequestHandler;
import caldaza.arcus.support.ArcusConst;
import caldaza.arcusconfigbuilder.model.ColorItem;
import caldaza.arcusconfigbuilder.model.ExternalConfig;
import caldaza.commonlib.Util;

public class BuildActivityExternal extends AppCompatActivity {

    /**
     * Package of the external theme; it names the theme paths and supplies the icon shown during
     * the build.
     */
    private String externalPackage;

    private ArrayList<ColorItem> colorItems;
    private ExternalConfig config;

    /**
     * Counts reports starting at 1, so it stays one ahead of the finished tasks; reaching
     * totalTasks + 1 means all have reported.
     */
    private int progressCount;
    private int totalTasks;
    private boolean built;
    /**
     * File name under overlays/common/res/ that each BuildTask rewrites with the new colors.
     */
    private String commonColorsFile;

    @BindView(R.id.progressLayout)
    LinearLayout progressLayout;
    @BindView(R.id.progressIcon)
    ImageView progressIcon;
    @BindView(R.id.progressText)
    TextView progressText;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.progressTaskText)
    TextView progressTaskText;

    /* Prevent user from leaving this activity (if running) by back button */
    @Override
    public void onBackPressed() {
        if (built) super.onBackPressed();
    }

    /***  ACTIVITY SETUP */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set dark theme
        setTheme(R.style.AppTheme_Dark);
        // The theme must be set before super.onCreate and setContentView for the views to use it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.build_activity);
        // Needs the content view already set; it fills the @BindView fields used below.
        ButterKnife.bind(this);

        initImageLoader();

        // Ui
        ArcusConst.setFullscreenUi(this);

        // Get info from intent
        Intent intent = getIntent();
        colorItems = Parcels.unwrap(intent.getParcelableExtra("EXTERNAL_PARCEL_COLORS"));
        config = Parcels.unwrap(intent.getParcelableExtra("EXTERNAL_PARCEL_CONFIG"));
        commonColorsFile = intent.getStringExtra("COMMON_COLORS_FILE");
        externalPackage = intent.getStringExtra("EXTERNAL_PACKAGE");

        Log.i("BuildActivityExternal", "onCreate: config details: " + config.toString());
        Log.i("BuildActivityExternal", "onCreate: colorItems size: " + colorItems.size());

        // Receiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // Only this app's own tasks may report steps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(taskReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(taskReceiver, intentFilter);

        // Setup progress
        Picasso.Builder builder = new Picasso.Builder(this);
        // AppIconRequestHandler lets Picasso load the external package's icon from the URI that
        // buildUri makes.
        builder.addRequestHandler(new AppIconRequestHandler(this));
        Picasso picasso = builder.build();

        picasso.load(AppIconRequestHandler.buildUri(externalPackage)).into(progressIcon);

        // Start build tasks
        startBuilds();
    }

    private void initImageLoader() {
        com.lib.init.LibraryInitializer.getInstance().withValue(100).init(this);
    }


    /***  BUILD TASKS SETUP AND LISTENER */

    private void startBuilds() {
        // Paths are set here from the app's name, but each BuildTask constructor calls
        // initThemePaths again with the theme package name.
        ArcusConst.initThemePaths(this, Util.getAppName(this, externalPackage));

        progressCount = 1;

        showProgressText();

        List<String> tasks = Arrays.asList(BuildTask.TASKS);

        progressBar.setVisibility(View.VISIBLE);
        // TASKS has 10 entries, so each report adds 10 percent.
        totalTasks = tasks.size();

        // All tasks are started at once; execute() runs AsyncTasks one after another on a shared
        // serial executor, so they finish in TASKS order.
        for (String task : tasks) {
            BuildTask buildTask = new BuildTask(this, task, config, colorItems);
            // Set after construction but before execute, since writeColorResources reads it on the
            // worker thread.
            buildTask.commonColorsFile = commonColorsFile;
            buildTask.execute();
        }
    }

    BroadcastReceiver taskReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String taskCode = intent.getStringExtra("taskCode");

            // Only five codes change the label, each shown when that step has finished; other
            // codes and a missing code still advance the progress.
            if (taskCode != null)
                switch (taskCode) {
                    case "CLEAN_FIRST":
                        showTaskLabel(context, "Preparing");
                        break;
                    case "COPY_FILES":
                        showTaskLabel(context, "Extracting");
                        break;
                    case "EXTRACT_CONFIG_ZIP":
                        showTaskLabel(context, "Packing");
                        break;
                    case "ZIP":
                        showTaskLabel(context, "Signing");
                        break;
                    case "CLEAN_LAST":
                        showTaskLabel(context, "Finishing");
                        break;
                }
            // Passes the value before incrementing: with 10 tasks the reports give 1 to 10, and
            // the tenth leaves progressCount at 11.
            updateProgress(progressCount++);
            if (progressCount == totalTasks + 1) {
                // onReceive runs on the main thread, so this Handler posts there; the 500 ms delay
                // equals the progress animation, so the bar reaches 100% first.
                new Handler().postDelayed(this::onBuildComplete, 500L);
            }
        }

        void onBuildComplete() {
            progressBar.setVisibility(View.GONE);
            updateProgress(0);
            hideProgress();

            Intent resultIntent = new Intent();
            resultIntent.setAction("action");
            // Uses the same name rule as BuildTask's signedApkPath; signZip deletes that file when
            // signing fails, so a failed sign reads as false.
            resultIntent.putExtra("SHOW_APK_BUILT_TOAST", Util.isFileExists(ArcusConst.arcusDir
                    + new File(config.apkFileName).getName() + "_Signed.apk"));

            BuildActivityExternal.this.sendBroadcast(resultIntent);

            built = true;

            BuildActivityExternal.this.finish();
        }

        private void showTaskLabel(Context context, String taskString) {
            progressTaskText.setText(taskString);
            progressTaskText.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
        }
    };

    private void updateProgress(int progress) {
        // Computed in double before truncating, e.g. 3 of 10 gives 0.3 × 100 = 30, where integer
        // division would give 0.
        int percent = (int) (((double) progress / totalTasks) * 100);
        // Animates the bar's progress property from its current value over 500 ms at a constant
        // rate.
        ObjectAnimator anim = ObjectAnimator.ofInt(progressBar, "progress", percent);
        anim.setDuration(500);
        anim.setInterpolator(new LinearInterpolator());
        anim.start();
    }

    private void showProgressText() {
        progressLayout.setVisibility(View.VISIBLE);
        progressText.setText("Building theme: \n" + config.displayName);
    }

    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (taskReceiver != null) unregisterReceiver(taskReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the fullscreen UI each time the screen returns to the foreground, not only in
        // onCreate.
        ArcusConst.setFullscreenUi(this);
    }
}
