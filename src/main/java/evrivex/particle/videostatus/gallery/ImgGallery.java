/*
 * Hosts the image picker: a two-page pager of folders and folder contents, a horizontal strip of
 * selected images and an "n/max" count, with an optional banner ad. onCreate reads the intent
 * extras into static fields, among them the selection limit that PicturesFragment checks, and
 * builds the pager 500 ms later. A folder tap calls openFolder, which switches to the pictures
 * page and fires the ContextListener that PicturesFragment registered, so that page reloads from
 * FolderFragment's static lists. The Next menu item copies the static selection into
 * BitsCropActivity and starts it, while Back either returns to the folder page or resets the
 * selection and finishes.
 */
package evrivex.particle.videostatus.gallery;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import broadcast.actions.BroadcastActions;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.cropping.BitsCropActivity;
import evrivex.particle.videostatus.download.AppState;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.support.AdConfig;
import evrivex.particle.videostatus.support.AdSettingsActivity;
import evrivex.particle.videostatus.ui.ToolbarStyler;
import evrivex.particle.videostatus.ui.view.NonSwipeableViewPager;

public class ImgGallery extends AdSettingsActivity
{

    // region fields

    public static int titleCount;
    /**
     * Set in onCreate and returned by getInstance.
     */
    static ImgGallery instance;
    public static String title;
    /**
     * Read by PicturesFragment when a tap tries to add an image; defaults to 5, and an extra of 0
     * becomes Integer.MAX_VALUE.
     */
    public static int maxSelection;
    private FrameLayout adContainer;

    // endregion

    // region methods

