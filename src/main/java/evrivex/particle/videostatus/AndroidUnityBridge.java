/*
 * Static bridge between the Unity player and the Android side: its methods open pickers,
 * activities, colour pickers and rewarded ads, and run video capture and the audio/video merge.
 * Most methods fill the shared unityChild field from UnityPlayerChild.getInstance() when it is
 * null and then use it as the Context and activity. Recording goes through startCapturing2, which
 * stores CAPTURE_VIDEO_PATH, then Unity_Stop_Recording or VideoRecordingComplete, which call
 * mergeAudioAndVideo to build MERGED_VIDEO_PATH and hand the paths to FfmpegUtils. The
 * splashClosed flag makes the timer thread open the main menu only if openMainMenu has not run
 * yet.
 */
package evrivex.particle.videostatus;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;

import media.picker.MediaPicker;
import evrivex.particle.videostatus.admin.AdminImgGalleryActivity;
import evrivex.particle.videostatus.mainmenuscreen.MainMenuActivity;
import evrivex.particle.videostatus.musicselectior.AudioTypeModifier;
import evrivex.particle.videostatus.musicselectior.FfmpegUtils;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.musicselectior.StorageUtils;
import evrivex.particle.videostatus.onlineTheme.LikedThemeListActivity;
import evrivex.particle.videostatus.onlineTheme.OnlineThemeListActivity;
import evrivex.particle.videostatus.download.AppState;
import evrivex.particle.videostatus.support.AdConfig;
import evrivex.particle.videostatus.support.model.AdPlacementMembers;

public class AndroidUnityBridge {
    /**
     * Shared activity reference, filled lazily; RewardAdTask and RewardAdCallback read it directly
     * without filling it.
     */
    static UnityPlayerChild unityChild;
    /**
     * Set true by openMainMenu; SplashTimerThread checks it after its delay and skips opening the
     * menu when it is already true.
     */
    public static boolean splashClosed = false;


    /**
     * Returns at once; the main menu opens from a background thread about two seconds later.
     */
    public static void CloseAndySplash() {
        LogUtil.logDebug("BBB", "CloseAndySplash() called");
        if (unityChild == null) {
            unityChild = UnityPlayerChild.getInstance();
        }
        new SplashTimerThread().start();
    }

    /**
     * The capture path is stored in CAPTURE_VIDEO_PATH before capture starts. mergeAudioAndVideo later
     * passes that same field to FfmpegUtils.extractAudioInBackground.
     */
    public static void startCapturing2(String OutputVideo) {
        LogUtil.logDebug("RRR", "startCapturing() Called");
        AppState.onBridgeCall();
        StorageUtils.CAPTURE_VIDEO_PATH = OutputVideo;
        if (unityChild == null) {
            unityChild = UnityPlayerChild.getInstance();
        }
        unityChild.startVideoCapture();
        MyApplication.getInstance().generateLastAudio2();
        LogUtil.logDebug("RRR", "startCapturing() End");
    }

    public static void startRecording(String mVideoPath) {
        startCapturing2(mVideoPath);
    }

