/*
 * Shows a two-page ViewPager under a TabLayout. Page 0 is a StatusVideosFragment and page 1 a
 * WappMediaListFragment, both created on demand by the inner TabPagerAdapter. onCreateView only
 * inflates the layout, binds the pager and tab bar, and subscribes to mode changes from the host
 * activity. The pager is wired later, in resetState, after onFirstVisible has filled tabTitles,
 * which getPageTitle and createTabView both index by position. On a mode change the listener
 * either asks the activity for storage permission or finds a page the pager already created by its
 * tag and tells it to reload.
 */
package evrivex.socialvideo.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.videolist.LazyFragment;

/**
 * Pager setup sits in the onFirstVisible override, not in onCreateView, so resetState depends on
 * the views bound there.
 */
public class MediaTabsFragment extends LazyFragment {

    /**
     * Null until onFirstVisible runs. It must hold at least getCount() entries (2), or
     * getPageTitle and createTabView throw IndexOutOfBoundsException.
     */
    ArrayList<String> tabTitles;
    ViewPager viewPager;
    TabLayout tabLayout;

    public MediaTabsFragment() {
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();

        // The titles are filled before resetState because setupWithViewPager asks the adapter for
        // page titles and createTabView reads this list.
        tabTitles = new ArrayList<>();
        tabTitles.add("New");
        tabTitles.add("Saved");
        resetState();
    }

    /**
     * Requires viewPager and tabLayout from onCreateView and a filled tabTitles. It attaches a new
     * adapter, swaps each tab's view for an icon-and-title view, and selects page 0.
     */
    public void resetState() {
        // Pages are added through this fragment's child fragment manager under tags built from the
        // pager id, which lets findFragmentByTag below locate them.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), requireActivity());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        viewPager.setAdapter(adapter);
        // The limit equals the title count, 2, so the page off screen is kept rather than
        // destroyed, and the tag lookups in the mode listener can still find it.
        viewPager.setOffscreenPageLimit(tabTitles.size());
        // Rebuilds the tabs from the adapter, one per page, titled through getPageTitle, so the
        // loop below visits exactly two tabs.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(adapter.createTabView(i));
        }
        // Moving the pager and selecting tab 0 together keeps the pager and the tab highlight in
        // step after a reset.
        viewPager.setCurrentItem(0);
        tabLayout.getTabAt(0).select();

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wapp_video_area, container, false);
        tabLayout = rootView.findViewById(R.id.tab_layout_wapp_saved);
        viewPager = rootView.findViewById(R.id.wapp_cat_viewpager_saved);
        ((WhatsappSaverActivity) requireActivity()).addModeListener(new WhatsappSaverActivity.ModeListener() {
            @Override
            public void onModeChanged(int mode) {
                // requireActivity and getChildFragmentManager throw IllegalStateException when the
                // fragment is not attached, so callbacks after detach are skipped.
                if (isAdded()) {
                    if (mode == 1) {
                        if (((WhatsappSaverActivity) requireActivity()).checkPermissions()) {
                            if (viewPager.getCurrentItem() == 1) {
                                // Rebuilds the tag that FragmentPagerAdapter gives a page (the
                                // pager view id plus the item id, which defaults to the position).
                                // This finds the instance the pager made instead of creating a new
                                // one.
                                WappMediaListFragment fragment = (WappMediaListFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.wapp_cat_viewpager_saved + ":" + 1);
                                // Null when the pager has not yet created page 1. Nothing is
                                // reloaded then.
                                if (fragment != null) {
                                    fragment.loadMedia(viewPager.getContext(), true);
                                }
                            }
                        } else {
                            ((WhatsappSaverActivity) requireActivity()).requestStoragePermissions();
                        }
                    } else {
                        // Any mode other than 0 or 1 is ignored.
                        if (mode == 0) {
                            if (((WhatsappSaverActivity) requireActivity()).checkPermissions()) {
                                if (viewPager.getCurrentItem() == 1) {
                                    // Looks up the page-0 fragment by its pager tag. It reloads
                                    // only when that instance is a SavedImagesFragment, and the
                                    // current item must still be 1.
                                    Fragment page = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.wapp_cat_viewpager_saved + ":" + 0);
                                    if (page instanceof SavedImagesFragment) {
                                        ((SavedImagesFragment) page).loadSavedImages(viewPager.getContext(), true);
                                    }
                                }
                            } else {
                                ((WhatsappSaverActivity) requireActivity()).requestStoragePermissions();
                            }

                        }
                    }
                }
            }
        });
        return rootView;
    }

    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm, Context mLayoutInflater) {
            super(fm);
        }

        /**
         * Returns a new instance on each call and null for positions other than 0 and 1.
         * FragmentPagerAdapter calls getItem only when no fragment with the page's tag exists yet,
         * so existing pages are reused.
         */
        public Fragment pickFragment(int page) {
            switch (page) {
                case 0:
                    return new StatusVideosFragment();


                case 1:
                    return new WappMediaListFragment();
            }
            return null;
        }


        public View createTabView(int position) {

            // Inflated with no parent so the view can be handed to Tab.setCustomView. It uses
            // requireActivity, so it throws if the fragment is detached.
            View viewTab = LayoutInflater.from(requireActivity()).inflate(R.layout.single_cat_tab_social, null);
            // Position 0 gets one drawable and every other position gets the second one.
            if (position == 0) {

                ((ImageView) viewTab.findViewById(R.id.iv_tab_top_icon)).setImageDrawable(getResources().getDrawable(R.drawable.ic_action_download_soc));
            } else {
                ((ImageView) viewTab.findViewById(R.id.iv_tab_top_icon)).setImageDrawable(getResources().getDrawable(R.drawable.ic_action_local_vid_soc));
            }

            TextView nameTextView = viewTab.findViewById(R.id.nameTextView);
            nameTextView.setText(tabTitles.get(position));
            return viewTab;
        }

        @Override
        public Fragment getItem(int position) {
            return pickFragment(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }

        @Override
        public int getCount() {
            // Fixed at 2 to match the two cases in pickFragment and the two entries in tabTitles.
            return 2;
        }

    }
}
