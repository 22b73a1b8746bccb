/*
 * Shows the edit screen for one theme configuration: a blurred header preview, home and lock
 * wallpaper cards, a font sample card, a screenshot strip, and switches that decide whether
 * wallpapers and fonts go into the build. onCreate reads the config parcel and an optional temp
 * patch path from the launching intent, binds the views, registers two broadcast receivers and
 * starts the config extraction tasks. The wallpaper receiver later delivers cached wallpaper
 * paths, which are drawn into the cards. The floating button opens a bottom sheet that builds,
 * patches, reinstalls or uninstalls the theme. The Config...Listener helper classes call back into
 * the package-private handlers here, and tintColor, taken from the header bitmap, colours the
 * button and switches.
 */
package caldaza.arcus.configedit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.github.ybq.android.spinkit.SpinKitView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.List;

import org.parceler.Parcels;

import caldaza.arcus.R;
import caldaza.arcus.configlist.ThemeConfig;
import caldaza.arcus.fonts.FontFileResolver;
import caldaza.arcus.fonts.FontsActivityTabbed;
import caldaza.arcus.fonts.families.FontLoader;
import caldaza.arcus.screenshots.ScreenViewActivity;
import caldaza.arcus.support.ArcusConst;
import caldaza.arcus.support.ArcusUtils;
import caldaza.arcus.themelist.Theme;
import caldaza.arcus.themelist.ThemeBuilder;
import caldaza.arcus.tools.BitmapBlur;
import caldaza.arcus.walls.WallEditActivity;
import caldaza.commonlib.Prefs;
import caldaza.commonlib.Util;

/**
 * Screen where the user tweaks the wallpapers and fonts of a theme configuration and builds it.
 */

