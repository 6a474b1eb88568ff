/*
 * Keeps a JSON copy of the font list in internal storage so the font panel can show fonts without
 * a network response. saveFontList serializes the list with Gson into one fixed file under the app
 * files directory, creating the subdirectory on demand, and can set the shared
 * AppState.fontsLoaded flag. readJson and readFileText load that file back as UTF-8 text, and
 * parseFontList turns the text into FontBeans with org.json. Reading returns null when the file is
 * absent, and parsing returns an empty list on bad JSON, so callers check both.
 */
package evrivex.particle.videostatus.fonts;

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

import evrivex.particle.network.networkFont.FontBeans;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.download.AppState;
import evrivex.particle.videostatus.musicselectior.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FontCache {

    /**
     * Subdirectory name under getFilesDir, copied from MyApplication when the class loads.
     */
    public static String cacheDirName = MyApplication.offlineJsonDir;
    public static String cacheFileName = "FontDataInfo.json";

    /**
     * Resolves the same file that saveFontList writes. Calling it also creates the cache
     * directory, through getCacheDir.
     */
    public static String getCachePath(Context context) {
        String path = FontCache.getCacheDir(context) + File.separator + FontCache.cacheFileName;
        File file = new File(path);
        LogUtil.logDebug("CCC", "getCachePkgJson() :" + file.getAbsolutePath());
        return file.getAbsolutePath();
    }


    /**
     * Returns the same absolute path whether the directory already existed or was just made. mkdir
     * creates only the last level, under the app files directory.
     */
    public static String getCacheDir(Context context) {
        String dirPath = getFilesDirectory(context).getAbsolutePath() + File.separator + cacheDirName;
        File dir = new File(dirPath);
        if (dir.exists() && dir.isDirectory()) {
            return dir.getAbsolutePath();
        } else {
            dir.mkdir();
            return dir.getAbsolutePath();
        }
    }

    static File getFilesDirectory(Context context) {
        return context.getFilesDir();
    }

    public String readJson(Context context, File cacheFile) {
        String json = null;
        json = readFileText(context, cacheFile);
        return json;
    }

    /**
     * Replaces the whole cache file with the list, because FileWriter is opened without append,
     * and closes the writer in finally. Any exception is logged and swallowed. The loaded flag is
     * set only after the write succeeds and only when the caller asks for it.
     */
    public void saveFontList(Context context, ArrayList<FontBeans> font_list, boolean fontCacheLoaded) {
        Gson gson = new Gson();
        final String json = gson.toJson(font_list);
        LogUtil.logDebug("CCC", "json = " + json);
        try {
            File cacheFile = new File(FontCache.getCacheDir(context) + File.separator + cacheFileName);
            Writer writer = new BufferedWriter(new FileWriter(cacheFile));
            try {
                writer.write(json);
            } finally {
                writer.close();
            }
            LogUtil.logDebug("CCC", "Msg = Composition saved");
            if (fontCacheLoaded)
                AppState.fontsLoaded = true;
        } catch (Exception e) {
            LogUtil.logError("CCC", "Msg = " + e.getMessage());
        }
    }

    /**
     * Reads the file with one read into a buffer sized by available(), then decodes it as UTF-8.
     * Returns null when the file does not exist or an IOException occurs.
     */
    public String readFileText(Context context, File file) {
        String str_return = null;
        try {
            if (file.exists()) {
                InputStream is = new FileInputStream(file);
                byte[] buffer;
                try {
                    int size = is.available();

                    buffer = new byte[size];
                    is.read(buffer);
                } finally {
                    is.close();
                }
                str_return = new String(buffer, "UTF-8");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return str_return;
    }

    /**
     * Copies six string fields from each array element onto a new FontBeans. optString gives an
     * empty string for a missing key, so a missing field does not stop parsing. A JSONException,
     * for example a top-level non-array or a non-object element, discards any beans already built
     * and returns an empty list.
     */
    public ArrayList<FontBeans> parseFontList(String json) {
        ArrayList<FontBeans> font_list = new ArrayList<FontBeans>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            String path = new File(json).getParent();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                FontBeans bean = new FontBeans();
                bean.setApp_version_name(jsonObject.optString("app_version_name"));
                bean.setFont_id(jsonObject.optString("font_id"));
                bean.setFont_idf(jsonObject.optString("font_idf"));
                bean.setFont_file_main(jsonObject.optString("font_file_main"));
                bean.setFont_file_size(jsonObject.optString("font_file_size"));
                bean.setFont_thumb(jsonObject.optString("font_thumb"));

                font_list.add(bean);
            }
            return font_list;
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<FontBeans>();
        }
    }
}
