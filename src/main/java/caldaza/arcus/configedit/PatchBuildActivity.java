/*
 * Builds a patch archive for the selected configs of one theme package and shows its progress.
 * onCreate registers this screen as a processing listener on whichever theme manager the device
 * reports, then initViews reads the config list and package from the launching Intent and
 * registers taskReceiver. A long press on the button starts the build when root is available:
 * startBuild launches preparation and per-config packaging tasks and sets the expected step count.
 * Each broadcast step advances the progress dialog; when the manager reports the last config's
 * package processed, runFinalTasks launches the final tasks, and the dialog closes once every
 * counted step has reported.
 */
package caldaza.arcus.configedit;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.du.cmte.ThemeManagerProxy;

import cyanogenmod.themes.ThemeManager;
import caldaza.arcus.R;
import caldaza.arcus.configlist.ThemeConfig;
import caldaza.arcus.configlist.ThemeConfigHelper;
import caldaza.arcus.support.ArcusConst;
import caldaza.commonlib.Prefs;
import caldaza.commonlib.Util;

public class PatchBuildActivity extends android.support.v7.app.AppCompatActivity implements ThemeManager.ThemeProcessingListener,
        ThemeManagerProxy.ThemeProcessingListener {

    /**
     * Static, so it is shared by every instance and outlives this screen; filled from the
     * launching Intent in initViews and read by the receiver and runFinalTasks.
     */
    public static ArrayList<String> configNames;
    /**
     * Set only in startBuild; runFinalTasks does nothing while it is null, so processing callbacks
     * that arrive before a build starts launch no tasks.
     */
    List<String> finalTasks;
    /**
     * taskCount is the total number of step broadcasts expected and completedTasks the number
     * received so far; the dialog is closed when they become equal.
     */
    private int taskCount, completedTasks;
    private ProgressDialog progressDialog;
    private ThemeManagerProxy themeProxy;
    private ThemeManager cyanogenManager;
    private String activePkg;
    /**
     * Set only after registerReceiver has run, so onDestroy unregisters only a receiver that was
     * registered; unregistering one that was not throws IllegalArgumentException.
     */
    private boolean receiverRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArcusConst.applyTheme(this, true);
        setContentView(R.layout.patch_build_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (toolbar != null) {
            toolbar.setSubtitle("Root required");
        }
        // When patching is unsupported, no manager listener and no receiver are set up and only
        // the support dialog is shown.
        if (ArcusConst.isPatchingSupported(this)) {
            String type = ArcusConst.getThemeManagerType(this);
            // A null type also skips initViews, so the long-press listener that starts a build is
            // never set.
            if (type != null) {
                // The type string picks which manager gets the listener; any other non-null value
                // still reaches initViews but registers no listener, so onFinishedProcessing is
                // never called for it.
                if (type.equals("CYANOGEN")) {
                    cyanogenManager = ArcusConst.getCyanogenThemeManager(this);
                    if (cyanogenManager != null) {
                        cyanogenManager.registerProcessingListener(this);
                    }
                }
                if (type.equals("PROXY")) {
                    themeProxy = ArcusConst.getProxyThemeManager(this);
                    if (themeProxy != null) {
                        themeProxy.registerProcessingListener(this);
                    }
                }
                initViews(this);
            }
        } else {
            ArcusConst.showPatchingSupportDialog(this);
        }
    }

    /**
     * Initialize views and start
     */
    private void initViews(final Context context) {
        Intent i = getIntent();
        //Receive list of configs and the active package
        configNames = i.getStringArrayListExtra("CONFIGS_ARRAY");
        activePkg = i.getStringExtra("ACTIVE_PKG");
        IntentFilter filter = new IntentFilter();
        // Filters on the generic action name the build tasks broadcast; the receiver ignores
        // broadcasts on it that carry no task code.
        filter.addAction("action");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Only this app's own tasks may report steps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(taskReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(taskReceiver, filter);
        receiverRegistered = true;
        FloatingActionButton fab = findViewById(R.id.fab);
        assert fab != null;
        // A build starts only on a long press, not a tap; the listener calls back into
        // onPatchLongClick.
        fab.setOnLongClickListener(PatchBuildLongClickListener.create(this, context));
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    boolean onPatchLongClick(Context context, View v) {
        // Root is checked on every long press, so after a denial the user can try again; the
        // method always returns true, consuming the press either way.
        if (Util.checkRoot()) {
            startBuild(context, configNames);
        } else {
            ArcusConst.showRootUnavailableToast(context);
        }
        return true;
    }

    /**
     * Begin patching process
     */
    private void startBuild(Context context, ArrayList<String> listItems) {
        //Initialize theme paths and directories
        ArcusConst.initThemePaths(this, Util.getAppName(this, activePkg));
        ArcusConst.initPatchDirs(context);
        Util.cleanDirectory(ArcusConst.patchWorkingDir);
        //Prepare ProgressDialog
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("Building patches.arc");
        progressDialog.setMessage("Preparing");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancelable: it closes only through dismissDialog once every counted step has
        // reported.
        progressDialog.setCancelable(false);
        progressDialog.show();
        ((TextView) progressDialog.findViewById(android.R.id.message)).setTextSize(13);
        //Create lists of tasks
        List<String> prepTasks = Arrays.asList(ThemeBuildTask.PATCH_PREP_TASKS);
        List<String> packageTasks = Arrays.asList(ThemeBuildTask.THEME_PACKAGE_TASKS);
        finalTasks = Arrays.asList(ThemeBuildTask.RES_APK_TASKS);
        Prefs.with(context).saveString("ACTIVE_PKG", activePkg);
        //Run preparation tasks
        for (String code : prepTasks) {
            // Preparation tasks take no config, so each code is launched exactly once.
            ThemeBuildTask.launch(this, code, null, true);
        }
        //Build theme packages
        for (String configName : listItems) {
            // Each config gets its own ThemeConfig and one launch per packaging code, so packaging
            // steps grow with the number of configs.
            ThemeConfig config = new ThemeConfigHelper(this, activePkg, configName).createConfig();
            for (String code : packageTasks) {
                ThemeBuildTask.launch(this, code, config, true);
            }
        }
        //Init done tasks to 0, and add tasks to calculate max tasks
        completedTasks = 0;
        // Final tasks are counted here although they are launched later by runFinalTasks. Example:
        // 2 prep codes, 3 package codes, 2 configs and 1 final code give 2 + 3*2 + 1 = 9 expected
        // steps.
        taskCount = prepTasks.size() + packageTasks.size() * listItems.size() + finalTasks.size();
    }

    /**
     * Receive logged codes and perform required actions
     */
    BroadcastReceiver taskReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String loggedCode = intent.getStringExtra("taskCode");
            // An "action" broadcast without a step, such as a build screen's result, is no step.
            if (loggedCode == null) return;
            String configName = intent.getStringExtra("configName");
            String configDisplayName = intent.getStringExtra("configDisplayName");
            // Position is 1-based: the config at index 0 of 3 shows (1/3); a name missing from the
            // list gives indexOf -1 and shows (0/3).
            String currentConfig = "(" + (configNames.indexOf(configName) + 1) + "/"
                    + configNames.size() + ") " + configDisplayName + " : " + configName;
            // Only these codes change the message; any other code keeps the previous text but
            // still counts toward progress below.
            switch (loggedCode) {
                case "CLEAN_FIRST":
                    progressDialog.setMessage("- Preparing");
                    break;
                case "PATCH_TASK_COPY_CONFIG":
                    progressDialog.setMessage(currentConfig + "\n\n - Extracting");
                    break;
                case "EXTRACT_CONFIG_ZIP":
                    progressDialog.setMessage(currentConfig + "\n\n - Packing");
                    break;
                case "SIGN":
                    progressDialog.setMessage(currentConfig + "\n\n - Signing & Installing (Root)");
                    break;
                case "GET_RES_APKS":
                    progressDialog.setMessage("- Saving patches.arc to:\n\n" + ArcusConst.patchFilesDir
                            + Util.getAppName(PatchBuildActivity.this, activePkg) + "/patches.arc");
                    break;
            }
            // Every broadcast with a task code is counted, so taskCount has to match the number of
            // steps the launched tasks actually report.
            updateProgress(++completedTasks);
            // Equality, not a greater-or-equal test, ends the build: the close is scheduled once,
            // when the count lands exactly on taskCount.
            if (completedTasks == taskCount) {
                // Leaves the last message on screen for two seconds before dismissDialog closes
                // it; the Handler uses the main looper, on which the receiver runs.
                new Handler().postDelayed(() -> dismissDialog(), 2000);
            }
        }

        // Guards against a dialog that is already closed or was never shown, and clears the field
        // so later checks see no dialog.
        void dismissDialog() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.patch_build_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow behaves like the back button.
                onBackPressed();
                break;
            case R.id.actionPatchWiki:
                Util.openLink(this, "https://wiki.example/Arcus-Support-Tutorial/wiki/Add-Instant" +
                        "-Patching-support");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFinishedProcessing(String packageName) {
        Log.d("TAG", "ThemeProcessingListener: " + "onFinishedProcessing: " + packageName);
        // Every processed package reaches this point; runFinalTasks filters for the package of the
        // last config.
        runFinalTasks(packageName);
    }

    private void runFinalTasks(String pkg) {
        // Only the last config in the list triggers the final tasks: its package name is rebuilt
        // through ThemeConfigHelper and compared with the reported one.
        String config = configNames.get(configNames.size() - 1);
        if (finalTasks != null && pkg.equals(new ThemeConfigHelper(this, activePkg, config).createConfig().configPkgName)) {
            for (String code : finalTasks) {
                ThemeBuildTask.launch(this, code, null, true);
            }
        }
    }

    /**
     * Updates ProgressDialog progress
     */
    private void updateProgress(int doneTask) {
        // Integer percent: doneTask 4 of taskCount 9 gives 0.444 * 100 = 44.4, cast down to 44;
        // the last step gives exactly 100.
        int targetProgress = (int) (((double) doneTask / taskCount) * 100);
        progressDialog.setProgress(targetProgress);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // receiverRegistered stays false when initViews never ran, so a screen that showed only
        // the support dialog skips unregistering.
        if (taskReceiver != null && receiverRegistered)
            unregisterReceiver(taskReceiver);
        releaseResources();
    }

    /**
     * Detaches this activity from whichever manager onCreate registered it with, so the manager
     * keeps no callback to a destroyed screen.
     */
    private void releaseResources() {
        if (cyanogenManager != null) {
            cyanogenManager.unregisterProcessingListener(this);
        }
        if (themeProxy != null) {
            themeProxy.unregisterProcessingListener(this);
        }
    }
}
