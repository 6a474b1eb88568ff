package evrivex.socialvideo.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import app.constants.Constants;
import app.constants.MessageUtils;
import app.download.VideoDownloader;
import evrivex.particle.videostatus.R;

/**
 * Page 0 of SocialMediaFragment. The link of an Instagram or Facebook post is fetched and the
 * video URL and title are read from the page's Open Graph tags (og:video, og:title, else the
 * page title), then VideoDownloader saves the video.
 */
public class LinkDownloadFragment extends Fragment {

    EditText linkEditText;
    // The shared text last put into the field, so a later resume does not overwrite the user's edits.
    String filledSharedText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_link_download, container, false);
        linkEditText = view.findViewById(R.id.et_video_link);
        Button downloadButton = view.findViewById(R.id.btn_download_video);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = linkEditText.getText().toString().trim();
                Context context = requireActivity().getApplicationContext();
                if (!link.contains("instagram.com") && !link.contains("facebook.com")) {
                    MessageUtils.showMessage(context, Constants.invalidSiteMessage);
                    return;
                }
                MessageUtils.showMessage(context, Constants.preparingMessage);
                new PageFetchTask(context).execute(link);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onNewIntent only sets these fields on the host, so the shared link is picked up here.
        InstaFbDownloadActivity host = (InstaFbDownloadActivity) requireActivity();
        if (host.hasSharedText && !host.sharedText.equals(filledSharedText)) {
            filledSharedText = host.sharedText;
            linkEditText.setText(host.sharedText);
            ((SocialMediaFragment) getParentFragment()).viewPager.setCurrentItem(0);
        }
    }

    /**
     * Fetches the post page off the UI thread. The result is {videoUrl, title}, or null when the
     * page could not be read or carries no video.
     */
    private static class PageFetchTask extends AsyncTask<String, Void, String[]> {
        Context context;

        PageFetchTask(Context context) {
            this.context = context;
        }

        @Override
        protected String[] doInBackground(String... links) {
            try {
                Document page = Jsoup.connect(links[0])
                        .userAgent("Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Mobile Safari/537.36")
                        .get();
                // "abs:" resolves a link given relative to the page into an absolute one.
                String videoUrl = page.select("meta[property=og:video]").attr("abs:content");
                String title = page.select("meta[property=og:title]").attr("content");
                if (title.isEmpty()) {
                    title = page.title();
                }
                if (videoUrl.isEmpty()) {
                    return null;
                }
                return new String[]{videoUrl, title};
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String[] result) {
            if (result == null) {
                MessageUtils.showMessage(context, Constants.errorMessage);
                return;
            }
            VideoDownloader.downloadVideo(context, result[0], result[1], ".mp4");
        }
    }
}
