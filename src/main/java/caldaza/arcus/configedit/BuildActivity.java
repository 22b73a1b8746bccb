/*
 * Shows a progress screen while background tasks build a theme APK, or patch or restore a theme,
 * as chosen by the BUILD_TYPE intent extra. onCreate reads the parcelled ThemeConfig and an
 * optional temporary patch path, registers TaskReceiver for "action" broadcasts, sets the icon,
 * then starts every task of the chosen list at once. Each task reports back by broadcast, and the
 * receiver counts the reports in completedTasks against totalTasks and animates the bar. For patch
 * and restore, an APPLY_PACKAGE_THEME report starts one-second polling of the platform theme
 * manager, after which the post-change tasks run and Back is enabled.
 */
package caldaza.arcus.configedit;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

import com.lib.init.LibraryInitializer;
import com.squareup.picasso.Picasso;

import cyanogenmod.themes.ThemeManager;

import java.util.Arrays;
import java.util.List;

import org.du.cmte.ThemeManagerProxy;
import org.parceler.Parcels;

import caldaza.arcus.R;
import caldaza.arcus.configlist.ThemeConfig;
import caldaza.arcus.placeholders.AppIconRequestHandler;
import caldaza.arcus.support.ArcusConst;
import caldaza.commonlib.Util;

public class BuildActivity extends AppCompatActivity {
    /**
     * Unwrapped from the launch intent in onCreate. It supplies the package, variant, config and
     * APK file names and is handed to every task.
     */
    public ThemeConfig themeConfig;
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
    /**
     * Set from the BUILD_TYPE extra to BUILD_TYPE_APK, BUILD_TYPE_PATCH or BUILD_TYPE_RESTORE. A
     * missing extra makes the String switch in onCreate throw NullPointerException.
     */
    private String buildType;
    /**
     * Every start method sets this to 1 and each broadcast adds one. With five tasks, the reports
     * pass 1 to 5 to updateProgress (20% to 100%), and the counter ends at 6, which is totalTasks
     * + 1.
     */
    private int completedTasks;
    private int totalTasks;

    /**
     * Each task loop overwrites this, so only the last task started is kept.
     */
    private ThemeApplyTask currentTask;
    /**
     * Registered in onCreate and unregistered in onDestroy. Because the field is never reassigned,
     * it is never null.
     */
    BroadcastReceiver taskReceiver = new TaskReceiver();

    /**
     * Delivery comes on the main thread, so the handlers below can touch the bound views and the
     * activity's counters directly.
     */
    class TaskReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with no taskCode still reaches the progress update below, so every
            // "action" broadcast counts as one finished step.
            String taskCode = intent.getStringExtra("taskCode");
            // Step labels are shown only for APK builds. A code outside these cases leaves the
            // previous label in place.
            if (buildType.equals("BUILD_TYPE_APK") && taskCode != null) {
                switch (taskCode) {
                    case "EXTRACT_CONFIG_ZIP":
                        showTaskText(context, "Packing");
                        break;
                    case "CLEAN_FIRST":
                        showTaskText(context, buildType.equals("BUILD_TYPE_PATCH")
                                ? "Applying patches" : "Preparing");
                        break;
                    case "ZIP":
                        showTaskText(context, "Signing");
                        break;
                    case "COPY_FILES":
                        showTaskText(context, "Extracting");
                        break;
                    case "CLEAN_LAST":
                        showTaskText(context, "Finishing");
                        break;
                }
            }
            if (buildType.equals("BUILD_TYPE_PATCH")
                    || buildType.equals("BUILD_TYPE_RESTORE")) {
                if (taskCode != null &&
                        taskCode.equals("APPLY_PACKAGE_THEME")) {
                    // Starts polling. waitForThemeApply and checkThemeManager keep re-posting each
                    // other until the manager stops applying.
                    waitForThemeApply(context);
                }
                // finish() does not return early, so the progress update below still runs for this
                // broadcast.
                boolean patched = intent.getBooleanExtra("ACTION_PATCH_APPLIED", false);
                if (patched) finish();
            }
            // The post-increment passes the count before this report is added, which is why the
            // counter starts at 1 instead of 0.
            updateProgress(completedTasks++);