    /**
     * Blocks the calling thread for one second before merging; an interrupt is ignored and the
     * merge still runs.
     */
    public static void Unity_Stop_Recording() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException ie) {
        }
        mergeAudioAndVideo();
    }

    public static void VideoRecordingComplete() {
        mergeAudioAndVideo();
    }

    public static void mergeAudioAndVideo() {
        LogUtil.logDebug("CLCL", "VideoRecordingComplete() called");
        // launchAdEnabled is set true on every call, even when the merge is then skipped.
        MyApplication.launchAdEnabled = true;
        LogUtil.logDebug("CLCL", "MyApplication.IS_AUDIO_READY = " + MyApplication.adsEnabled);
        LogUtil.logDebug("CLCL", "!MyApplication.IS_AVMIX_RUNNING = " + !MyApplication.interstitialEnabled);
        // Merges only when adsEnabled is true and interstitialEnabled is false; in any other state
        // it just logs and returns, and nothing here retries.
        if (MyApplication.adsEnabled && !MyApplication.interstitialEnabled) {
            if (unityChild == null) {
                unityChild = UnityPlayerChild.getInstance();
            }
            if (unityChild != null) {
                LogUtil.logDebug("CLCL", "MyUnityObj !=null");
                String CurrentTime = AudioTypeModifier.timestampNow();
                // Default base name, used alone when OUTPUT_VIDEO_NAME is null.
                String OutputAudioName = "JingleBit";
                LogUtil.logDebug("SNSN", "FileHandler.CurrentOutVideoName = " + StorageUtils.OUTPUT_VIDEO_NAME);
                if (StorageUtils.OUTPUT_VIDEO_NAME != null) {
                    // Strip characters that are not allowed in file names
                    StorageUtils.OUTPUT_VIDEO_NAME = StorageUtils.OUTPUT_VIDEO_NAME.replaceAll("[\\\\/:*?\"<>|]", "");
                    // OUTPUT_VIDEO_NAME itself is overwritten with the stripped value, so later
                    // readers see it too. Example: "a/b:c" gives "abc-JingleBit".
                    OutputAudioName = StorageUtils.OUTPUT_VIDEO_NAME + "-" + OutputAudioName;
                }
                // Gives <appDir>/abc-JingleBit-<timestamp>.mp4, or
                // <appDir>/JingleBit-<timestamp>.mp4 when OUTPUT_VIDEO_NAME is null.
                StorageUtils.MERGED_VIDEO_PATH = StorageUtils.getAppDir() + File.separator + OutputAudioName + "-" + CurrentTime + ".mp4";
                // The prepared audio, the captured video path from startCapturing2 and the new
                // merged path go to FfmpegUtils in that order, along with unityChild.
                FfmpegUtils.extractAudioInBackground(StorageUtils.PREPARED_AUDIO_PATH, StorageUtils.CAPTURE_VIDEO_PATH, StorageUtils.MERGED_VIDEO_PATH, unityChild);

            } else {
                LogUtil.logError("CLCL", "MyUnityObj == null");
            }
        } else {
            LogUtil.logDebug("SER", "#####");
            LogUtil.logDebug("SER", "waite for particle to complete");
            LogUtil.logDebug("SER", "#####");
        }
    }

    /**
     * Starts from "waterMarkBtnShow" and switches to "waterMarkBtnNotShow" only when a config
     * exists and its placement is null or has the watermark option off; a null config keeps Show.
     */
    public static void Check_ads_Controll() {
        AdConfig adConfig = MyApplication.getInstance().getAdConfig();

        String OutputBtnShow = "waterMarkBtnShow";
        String OutputBtnHide = "waterMarkBtnNotShow";
        if (adConfig != null) {
            AdPlacementMembers placement = adConfig.getPlacement();
            if (placement == null || !placement.isWatermarkOptionActive()) {
                OutputBtnShow = OutputBtnHide;

            }
        }
        // UnitySendMessage targets the Effect_Controller object's export_panel_controller method
        // with the chosen string.
        UnityPlayer.UnitySendMessage("Effect_Controller", "export_panel_controller", OutputBtnShow);
    }

    /**
     * Keeps only the file name from Unity's path and moves it into the temp video dir:
     * "/a/b/clip.mp4" gives <tmpVideoDir>/clip.mp4. A path with no '/' is used whole, since
     * lastIndexOf returns -1 and the substring starts at 0.
     */
    public static void Unity_Start_Recording(String mUnityVideoPath) {
        LogUtil.logDebug("VPVP", "Unity_Start_Recording() called");
        String NameSub = mUnityVideoPath.substring(mUnityVideoPath.lastIndexOf("/") + 1);
        String mOutputVideoPath = StorageUtils.getTmpVideoDir() + File.separator + NameSub;
        LogUtil.logDebug("VPVP", "VideoPath = " + mOutputVideoPath);
        startRecording(mOutputVideoPath);
    }

    /**
     * Without storage permission it only requests it and does not play; the caller has to ask
     * again once permission is granted.
     */
    public static void playDefaultAud(int mpos) {
        if (unityChild == null) {
            unityChild = UnityPlayerChild.getInstance();
        }
        if (unityChild.hasStoragePermission()) {
            MediaPicker.playDefaultAudio(mpos, AndroidUnityBridge.unityChild);
        } else {
            unityChild.requestStoragePermission();
        }

    }

    public static void cleanGallery() {
        LogUtil.logDebug("MKMK", "cleanGallery() called");
        if (unityChild == null) {
            unityChild = UnityPlayerChild.getInstance();
        }
        if (unityChild.hasStoragePermission()) {
            MediaPicker.clearGallery();
        } else {
            unityChild.requestStoragePermission();
        }
    }

    /**
     * Type 0 opens the colour picker dialog, type 1 only logs, and other values do nothing.
     */
    public static void ColorCall(int mType) {
        LogUtil.logDebug("CLCL", "ColorCall() called");
        LogUtil.logDebug("CLCL", "Type == " + mType);
        if (unityChild == null) {
            unityChild = UnityPlayerChild.getInstance();
        }
        if (mType == 0) {
            if (unityChild != null) {
                LogUtil.logDebug("CLCL", "MyUnityObj !=null");
                unityChild.showColorPickerDialog();
            } else {
                LogUtil.logError("UERR", "MyUnityObj == null");
            }
        } else if (mType == 1) {
            if (unityChild != null) {
                LogUtil.logDebug("CLCL", "MyUnityObj !=null");
            } else {
                LogUtil.logError("UERR", "MyUnityObj == null");
            }
        }
    }

    /**
     * Expects at least four '?'-separated parts: "title?3?removeBtnOn?x" calls
     * showColorPicker("title", 3, true, "x"). The third part must equal "removeBtnOn" exactly to
     * give true; fewer parts or a non-integer second part throws.
     */
    public static void AutoColorAndyColorBtnController(String mMsgString) {

        LogUtil.logError("ACAC", "AutoColorAndyColorBtnController() called " + mMsgString);
        String BtnColor[] = mMsgString.split("\\?");
        if (unityChild == null) {
            unityChild = UnityPlayerChild.getInstance();
        }
        unityChild.showColorPicker(BtnColor[0], Integer.parseInt(BtnColor[1]), BtnColor[2].equals("removeBtnOn"), BtnColor[3]);
    }

    /**
     * Passes the whole message with index -1, no remove button and a null last argument.
     */
    public static void AutoColorAndyPlusBtnController(String mMsgString) {
        if (unityChild == null) {
            unityChild = UnityPlayerChild.getInstance();
        }
        unityChild.showColorPicker(mMsgString, -1, false, null);
    }

    public static void OpenGallery() {
        AppState.onBridgeCall();
        if (unityChild == null) {
            unityChild = UnityPlayerChild.getInstance();
        }
        if (unityChild.hasStoragePermission()) {
            MediaPicker.openGalleryPicker(unityChild);
        } else {
            unityChild.requestStoragePermission();
        }
    }

    public static void resetMusic(String mMusicPath) {
        if (unityChild == null) {
            unityChild = UnityPlayerChild.getInstance();
        }
        // The music-reset overlay shows during the copy and is hidden at the end, including when
        // the copy fails.
        unityChild.overlayController.showOnPanelOpen();
        // Cuts everything from the first '?' on, so "/m/song.mp3?7" becomes "/m/song.mp3"; the
        // path must contain '?', since an indexOf of -1 makes substring throw.
        mMusicPath = mMusicPath.substring(0, mMusicPath.indexOf("?"));
        File TempInputMusicFile = new File(mMusicPath);
        // Fixed output name: each reset replaces the previous temp_aud_out.mp3, which is deleted
        // before copying.
        File TempOutputMusicFile = new File(StorageUtils.getAudioDir() + File.separator + "temp_aud_out.mp3");
        if (TempOutputMusicFile.exists()) {
            TempOutputMusicFile.delete();
        }
        // A failed copy is printed and its partial file deleted. lastAudioPath is set only after a good
        // copy, and the overlay hides either way.
        try {
            StorageUtils.copyFile(TempInputMusicFile, TempOutputMusicFile);
            MyApplication.lastAudioPath = StorageUtils.getAudioDir() + File.separator + "temp_aud_out.mp3";
            LogUtil.logDebug("TPTP", "MyApplication.TEMP_MUSIC_PATH = " + MyApplication.lastAudioPath);
        } catch (IOException e) {
            e.printStackTrace();
            TempOutputMusicFile.delete();
        }
        unityChild.overlayController.hide();
    }

    /**
     * The activity start and ad show run on the UI thread, since the splash timer calls this from
     * a background thread; splashClosed is set first so the timer will not open the menu again.
     */
    static void openMainMenu() {
        splashClosed = true;
        if (unityChild == null) {
            unityChild = UnityPlayerChild.getInstance();
        }
        unityChild.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(unityChild, MainMenuActivity.class);
                unityChild.startActivity(intent);

                MyApplication mApp = MyApplication.getInstance();
                if (mApp != null) {
                    // The interstitial shows only when launchAdState is 1 and an ad object exists;
                    // the menu opens either way.
                    if (mApp.launchAdState == 1) {
                        if (mApp.interstitialAd != null) {
                            mApp.interstitialAd.show(unityChild);
                        }
                    } else {
                        LogUtil.logDebug("ADAD", "Starting Next Screen Ad did not load");
                    }
                }
            }
        });
    }

    /**
     * The menu opens from the finally block, so an interrupted sleep still opens it if
     * splashClosed is false.
     */
    static class SplashTimerThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                if (!splashClosed) {
                    openMainMenu();
                }
            }
        }
    }

    public static void OpenAudio() {
        AppState.onBridgeCall();
        if (unityChild == null) {
            unityChild = UnityPlayerChild.getInstance();
        }
        if (unityChild.hasStoragePermission()) {
            MediaPicker.openAudioPicker(unityChild);
        } else {
            unityChild.requestStoragePermission();
        }

    }

    /**
     * When firstLaunch is false it always opens AdminImgGalleryActivity; otherwise currentScreen
     * picks the theme list, the liked list or, for any other value, the main menu.
     */
    public static void OpenMainScreen() {
        LogUtil.logDebug("BBB", "OpenMainScreen() called");
        AppState.onBridgeCall();
        if (unityChild == null) {
            unityChild = UnityPlayerChild.getInstance();
        }
        if (MyApplication.firstLaunch) {
            if (MyApplication.currentScreen == MyApplication.ScreenType.THEME_LIST_SCREEN) {
                Intent intent = new Intent(unityChild, OnlineThemeListActivity.class);
                unityChild.startActivity(intent);
            } else if (MyApplication.currentScreen == MyApplication.ScreenType.LIKED_THEME_SCREEN) {
                Intent intent = new Intent(unityChild, LikedThemeListActivity.class);
                unityChild.startActivity(intent);
            } else {
                Intent intent = new Intent(unityChild, MainMenuActivity.class);
                unityChild.startActivity(intent);
            }
        } else {
            Intent intent = new Intent(unityChild, AdminImgGalleryActivity.class);
            unityChild.startActivity(intent);
        }
    }

    public static void Load_Reward_Add() {
        LogUtil.logDebug("WWW", "Load_Reward_Add() called");
        showRewardedAd();

    }

    /**
     * Posts a new RewardAdTask to the UI thread; the task reads the current rewarded ad when it is
     * constructed here, not when it runs.
     */
    private static void showRewardedAd() {
        LogUtil.logDebug("WWW", "showRewardedVidAd() called");
        if (unityChild == null) {
            unityChild = UnityPlayerChild.getInstance();
        }
        unityChild.runOnUiThread(new RewardAdTask());
    }

    /**
     * Shows the message as a long toast centred on the screen.
     */
    static void showToast(final Context context, final String message, int Resource, int BgCol) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
