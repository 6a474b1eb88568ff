/*
 * Shows the .mp4 files in StorageUtils.getAppDir as swipeable full-screen pages. onCreate sets the
 * static instance and calls loadVideos, which runs a VideoLoaderTask. The task shows a
 * non-cancelable loading dialog, lists the directory on a background thread into videoPaths, then
 * on the main thread dismisses the dialog and calls setupViewPager. The pager builds one
 * VideoPlayerFragment per path, passing position and path as arguments, and records the selected
 * page in currentPage. onDestroy clears the instance and releases VideoPlayerFragment's shared
 * static media player.
 */
package evrivex.particle.videostatus.videolist;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.ArrayList;

import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.musicselectior.StorageUtils;

public class FSVideoListActivity extends AppCompatActivity {
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at the destroyed
     * activity, so an older activity cannot wipe a newer one's reference.
     */
    static FSVideoListActivity instance;
    /**
     * Filled by the loader's background thread and read by the adapter on the main thread; the
     * adapter is created only in onPostExecute, after filling is done.
     */
    ArrayList<String> videoPaths;
    ViewPager vvp_list;
    VideoPagerAdapter pagerAdapter;
    int currentPage;

    /**
     * Replaces videoPaths with an empty list before the task starts; the returned true is not used
     * by loadVideos.
     */
    private boolean startVideoLoading() {
        LogUtil.logDebug("RRR", "MainNode != null");
        videoPaths = new ArrayList<>();

        VideoLoaderTask videoLoaderTask = new VideoLoaderTask();
        videoLoaderTask.execute();

        return true;
    }

    /**
     * Returns null until onCreate has run or once that instance is destroyed, and otherwise the
     * most recently created instance.
     */
    public static FSVideoListActivity getInstance() {
        return instance;
    }

    /**
     * The caller must show the returned dialog; the message goes into tv_progress_msg of
     * layout_loading_dialog.
     */
    public AlertDialog createLoadingDialog(String msg, boolean isCancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.layout_loading_dialog, null);
        builder.setView(view);
        builder.setCancelable(isCancelable);
        TextView tvMsg = view.findViewById(R.id.tv_progress_msg);
        tvMsg.setText(msg);
        return builder.create();
    }

    public void loadVideos() {
        startVideoLoading();
    }

    public void findViews() {
        vvp_list = (ViewPager) findViewById(R.id.vvp_list);
    }

    /**
     * Needs findViews to have run and videoPaths to be complete, which is why it is called from
     * onPostExecute.
     */
    public void setupViewPager() {
        pagerAdapter = new VideoPagerAdapter(getSupportFragmentManager(), this);
        vvp_list.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                FSVideoListActivity.this.currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        vvp_list.setAdapter(pagerAdapter);
        // A limit equal to the page count keeps every created page alive; with zero videos
        // ViewPager raises a limit below 1 to its default of 1.
        vvp_list.setOffscreenPageLimit(videoPaths.size());
        // Opens on the third page; ViewPager clamps the index to the last page, so with two videos
        // it lands on index 1, and with none it does nothing.
        vvp_list.setCurrentItem(2);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_fs_video_list);
        instance = this;
        findViews();
        loadVideos();
        onViewsReady();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu( menu);
    }

    @Override
    public void onDestroy() {
        // The identity check keeps a destroyed older activity from clearing a newer instance or
        // releasing the player it is using.
        if (instance == this) {
            instance = null;
            // The shared player holds the pages' listeners, and through them this activity.
            if (VideoPlayerFragment.mediaPlayer != null) {
                VideoPlayerFragment.mediaPlayer.release();
                VideoPlayerFragment.mediaPlayer = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == android.R.id.home) {
            onBackPressed();
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onViewsReady() {

    }

    /**
     * FragmentPagerAdapter keeps created fragments in the FragmentManager and calls getItem only
     * for a position that has no fragment yet.
     */
    class VideoPagerAdapter extends FragmentPagerAdapter {

        public VideoPagerAdapter(FragmentManager fm, Context ctx) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return createFragment(position);

        }

        public Fragment createFragment(int position) {
            Bundle args = new Bundle();
            Fragment f;
            f = new VideoPlayerFragment();
            args.putInt( "pos", position );
            // Position is always below videoPaths.size() because getCount returns that size.
            args.putString( "vid_path", videoPaths.get(position) );
            f.setArguments( args );
            return f;
        }

        @Override
        public int getCount() {
            return videoPaths.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return "Hello page title_" + position;
        }
    }

    private class VideoLoaderTask extends AsyncTask<Void, Void, Void> {

        AlertDialog loadingDialog;

        @Override
        protected void onPreExecute() {
            loadingDialog = createLoadingDialog("Gatting videos", false);
            loadingDialog.show();
        }


        @Override
        protected Void doInBackground(Void... params) {

            File listFile = new File(StorageUtils.getAppDir());

            // File.list returns bare names, so the directory prefix is added below.
            String[] list = listFile.list();
            // The directory may not exist or may be unreadable
            if (list == null) {
                return null;
            }

            String uri = listFile.getAbsolutePath() + File.separator;

            for(int i = 0; i < list.length; i++) {
                LogUtil.logDebug("QQQ", "File on[" + i + "] = " + list[i]);

                // The suffix match is case-sensitive, so a name such as "clip.MP4" is skipped;
                // page order follows the order File.list returns.
                if(list[i].endsWith(".mp4")) {
                    videoPaths.add(uri + list[i]);
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... progress) {

        }

        @Override
        protected void onPostExecute(Void result) {
            Dialog dialog = loadingDialog;
            if(dialog != null && dialog.isShowing())
                loadingDialog.dismiss();

            // Runs even when no video was found, giving an empty pager.
            setupViewPager();
        }
    }
}
