/*
 * Lays out the app's folders on shared external storage and provides file helpers. The tree is
 * <external>/JingleBit, holding .downloads/audio, .downloads/crop, online_audio, tmp_video and
 * VideoToMp3. Each getter builds its path and creates the folder if it is absent, so calling a
 * getter is enough to make the folder exist. The other helpers copy a file, delete a tree, empty
 * tmp_video and hand a path to the media scanner. The four path fields are public static state
 * that this class never assigns.
 */
package evrivex.particle.videostatus.musicselectior;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import evrivex.particle.videostatus.LogUtil;

public class StorageUtils {
    public static String APP_DIR_NAME = "JingleBit";
    public static String DOWNLOADS_DIR_NAME = ".downloads";
    public static String AUDIO_DIR_NAME = "audio";
    public static String CROP_DIR_NAME = "crop";
    public static String TMP_VIDEO_DIR_NAME = "tmp_video";
    public static String ONLINE_AUDIO_DIR_NAME = "online_audio";
    public static String VIDEO_TO_MP3_DIR_NAME = "VideoToMp3";

    public static String OUTPUT_VIDEO_NAME;
    public static String CAPTURE_VIDEO_PATH;
    public static String MERGED_VIDEO_PATH;
    public static String PREPARED_AUDIO_PATH;

    /**
     * Copies src to dst in 1024-byte chunks, creating or truncating dst. The nested finally blocks
     * close the output and then the input even when a read or write throws, and the exception
     * still reaches the caller. The loop ends when read returns -1 at end of file.
     */
    public static void copyFile(File src, File dst) throws IOException {
        FileInputStream inStream = new FileInputStream(src);
        try {
            FileOutputStream outStream = new FileOutputStream(dst);
            try {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = inStream.read(buffer)) > 0) {
                    outStream.write(buffer, 0, length);
                }
            } finally {
                outStream.close();
            }
        } finally {
            inStream.close();
        }
    }

    /**
     * mkdirs creates JingleBit together with any missing parents. The path is returned whether or
     * not creation succeeded.
     */
    public static final String getAppDir() {
        String appPath = Environment.getExternalStorageDirectory().toString() + File.separator + APP_DIR_NAME;
        File dir = new File(appPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return appPath;
    }

    /**
     * A single-level mkdir is enough because getDownloadsDir creates .downloads first.
     */
    public static String getAudioDir() {
        File file = new File(getDownloadsDir() + File.separator + AUDIO_DIR_NAME);
        if (!file.exists()) {
            file.mkdir();
        }
        return file.getAbsolutePath();
    }

    public static String getCropDir() {
        File file = new File(getDownloadsDir() + File.separator + CROP_DIR_NAME);
        if (!file.exists()) {
            file.mkdir();
        }
        return file.getAbsolutePath();
    }

    public static String getDownloadsDir() {
        String appPath = StorageUtils.getAppDir() + File.separator + DOWNLOADS_DIR_NAME;
        File file = new File(appPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return appPath;
    }

    public static String getOnlineAudioDir() {
        File file = new File(getAppDir() + File.separator + ONLINE_AUDIO_DIR_NAME);
        if (!file.exists()) {
            file.mkdir();
        }
        return file.getAbsolutePath();
    }

    public static String getTmpVideoDir() {
        File file = new File(getAppDir() + File.separator + TMP_VIDEO_DIR_NAME);
        if (!file.exists()) {
            file.mkdir();
        }
        return file.getAbsolutePath();
    }

    /**
     * Creates every StorageUtils folder.
     */
    public static void ensureDirs() {
        // getAudioDir also creates JingleBit and .downloads through its parent getters, so these
        // five calls cover all seven folders.
        getAudioDir();
        getCropDir();
        getOnlineAudioDir();
        getTmpVideoDir();
        getVideoToMp3Dir();
    }

    public static String getVideoToMp3Dir() {
        File file = new File(getAppDir() + File.separator + VIDEO_TO_MP3_DIR_NAME);
        if (!file.exists()) {
            file.mkdir();
        }
        return file.getAbsolutePath();
    }

    /**
     * Deletes children before the directory itself, because a non-empty directory cannot be
     * deleted. Only the result for location is returned. A child that fails to delete is not
     * reported and leaves the parent non-empty, so the parent's delete then returns false.
     */
    public static boolean deleteRecursively(File location) {
        if (location.isDirectory()) {
            File[] childs = location.listFiles();
            if (childs != null) {
                for (File child : childs) {
                    deleteRecursively(child);
                }
            }
        }
        return location.delete();
    }

    /**
     * Deletes only the direct children of tmp_video. A subdirectory that still holds files stays
     * in place, because delete fails on it.
     */
    public static void clearTmpVideoDir() {
        File dir = new File(getTmpVideoDir());
        if (dir.listFiles() != null) {
            for (File file : dir.listFiles()) {
                file.delete();
            }
        }
    }

    /**
     * Asks the system media scanner to index path without giving a MIME type. The completion
     * callback only logs the scanned path and the resulting URI.
     */
    public static void scanMediaFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
                LogUtil.logInfo("ExternalStorage", "Scanned " + path + ":");
                LogUtil.logInfo("ExternalStorage", "-> uri=" + uri);
            }
        });
    }
}
