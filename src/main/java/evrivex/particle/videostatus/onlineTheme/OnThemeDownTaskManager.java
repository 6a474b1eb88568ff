/*
 * Keeps one static download queue of ThemeDownloadTask objects, shared by every caller, and
 * unpacks downloaded theme archives. setDownContext must be called before addTask, which builds
 * each task with that context and waitMessage and increments both counters. startLastTask runs the
 * newest task, and onTaskFinished removes the list tail; when pendingCount reaches zero,
 * resetQueue clears the counters, the list and the context. unzipArchive does not touch the queue:
 * it extracts a zip under a renamed top-level folder and rejects entries that resolve outside it.
 */
package evrivex.particle.videostatus.onlineTheme;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import evrivex.particle.videostatus.LogUtil;

public class OnThemeDownTaskManager {
    /**
     * Null until the first addTask creates it, so startLastTask and onTaskFinished need at least
     * one earlier addTask.
     */
    public static ArrayList<ThemeDownloadTask> taskList;
    public static Context downContext;
    /**
     * pendingCount counts tasks added but not yet finished, and totalCount counts tasks added
     * since the last reset.
     */
    public static int pendingCount, totalCount;

    public static String waitMessage = "Please waite Theme download in process.";

    public static void setDownContext(Context context){
        downContext = context;
    }

    /**
     * Pairs with startLastTask: the task that just ran is the tail, so removing it lets the next
     * startLastTask pick the next-newest task. Example: three addTask calls give pendingCount 3,
     * and the third finish brings it to 0 and resets everything.
     */
    public static void onTaskFinished(){
        pendingCount--;
        if(taskList.size() > 0)
            taskList.remove(taskList.size()-1);

        if(pendingCount == 0){
            resetQueue();
        }
    }

    public static void startLastTask(){
        taskList.get(taskList.size()-1).execute();
    }

    public static void resetQueue(){
        pendingCount = 0;
        totalCount = 0;
        if(taskList != null){
            taskList.clear();
        }
        // After a reset, setDownContext must be called again before the next addTask.
        downContext = null;
    }


    public static class NullContextException extends Exception{
        NullContextException(String error){
            super(error);
        }
    }

    public static void addTask(int progressIndicator, String fileUrl, String destFileName, long total_size, String title,
                               String backgroundName)
            throws NullContextException{
        if(downContext == null){
            throw new NullContextException("mDownContext is null, You Must set context before adding item");
        }
        pendingCount++;totalCount++;
        if(taskList == null)
            taskList = new ArrayList<>();
        ThemeDownloadTask task = new ThemeDownloadTask(progressIndicator,waitMessage, downContext,
                destFileName, fileUrl, total_size, title, backgroundName);
        taskList.add(task);
    }

    /**
     * Reads path + zipname and writes entries under path + zipdirname, so path must end with a
     * separator. Returns false after logging any IOException, including a rejected entry, and
     * files extracted before the failure stay on disk.
     */
    public static boolean unzipArchive(String path, String zipname, String zipdirname) {
        LogUtil.logDebug("UnPack", "unpackZipTo() called");
        LogUtil.logDebug("UnPack", "path = " + path);
        LogUtil.logDebug("UnPack", "zipname = " + zipname);

        ZipInputStream zis = null;
        try  {
            FileInputStream fis = new FileInputStream(path + zipname);
            zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry ze;
            int count;
            int dirCount = 0;
            byte[] buffer = new byte[1024];
            File baseDir = new File(path + zipdirname);
            while ((ze = zis.getNextEntry()) != null) {
                String fileName = ze.getName();
                LogUtil.logDebug("ZPZP", "Org filename = " + fileName);
                // The entry's top-level folder is replaced by zipdirname
                if (fileName.contains("/")) {
                    LogUtil.logDebug("ZPZP", "To find in filename = " + fileName.substring(0, fileName.indexOf("/")));
                    LogUtil.logDebug("ZPZP", "To be find filename = " + zipname.substring(0, zipname.indexOf(".")));

                    // Example: entry "MyTheme/img/a.png" with zipdirname "ot" becomes
                    // "ot/img/a.png"; only the first segment is replaced.
                    fileName = zipdirname+fileName.substring(fileName.indexOf("/"));
                } else
                    fileName = zipdirname + "/" + fileName;
                File file;
                File target = new File(path + fileName);
                // Checked before anything is created, so an entry like "a/../../x", which becomes
                // "ot/../../x", aborts the whole extraction.
                if (!isWithinDir(baseDir, target)) {
                    throw new IOException("Zip entry is outside the target folder: " + ze.getName());
                }
                // Need to create directories if not exists, or
                // it will generate an Exception...

                if (ze.isDirectory()) {
                    LogUtil.logDebug("ZPZP", "zipname = " + zipname);
                    LogUtil.logDebug("ZPZP", "zipDirname = " + fileName);
                    LogUtil.logDebug("ZPZP", "DirCount = " + dirCount);
                    file = target;
                    file.mkdirs();
                    dirCount++;
                    continue;
                }
                // Creates the base folder once, for archives that have no directory entries.
                if (dirCount == 0) {
                    file = new File(path + zipdirname);
                    file.mkdirs();
                    dirCount++;
                }

                LogUtil.logDebug("ZPZP", "zipFileElement = " + fileName);
                FileOutputStream fout = new FileOutputStream(target);
                try {
                    // read returns -1 at the end of the current entry, not at the end of the
                    // archive.
                    while ((count = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);
                    }
                } finally {
                    fout.close();
                }
                zis.closeEntry();
            }
            zis.close();
            return true;
        } catch(IOException e) {
            e.printStackTrace();
            LogUtil.logError("UnPack", "Err: " + e.getMessage());
            LogUtil.logError("UnPack", "Cause: " + e.getCause());
            return false;
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links, and the appended separator stops a sibling
     * such as "/data/ot2" from matching the base "/data/ot".
     */
    private static boolean isWithinDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

}
