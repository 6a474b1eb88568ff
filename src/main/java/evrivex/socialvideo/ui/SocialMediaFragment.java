package evrivex.socialvideo.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import evrivex.particle.videostatus.R;

/**
 * Main fragment of InstaFbDownloadActivity: a two-tab pager. Page 0 takes a post link and
 * downloads its video, page 1 lists the videos downloaded so far.
 */
public class SocialMediaFragment extends Fragment {

    TabLayout tabLayout;
    ViewPager viewPager;
    ArrayList<String> tabTitles;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wapp_images, container, false);

        tabLayout = view.findViewById(R.id.tab_layout_wapp);
        viewPager = view.findViewById(R.id.wapp_cat_viewpager);

        tabTitles = new ArrayList<>();
        tabTitles.add("Download");
        tabTitles.add("Downloaded");

        final SocialTabPagerAdapter adapter = new SocialTabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(tabTitles.size());

        // Custom tab views are set after setupWithViewPager, which rebuilds the tabs.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(adapter.createTabView(i));
        }
        viewPager.setCurrentItem(0);
        return view;
    }

    class SocialTabPagerAdapter extends FragmentPagerAdapter {

        public SocialTabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new LinkDownloadFragment();
            }
            return new InstaVideoListFragment();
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
            View tab = LayoutInflater.from(requireActivity()).inflate(R.layout.single_cat_tab_social, null);
            ImageView img = tab.findViewById(R.id.iv_tab_top_icon);
            if (position == 0)
                img.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_download_soc));
            else
                img.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_local_vid_soc));

            TextView tv = tab.findViewById(R.id.nameTextView);
            tv.setText(tabTitles.get(position));
            return tab;
        }
    }
}
