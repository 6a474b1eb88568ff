/*
 * Shows online music categories as swipeable tabs, each backed by a CategoryMusicFragment. On
 * first visibility it hooks the back key, the activity-finish and ad-ready callbacks, builds the
 * API service once, and then picks a source. With connectivity and AppState.onlineEnabled it
 * fetches categories over the network and caches them to disk before building tabs; otherwise it
 * parses the cached category JSON, or shows the error text when no cache file exists. Tapping the
 * error text reruns that choice. The static selectedPosition and the description field carry the
 * chosen category across rebuilds.
 */
package evrivex.particle.videostatus.musicselectior;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;

import evrivex.particle.network.AccessoriDataService;
import evrivex.particle.network.NetworkUtils;
import evrivex.particle.network.RetrofitClient;
import evrivex.particle.network.onlineAudio.CateDataWithStatus;
import evrivex.particle.network.onlineAudio.CategoryDataModel;
import evrivex.particle.network.requestRoot.BaseRequestPera;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.download.AppState;
import evrivex.particle.videostatus.support.NetConstants;
import evrivex.particle.videostatus.videolist.LazyFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnlineMusicFragment extends LazyFragment implements AllMusicEntryActivity.OnFinishListener {

    // View
    TextView errorText;
    /**
     * Static, so it is shared by every instance and outlives this fragment. onPageSelected and
     * createTabView write it, and buildTabs reads it to choose the opening tab.
     */
    public static int selectedPosition;
    ViewPager viewPager;
    TabLayout tabLayout;
    View loadingView;

    String categoryName;
    /**
     * Description of the last selected category. It starts null, so no tab matches it in
     * createTabView until a page has been selected.
     */
    String description=null;

    ArrayList<CategoryDataModel> categories;
    MusicCacheStore categoryStore;

    AccessoriDataService apiService;
    /**
     * The most recent category request; each fetch replaces it, and the back key or cancelRequest
     * cancels it.
     */
    Call<CateDataWithStatus> pendingCall=null;

    NetConstants netConstants;

    /**
     * When the activity reports an ad is ready, this looks up the selected page and asks it to
     * refill from the activity. The tag follows FragmentPagerAdapter's naming, "android:switcher:"
     * plus the pager id plus the position, so a page not yet created yields null and is skipped.
     */
    private void registerAdsCallback(){
        AllMusicEntryActivity.setAdReadyListener(new AllMusicEntryActivity.OnAdReadyListener() {
            @Override
            public void onAdReady() {
                ViewPager viewPagerz =viewPager;
                AppCompatActivity context = (AppCompatActivity)viewPagerz.getContext();
                FragmentManager fragmentManager = context.getSupportFragmentManager();

                CategoryMusicFragment myFragment = (CategoryMusicFragment) fragmentManager.findFragmentByTag("android:switcher:"+R.id.multi_cat_viewpager+":"+selectedPosition);
                if (myFragment != null) {
                    LogUtil.logDebug("AAADDD","userSelected() Called from onNativeAdsLoaded()");
                    myFragment.populateFromActivity((AllMusicEntryActivity)viewPager.getContext());
                }
            }
        });
    }

    /**
     * Hides both the loading view and the pager so only the error message remains. The toast is
     * skipped when the fragment has no context.
     */
    private void showError(){
        loadingView.setVisibility(View.GONE);
        if(getContext()!=null) Toast.makeText(getContext(), "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
        viewPager.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        errorText.setText("Something went wrong...\nPlease try later!");
    }


    @Override
    public void cancelRequest() {
        if(pendingCall!=null){
            pendingCall.cancel();
        }
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        setupBackKey();
        AllMusicEntryActivity.setFinishListener(this);
        registerAdsCallback();
        if (apiService == null) {
            netConstants=MyApplication.getNetConstants();
            apiService = RetrofitClient.provideRetrofit(netConstants.getAdKey()).create(AccessoriDataService.class);
        }
        showOfflineContent();
    }

    public void showOfflineContent(){
        LogUtil.logDebug("CCC","setWallpaperListGui() called");
        // Skips everything while the activity is inactive, so nothing is loaded or shown.
        if(!AllMusicEntryActivity.isActive) return;


        File catFile=new File(MusicCacheStore.getCacheCatJsonPath(getContext()));
        // The network path wins whenever the device is connected and online mode is on, even if a
        // cache exists. The cache file is checked only as a fallback.
        if(NetworkUtils.checkConnectivity2(getContext(),true)&&AppState.onlineEnabled){
            fetchCategories();
        }else{
            if(catFile.exists()){
                loadOfflineData();
            }else{
                viewPager.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
           }
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, which runs before any view or visibility callback, so the loading
        // paths can rely on it being set.
        categoryStore = new MusicCacheStore();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView=inflater.inflate(R.layout.fragment_online_music_root,container,false);
        errorText=fragmentView.findViewById(R.id.tv_no_internet);
        tabLayout=fragmentView.findViewById(R.id.tab_layout);
        viewPager=fragmentView.findViewById(R.id.multi_cat_viewpager);
        loadingView=fragmentView.findViewById(R.id.my_loading);

        // Retries by rerunning the source choice: a restored connection triggers a fetch, and
        // otherwise the cache is tried again.
        errorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOfflineContent();
            }
        });


        return fragmentView;
    }

    /**
     * Supplies one page per category. FragmentPagerAdapter keeps created pages in the
     * FragmentManager under position-based tags, which registerAdsCallback and onPageSelected look
     * up.
     */
    class CategoryPagerAdapter extends FragmentPagerAdapter{

        public CategoryPagerAdapter(FragmentManager fm, Context c) {
            super(fm);
        }

        /**
         * Passes the page its index, the category name under the key "json", and the category id
         * as a string (id 7 becomes "7").
         */
        public Fragment createFragment(int position) {
            Bundle data = new Bundle();
            Fragment fragment=new CategoryMusicFragment();
            data.putInt("pos", position);
            data.putString("json", categories.get(position).getCategory_name());
            data.putString("cid",categories.get(position).getCategory_id()+"");
            fragment.setArguments(data);
            return fragment;
        }

        public View createTabView(int position) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.single_cat_tab, null);
            TextView textView = (TextView) view.findViewById(R.id.nameTextView);
            textView.setText(categories.get(position).getCategory_name());
            // Lets a rebuild reselect the category whose description matches the last selected
            // one, even if it has moved: if that description is now at index 3, selectedPosition
            // becomes 3. buildTabs creates these views before calling setCurrentItem, so the match
            // takes effect.
            if(categories.get(position).getDescription().equals(description)){
                selectedPosition=position;
            }
            return view;
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).getCategory_name();
        }
    }

    /**
     * Writes the freshly fetched categories to the cache off the main thread. It then builds tabs
     * on the main thread once the write is done, showing the loading view in the meantime.
     */
    class LoadCategoriesTask extends AsyncTask<Void,Void,Void>{

        @Override
        protected Void doInBackground(Void... voids) {
            categoryStore.saveCategoryList(getContext(),categories,true);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            loadingView.setVisibility(View.GONE);
            // An empty category list builds no tabs and leaves the other views as they are.
            if(categories.size()>0){
                buildTabs();
            }
        }
    }


    public void buildTabs() {
        viewPager.setVisibility(View.VISIBLE);

        final CategoryPagerAdapter adapter = new CategoryPagerAdapter(((AppCompatActivity)getContext()).getSupportFragmentManager(),getContext());
        // Keeps description, categoryName and selectedPosition in step with the visible page. It
        // also asks that page's fragment, if already created, to refill from the activity.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                description=categories.get(position).getDescription();
                categoryName=categories.get(position).getCategory_name();
                selectedPosition=position;

                ViewPager viewPagerz =viewPager;
                AppCompatActivity context = (AppCompatActivity)viewPagerz.getContext();
                FragmentManager fragmentManager = context.getSupportFragmentManager();

                CategoryMusicFragment myFragment = (CategoryMusicFragment) fragmentManager.findFragmentByTag("android:switcher:"+R.id.multi_cat_viewpager+":"+position);
                if (myFragment != null) {
                    LogUtil.logDebug("AAADDD","userSelected() Called from onPageSelected()");
                    myFragment.populateFromActivity((AllMusicEntryActivity)viewPager.getContext());
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        viewPager.setAdapter(adapter);
        // Keeps every page alive, so each category fragment stays attached once created and can be
        // found by its tag when ads become ready or pages change.
        viewPager.setOffscreenPageLimit(categories.size());
        tabLayout.setupWithViewPager(viewPager);


        // setupWithViewPager creates one tab per page. Each tab then gets a custom view from
        // createTabView, which also resolves selectedPosition.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(adapter.createTabView(i));
        }

        // After any layout change, a tab found without a custom view gets a new one from
        // createTabView.
        viewPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    if(tabLayout.getTabAt(i).getCustomView()==null){
                        tabLayout.getTabAt(i).setCustomView(adapter.createTabView(i));
                    }
                }
            }
        });

        // Swaps the background of each tab's name area between the pressed and unpressed
        // drawables; reselecting a tab reapplies the pressed one.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Drawable tabDrawablePress = tabLayout.getContext().getResources().getDrawable(R.drawable.outer_cat_item_press);
                View view = tab.getCustomView();
                if(view != null) {
                    View name = view.findViewById(R.id.rl_name);
                    name.setBackgroundDrawable(tabDrawablePress);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Drawable tabDrawableUnpress = tabLayout.getContext().getResources().getDrawable(R.drawable.outer_cat_item_un_press);
                View view = tab.getCustomView();
                if(view != null) {
                    View name = view.findViewById(R.id.rl_name);
                    name.setBackgroundDrawable(tabDrawableUnpress);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Drawable tabDrawablePress = tabLayout.getContext().getResources().getDrawable(R.drawable.outer_cat_item_press);
                View view = tab.getCustomView();
                if(view != null) {
                    View name = view.findViewById(R.id.rl_name);
                    name.setBackgroundDrawable(tabDrawablePress);
                }
            }
        });

        // selectedPosition is static and may come from a longer list; an index past the current
        // categories falls back to the first tab, since getTabAt returns null for it.
        if(selectedPosition>=categories.size()) selectedPosition=0;
        // The pager and the tab strip are moved separately so both show the restored category.
        // Selecting the tab also fires onTabSelected, which paints it pressed.
        viewPager.setCurrentItem(selectedPosition);
        tabLayout.getTabAt(selectedPosition).select();

        loadingView.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);

    }

    public void setupBackKey() {
        // The key listener receives events only while the root view has focus, hence making it
        // focusable in touch mode and requesting focus first. Returning false lets the activity
        // still handle back normally after the pending request is cancelled.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if(pendingCall!=null){
                        pendingCall.cancel();
                        loadingView.setVisibility(View.GONE);
                    }
                }

                return false;
            }
        });

    }

    /**
     * A null or empty cache string shows "No data available.". Otherwise the cached list replaces
     * categories, and tabs are built if the list is non-empty; an empty list shows the same text.
     */
    public void loadOfflineData(){
        LogUtil.logDebug("CCC","setOfflineGui() called");
        loadingView.setVisibility(View.VISIBLE);

        String local_json=categoryStore.readCategoryJson(getContext());
        LogUtil.logDebug("JSON","local_json = "+local_json);
        if (local_json==null||local_json.equals("")) {
            loadingView.setVisibility(View.GONE);
            errorText.setText("No data available.");
            errorText.setVisibility(View.VISIBLE);
        }else {
            categories=new ArrayList<>();
            categories.clear();
            // Replaces categories with a fresh list parsed from the cache, so no entries from an
            // earlier fetch remain.
            categories.addAll(categoryStore.parseCategoryList(local_json));

            if(categories.size()>0){
                buildTabs();
            }else{
                loadingView.setVisibility(View.GONE);
                errorText.setText("No data available.");
                errorText.setVisibility(View.VISIBLE);
            }
        }

    }

    public void fetchCategories(){
        loadingView.setVisibility(View.VISIBLE);

        // The request carries either no body or the client id and secret from netConstants,
        // depending on NetConstants.enabled.
        if(!NetConstants.enabled){
            pendingCall=apiService.getCatData();
        }else{
            pendingCall=apiService.getCatData(new BaseRequestPera(netConstants.getClientId(),netConstants.getSecret()));
        }

        pendingCall.enqueue(new Callback<CateDataWithStatus>() {
            @Override
            public void onResponse(Call<CateDataWithStatus> call, Response<CateDataWithStatus> response) {
                // Responses that arrive after the activity stops being active are dropped without
                // touching the views.
                if(!AllMusicEntryActivity.isActive) return;

                LogUtil.logDebug("RRR", "Row Body = " + response.raw().toString());

                // A successful response with a null body leaves categories unchanged; if it is
                // still null, only the loading view and error text are hidden. Otherwise
                // LoadCategoriesTask caches the list and builds the tabs.
                if(response.isSuccessful()){
                    populateCategories(response.body());
                    loadingView.setVisibility(View.GONE);
                    errorText.setVisibility(View.GONE);

                    if(categories!=null){
                        new LoadCategoriesTask().execute();
                    }
                }else{
                    showError();
                }

            }

            @Override
            public void onFailure(Call<CateDataWithStatus> call, Throwable t) {
                LogUtil.logDebug("RRR", "onFailure Msg = "+t.getMessage());
                LogUtil.logDebug("RRR", "onFailure Cause = "+ t.getCause());
                LogUtil.logDebug("RRR","call.isCanceled = "+call.isCanceled());
                if(!AllMusicEntryActivity.isActive) return;

                // Cancelled calls, from the back key or cancelRequest, end quietly; any other
                // failure shows the error state.
                if(!call.isCanceled()) showError();
            }
        });

    }


    // Populate Categories
    private boolean populateCategories(CateDataWithStatus categoryData){

        // With a body, this logs each entry and then sets categories to a new list copied from the
        // response's list. With no body, categories keeps its earlier value and false is returned.
        if(categoryData != null){
            LogUtil.logDebug("RRR","MainNode != null");
            ArrayList<CategoryDataModel> cateList=new ArrayList<>();
            cateList = categoryData.getCategoryList();

            for (int i = 0; i < cateList.size(); i++) {
                CategoryDataModel categoryDataModel = cateList.get(i);

                LogUtil.logDebug("RRR","idx("+i+") = "+categoryDataModel.getCategory_id()+","+categoryDataModel.getCategory_name()+","+categoryDataModel.getDescription()+","+categoryDataModel.getIsdelete());
            }
            categories=new ArrayList<>();
            categories.addAll(cateList);
            return true;
        }else{
            LogUtil.logDebug("RRR","MainNode == null");
            return false;
        }

    }


}
