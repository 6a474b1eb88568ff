/*
 * Shows two swipeable pages under a tab strip: a StatusVideosFragment page and a
 * WappMediaListFragment page. onCreateView inflates the layout and keeps the TabLayout and
 * ViewPager; onFirstVisible fills the title list and then calls resetState. resetState attaches
 * the inner adapter, links tabs to the pager and gives each tab an inflated icon-and-title view.
 * The inner adapter reads the shared title list, so the list must be filled first, and resetState
 * needs the views kept by onCreateView.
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

public class WappTabFragment extends LazyFragment {

    /**
     * Assigned in onCreateView; resetState uses both, so it must not run before the view exists.
     */
    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Indexed by page position; getPageTitle and createTabView read it, so it needs at least the
     * two entries getCount promises.
     */
    ArrayList<String> tabTitles;

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();

        tabTitles = new ArrayList<>();
        // Position 0 is "Status" and position 1 is "Media", matching the page order in
        // createFragment.
        tabTitles.add("Status");
        tabTitles.add("Media");
        resetState();
    }

    public void resetState() {
        // Pages are added to this fragment's child manager, so they follow this fragment's lifecycle.
        final WappTabPagerAdapter wappTabPagerAdapter = new WappTabPagerAdapter(getChildFragmentManager(), requireActivity());
        // All callbacks are empty; page changes trigger nothing extra here.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        viewPager.setAdapter(wappTabPagerAdapter);

        // With two titles the limit is 2, so the neighbouring page stays alive and is not rebuilt
        // on a tab switch.
        viewPager.setOffscreenPageLimit(tabTitles.size());

        // This rebuilds the tabs from the adapter, so the custom views below must come after it.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(wappTabPagerAdapter.createTabView(i));
        }

        viewPager.setCurrentItem(0);
        // Selecting tab 0 as well keeps the tab highlight in step with the pager's first page.
        tabLayout.getTabAt(0).select();
    }

    class WappTabPagerAdapter extends FragmentPagerAdapter {

        /**
         * The context argument is unused; tab views are inflated from the outer fragment's
         * activity.
         */
        public WappTabPagerAdapter(FragmentManager fm, Context ctx) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

        /**
         * Only positions 0 and 1 give a page; others return null, which the fixed count of 2 keeps
         * from being asked for.
         */
        public Fragment createFragment(int position) {
            switch (position) {
                case 0:
                    return new StatusVideosFragment();
                case 1:
                    return new WappMediaListFragment();
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }

        @Override
        public int getCount() {
            return 2;
        }

        public View createTabView(int position) {
            // Inflated without a parent; the TabLayout becomes its parent once it is set as a
            // custom tab.
            View tab = LayoutInflater.from(requireActivity()).inflate(R.layout.single_cat_tab_social, null);
            ImageView img = tab.findViewById(R.id.iv_tab_top_icon);
            // Position 0 gets the download icon; every other position gets the local-video icon.
            if (position == 0)
                img.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_download_soc));
            else
                img.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_local_vid_soc));

            TextView tv = tab.findViewById(R.id.nameTextView);
            tv.setText(tabTitles.get(position));
            return tab;
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wapp_images, container, false);

        tabLayout = view.findViewById(R.id.tab_layout_wapp);
        viewPager = view.findViewById(R.id.wapp_cat_viewpager);

        return view;
    }
}
