/*
 * Shows a theme's screenshots as full-screen pages in a swipeable pager, opened at the screenshot
 * that was clicked. onCreate unwraps the ThemeConfig from the intent and resolves its screenshot
 * resource names. It stores them, with the theme's package name, in fields that the inner adapter
 * reads. The adapter inflates one page per name and starts a ScreenshotLoadTask to load that
 * drawable from the theme package off the main thread. Full-screen UI is applied at creation and
 * again on every pause.
 */
package caldaza.arcus.screenshots;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

import org.parceler.Parcels;

import caldaza.arcus.R;
import caldaza.arcus.configlist.ThemeConfig;
import caldaza.arcus.placeholders.CustomViewPager;
import caldaza.arcus.support.ArcusConst;
import caldaza.arcus.support.ArcusUtils;
import caldaza.commonlib.Util;

public class ScreenViewActivity extends AppCompatActivity {

    /**
     * Names of drawable resources in the theme package, one per page. getCount and instantiateItem
     * read this list, so it must be set before the adapter is attached.
     */
    private List<String> screenshotNames;
    /**
     * Package whose resources are searched for each screenshot name.
     */
    private String themePackageName;

    @Override
    protected void onPause() {
        super.onPause();
        // Full-screen flags are applied again each time the activity pauses, not only in onCreate.
        ArcusConst.setFullscreenUi(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_view_activity);

        ArcusConst.setFullscreenUi(this);

        Intent intent = getIntent();
        // A missing extra defaults to 0, the first page.
        int clickedScreenshotPosition = intent.getIntExtra("CLICKED_SCREENSHOT_POSITION",0);

        ThemeConfig themeConfiguration =
                Parcels.unwrap(intent.getParcelableExtra("themeconfig_parcel"));
        themePackageName = themeConfiguration.activePkgName;
        // Both fields are filled before the adapter is created or attached, because the adapter
        // reads them directly.
        screenshotNames = ArcusUtils.getScreenResourceNames(this, themeConfiguration);

        ScreenPagerAdapter adapter = new ScreenPagerAdapter(this);
        CustomViewPager pager = (CustomViewPager) findViewById(R.id.pager);

        // With a null or empty list the adapter is never attached, so getCount never runs against
        // it. The pager stays empty and only the toast appears.
        if (screenshotNames == null || screenshotNames.isEmpty()) {
            Util.shortToast(this,"No screenshots provided");
        } else {
            pager.setAdapter(adapter);
            // Position 0 is already the pager's starting page, so only other positions are set.
            // For example, a clicked position of 3 opens the fourth screenshot.
            if (clickedScreenshotPosition != 0) {
                pager.setCurrentItem(clickedScreenshotPosition);
            }
        }
    }

    /**
     * A non-static inner class, so every page reads the activity's current screenshotNames and
     * themePackageName.
     */
    class ScreenPagerAdapter extends PagerAdapter {

        private final Context context;
        LayoutInflater inflater;

        ScreenPagerAdapter(Context ctx) {
            context=ctx;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return screenshotNames.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is keyed by its own root view, which is the object instantiateItem
            // returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Context context = container.getContext();
            View rootView = inflater.inflate(R.layout.screen_view_activity_item, container, false);
            ImageView imageView = (ImageView) rootView.findViewById(R.id.imageView);

            // The id found through the container's context is the one passed to the loader. A
            // result of 0 counts as no drawable, and the page is shown with an empty image.
            int res = Util.getId(context, themePackageName,
                    screenshotNames.get(position), "drawable");

            if (res != 0) {

                String name = screenshotNames.get(position);
                // Checked again against the adapter's own context
                int drawableId = Util.getId(this.context, themePackageName, name,
                        "drawable");

                if (drawableId != 0) {
                    new ScreenshotLoadTask(context, themePackageName, imageView, res).execute();
                }
            }
            // The page is added to the container and then returned as its own key, which matches
            // isViewFromObject.
            container.addView(rootView);
            return rootView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast assumes the root of screen_view_activity_item is a RelativeLayout; any
            // other root type throws ClassCastException here.
            container.removeView((RelativeLayout) object);
        }

    }

}