            // The count starts at 1, so it passes totalTasks once the last task has reported.
            if (completedTasks == totalTasks + 1) {
                // The 500 ms delay equals the bar animation's duration. Because the check uses
                // equality, it fires only once, and any later broadcast pushes the counter past
                // the value.
                new Handler().postDelayed(DelayedActions.create(this), 500);
            }
        }

        /**
         * Resets and hides the progress UI, then broadcasts "action". The broadcast carries
         * SHOW_APK_BUILT_TOAST only when an APK build left <arcusDir><apkFileName>_Signed.apk on
         * disk. It then finishes the activity.
         */
        void onBuildFinished() {
            progressBar.setVisibility(View.GONE);
            updateProgress(0);
            hideProgressHeader();
            Intent i = new Intent();
            i.setAction("action");
            if (buildType.equals("BUILD_TYPE_APK") && Util.isFileExists(ArcusConst.arcusDir
                    + themeConfig.apkFileName + "_Signed.apk")) i.putExtra("SHOW_APK_BUILT_TOAST", true);
            sendBroadcast(i);
            finish();
        }

        private void waitForThemeApply(Context context) {
            Log.d("BuildActivity", "checkIfThemeApplying called");
            // Binds to the main looper, so the check runs on the UI thread whichever thread calls
            // this. Each poll waits 1000 ms.
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(BuildContextRunnable.create(this, context), 1000L);
        }

        /**
         * While the CYANOGEN or PROXY manager reports that a theme is applying, this re-posts
         * itself through waitForThemeApply. When applying ends, it starts the post-change tasks.
         * For a null manager or any other type it does nothing, so polling stops and the
         * post-change tasks never start.
         */
        void checkThemeManager(Context context) {
            String manager = ArcusConst.getThemeManagerType(context);
            if (manager != null && manager.equals("CYANOGEN")) {
                ThemeManager tm = ArcusConst.getCyanogenThemeManager(context);
                if (tm != null) {
                    if (tm.isThemeApplying()) waitForThemeApply(context);
                    else startPostThemeChangeTasks();
                }
            }
            if (manager != null && manager.equals("PROXY")) {
                ThemeManagerProxy tm = ArcusConst.getProxyThemeManager(context);
                if (tm != null) {
                    if (tm.isThemeApplying()) waitForThemeApply(context);
                    else startPostThemeChangeTasks();
                }
            }
        }

        /**
         * Each new label replays the platform fade-in animation.
         */
        private void showTaskText(Context context, String task) {
            progressTaskText.setText(task);
            progressTaskText.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
        }
    }

    /**
     * Stays false until startPostThemeChangeTasks, so Back is ignored during a build. APK builds
     * never set it.
     */
    private boolean backAllowed;

    @Override
    public void onBackPressed() {
        if (backAllowed) super.onBackPressed();
    }

    private String activePackageName;

    private String variantName;
    private String tempPatchFile;
    /**
     * An empty TEMP_PATCH_FILE counts as absent, the same as a missing extra.
     */
    private boolean hasTempPatchFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate and setContentView so that the dark theme styles the
        // inflated layout.
        setTheme(R.style.AppTheme_Dark);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.build_activity);
        // Fills the @BindView fields through BuildActivity_ViewBinding. It must follow
        // setContentView, or the required views are not found.
        ButterKnife.bind(this);
        initLibraries();
        ArcusConst.initPatchDirs(this);
        Intent intent = getIntent();
        themeConfig = Parcels.unwrap(intent.getParcelableExtra("themeconfig_parcel"));
        tempPatchFile = intent.getStringExtra("TEMP_PATCH_FILE");
        hasTempPatchFile = tempPatchFile != null && !tempPatchFile.isEmpty();
        buildType = intent.getStringExtra("BUILD_TYPE");
        IntentFilter filter = new IntentFilter();
        filter.addAction("action");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Only this app's own tasks may report steps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(taskReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(taskReceiver, filter);
        // A missing themeconfig_parcel extra leaves themeConfig null and fails here.
        activePackageName = themeConfig.activePkgName;
        variantName = themeConfig.variantName;

        // Looks in the theme package for a drawable named <configName>_icon. If there is none,
        // Picasso loads the package's app icon through AppIconRequestHandler.
        Drawable drawable = ArcusConst.getDrawableFromApp(this, activePackageName, themeConfig.configName + "_icon");
        if (drawable != null) progressIcon.setImageDrawable(drawable);
        else {
            Picasso.Builder builder = new Picasso.Builder(this);
            builder.addRequestHandler(new AppIconRequestHandler(this));
            Picasso p = builder.build();
            p.load(AppIconRequestHandler.buildUri(activePackageName)).into(progressIcon);
        }
        // Any other build type starts no tasks and shows no header.
        switch (buildType) {
            case "BUILD_TYPE_APK":
                startApkBuild();
                break;
            case "BUILD_TYPE_PATCH":
                // Cleared before patching starts; ArcusConst owns its meaning.
                ArcusConst.patchFlag = false;
                // A temporary patch file takes priority. Otherwise the theme must ship a raw
                // "patches" resource, or the error dialog appears.
                if (hasTempPatchFile) {
                    startPatching(this);
                } else {
                    if (hasPatchInRaw()) {
                        startPatching(this);
                    } else showErrorDialog(true);
                }
                break;
            case "BUILD_TYPE_RESTORE":
                // Restore always requires the raw patches resource, even when a temporary file was
                // passed.
                if (hasPatchInRaw()) {
                    startRestoring(this);
                } else showErrorDialog(true);
                break;
        }
    }

    private boolean hasPatchInRaw() {
        // A zero id from Util.getId is treated as a missing raw resource.
        return Util.getId(this, activePackageName, "patches", "raw") != 0;
    }

    /**
     * With true the message names patches.arc, and with false it names the config zip. Both shown
     * calls pass true.
     */
    private void showErrorDialog(boolean isPatchMissing) {
        String configZip = "Config zip file " + themeConfig.configName + ".zip";
        String patchFile = "Patch file (patches.arc)";
        String message = (isPatchMissing ? patchFile : configZip) +
                " not found in raw folder of the theme";

        // The dialog cannot be cancelled, so its Back button is the only way to dismiss it.
        new AlertDialog.Builder(this)
                .setTitle("Error")
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton("Back", BackButtonListener.create(this))
                .show();
    }

    /**
     * Has the DialogInterface.OnClickListener shape, ignores both arguments and finishes.
     */
    void finishOnDialogClick(DialogInterface dialogInterface, int i) {
        finish();
    }

    private void initLibraries() {
        LibraryInitializer.getInstance().withValue(100).init(this);
    }

    private void startPatching(Context context) {
        ArcusConst.initPatchDirs(context);
        ArcusConst.initFontDirs(context);
        completedTasks = 1; // otherwise first call status will be zero
        showProgressHeader();

        // All tasks start here in list order without waiting for one another. Completion is
        // tracked only through the receiver's broadcast count.
        List<String> taskList = Arrays.asList(ThemeApplyTask.TASK_CODES);
        // While patching, the bar and step label stay hidden, so only the header shows.
        progressBar.setVisibility(buildType.equals("BUILD_TYPE_PATCH") ? View.GONE : View.VISIBLE);
        progressTaskText.setVisibility(buildType.equals("BUILD_TYPE_PATCH") ? View.GONE : View.VISIBLE);
        totalTasks = taskList.size();
        for (String taskCode : taskList) {
            currentTask = new ThemeApplyTask(this, themeConfig, taskCode);
            // With a temporary patch file, each task skips the raw copy and reads that path
            // instead.
            if (hasTempPatchFile) {
                currentTask.setSkipRawCopy(true);
                currentTask.setPatchFilePath(tempPatchFile);
            }
            currentTask.execute();
        }
    }

    private void startRestoring(Context context) {
        ArcusConst.initPatchDirs(context);
        completedTasks = 1; // otherwise first call status will be zero
        showProgressHeader();
        List<String> taskList = Arrays.asList(ThemeApplyTask.TASK_CODES);
        progressBar.setVisibility(buildType.equals("BUILD_TYPE_RESTORE") ? View.GONE : View.VISIBLE);
        progressTaskText.setVisibility(buildType.equals("BUILD_TYPE_RESTORE") ? View.GONE : View.VISIBLE);
        totalTasks = taskList.size();
        for (String taskCode : taskList) {
            currentTask = new ThemeApplyTask(this, themeConfig, taskCode);
            // Restore runs the same task codes as patching, in backup mode for the active package,
            // and does not initialise font directories.
            currentTask.setBackupMode(true);
            currentTask.setPkgName(activePackageName);
            if (hasTempPatchFile) {
                currentTask.setSkipRawCopy(true);
                currentTask.setPatchFilePath(tempPatchFile);
            }
            currentTask.execute();
        }
    }

    /**
     * Runs only after polling finds the theme manager idle. It enables Back and starts
     * POST_TASK_CODES with the same restore and temp-file options. These tasks are not added to
     * totalTasks.
     */
    private void startPostThemeChangeTasks() {
        Log.d("BuildActivity", "doPostThemeChangeActions called");
        if (buildType.equals("BUILD_TYPE_PATCH") || buildType.equals("BUILD_TYPE_RESTORE")) {
            Log.d("BuildActivity", "doPostThemeChangeActions: buildType: " + buildType);
            backAllowed = true;
            List<String> taskList = Arrays.asList(ThemeApplyTask.POST_TASK_CODES);
            for (String taskCode : taskList) {
                currentTask = new ThemeApplyTask(this, themeConfig, taskCode);
                if (buildType.equals("BUILD_TYPE_RESTORE")) {
                    currentTask.setBackupMode(true);
                    currentTask.setPkgName(activePackageName);
                }
                if (hasTempPatchFile) {
                    currentTask.setSkipRawCopy(true);
                    currentTask.setPatchFilePath(tempPatchFile);
                }
                currentTask.execute();
            }
        }
    }

    private void startApkBuild() {
        // Theme paths are keyed by the app name of the theme package.
        ArcusConst.initThemePaths(this, Util.getAppName(this, activePackageName));
        completedTasks = 1; // otherwise first call status will be zero
        showProgressHeader();
        List<String> taskList = Arrays.asList(ThemeBuildTask.THEME_TASKS);
        // Shown for APK builds, since buildType here is always BUILD_TYPE_APK.
        progressBar.setVisibility(buildType.equals("BUILD_TYPE_PATCH") ? View.GONE : View.VISIBLE);
        totalTasks = taskList.size();
        for (String taskCode : taskList) {
            ThemeBuildTask buildTask = new ThemeBuildTask(this, taskCode, themeConfig, false);
            buildTask.execute();
        }
    }

    private void updateProgress(int curProg) {
        // Double division, truncated to an int: 2 of 3 gives 66.67, shown as 66. A totalTasks of 0
        // does not throw, because 0.0/0 is NaN and casts to 0.
        double progress = (double) curProg / totalTasks * 100;
        int p = (int) progress;
        // Animates from the bar's current value to the target over 500 ms at a constant rate.
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", p);
        animation.setDuration(500); // 0.5 second
        animation.setInterpolator(new LinearInterpolator());
        animation.start();
    }

    /**
     * Sets the header text by build type. Patch and restore also hide the bar, leaving only the
     * text.
     */
    @SuppressLint("SetTextI18n")
    private void showProgressHeader() {
        progressLayout.setVisibility(View.VISIBLE);
        if (buildType.equals("BUILD_TYPE_APK")) {
            String header = "Building theme: \n" + variantName;
            progressText.setText(header);
        }
        if (buildType.equals("BUILD_TYPE_PATCH")) {
            progressBar.setVisibility(buildType.equals("BUILD_TYPE_PATCH") ? View.GONE : View.VISIBLE);
            String header = "Patching theme: \n" + variantName;
            progressText.setText(header);
        }
        if (buildType.equals("BUILD_TYPE_RESTORE")) {
            progressBar.setVisibility(buildType.equals("BUILD_TYPE_RESTORE") ? View.GONE : View.VISIBLE);
            progressText.setText("Restoring theme");
        }
    }

    private void hideProgressHeader() {
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the receiver stops getting broadcasts once the
        // activity is destroyed.
        if (taskReceiver != null) {
            unregisterReceiver(taskReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Patch directories are re-initialised each time the activity returns to the foreground,
        // as well as in onCreate.
        ArcusConst.initPatchDirs(this);
    }
}
