/*
 * Hosts a two-tab font browser, with a view pager of a theme-fonts tab and a premium Arcus fonts
 * tab linked to a tab strip. The options menu can clear the downloaded fonts folder on a
 * background thread. After the clear, the main thread dismisses the progress dialog and refreshes
 * the premium tab's static adapter if it exists. In debug builds only, the menu also flips the
 * cloud setting and recreates the activity to apply it.
 */
package caldaza.arcus.fonts;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import caldaza.arcus.R;
import caldaza.arcus.support.ArcusConst;
import caldaza.arcus.support.ArcusUtils;
import caldaza.commonlib.Util;

public class FontsActivityTabbed extends android.support.v7.app.AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView, so views inflated
        // afterwards pick it up.
        ArcusConst.applyTheme(this, true);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fonts_activity_tabbed);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ViewPager mViewPager = (ViewPager) findViewById(R.id.container);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);

        setSupportActionBar(toolbar);
        mViewPager.setAdapter(new FontsPagerAdapter(getSupportFragmentManager()));
        // A limit of 5 is more than the two pages, so once created, both fragments stay alive when
        // the user switches tabs.
        mViewPager.setOffscreenPageLimit(5);
        //noinspection ConstantConditions
        tabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_fonts_activity_tabbed, menu);

        //cloud stuff
        MenuItem item = menu.findItem(R.id.action_switch_cloud);
        // The cloud toggle is hidden outside debug builds, and its title is only set when it is
        // shown.
        item.setVisible(ArcusConst.isDebugBuild(this));
        if (ArcusConst.isDebugBuild(this)) {
            // The title names the backend a tap would switch to, chosen from the current cloud
            // flag.
            item.setTitle(ArcusUtils.isCloudEnabled(this) ? "Switch to Dropbox cloud" : "Switch to Google cloud");
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionClearDownloadedFonts:
                final ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage("Cleaning dowloaded fonts folder");
                dialog.setCancelable(false);
                dialog.show();

                // The folder is cleaned off the UI thread; dismissing the dialog and refreshing
                // the list must happen on the main looper, so they are posted there.
                Thread t = new Thread(() -> {
                    Util.cleanDirectory(ArcusConst.fontsDir);

                    Handler handler = new Handler(Looper.getMainLooper());
                    // The dialog stays up for 2000 ms after the clean finishes, then is dismissed.
                    handler.postDelayed(() -> {
                        dialog.dismiss();
                        // refresh the RecyclerView
                        if (ArcusFontsFragment.adapter != null) {
                            // The adapter is a static on the premium fragment and may be null if
                            // that tab was never built, so the refresh is skipped then.
                            ArcusFontsFragment.adapter.notifyDataSetChanged();
                        }
                    }, 2000);
                });
                t.start();
                break;
            case R.id.action_switch_cloud:
                ArcusUtils.setCloudEnabled(this, !ArcusUtils.isCloudEnabled(this));
                // Recreating rebuilds the menu and fragments so they read the new cloud setting.
                recreate();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public class FontsPagerAdapter extends FragmentPagerAdapter {

        FontsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            android.support.v4.app.Fragment fragment;
            switch (position) {
                case 0:
                    fragment = FontsFragment.newInstance("", "");
                    break;
                case 1:
                    fragment = ArcusFontsFragment.newInstance("", "");
                    break;
                // getCount returns 2, so only positions 0 and 1 are reached and this branch is a
                // fallback.
                default:
                    fragment = FontsFragment.newInstance("", "");
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            switch (position) {
                case 0:
                    title = "Theme fonts";
                    break;
                case 1:
                    title = "Arcus premium";
                    break;
                // Positions outside 0 and 1 get a null title.
                default:
                    break;
            }
            return title;
        }
    }
}