public class ConfigEditActivity extends AppCompatActivity {
    /**
     * Base name of the built package file; the signed file is always looked up as arcusDir +
     * apkFileName + "_Signed.apk", both by the bottom sheet and by installBuiltApk.
     */
    private String apkFileName;
    /**
     * Reacts to broadcasts on the shared "action" filter and only acts when SHOW_APK_BUILT_TOAST
     * is true. The indefinite snackbar is kept in the field so that showBuildMenu can dismiss it
     * before opening the sheet.
     */
    BroadcastReceiver buildReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to false, so broadcasts on this action that lack the extra are ignored here
            // and left to wallpaperReceiver.
            boolean showToast = intent.getBooleanExtra("SHOW_APK_BUILT_TOAST", false);
            if (showToast) {
                snackbar = Snackbar.make(rootLayout, "Theme prepared, click install", Snackbar.LENGTH_INDEFINITE);
                // The INSTALL action is routed through ConfigSubViewClickListener, which holds
                // this activity and reaches its handlers.
                snackbar.setAction("INSTALL", ConfigSubViewClickListener.create(ConfigEditActivity.this)).show();
            }
        }

        // Installs the signed file through installBuiltApk, which shows a "build first" snackbar
        // when that file is absent.
        void onInstallClick(View view) {
            installBuiltApk(view.getContext());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app theme is applied before setContentView so that the layout is inflated with the
        // dark or light styling already in place.
        ArcusConst.applyTheme(this, true);
        setContentView(R.layout.config_edit_activity);
        // Must run before any @BindView field is touched; setupViews, applyWallpaperTint and the
        // listener setup below all read those fields.
        ButterKnife.bind(this);
        prefs = Prefs.with(this);
        // Prepares the patch, cache and font directories before anything below reads or writes
        // files in them.
        ArcusConst.initPatchDirs(this);
        ArcusConst.initCacheDirs(this);
        ArcusConst.initFontDirs(this);
        Intent intent = getIntent();
        tempPatchFile = intent.getStringExtra("TEMP_PATCH_FILE");
        // Everything below reads themeConfig directly, starting with pkgName, so the launching
        // intent must carry this parcel.
        themeConfig = Parcels.unwrap(intent.getParcelableExtra("themeconfig_parcel"));
        // True only for a non-null, non-empty path; it lets the instant patch item be enabled even
        // when the theme itself declares no patches.
        hasTempPatch = tempPatchFile != null && !tempPatchFile.isEmpty();
        pkgName = themeConfig.activePkgName;
        // Both receivers share this single filter, with action "action" and the default category,
        // and each one tells its broadcasts apart by the extras it reads.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action");
        intentFilter.addCategory("android.intent.category.DEFAULT");
        registerReceiver(wallpaperReceiver, intentFilter);
        registerReceiver(buildReceiver, intentFilter);
        theme = new ThemeBuilder(this, pkgName).build();
        apkFileName = themeConfig.apkFileName;
        // Tags crash reports with the config name and display name of the screen being edited.
        Crashlytics.setString("TYPE_THEME_CONFIG", themeConfig.configName);
        Crashlytics.setString("THEME_CONFIG_DISPLAY_NAME", themeConfig.displayName);
        // setupViews assigns homeWallPreview and lockWallPreview, which applyWallpaperTint needs,
        // so it has to run first.
        setupViews();
        applyFontsAlpha(ArcusConst.isFontsIncluded(this));
        applyWallpaperTint(ArcusConst.isWallsIncluded(this));
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = ConfigCheckedListener.create(this);
        // The switches are set from the stored prefs before the listener is attached, so this
        // initial state does not write the prefs again or retint the switches.
        wallSwitch.setChecked(ArcusConst.isWallsIncluded(this));
        fontSwitch.setChecked(ArcusConst.isFontsIncluded(this));
        wallSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
        fontSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
        //defaults
        ArcusConst.setLockWallRadius(this, 0);
        // Both radii are reset to 0 each time the screen is created; onResume compares the stored
        // radius with the field to decide whether a preview must reload.
        ArcusConst.setHomeWallRadius(this, 0);
        // The button goes through ConfigContextClickListener to onInstallClicked.
        fab.setOnClickListener(ConfigContextClickListener.create(this, this));
        loadHeader(this);
        List<String> screenshots_list = ArcusUtils.getScreenResourceNames(this, themeConfig);
        // An empty list hides the whole screenshot section, and the null check covers a layout
        // that lacks it.
        if (!screenshots_list.isEmpty()) {
            setupScreenshots(this, screenshots_list);
        } else {
            if (screenshotsLayout != null) {
                screenshotsLayout.setVisibility(View.GONE);
            }
        }
        // The config zip must exist in the theme's raw resources; otherwise a non-cancelable
        // dialog offers only Back, which finishes the activity through onBackClicked.
        if (ArcusConst.hasConfigRaw(this, themeConfig)) {
            extractConfigFiles();
        } else {
            String message = "Config zip file " + themeConfig.configName + ".zip not found in raw folder of the theme";
            new AlertDialog.Builder(this).setTitle("Error").setCancelable(false).setMessage(message)
                    .setPositiveButton("Back", ConfigDialogClickListener.create(this)).show();
        }
        // One listener serves both cards; onWallCardClicked tells them apart by view id.
        View.OnClickListener wallCardClickListener = ConfigOtherClickListener.create(this, this);
        homeWallLayout.setOnClickListener(wallCardClickListener);
        lockWallLayout.setOnClickListener(wallCardClickListener);
        tvResetFonts.setOnClickListener(ConfigViewClickListener.create(this, this));
    }

    /**
     * Tints the toggled switch first and then stores the choice, which also dims or restores the
     * matching card.
     */
    void onSwitchToggled(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        tintSwitches(id, isChecked, false);
        switch (id) {
            case R.id.wallSwitch:
                setWallpapersIncluded(isChecked);
                break;
            case R.id.fontSwitch:
                setFontsIncluded(isChecked);
                break;
        }
    }

    /**
     * Opens the build sheet only when the theme package is installed; otherwise it opens the
     * theme's rating page through Util.rateApp and asks the user to install it.
     */
    void onInstallClicked(Context context, View view) {
        if (Util.isPackageInstalled(context, pkgName)) {
            showBuildMenu(context, bts);
        } else {
            Util.rateApp(context, pkgName);
            Util.longToast(context, "Theme not installed. Download and install it first.");
        }
    }

    void onBackClicked(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Clicking the home-wall or lock-wall card launches the wallpaper edit activity.
     * @param context Context
     * @param view View
     */
    void onWallCardClicked(Context context, View view) {
        int viewId = view.getId();
        // Any view other than homeWallCard is treated as the lock card, for both the type key and
        // the cache path.
        String WALL_TYPE = viewId == R.id.homeWallCard ? "WALL_TYPE_HOME" : "WALL_TYPE_LOCK";
        String wallpaperPath = viewId == R.id.homeWallCard ? ArcusConst.homeWallCachePath : ArcusConst.lockWallCachePath;
        startActivity(
                new Intent(context, WallEditActivity.class)
                        .putExtra("ACTIVE_CONFIG", themeConfig.configName)
                        .putExtra("ACTIVE_PKG", pkgName)
                        .putExtra("KEY_WALL_TYPE", WALL_TYPE)
                        .putExtra("WALL_PATH", wallpaperPath)
                        .putExtra("THEME_NAME", theme.themeName)
        );
    }

    /**
     * Selects this theme's own font package and clears the default font, so updateFonts then shows
     * the live samples and hides the reset link.
     */
    void onResetFontsClicked(Context context, View view) {
        ArcusConst.setSelectedFontPackage(context, pkgName);
        ArcusConst.setDefaultArcusFont(context, null);
        updateFonts(context);
    }

    private void setupScreenshots(final Context context, final List<String> screens_list) {
        tvShowScreens.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is true when the strip is currently visible, meaning this click hides
                // it: it slides left by its own width, and at the end of the animation it is set
                // GONE and the label reads "SHOW". Otherwise it slides back to 0 and becomes
                // visible.
                boolean hidden = recyclerView.getVisibility() == View.VISIBLE;
                recyclerView.animate()
                        .translationX(recyclerView.getWidth() * (hidden ? -1 : 0))
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                recyclerView.setVisibility(hidden ? View.GONE : View.VISIBLE);
                                tvShowScreens.setText(recyclerView.getVisibility() == View.VISIBLE ? "HIDE" : "SHOW");
                            }
                        });
            }
        });
        // Horizontal, non-reversed list of screenshot thumbnails.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Keeps up to 5 off-screen item views ready, so scrolling back does not rebind and reload
        // them through Picasso.
        recyclerView.setItemViewCacheSize(5);
        // With nested scrolling off, the strip's scrolling is not passed to the enclosing
        // scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        Util.stopRecyclerItemBlinking(recyclerView);
        RecyclerView.Adapter<ScreenHolder> adapter = new RecyclerView.Adapter<ScreenHolder>() {
            @Override
            public void onBindViewHolder(ScreenHolder screenHolder, int position) {
                bindScreenshot(screenHolder, position);
            }

            @Override
            public ScreenHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                return createHolder(viewGroup, i);
            }

            // Every item view gets a listener that reaches openScreenshot, which finds the item's
            // position from the view.
            public ScreenHolder createHolder(ViewGroup viewGroup, int i) {
                View v = LayoutInflater.from(context).inflate(R.layout.config_edit_screenshot_item, viewGroup, false);
                v.setOnClickListener(ConfigSubActivityClickListener.create(ConfigEditActivity.this, context));
                return new ScreenHolder(v);
            }

            public void bindScreenshot(ScreenHolder screenHolder, int position) {
                // Names come from ArcusUtils.getScreenResourceNames and are looked up as drawables
                // in the theme package.
                String resName = screens_list.get(position);
                int id = Util.getId(context, pkgName, resName, "drawable");
                // An id of 0 means the drawable is absent, and no load is started for that holder.
                if (id != 0) {
                    // An android.resource URI lets Picasso read a drawable out of another
                    // installed package by name.
                    Uri uri = Uri.parse("android.resource://" + pkgName + "/drawable/" + resName);
                    Picasso.with(context)
                            .load(uri)
                            .fit()
                            .into(screenHolder.screenPreview);
                }
            }

            @Override
            public int getItemCount() {
                return screens_list.size();
            }
        };
        recyclerView.setAdapter(adapter);
    }

    void openScreenshot(Context context, View view) {
        // The adapter position of the clicked item view is passed on, so the viewer opens at that
        // screenshot.
        int clickedScreenshotPosition = recyclerView.getChildAdapterPosition(view);
        Intent intent =
                new Intent(context, ScreenViewActivity.class)
                        .putExtra("themeconfig_parcel", Parcels.wrap(themeConfig))
                        .putExtra("CLICKED_SCREENSHOT_POSITION", clickedScreenshotPosition);
        startActivity(intent);
    }

    @SuppressLint("SetTextI18n") private void setupViews() {
        // The dark or light background colour follows the same isDarkArcus flag used across this
        // screen.
        int colorResId = ArcusConst.isDarkArcus(this) ? R.color.config_edit_activity_backgrounddk : R.color.config_edit_activity_backgroundlt;
        rootLayout.setBackgroundColor(ContextCompat.getColor(this, colorResId));
        // Both wallpaper cards use the same inner layout, so each child is found within its own
        // card by the shared ids.
        homeWallPreview = ButterKnife.findById(homeWallLayout, R.id.wallPreview);
        TextView homeWallTitle = ButterKnife.findById(homeWallLayout, R.id.wallTitle);
        homeSpinner = ButterKnife.findById(homeWallLayout, R.id.spin_kit);
        lockWallPreview = ButterKnife.findById(lockWallLayout, R.id.wallPreview);
        TextView lockWallTitle = ButterKnife.findById(lockWallLayout, R.id.wallTitle);
        lockSpinner = ButterKnife.findById(lockWallLayout, R.id.spin_kit);
        CardView fontsCardView = ButterKnife.findById(fontsLayout, R.id.fontsCardView);
        LinearLayout fontsTitleLayout = ButterKnife.findById(fontsLayout, R.id.fontsCardTitleLayout);
        fontsTextLayout = ButterKnife.findById(fontsLayout, R.id.fontsTextViewLayout);
        premiumBadge = ButterKnife.findById(fontsLayout, R.id.ivPremiumFont);
        fontSample1 = ButterKnife.findById(fontsLayout, R.id.tv1);
        // The fonts card's own title row is hidden on this screen.
        fontsTitleLayout.setVisibility(View.GONE);
        fontSample2 = ButterKnife.findById(fontsLayout, R.id.tv2);
        fontSample3 = ButterKnife.findById(fontsLayout, R.id.tv3);
        fontSample4 = ButterKnife.findById(fontsLayout, R.id.tv4);
        // Sets the fixed preview heights before any image is loaded into them.
        resizeWallPreviews();
        homeWallTitle.setText("Homescreen");
        lockWallTitle.setText("Lockscreen");
        if (ArcusConst.isDarkArcus(this)) {
            fontsCardView.setCardBackgroundColor(Color.BLACK);
        }
        // Opens the font picker through ConfigSingleClickListener and onFontsClicked.
        fontsCardView.setOnClickListener(ConfigSingleClickListener.create(this));
        // Runs last because it needs the sample TextViews, the badge and the text layout assigned
        // above.
        updateFonts(this);
    }

    void onFontsClicked(View view) {
        // The font picker gets this theme's package; on return, onResume calls updateFonts to show
        // the new choice.
        startActivity(new Intent(view.getContext(), FontsActivityTabbed.class)
                .putExtra("ACTIVE_PKG", pkgName));
    }

    private void resizeWallPreviews() {
        // Layout params heights are in pixels, so both previews are 500 px tall whatever the
        // screen density.
        int previewHeight = 500;
        if (homeWallPreview != null) {
            homeWallPreview.getLayoutParams().height = previewHeight;
        }
        if (lockWallPreview != null) {
            lockWallPreview.getLayoutParams().height = previewHeight;
        }
    }

    /**
     * Has two modes. With no default font stored, it loads the selected package's font family and
     * shows its typefaces 0 to 3 in the four samples. With a default font, it hides the samples
     * and shows that font's preview image in the badge, inverted on the dark theme.
     */
    private void updateFonts(Context context) {
        String defaultFont = ArcusConst.getDefaultArcusFont(context);
        String selectedFontPackage = ArcusConst.getSelectedFontPackage(this);
        // The reset link is shown whenever the selected font package is some other package than
        // this theme.
        if (!pkgName.equals(selectedFontPackage)) {//if given theme's font is not set as the default
            tvResetFonts.setVisibility(View.VISIBLE);
        } else {
            tvResetFonts.setVisibility(View.INVISIBLE);
        }
        if (defaultFont == null) {
            fontsTextLayout.setVisibility(View.VISIBLE);
            premiumBadge.setVisibility(View.GONE);
            FontLoader fontLoader = new FontLoader();
            fontLoader.loadFamily(this, selectedFontPackage);
            Typeface font1 = fontLoader.getTypeface(0),
                    font2 = fontLoader.getTypeface(1),
                    font3 = fontLoader.getTypeface(2),
                    font4 = fontLoader.getTypeface(3);
            fontSample1.setTypeface(font1);
            fontSample2.setTypeface(font2);
            fontSample3.setTypeface(font3);
            fontSample4.setTypeface(font4);
        } else {
            fontsTextLayout.setVisibility(View.GONE);
            premiumBadge.setVisibility(View.VISIBLE);
            // Loads the preview only when a PNG path resolves and the file exists; otherwise the
            // badge is shown with whatever it already holds.
            String fontToLoad = new FontFileResolver(defaultFont).getPngPath();
            if (fontToLoad != null && Util.isFileExists(fontToLoad)) {
                RequestCreator requestCreator = Picasso.with(context).load(new File(fontToLoad));
                if (ArcusConst.isDarkArcus(context)) {
                    requestCreator.transform(new jp.wasabeef.picasso.transformations.gpu.InvertFilterTransformation(context));
                }
                requestCreator.placeholder(R.drawable.download_card_placeholder).into(premiumBadge);
            }
        }
    }

    /**
     * Last "Theme prepared" snackbar shown by buildReceiver.
     */
    private Snackbar snackbar;

    /**
     * The bottom sheet's item listener, named so that its helper classes can reach these methods.
     */
    abstract class BuildMenuListener implements MenuSheetView.OnMenuItemClickListener {
        abstract void handleItem(MenuItem item);

        abstract void onBuildWarningClicked(DialogInterface dialog, int which);

        abstract void launchIntent(Intent buildIntent);
    }

    /**
     * Displays BottomSheet with options for building, updating, etc of the theme
     * @param context Context
     */
    private void showBuildMenu(final Context context, final BottomSheetLayout bottomSheet) {
        // Dismisses the install snackbar so it does not stay over the bottom sheet.
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();//dismiss snackbar
        }
        // The developer name is an optional string resource read from the theme package; the "More
        // from" item is made visible only when it is found.
        int res_id = Util.getId(context, pkgName, "developer_name", "string");
        String developer_name = null;
        if (res_id != 0) {//if developer_name string is defined in the theme
            developer_name = Util.getResourcesForApp(context, pkgName).getString(res_id);
        }
        final String finalDeveloper_name = developer_name;
        MenuSheetView btsheet =
                new MenuSheetView(this, MenuSheetView.MenuType.LIST, null, new BuildMenuListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {//item clicked
                        // Closes the sheet, then handleItem runs through ConfigMenuItemRunnable
                        // 250 ms later on a Handler bound to the current thread's looper.
                        if (bottomSheet.isSheetShowing()) {//if still visible
                            bottomSheet.dismissSheet();//close
                        }
                        new Handler().postDelayed(ConfigMenuItemRunnable.create(this, item), 250);
                        return true;
                    }

                    void handleItem(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.btsBuild:
                                // With wallpapers excluded, the user is warned first; both buttons
                                // share one listener, and onBuildWarningClicked starts the build
                                // only for the positive one.
                                boolean hasWalls = ArcusConst.isWallsIncluded(context);
                                if (!hasWalls) {
                                    DialogInterface.OnClickListener listener = ConfigSubDialogClickListener.create(this);
                                    TextView textView = new android.support.v7.app.AlertDialog.Builder(context)
                                            .setTitle("Warning")
                                            .setMessage("Disabling wallpapers will hide the built theme from the main screen of the Themes app, i.e. Theme packs list.\n\n" +
                                                    "It will be visible only under individual component section like styles, fonts, etc.")
                                            .setPositiveButton("Build anyway", listener)
                                            .setNegativeButton("Cancel", listener).show()
                                            .findViewById(android.R.id.message);
                                    // The message view is looked up from the shown dialog and may
                                    // be null; when present its text size is set to 13 sp.
                                    if (textView != null) {
                                        textView.setTextSize(13);
                                    }
                                } else {
                                    startBuild("BUILD_TYPE_APK");
                                }
                                break;
                            case R.id.btsInstantPatch:
                                // Instant patching passes four checks in order: ROM support, then
                                // premium or debug build, then root, then the patch build starts.
                                // Each failed check shows its own dialog or toast.
                                if (ArcusConst.isPatchingSupported(context)) {
                                    boolean isAllowedToPatch = ArcusConst.isDonated(context)
                                            || ArcusConst.isDebugBuild(context);
                                    if (isAllowedToPatch) {
                                        boolean hasRootAccess = Util.checkRoot();
                                        if (hasRootAccess) {
                                            startBuild("BUILD_TYPE_PATCH");
                                        } else {
                                            ArcusConst.showRootUnavailableToast(context);
                                        }
                                    } else {
                                        ArcusConst.showPremiumDialog(context);
                                    }
                                } else {
                                    ArcusConst.showPatchingSupportDialog(ConfigEditActivity.this);
                                }
                                break;
                            case R.id.btsUninstall:
                                // Uninstalls the built config package and stores its name through
                                // setConfigPkgToWatch.
                                Util.uninstallApp(context, themeConfig.configPkgName);
                                ArcusUtils.setConfigPkgToWatch(context, themeConfig.configPkgName);
                                break;
                            case R.id.btsReinstall:
                                installBuiltApk(context);
                                break;
                            case R.id.btsRate:
                                Util.rateApp(context, pkgName);
                                break;
                            case R.id.btsOtherThemes:
                                if (finalDeveloper_name != null) {
                                    Util.openDeveloperPage(context, finalDeveloper_name);
                                }
                                break;
                        }
                    }

                    void onBuildWarningClicked(DialogInterface dialog, int which) {
                        ArcusConst.initPatchDirs(ConfigEditActivity.this);
                        // Any button other than the positive one only re-initialises the patch
                        // directories.
                        if (DialogInterface.BUTTON_POSITIVE == which) {
                            startBuild("BUILD_TYPE_APK");
                        }
                    }

                    // Builds the intent for BuildActivity with the temp patch, the config parcel
                    // and the build type. The activity is started only later, when
                    // LibraryInitializer reports back through ConfigIntentCallback, which calls
                    // launchIntent.
                    private void startBuild(String TYPE_BUILD) {
                        Intent buildIntent = new Intent(ConfigEditActivity.this, BuildActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                .putExtra("TEMP_PATCH_FILE", tempPatchFile)
                                .putExtra("themeconfig_parcel", Parcels.wrap(themeConfig))
                                .putExtra("BUILD_TYPE", TYPE_BUILD);
                        com.lib.init.LibraryInitializer.getInstance().init(ConfigEditActivity.this, ConfigIntentCallback.create(this, buildIntent));
                    }

                    void launchIntent(Intent buildIntent) {
                        startActivity(buildIntent);
                    }
                });
        btsheet.inflateMenu(R.menu.bts_menu);
        Menu menu = btsheet.getMenu();
        final MenuItem ITEM_BUILD = menu.findItem(R.id.btsBuild);
        final MenuItem ITEM_UNINSTALL = menu.findItem(R.id.btsUninstall);
        final MenuItem ITEM_INSTANT_PATCH = menu.findItem(R.id.btsInstantPatch);
        final MenuItem ITEM_REINSTALL = menu.findItem(R.id.btsReinstall);
        // A previously built signed file enables Reinstall, and its condensed title shows the
        // version name read from the archive; if the archive cannot be parsed, the item is left
        // unchanged.
        String signedApk = ArcusConst.arcusDir + apkFileName + "_Signed.apk";
        if (Util.isFileExists(signedApk)) {
            PackageInfo packageInfo = getPackageManager().getPackageArchiveInfo(signedApk, 0);
            if (packageInfo != null) {
                String savedVersionName = packageInfo.versionName;
                ITEM_REINSTALL.setVisible(Util.isFileExists(signedApk));
                ITEM_REINSTALL.setTitleCondensed("Saved version: v" + savedVersionName);
            }
        }
        // On a ROM where isNotPaRom holds, the patch item is enabled and fully opaque when the
        // theme has patches or a temp patch was supplied; in every other case it is greyed. The
        // greyed item still reaches the checks in handleItem when clicked.
        if (ArcusConst.isNotPaRom()) {
            if (!theme.hasPatches && !hasTempPatch) {
                styleInstantPatchItem(context, ITEM_INSTANT_PATCH);
            } else {
                ITEM_INSTANT_PATCH.setEnabled(true);
                ITEM_INSTANT_PATCH.setTitle(ArcusConst.isDonated(context) ? "Instant patch (Root)" : "Instant patch (Root/Premium)");
                ITEM_INSTANT_PATCH.setTitleCondensed("Theme supports patching");
                // 255 is full icon opacity, against 102 (40 %) in styleInstantPatchItem.
                ITEM_INSTANT_PATCH.getIcon().setAlpha(255);
            }
        } else {
            styleInstantPatchItem(context, ITEM_INSTANT_PATCH);
        }
        MenuItem ITEM_OTHER_THEMES = menu.findItem(R.id.btsOtherThemes);
        if (developer_name != null) {
            ITEM_OTHER_THEMES.setVisible(true);
            ITEM_OTHER_THEMES.setTitle("More from " + developer_name);
        }
        // For an installed config, Uninstall is shown with its installed version, and the build
        // item becomes "Build update" when an update is available.
        if (themeConfig.isInstalled) {
            ITEM_UNINSTALL.setVisible(true);
            ITEM_UNINSTALL.setTitleCondensed("Installed version: v" + themeConfig.installedVersion);
            if (themeConfig.isUpdateAvailable) {
                ITEM_BUILD.setTitle("Build update");
            }
        }
        // Applies the visibility and title changes made after inflation before the sheet is shown.
        btsheet.updateMenu();
        bottomSheet.showWithSheetView(btsheet);
        ArcusConst.initPatchDirs(this);
    }

    /**
     * Greys the title and the condensed title with a 0x66-alpha span (102 of 255), which matches
     * the icon alpha set below. The subtitle blames the theme or the ROM depending on isNotPaRom.
     */
    private void styleInstantPatchItem(Context context, MenuItem item) {
        SpannableString title = new SpannableString("Instant patch (Root/Premium)");
        SpannableString titleCondensed =
                new SpannableString((ArcusConst.isNotPaRom() ? "Theme" : "ROM") + " does not support patching");
        ForegroundColorSpan spanColor = new ForegroundColorSpan(Color.parseColor(ArcusConst.isDarkArcus(context) ? "#66ffffff" : "#66000000"));
        title.setSpan(spanColor, 0, title.length(), 0);
        titleCondensed.setSpan(spanColor, 0, titleCondensed.length(), 0);
        item.setTitle(title);
        item.setTitleCondensed(titleCondensed);
        item.getIcon().setAlpha(102);

    }

    /**
     * One switch drives both the home and lockscreen wallpaper prefs, so they are always saved
     * with the same value.
     */
    private void setWallpapersIncluded(boolean isChecked) {
        prefs.saveBoolean("include_wallpapers", isChecked);
        prefs.saveBoolean("include_lockscreen", isChecked);
        applyWallpaperTint(isChecked);
    }

    /**
     * Excluded wallpapers are shown at half opacity and in greyscale (saturation 0); saturation 1
     * restores the original colours.
     */
    private void applyWallpaperTint(boolean isChecked) {
        homeWallLayout.setAlpha(isChecked ? 1f : 0.5f);
        lockWallLayout.setAlpha(isChecked ? 1f : 0.5f);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(isChecked ? 1 : 0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        homeWallPreview.setColorFilter(filter);
        lockWallPreview.setColorFilter(filter);
    }

    private void setFontsIncluded(boolean isChecked) {
        prefs.saveBoolean("include_fonts", isChecked);
        applyFontsAlpha(isChecked);
    }

    /**
     * Excluded fonts only dim the card to half opacity.
     */
    private void applyFontsAlpha(boolean isChecked) {
        fontsLayout.setAlpha(isChecked ? 1f : 0.5f);
    }

    /**
     * Assigned by ButterKnife.bind in onCreate and null before that call.
     */
    @BindView(R.id.configEditRootLayout) CoordinatorLayout rootLayout;
    @BindView(R.id.homeWallCard) View homeWallLayout;
    @BindView(R.id.lockWallCard) View lockWallLayout;
    @BindView(R.id.fontsCard) View fontsLayout;
    @BindView(R.id.config_preview_top) CardView cvHeader;
    @BindView(R.id.wallSwitch) Switch wallSwitch;
    @BindView(R.id.fontSwitch) Switch fontSwitch;
    @BindView(R.id.fab) FloatingActionButton fab;
    @BindView(R.id.bottomsheet) BottomSheetLayout bts;
    @BindView(R.id.theme_name_on_preview) TextView tvTitle;
    @BindView(R.id.config_name_on_preview) TextView tvSubtitle;
    @BindView(R.id.theme_version_on_preview) TextView tvVersion;
    @BindView(R.id.resetFonts) TextView tvResetFonts;
    @BindView(R.id.showHideScreenshots) TextView tvShowScreens;
    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.screenshotsLayout) RelativeLayout screenshotsLayout;
    @BindView(R.id.config_preview) ImageView iv;
    /**
     * Found inside the included card layouts by setupViews, not by ButterKnife.
     */
    private ImageView homeWallPreview, lockWallPreview;
    private TextView fontSample1, fontSample2, fontSample3, fontSample4;
    private SpinKitView homeSpinner, lockSpinner;
    private ImageView premiumBadge;
    private LinearLayout fontsTextLayout;
    private Prefs prefs;
    private Theme theme;
    private ThemeConfig themeConfig;
    /**
     * Zero means no tint has been derived yet; tintSwitches does nothing until it is set.
     */
    private int tintColor;
    /**
     * Radii of the wallpapers last drawn; onResume reloads a preview only when the stored radius
     * or path differs from these.
     */
    private int homeWallRadius, lockWallRadius;
    /**
     * Paths of the wallpapers last drawn, set by wallpaperReceiver and onResume and compared with
     * the persisted final paths.
     */
    private String homeWallPath = "", lockWallPath = "";
    /**
     * Stays false until the first onResume, which skips the wallpaper comparison because onCreate
     * has just set everything up.
     */
    private boolean resumed;
    private boolean hasTempPatch;
    private String tempPatchFile, pkgName;

    /**
     * Handles only the GET_LOCK_WALL_IF_NOT_IN_THEME task: the home and lock paths from the extras
     * are persisted as final paths when present and drawn into the cards. loadWallpaper skips a
     * null path or a missing file.
     */
    BroadcastReceiver wallpaperReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String taskCode = intent.getStringExtra("taskCode");
            if (taskCode != null) {
                switch (taskCode) {
                    case "GET_LOCK_WALL_IF_NOT_IN_THEME":
                        homeWallPath = intent.getStringExtra("WALL_TYPE_HOME");
                        lockWallPath = intent.getStringExtra("WALL_TYPE_LOCK");
                        if (homeWallPath != null) {
                            ArcusConst.setFinalHomeWallPath(context, homeWallPath);
                        }
                        if (lockWallPath != null) {
                            ArcusConst.setFinalLockWallPath(context, lockWallPath);
                        }
                        loadWallpaper(context, homeWallPath, homeWallPreview, homeSpinner);
                        loadWallpaper(context, lockWallPath, lockWallPreview, lockSpinner);
                        break;
                }
            }
        }
    };

    /**
     * Holds the single image view of a screenshot item, so bindScreenshot does not search for it
     * again on every bind.
     */
    private class ScreenHolder extends RecyclerView.ViewHolder {
        private final ImageView screenPreview;

        ScreenHolder(View itemView) {
            super(itemView);
            screenPreview = itemView.findViewById(R.id.screen_preview);
        }
    }

    /**
     * Launches one ThemeBuildTask for each entry of PATCH_TASKS for this config, in array order.
     */
    private void extractConfigFiles() {
        for (String task : ThemeBuildTask.PATCH_TASKS) {
            ThemeBuildTask.launch(this, task, themeConfig, false);
        }
    }

    /**
     * Fills in the theme name, the config display name and the installed theme version. It then
     * loads the drawable named after the config from the theme package, shows a blurred copy in
     * the header and derives tintColor from it.
     */
    private void loadHeader(Context context) {
        assert tvTitle != null;
        assert tvSubtitle != null;
        assert tvVersion != null;
        tvTitle.setText(theme.themeName);
        tvSubtitle.setText(themeConfig.displayName);
        String version = "(v" + Util.getAppVersion(context, theme.pkgName) + ")";
        tvVersion.setText(version);
        // The header image is loaded only when the theme package has a drawable with the config's
        // name.
        if (Util.getId(this, pkgName, themeConfig.configName, "drawable") != 0) {
            Uri uri = Uri.parse("android.resource://" + pkgName + "/drawable/" + themeConfig.configName);
            Picasso.with(this)
                    .load(uri)
                    .placeholder(R.drawable.card_placeholder)
                    .into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            assert iv != null;
                            // The blurred copy goes into the header, while the palette below is
                            // taken from the unblurred bitmap.
                            Bitmap bitmapBlur = BitmapBlur.blur(context, bitmap, 10);
                            iv.setImageBitmap(bitmapBlur);
                            // With colorTinting on (the default), the tint comes from the bitmap's
                            // palette swatch; if no swatch is found, tintColor keeps its previous
                            // value, which is 0 on first load, and applyTint then substitutes the
                            // default tint.
                            if (Prefs.with(context).getBoolean("colorTinting", true)) {
                                Palette.Swatch swatch = Util.getSwatcheFromBitmap(bitmap);
                                if (swatch != null) {
                                    tintColor = swatch.getRgb();
                                }
                            } else {
                                tintColor = ContextCompat.getColor(context, R.color.config_edit_activity_tint);
                            }
                            applyTint(tintColor);
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            Log.e("ConfigEditActivity", "setHeader() onBitmapFailed, Retrying");
                            // A failed load calls loadHeader again.
                            loadHeader(context);
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    });
        }
    }

    /**
     * Picks the final tint: 0 becomes the default tint colour; on the dark theme a dark colour is
     * lightened, and on the light theme a light colour is darkened. Any other colour is used as
     * given.
     */
    private void applyTint(int color) {
        if (color == 0) {
            tintColor = ContextCompat.getColor(ConfigEditActivity.this, R.color.config_edit_activity_tint);
        } else {
            if (ArcusConst.isDarkArcus(ConfigEditActivity.this) && Util.isColorDark(color)) {
                tintColor = Util.lightenColor(color);
            }
            if (!ArcusConst.isDarkArcus(ConfigEditActivity.this) && Util.isColorLight(color)) {
                tintColor = Util.darkenColor(color);
            }
        }
        ColorStateList stateList = ColorStateList.valueOf(tintColor);
        fab.setBackgroundTintList(stateList);
        Drawable fabDrawable = getResources().getDrawable(R.drawable.ic_add_white_24px, null);
        // On a light tint the white add icon is darkened with a multiply filter so it stays
        // visible on the button; mutate keeps the filter off other users of the same drawable.
        if (fabDrawable != null && Util.isColorLight(tintColor)) {
            fabDrawable.mutate().setColorFilter(Integer.MIN_VALUE, PorterDuff.Mode.MULTIPLY);
            fab.setImageDrawable(fabDrawable);
        }
        // Re-tints both switches from their current checked state with the new colour.
        tintSwitches(0, false, true);
    }

    /**
     * Tints either the one switch just toggled or both switches. A checked switch gets tintColor
     * and an unchecked one gets middle_color, multiplied into both the thumb and the track.
     */
    private void tintSwitches(int id, boolean isChecked, boolean applyToAll) {
        if (tintColor != 0) {
            if (!applyToAll) {
                // Any id other than wallSwitch selects fontSwitch.
                Switch s = id == R.id.wallSwitch ? wallSwitch : fontSwitch;
                int color;
                if (isChecked) {
                    color = tintColor;
                } else {
                    color = ResourcesCompat.getColor(getResources(), R.color.middle_color, null);
                }
                s.getThumbDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                s.getTrackDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            } else {
                int unCheckedColor = ResourcesCompat.getColor(getResources(), R.color.middle_color, null);
                int wallColor = wallSwitch.isChecked() ? tintColor : unCheckedColor;
                int fontColor = fontSwitch.isChecked() ? tintColor : unCheckedColor;
                wallSwitch.getThumbDrawable().setColorFilter(wallColor, PorterDuff.Mode.MULTIPLY);
                wallSwitch.getTrackDrawable().setColorFilter(wallColor, PorterDuff.Mode.MULTIPLY);
                fontSwitch.getThumbDrawable().setColorFilter(fontColor, PorterDuff.Mode.MULTIPLY);
                fontSwitch.getTrackDrawable().setColorFilter(fontColor, PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    /**
     * Draws a wallpaper file into a preview, fitted and centre-cropped over a card-coloured
     * placeholder. WallPreviewCallback receives the spinner for the result.
     */
    private void loadWallpaper(Context context, final String wallpaperFile, ImageView wallPreview, final SpinKitView spinner) {
        resizeWallPreviews();
        if (wallpaperFile != null && Util.isFileExists(wallpaperFile)) {
            ColorDrawable placeholder = new ColorDrawable(ContextCompat.getColor(context,
                    ArcusConst.isDarkArcus(context) ? R.color.card_backgrounddk : R.color.card_backgroundlt));
            // MemoryPolicy.NO_CACHE skips Picasso's memory cache, so a file rewritten at the same
            // path is read again instead of showing the old bitmap.
            Picasso.with(context)
                    .load(new File(wallpaperFile))
                    .fit()
                    .centerCrop()
                    .placeholder(placeholder)
                    .memoryPolicy(com.squareup.picasso.MemoryPolicy.NO_CACHE)
                    .into(wallPreview, new WallPreviewCallback(this, spinner));
        }
    }

    /**
     * Header and fonts are refreshed on every resume, since the font picker may have changed the
     * selection. Wallpapers are reloaded only on later resumes, and only for a side whose stored
     * path or radius changed, for example after WallEditActivity.
     */
    @Override protected void onResume() {
        super.onResume();
        ArcusConst.initPatchDirs(this);
        loadHeader(this);
        updateFonts(this);
        if (resumed) {
            if (!homeWallPath.equals(ArcusConst.getFinalHomeWallPath(this)) || homeWallRadius != ArcusConst.getHomeWallRadius(this)) {
                homeWallRadius = ArcusConst.getHomeWallRadius(this);
                homeWallPath = ArcusConst.getFinalHomeWallPath(this);
                loadWallpaper(this, homeWallPath, homeWallPreview, homeSpinner);
            }
            if (!lockWallPath.equals(ArcusConst.getFinalLockWallPath(this)) || lockWallRadius != ArcusConst.getLockWallRadius(this)) {
                lockWallRadius = ArcusConst.getLockWallRadius(this);
                lockWallPath = ArcusConst.getFinalLockWallPath(this);
                loadWallpaper(this, lockWallPath, lockWallPreview, lockSpinner);
            }
        } else {
            resumed = true;
        }
    }

    /**
     * Installs the signed file when it exists and stores the config package through
     * setConfigPkgToWatch. Otherwise it shows an indefinite snackbar asking for a build first.
     */
    void installBuiltApk(Context context) {
        String signedApkPath = ArcusConst.arcusDir + apkFileName + "_Signed.apk";
        if (Util.isFileExists(signedApkPath)) {
            Util.installApk(context, signedApkPath);
            ArcusUtils.setConfigPkgToWatch(context, themeConfig.configPkgName);
        } else {
            Snackbar.make(rootLayout, "Build the theme first to install", Snackbar.LENGTH_INDEFINITE)
                    .setAction("DISMISS", ConfigAccessClickListener.getInstance()).show();
            ArcusConst.initPatchDirs(this);
        }
    }

    /**
     * Both receivers were registered in onCreate and are unregistered together here.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
        unregisterReceiver(buildReceiver);
    }
}
