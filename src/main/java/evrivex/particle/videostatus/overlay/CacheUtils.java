/*
 * Caches overlay data as JSON files in the app's private storage, under files dir /
 * MyApplication.offlineJsonDir / OverlayMainDir. Save methods serialize lists with Gson and
 * overwrite a fixed or name-derived file. Read methods return the raw UTF-8 text, and the parse
 * methods turn that text into bean lists with org.json, so callers read first and then parse. The
 * static fields catListDirty, savedNames and AppState.overlayDataChanged are updated only after a
 * write succeeds.
 */
package evrivex.particle.videostatus.overlay;

import android.content.Context;

import com.google.gson.Gson;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;

import evrivex.particle.network.partoverlay.OverlayBeans;
import evrivex.particle.network.partoverlay.OverlayCategoryDataModel;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.download.AppState;
import evrivex.particle.videostatus.musicselectior.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheUtils {
    /**
     * Appended to theme names in saveThemeBeans and getThemeFilePath, so a theme "love" maps to
     * love.json in the main directory.
     */
    public static String fileExtension = ".json";
    public static String mainDirName = "OverlayMainDir";
    public static String metaInfoFileName = "OverlayMetaInfo.json";
    public static String cacheKey;

    /**
     * Gets a name appended after each successful saveThemeBeans write; saving the same name twice
     * adds it twice, and nothing in this class removes entries.
     */
    public static ArrayList<String> savedNames = new ArrayList<>();

    public static String catListFileName = "overlay_catlist.json";

    /**
     * The directory is created with a single-level mkdir, which works because the app files dir
     * already exists; the absolute path is returned in both branches.
     */
    public static String getRootDir(Context c) {
        File rootDir = new File(getAppFilesDir(c).getAbsolutePath() + File.separator + MyApplication.offlineJsonDir);
        if (rootDir.exists() && rootDir.isDirectory()) {
            return rootDir.getAbsolutePath();
        }
        rootDir.mkdir();
        return rootDir.getAbsolutePath();
    }

    /**
     * Resolving through getMainDirPath creates the root and main directories as a side effect, but
     * the category file itself is not created here.
     */
    public static String getCatListPath(Context context) {
        File file = new File(getMainDirPath(context) + File.separator + catListFileName);
        LogUtil.logDebug("CCC", "getCacheCatJson() :" + file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    /**
     * getRootDir runs first so the parent exists before this mkdir, since mkdir does not create
     * missing parents.
     */
    public static String getMainDirPath(Context context) {
        File file = new File(getRootDir(context) + File.separator + mainDirName);
        if (file.exists() && file.isDirectory()) {
            return file.getAbsolutePath();
        }
        file.mkdir();
        return file.getAbsolutePath();
    }

    public static String getMetaInfoPath(Context context) {
        File file = new File(getMainDirPath(context) + File.separator + metaInfoFileName);
        LogUtil.logDebug("CCC", "getCachePkgJson() :" + file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    /**
     * Starts true so the category list counts as stale until saveCategories finishes a write; it
     * is never set back to true in this class.
     */
    public static boolean catListDirty = true;

    static File getAppFilesDir(Context c) {
        return c.getFilesDir();
    }

//============================================================================================//

    public String readFile(final Context context, final File file) {
        return readFileContent(context, file);
    }

    /**
     * Overwrites OverlayMetaInfo.json with the whole list as a Gson JSON array. Any exception is
     * logged and swallowed, so callers cannot tell whether the write succeeded.
     */
    public void saveOverlayBeans(Context c, ArrayList<OverlayBeans> overlayBeans, boolean isDataChanged) {
        Gson gson_ = new Gson();
        String json = gson_.toJson(overlayBeans); // Gson
        LogUtil.logDebug("CCC", "json = " + json);

        try {
            File composition_new = new File(getMainDirPath(c) + File.separator + metaInfoFileName);
            Writer output = null;
            output = new BufferedWriter(new FileWriter(composition_new));
            try {
                output.write(json);
            } finally {
                // Closing in finally flushes the BufferedWriter; without it the JSON could stay in
                // the buffer and never reach the file.
                output.close();
            }
            LogUtil.logDebug("CCC", "Msg = Composition saved");
            // Reached only when the write and close completed, so the flag is never raised for a
            // failed save.
            if (isDataChanged)
                AppState.overlayDataChanged = true;
        } catch (Exception e) {
            LogUtil.logError("CCC", "Msg = " + e.getMessage());
        }
    }

    /**
     * Returns null when the file does not exist or an IOException occurs; an empty file yields an
     * empty string.
     */
    public String readFileContent(Context c, File f) {
        try {

            if (!f.exists()) {
                return null;
            }

            InputStream inputStream = new FileInputStream(f);

            // The buffer is sized from available() and filled by one read call before the bytes
            // are decoded.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            return new String(buffer, "UTF-8");

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The file name is name plus fileExtension in the main directory, the same rule
     * getThemeFilePath uses, so that method locates files saved here.
     */
    public void saveThemeBeans(Context c, String name, ArrayList<OverlayBeans> overlayBeans) {
        Gson gson_ = new Gson();
        String json = gson_.toJson(overlayBeans); // Gson
        LogUtil.logDebug("CCC", "*json = " + json);

        try {
            File composition_new = new File(getMainDirPath(c) + File.separator + name + fileExtension);
            LogUtil.logDebug("CCC", "*Save File Name = " + composition_new);
            Writer output = null;
            output = new BufferedWriter(new FileWriter(composition_new));
            try {
                output.write(json);
            } finally {
                output.close();
            }

            // Recorded only after write and close return without an exception.
            savedNames.add(name);
            LogUtil.logDebug("CCC", "Msg = Composition saved");
        } catch (Exception e) {
            LogUtil.logError("CCC", "Msg = " + e.getMessage());
        }
    }

    /**
     * The argument is parsed as JSON array text, not opened as a file, so callers pass content
     * from readFileContent. Missing keys become empty strings or false through optString and
     * optBoolean.
     */
    public ArrayList<OverlayBeans> parseOverlayBeans(String path) {
        ArrayList<OverlayBeans> overlayBeansArrayList = new ArrayList<>();
        try {
            JSONArray userScores = new JSONArray(path);
            new File(path).getParent();
            for (int i = 0; i < userScores.length(); i++) {
                JSONObject jsonObject = userScores.getJSONObject(i);
                OverlayBeans overlayBeans = new OverlayBeans();
                overlayBeans.setOverlay_id(jsonObject.optString("overlay_id"));
                overlayBeans.setApp_version_name(jsonObject.optString("app_version_name"));
                overlayBeans.setCan_edit_color(jsonObject.optBoolean("can_edit_color"));
                overlayBeans.setOver_file_main(jsonObject.optString("over_file_main"));
                overlayBeans.setOver_file_size(jsonObject.optString("over_file_size"));
                overlayBeans.setOver_thumb(jsonObject.optString("over_thumb"));
                overlayBeansArrayList.add(overlayBeans);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Replacing the list means malformed JSON yields an empty list instead of the beans
            // parsed before the error.
            overlayBeansArrayList = new ArrayList<>();
        }
        return overlayBeansArrayList;
    }

    public static String getThemeFilePath(Context c, String themeName) {

        File templateFile = new File(getMainDirPath(c) + File.separator + themeName + fileExtension);
        LogUtil.logDebug("CCC", "getCacheVidThemeCatJson() :" + templateFile.getAbsolutePath());
        return templateFile.getAbsolutePath();
    }

    /**
     * start save and parse categories
     */
    public void saveCategories(Context c, ArrayList<OverlayCategoryDataModel> overlayCategoryDataModelList) {
        // Writes the category list to overlay_catlist.json, the same path readCategoryFile reads.
        Gson gson_ = new Gson();
        String json = gson_.toJson(overlayCategoryDataModelList); // Gson
        LogUtil.logDebug("CCC", "json = " + json);

        try {
            File composition_new = new File(getCatListPath(c));
            Writer output = null;
            output = new BufferedWriter(new FileWriter(composition_new));
            try {
                output.write(json);
            } finally {
                output.close();
            }
            // Cleared only after the file is fully written and closed, so a failed save leaves the
            // list marked stale.
            catListDirty = false;
            LogUtil.logDebug("CCC", "Msg = Composition saved");
        } catch (Exception e) {
            LogUtil.logError("CCC", "Msg = " + e.getMessage());
        }
    }

    /**
     * Unlike parseOverlayBeans, getInt and getString are strict: one element with a missing key or
     * a non-numeric category_id throws, and the catch returns an empty list for the whole input.
     */
    public ArrayList<OverlayCategoryDataModel> parseCategories(String path) {
        ArrayList<OverlayCategoryDataModel> overlayCategoryDataModelArrayList = new ArrayList<>();
        try {
            JSONArray userScores = new JSONArray(path);
            for (int i = 0; i < userScores.length(); i++) {
                JSONObject jsonObject = userScores.getJSONObject(i);
                OverlayCategoryDataModel overlayCategoryDataModel = new OverlayCategoryDataModel();
                overlayCategoryDataModel.setCategory_id(jsonObject.getInt("category_id"));
                overlayCategoryDataModel.setCategory_name(jsonObject.getString("category_name"));
                overlayCategoryDataModel.setDescription(jsonObject.getString("description"));
                overlayCategoryDataModel.setIsdelete(jsonObject.getString("isdelete"));
                overlayCategoryDataModelArrayList.add(overlayCategoryDataModel);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            overlayCategoryDataModelArrayList = new ArrayList<>();
        }
        return overlayCategoryDataModelArrayList;
    }

    public String readCategoryFile(Context c) {
        try {
            // There is no existence check; a missing file raises FileNotFoundException, which is
            // an IOException, so the method logs it and returns null.
            InputStream inputStream = new FileInputStream(new File(getCatListPath(c)));
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            return new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
//============================================================================================//

}
