/*
 * Stores and reads the lyric feature's offline JSON cache under the app's internal files
 * directory, at filesDir/offlineJsonDir/LyricMainDir. Static helpers build the paths and create
 * missing directories on demand. Instance methods write lists as Gson JSON into named .json files,
 * read them back as text, and parse that text into LyricBeans or LyricCategoryDataModel lists with
 * org.json. Saving updates static bookkeeping (savedNames, catListStale), and failures are logged
 * or returned as null or empty results rather than thrown.
 */
package evrivex.particle.videostatus.editorLyric;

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

import evrivex.particle.network.networkLyric.LyricBeans;
import evrivex.particle.network.networkLyric.LyricCategoryDataModel;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.musicselectior.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LyricCache {

    public static String jsonSuffix = ".json";

    public static String mainDirName = "LyricMainDir";

    public static String catListFileName = "lyric_catlist.json";

    /**
     * Starts true and becomes false only after saveCategories writes the category file; this class
     * never sets it back to true.
     */
    public static boolean catListStale = true;

    public static String getCatListCachePath(Context context) {
        // Fixed file lyric_catlist.json inside the lyric directory; asking for the path creates
        // the directories if they are missing.
        File file = new File(LyricCache.getLyricDir(context) + File.separator + catListFileName);
        LogUtil.logDebug("CCC", "getCacheCatJson() :" + file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    public static boolean initialized = false;

    public static String cachedName;

    /**
     * Names recorded by saveLyrics when toAppend is true; saving the same name twice records it
     * twice.
     */
    public static ArrayList<String> savedNames = new ArrayList<>();


    /**
     * @param context Context
     * @return Internal Sotrage path
     */
    public static String getMainDir(Context context) {
        File file = null;
        // mkdir creates only the last path component, so MyApplication.offlineJsonDir works here
        // only as a single directory level under filesDir.
        String path = getFilesDirectory(context).getAbsolutePath() + File.separator + MyApplication.offlineJsonDir;
        file = new File(path);
        if (file.exists() && file.isDirectory())
            return file.getAbsolutePath();
        // The path is returned whether or not mkdir succeeds.
        file.mkdir();
        return file.getAbsolutePath();
    }



    /**
     * @param context Context
     * @return Internal Sotrage path directory
     */
    public static String getLyricDir(Context context) {
        File file = null;
        // Goes through getMainDir first so that the parent exists before mkdir creates
        // LyricMainDir inside it.
        String path = LyricCache.getMainDir(context) + File.separator + mainDirName;
        file = new File(path);

        if (file.exists() && file.isDirectory())
            return file.getAbsolutePath();

        file.mkdir();
        return file.getAbsolutePath();
    }

    static File getFilesDirectory(Context context) {
        return context.getFilesDir();
    }


    public String readFile(Context context, File file) {
        return readFileText(context, file);
    }

    /**
     * Writes theme_list as JSON to <lyric dir>/<name>.json. For name "pop" the file is
     * LyricMainDir/pop.json, the same path getCacheThemeCatPath(context, "pop") returns.
     */
    public void saveLyrics(Context context, String name, ArrayList<LyricBeans> theme_list, boolean toAppend) {

        Gson gson = new Gson();
        String json = gson.toJson(theme_list);
        LogUtil.logDebug("CCC", "*json = " + json);

        try {
            File theme_list_file = null;
            theme_list_file = new File(getLyricDir(context) + File.separator + name + jsonSuffix);
            LogUtil.logDebug("CCC", "*Save File Name = " + theme_list_file);

            Writer writer = null;
            // FileWriter without the append flag truncates earlier content, so each save replaces
            // the whole list.
            writer = new BufferedWriter(new FileWriter(theme_list_file));
            writer.write(json);
            writer.close();
            // savedNames changes only after the write succeeds; an exception skips it.
            if (toAppend)
                savedNames.add(name);
            LogUtil.logDebug("CCC", "Msg = Composition saved");

        } catch (Exception e) {
            // Errors are logged and swallowed, so callers cannot tell a failed save from a
            // successful one.
            LogUtil.logError("CCC", "Msg = " + e.getMessage());

        }

    }


    /**
     * @param context Context
     * @param file    the file whose contents to be read
     * @return the string of file contents or null if file does not exists or exception occured
     */
    public String readFileText(Context context, File file) {

        FileInputStream fis;
        try {
            // A missing file yields null without opening a stream.
            if (!file.exists()) {
                return null;
            }
            fis = new FileInputStream(file);
            // Reads the file into one buffer sized by available() and decodes it as UTF-8.
            int size = fis.available();
            byte[] buffer = new byte[size];
            fis.read(buffer);
            fis.close();

            String text = new String(buffer, "UTF-8");
            return text;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Builds one LyricBeans per array element. optString gives a default for any missing field
     * instead of failing, so only malformed JSON or a non-object element aborts the parse, and
     * then the result is an empty list rather than the items parsed so far.
     */
    public ArrayList<LyricBeans> parseLyricBeans(String json) {
        ArrayList<LyricBeans> dataList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            File file = new File(json);
            String path = file.getParent();

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);
                LyricBeans lyricthemeDataModel = new LyricBeans();
                lyricthemeDataModel.setAud_file_id(jsonObject.optString("aud_file_id"));
                lyricthemeDataModel.setApp_version_name(jsonObject.optString("app_version_name"));
                lyricthemeDataModel.setAud_cat_id(jsonObject.optString("aud_cat_id"));
                lyricthemeDataModel.setDisplay_music_name(jsonObject.optString("display_music_name"));
                lyricthemeDataModel.setMusic_file(jsonObject.optString("music_file"));
                lyricthemeDataModel.setMusic_size(jsonObject.optString("music_size"));
                lyricthemeDataModel.setLyricthumb(jsonObject.optString("lyricthumb"));
                lyricthemeDataModel.setLyric_thumb_size(jsonObject.optString("lyric_thumb_size"));
                lyricthemeDataModel.setLyricfile(jsonObject.optString("lyricfile"));
                lyricthemeDataModel.setLyric_file_size(jsonObject.optString("lyric_file_size"));
                lyricthemeDataModel.setIs_lyric(jsonObject.optString("is_lyric"));

                dataList.add(lyricthemeDataModel);

            }

        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }

        return dataList;
    }


    /**
     * @param json string value of cached data.
     * @return categoryList
     */
    public ArrayList<LyricCategoryDataModel> parseCategories(String json) {

        ArrayList<LyricCategoryDataModel> dataList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i<jsonArray.length(); i++){

                JSONObject jsonObject = jsonArray.getJSONObject(i);
                LyricCategoryDataModel videoCategoryDataModel = new LyricCategoryDataModel();
                // Unlike parseLyricBeans, getInt and getString throw on a missing or mistyped key,
                // so one incomplete category discards every category and an empty list is
                // returned.
                videoCategoryDataModel.setCategory_id(jsonObject.getInt("category_id"));
                videoCategoryDataModel.setCategory_name(jsonObject.getString("category_name"));
                videoCategoryDataModel.setDescription(jsonObject.getString("description"));
                videoCategoryDataModel.setIsdelete(jsonObject.getString("isdelete"));

                dataList.add(videoCategoryDataModel);
            }
        } catch (JSONException e){
            e.printStackTrace();
            return new ArrayList<>();
        }
        return dataList;
    }



    /**
     * Read-side counterpart of saveLyrics, using the same name-plus-.json rule; the file may not
     * exist yet, which readFileText reports as null.
     */
    public static String getCacheThemeCatPath(Context context,String path) {
        File file = new File(LyricCache.getLyricDir(context) + File.separator + path + jsonSuffix);
        LogUtil.logDebug("CCC", "getCacheVidThemeCatJson() :" + file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    /**
     * Overwrites the fixed category file. Only a successful write clears catListStale, so a failed
     * save leaves the list marked stale.
     */
    public void saveCategories(Context context, ArrayList<LyricCategoryDataModel> cats) {

        Gson gson = new Gson();

        String json = gson.toJson(cats);
        LogUtil.logDebug("CCC", "json = " + json);
        try {

            File file = new File(getCatListCachePath(context));
            Writer writer = new BufferedWriter(new FileWriter(file));
            writer.write(json);
            writer.close();
            catListStale = false;

            LogUtil.logDebug("CCC", "Msg = Composition saved");
        } catch (Exception e) {
            LogUtil.logError("CCC", "Msg = " + e.getMessage());

        }

    }

    /**
     * @param context Context
     * @return the String of Caches json , if not found or exception occurs null
     */
    public String loadCatJson(Context context){

        // Reads the file saveCategories wrote. If it was never written, FileInputStream throws
        // FileNotFoundException, an IOException, and null is returned.
        try {
            InputStream inputStream = new FileInputStream(new File(getCatListCachePath(context)));
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            return new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }
}
