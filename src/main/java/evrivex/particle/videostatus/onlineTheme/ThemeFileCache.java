/*
 * Stores theme metadata as JSON files in the app's private files directory and turns such JSON
 * back into model lists. Every path starts from a main folder, MyApplication.offlineJsonDir inside
 * getFilesDir(). That folder holds a lyric-theme folder and a small-theme folder, and the
 * lyric-theme folder holds a video-theme folder. The directory getters create their folder when it
 * is missing, so callers can write without preparing directories. Save methods serialize lists
 * with Gson, overwrite the target file and then record the category in ThemeFolders. Read methods
 * return the file text or null, and parse methods build models with org.json, returning an empty
 * list on bad JSON.
 */
package evrivex.particle.videostatus.onlineTheme;

import android.content.Context;

import com.google.gson.Gson;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import evrivex.particle.network.videoTheme.ThemeDataModel;
import evrivex.particle.network.videoTheme.VideoCategoryDataModel;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.musicselectior.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static path helpers sit beside instance read, save and parse methods. Instances hold no state,
 * so any instance gives the same results.
 */
public class ThemeFileCache {

    /**
     * These names are public and not final. A change made elsewhere alters every path built
     * afterwards, including where existing files are looked for.
     */
    public static String jsonSuffix = ".json";
    public static String lyricThemeDirName = "LyricThemeMainDir";
    public static String smallThemeLyricDirName = "SmallThemeLyricMainDir";
    public static String catListFileName = "lyric_theme_catlist.json";
    /**
     * mkdir creates only the last folder. That is enough here because the parent is getFilesDir(),
     * which the platform creates. The path is returned whether or not mkdir succeeds.
     */
    public static String getMainDir(Context context) {
        File mainDir = new File(getAppFilesDir(context).getAbsolutePath() + File.separator + MyApplication.offlineJsonDir);
        if (mainDir.exists() && mainDir.isDirectory()) {
            return mainDir.getAbsolutePath();
        } else {
            mainDir.mkdir();
            return mainDir.getAbsolutePath();
        }
    }


    /**
     * Building this path creates the main and lyric-theme folders on the way, but never the file.
     * readCacheCatJson returns null while the file is absent.
     */
    public static String getCacheCatJsonPath(Context context){
        File catListFile = new File(getLyricThemeDir(context) + File.separator + catListFileName);
        LogUtil.logDebug("CCC","getCacheCatJson() :"+ catListFile.getAbsolutePath());
        return catListFile.getAbsolutePath();
    }

    public static String getLyricThemeDir(Context context) {
        File themeMainDir = new File(getMainDir(context) + File.separator + lyricThemeDirName);
        if (themeMainDir.exists() && themeMainDir.isDirectory()) {
            return themeMainDir.getAbsolutePath();
        } else {
            themeMainDir.mkdir();
            return themeMainDir.getAbsolutePath();
        }
    }

    /**
     * Example: cid "12" gives <lyric-theme folder>/12.json. saveLyricThemeList writes this same
     * path and readCacheLyricThemeJson reads it.
     */
    public static String getCacheLyricThemeCatJsonPath(Context context, String cid){
        File catListFile = new File(getLyricThemeDir(context) + File.separator + cid + jsonSuffix);
        LogUtil.logDebug("CCC","getCacheLyricThemeCatJson() :"+ catListFile.getAbsolutePath());
        return catListFile.getAbsolutePath();
    }

    /**
     * Creates the video-theme folder inside the lyric-theme folder on first use. Unlike the public
     * getters, it does not check that an existing entry is a directory.
     */
    private String getVidThemeDir(Context context) {
        File vidThemeDir = new File(getLyricThemeDir(context) + File.separator + ThemeFileStore.videoThemeDirName);
        if(!vidThemeDir.exists()){
            vidThemeDir.mkdir();
        }
        return vidThemeDir.getAbsolutePath();
    }

    static File getAppFilesDir(Context context) {
        return context.getFilesDir();
    }