    private AdSize computeAdSize()
    {
        // Converts the container width from pixels to dp for the adaptive banner: 1080 px at
        // density 2.75 gives (int) 392.7, so 392 dp.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainer.getWidth();
        // The container reports width 0 before layout, in which case the full screen width is
        // used.
        if (adWidthPixels == 0) adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    public static ImgGallery getInstance()
    {
        return instance;
    }

    private ContextListener contextListener;

    boolean fromTheme = false;
    boolean fromEditor = false;

    private void initPagerDelayed()
    {
        // The loading view is shown here and hidden by FolderFragment's task when folders have
        // loaded or loading was cancelled.
        loadingView.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                setupViewPager(viewPager);
                setupSelectionList();
            }
        }, 500);
    }

    NonSwipeableViewPager viewPager;
    private AdView adView;

    private void setupBannerAd()
    {
        adContainer = findViewById(R.id.ad_view_container);

        // Posting runs createBannerAd after the container has been laid out, so computeAdSize can
        // read its real width.
        adContainer.post(new Runnable()
        {
            @Override
            public void run()
            {
                createBannerAd();
            }
        });
    }

    private void createBannerAd()
    {
        // Both onCreate and onConfigLoaded can lead here, so an existing ad view is destroyed
        // before it is replaced.
        if (adView != null)
        {
            adView.destroy();
        }
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        // Step 2 - Determine the screen width (less decorations) to use for the ad width.
        // Step 3 - Get adaptive ad size and return for setting on the ad view.
        adContainer.removeAllViews();
        // The new ad view is placed in an emptied container before its size is computed and the
        // request is made.
        adContainer.addView(adView);
        AdSize adSize = computeAdSize();

        // Step 4 - Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);

        // Load Ad
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void setupViewPager(ViewPager viewPager)
    {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        // The order matters: other methods expect Folder at index 0 and Pictures at index 1.
        pagerAdapter.addFragment(new FolderFragment(), "Folder");
        pagerAdapter.addFragment(new PicturesFragment(), "Pictures");
        viewPager.setAdapter(pagerAdapter);
    }

    TextView selectionCountText;
    RecyclerView selectionList;
    public SelectionAdapter selectionAdapter;

    public void onImageSelected(String path)
    {
        // getItem(1) gives the PicturesFragment that is shown, because TabPagerAdapter stores
        // whatever instantiateItem returns.
        PicturesFragment fragment = (PicturesFragment) pagerAdapter.getItem(1);
        fragment.toggleSelectionByPath(path);
        // Shows the static selection size over the limit, e.g. "3/5".
        selectionCountText.setText(PicturesFragment.selectedPaths.size() + "/" + maxSelection);
    }

    public void startCropping()
    {
        if (PicturesFragment.selectedPaths.size() < 1)
        {
            Toast.makeText(getApplicationContext(), "Please select image", Toast.LENGTH_LONG).show();
            return;
        }
        // Fresh lists are given to the cropping screen, with the chosen paths copied in and no
        // cropped results yet.
        BitsCropActivity.selectedPaths = new ArrayList<>();
        BitsCropActivity.selectedPaths.addAll(PicturesFragment.selectedPaths);
        BitsCropActivity.croppedPaths = new ArrayList<>();
        if (BitsCropActivity.selectedPaths.size() < 1)
        {
            Toast.makeText(getApplicationContext(), "Please select image", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(ImgGallery.this, BitsCropActivity.class);
        if (fromEditor)
        {
            // Passes the editor extra on only when this screen was opened with it.
            intent.putExtra("IsFromEditorUsrClc", fromEditor);
        }
        startActivity(intent);

    }

    public void setupSelectionList()
    {
        selectionList = (RecyclerView) findViewById(R.id.rv_selection);
        // The strip is built over the static PicturesFragment.selectedPaths and scrolls sideways.
        selectionAdapter = new SelectionAdapter(PicturesFragment.selectedPaths, this);
        //horizontal recycler view

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        selectionList.setLayoutManager(mLayoutManager);
        selectionList.setItemAnimator(new DefaultItemAnimator());
        selectionList.setAdapter(selectionAdapter);
    }

    public void refreshSelection()
    {
        // selectionAdapter stays null until the delayed pager setup has run, and taps before then
        // only skip the refresh.
        if (selectionAdapter != null)
        {
            selectionCountText.setText(PicturesFragment.selectedPaths.size() + "/" + maxSelection);
            selectionAdapter.notifyDataSetChanged();
            // Posted so the scroll runs after the list has handled the data change; it moves to
            // the last item, which is the most recently added path.
            selectionList.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (selectionAdapter.getItemCount() > 0)
                        selectionList.smoothScrollToPosition(selectionAdapter.getItemCount() - 1);
                }
            });
        }
    }

    @Override
    protected void onPostResume()
    {
        super.onPostResume();
        // The title is replaced by the number only when titleCount is positive; onCreate sets it
        // to 0.
        if (titleCount > 0)
            setTitle(String.valueOf(titleCount));
    }

    @Override
    public void onBackPressed()
    {
        // On the pictures page, Back returns to the folder page and restores the plain title
        // instead of leaving the screen.
        if (viewPager.getCurrentItem() == 1)
        {
            title = "Gallery";
            setTitle(title);
            viewPager.setCurrentItem(0);
        }
        else
        {
            // Without the from_theme extra, leaving restores the selection held in
            // savedSelectedPaths; with it, both the selection and the saved copy are emptied.
            if (!fromTheme)
            {
                PicturesFragment.selectedPaths.clear();
                if (PicturesFragment.savedSelectedPaths != null && PicturesFragment.savedSelectedPaths.size() > 0)
                {
                    PicturesFragment.selectedPaths.addAll(PicturesFragment.savedSelectedPaths);
                }
            }
            else
            {
                PicturesFragment.selectedPaths.clear();
                if (PicturesFragment.savedSelectedPaths != null && PicturesFragment.savedSelectedPaths.size() > 0)
                {
                    PicturesFragment.savedSelectedPaths.clear();
                }
            }
            // Shared download state is reset before the activity finishes.
            AppState.reset();
            finish();
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTransparentWindow(this);
        setContentView(R.layout.activity_img_gallery);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        MobileAds.initialize(this, new OnInitializationCompleteListener()
        {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus)
            {

            }
        });

        instance = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        ToolbarStyler.style(toolbar, this);


        loadingView = (View) findViewById(R.id.my_loading);
        // Only the presence of these extras is tested; their values are ignored.
        fromTheme = getIntent().hasExtra("from_theme");
        fromEditor = getIntent().hasExtra("IsFromEditorUsrClc");
        selectionCountText = (TextView) findViewById(R.id.tv_select_count);
        title = "Gallery";
        if (getIntent().hasExtra("max_select"))
        {
            // The -1 default is never used because hasExtra was checked first.
            maxSelection = getIntent().getIntExtra("max_select", -1);
        }
        else
        {
            maxSelection = 5;
        }
        // The count is written before 0 is turned into Integer.MAX_VALUE, so a 0 limit first shows
        // as "n/0".
        selectionCountText.setText(PicturesFragment.selectedPaths.size() + "/" + maxSelection);
        // 0 means no selection limit
        if (maxSelection == 0)
        {
            maxSelection = Integer.MAX_VALUE;
        }
        setTitle(title);
        titleCount = 0;

        // At startup the banner needs the global ads flag, an initialized AdConfig, and the
        // configured provider listed among the enabled platforms; if the config arrives later,
        // onConfigLoaded repeats the check.
        if (BroadcastActions.adsEnabled && AdConfig.initialized)
        {
            AdConfig adConfig = MyApplication.getInstance().getAdConfig();
            if (adConfig != null && adConfig.isEnabled() && adConfig.getPlatforms().contains(AdConfig.adProvider))
            {
                setupBannerAd();
            }
        }

        viewPager = (NonSwipeableViewPager) findViewById(R.id.viewpager);
        // The adapter and selection strip are attached only after the 500 ms delay, so
        // selectionAdapter and pagerAdapter are null until then.
        initPagerDelayed();


    }


    /**
     * Holds the fragments it was given, replaced by any instance the fragment manager restores,
     * so getItem(1) returns the PicturesFragment instance that is shown.
     */
    class TabPagerAdapter extends FragmentPagerAdapter
    {
        /**
         * Index i is the fragment for tab i; entries may be swapped for restored instances in
         * instantiateItem.
         */
        private final ArrayList<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fragmentManager)
        {
            super(fragmentManager);
        }

        public void addFragment(Fragment fragment, String title)
        {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount()
        {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position)
        {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return titles.get(position);
        }
    }

    View loadingView;

    public void openFolder(int page, String name)
    {
        // The title names the opened folder, and Back resets it to "Gallery".
        title = "Gallery - " + name;
        setTitle(title);
        viewPager.setCurrentItem(page);

        PicturesFragment fragment = (PicturesFragment) pagerAdapter.getItem(1);
        // The listener exists only once PicturesFragment has created its view; if it is null, the
        // pictures page is shown without loading the new folder.
        if (getContextListener() != null)
            getContextListener().onContextReady(this);
    }

    public interface ContextListener
    {
        void onContextReady(Context context);
    }

    TabPagerAdapter pagerAdapter;

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_gellary, menu);
        return true;
    }

    @Override
    protected void onDestroy()
    {
        // The ad view is destroyed with the activity; pause and resume below follow the activity's
        // lifecycle in the same way.
        if (adView != null)
        {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_next)
        {
            startCropping();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        if (adView != null)
        {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (adView != null)
        {
            adView.resume();
        }
    }


    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    public ContextListener getContextListener()
    {
        return contextListener;
    }

    public void setContextListener(ContextListener contextListener)
    {
        this.contextListener = contextListener;
    }

    /**
     * On Lollipop and later, the window background becomes the gradient drawable and both system
     * bars become transparent; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the bar colours to
     * apply.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setTransparentWindow(Activity activity)
    {
        // Status bar color change
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = activity.getWindow();
            Drawable background = activity.getResources().getDrawable(R.drawable.app_main_gradiant);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
    }

    @Override
    public void onConfigLoaded(AdConfig adConfig)
    {
        // Applies the same ad checks as onCreate, except for AdConfig.initialized, to a config
        // that was delivered later.
        if (BroadcastActions.adsEnabled && adConfig != null && adConfig.isEnabled()
                && adConfig.getPlatforms().contains(AdConfig.adProvider))
        {
            setupBannerAd();
        }
    }
    // endregion
}