    /**
     * There is no exists() check. A missing file raises FileNotFoundException, which is an
     * IOException, so the catch returns null just as it does for read errors.
     */
    public String readCacheCatJson(Context context) {
        try {
            File f = new File(getCacheCatJsonPath(context));
            InputStream is = new FileInputStream(f);
            // For a local file stream, available() gives the bytes left in the file. The buffer is
            // therefore sized to the whole file, filled in one read and decoded as UTF-8. The
            // other readers below use the same steps.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            return new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Sibling of the lyric-theme folder under the main folder, created in the same way when
     * missing.
     */
    public static String getSmallThemeLyricDir(Context context) {
        File themeMainDir = new File(getMainDir(context) + File.separator + smallThemeLyricDirName);
        if (themeMainDir.exists() && themeMainDir.isDirectory()) {
            return themeMainDir.getAbsolutePath();
        } else {
            themeMainDir.mkdir();
            return themeMainDir.getAbsolutePath();
        }
    }


    /**
     * Returns null both when the category was never saved and when reading fails, so callers
     * cannot tell these cases apart.
     */
    public String readCacheLyricThemeJson(Context context, String cid) {
        try {
            File f = new File(getCacheLyricThemeCatJsonPath(context, cid));
            LogUtil.logDebug("CCC","*Read File Path = "+f.getAbsolutePath());
            if(!f.exists()){
                return null;
            }else {
                InputStream is = new FileInputStream(f);
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                return new String(buffer, "UTF-8");
            }

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }


    /**
     * Uses the same <cid>.json naming as getCacheLyricThemeCatJsonPath, but in the small-theme
     * folder. saveVidThemeList writes this file and readVidThemeDetailsJson reads it.
     */
    public static String getCacheVidThemeCatJsonPath(Context context, String cid){
        File catListFile = new File(getSmallThemeLyricDir(context) + File.separator + cid + jsonSuffix);
        LogUtil.logDebug("CCC","getCacheVidThemeCatJson() :"+ catListFile.getAbsolutePath());
        return catListFile.getAbsolutePath();
    }


    /**
     * Replaces <cid>.json in the lyric-theme folder with the Gson form of the list. FileWriter
     * opens without append, so old content is discarded.
     */
    public void saveLyricThemeList(Context context, String currentCatId, ArrayList<ThemeDataModel> themeDataModelArrayList) {
        Gson gson = new Gson();
        String json = gson.toJson(themeDataModelArrayList);
        LogUtil.logDebug("CCC","*json = "+json);

        try {
            File catListFile= new File(getLyricThemeDir(context) + File.separator + currentCatId + jsonSuffix);
            LogUtil.logDebug("CCC","*Save File Name = "+catListFile);
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(catListFile));
            bufferedWriter.write(json);
            bufferedWriter.close();
            // Reached only if the write and close succeeded, so a category is recorded only once
            // its file is on disk.
            ThemeFolders.downloadedCategories.add(currentCatId);

            LogUtil.logDebug("CCC", "Msg = Composition saved");
        } catch (Exception e) {
            LogUtil.logError("CCC", "Msg = " + e.getMessage());
        }
    }





    public String readVidThemeDetailsJson(Context context, String cid) {
        try {
            File f = new File(getCacheVidThemeCatJsonPath(context, cid));
            LogUtil.logDebug("CCC","*Read File Path = "+f.getAbsolutePath());
            if(!f.exists()){
                return null;
            }else {
                InputStream is = new FileInputStream(f);
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                return new String(buffer, "UTF-8");
            }

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }


    /**
     * Writes the fixed lyric_theme_catlist.json path in the lyric-theme folder, replacing the
     * previous list.
     */
    public void saveCategoryList(Context context, ArrayList<VideoCategoryDataModel> themeCatList) {
        Gson gson = new Gson();
        String json = gson.toJson(themeCatList);
        LogUtil.logDebug("CCC","json = "+json);
        try {
            File catListFile= new File(getCacheCatJsonPath(context));
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(catListFile));
            bufferedWriter.write(json);
            bufferedWriter.close();
            // Runs only after a successful write; a failed save leaves this flag as it was.
            ThemeFolders.isLoggingEnabled = false;

            LogUtil.logDebug("CCC", "Msg = Composition saved");
        } catch (Exception e) {
            LogUtil.logError("CCC", "Msg = " + e.getMessage());
        }

    }

    /**
     * optString yields an empty string for a missing key and the string form of a non-string
     * value, so entries with missing fields still become models. Malformed JSON, or an element
     * that is not an object, ends parsing. The result is then an empty list, not the entries read
     * so far.
     */
    public ArrayList<ThemeDataModel> parseThemeList(String s) {
        ArrayList<ThemeDataModel> themeDataList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(s);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ThemeDataModel themeDataModel = new ThemeDataModel();

                themeDataModel.setApp_version_name(jsonObject.optString("app_version_name"));
                themeDataModel.setVid_theme_id(jsonObject.optString("vid_theme_id"));
                themeDataModel.setCid(jsonObject.optString("cid"));
                themeDataModel.setTheme_name(jsonObject.optString("theme_name"));
                themeDataModel.setContent_ref(jsonObject.optString("content_ref"));
                themeDataModel.setContent_data(jsonObject.optString("content_data"));
                themeDataModel.setContent_size(jsonObject.optString("content_size"));
                themeDataModel.setTheme_content(jsonObject.optString("theme_content"));
                themeDataModel.setSmall_thumb(jsonObject.optString("small_thumb"));

                themeDataList.add(themeDataModel);
            }
            return themeDataList;
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Maps each entry field by field exactly as parseThemeList does, with the same empty-list
     * result on bad JSON.
     */
    public ArrayList<ThemeDataModel> parseThemeList2(String themeList) {
        ArrayList<ThemeDataModel> themeDataList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(themeList);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ThemeDataModel themeDataModel = new ThemeDataModel();

                themeDataModel.setApp_version_name(jsonObject.optString("app_version_name"));
                themeDataModel.setVid_theme_id(jsonObject.optString("vid_theme_id"));
                themeDataModel.setCid(jsonObject.optString("cid"));
                themeDataModel.setTheme_name(jsonObject.optString("theme_name"));
                themeDataModel.setContent_ref(jsonObject.optString("content_ref"));
                themeDataModel.setContent_data(jsonObject.optString("content_data"));
                themeDataModel.setContent_size(jsonObject.optString("content_size"));
                themeDataModel.setTheme_content(jsonObject.optString("theme_content"));
                themeDataModel.setSmall_thumb(jsonObject.optString("small_thumb"));

                themeDataList.add(themeDataModel);
            }
            return themeDataList;
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }


    /**
     * Delegates to readCacheLyricThemeJson, so it reads the same <cid>.json and follows the same
     * null rules.
     */
    public String readLyricThemeJson(Context context, String cid) {
        return readCacheLyricThemeJson(context, cid);
    }

    /**
     * Stricter than parseThemeList: getInt and getString throw when a key is missing, so one
     * incomplete category discards the whole list. getInt also accepts a numeric string such as
     * "7" for category_id.
     */
    public ArrayList<VideoCategoryDataModel> parseCategoryList(String s) {
        ArrayList<VideoCategoryDataModel> themeDataList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(s);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                VideoCategoryDataModel dataModel = new VideoCategoryDataModel();

                dataModel.setCategory_id(jsonObject.getInt("category_id"));
                dataModel.setCategory_name(jsonObject.getString("category_name"));
                dataModel.setDescription(jsonObject.getString("description"));
                dataModel.setIsdelete(jsonObject.getString("isdelete"));

                themeDataList.add(dataModel);
            }
            return themeDataList;

        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }


    public ArrayList<ThemeDataModel> parseLyricThemeList(String s) {
        return parseThemeList(s);
    }

    /**
     * Only builds the path inside the video-theme folder, creating that folder if needed; the file
     * itself is neither created nor checked.
     */
    public String getVidThemeDetailsFile2(Context context, String vidThemeFileName) {
        File themeFile = new File(getVidThemeDir(context) + File.separator + vidThemeFileName);
        LogUtil.logDebug("CCC", "getVidThemeDetailsFile() :" + themeFile.getAbsolutePath());
        return themeFile.getAbsolutePath();
    }

    /**
     * Reader for any File. It returns null for a missing file or a read error, like the category
     * readers.
     */
    public String readFileText(File file) {
        try {
            LogUtil.logDebug("CCC","*Read File Path = "+file.getAbsolutePath());

            if(!file.exists()){
                return null;
            }else {
                InputStream is = new FileInputStream(file);
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                return new String(buffer, "UTF-8");
            }

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Works like saveLyricThemeList, but writes into the small-theme folder and, on success,
     * records the category in ThemeFolders.pendingCategories.
     */
    public void saveVidThemeList(Context context, String currentCatId, ArrayList<ThemeDataModel> themeDataModelArrayList) {
        Gson gson = new Gson();
        String json = gson.toJson(themeDataModelArrayList);
        LogUtil.logDebug("CCC","*json = "+json);

        try {
            File catListFile= new File(getSmallThemeLyricDir(context) + File.separator + currentCatId + jsonSuffix);
            LogUtil.logDebug("CCC","*Save File Name = "+catListFile);
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(catListFile));
            bufferedWriter.write(json);
            bufferedWriter.close();
            ThemeFolders.pendingCategories.add(currentCatId);

            LogUtil.logDebug("CCC", "Msg = Composition saved");
        } catch (Exception e) {
            LogUtil.logError("CCC", "Msg = " + e.getMessage());
        }

    }
}
