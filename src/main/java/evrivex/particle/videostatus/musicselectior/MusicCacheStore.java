/*
 * Caches online music data as JSON files in
 * <filesDir>/<MyApplication.offlineJsonDir>/MusicMainDir. The category list is kept in
 * catlist.json and each category's tracks in <categoryId>.json. The save methods serialize model
 * lists with Gson, and the parse methods read them back with org.json by fixed key names, so the
 * names Gson writes for the model fields must match those keys. The path getters create any
 * missing directory on every call.
 */
package evrivex.particle.videostatus.musicselectior;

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

import evrivex.particle.network.onlineAudio.CategoryDataModel;
import evrivex.particle.network.onlineAudio.MusicDataModel;

import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.download.AppState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicCacheStore {
    public static String EXTENSION = ".json";
    public static String MAIN_DIR_NAME = "MusicMainDir";
    public static String CATEGORY_FILE_NAME = "catlist.json";

    /**
     * A single mkdir is enough here because getFilesDir returns an existing directory. The path is
     * returned even if creation fails.
     */
    public static String getMusicMainDirPath(Context context) {
        File tempDir = new File(getFilesDirectory(context).getAbsolutePath() + File.separator + MyApplication.offlineJsonDir);
        if (!(tempDir.exists() && tempDir.isDirectory())) {
            tempDir.mkdir();
        }
        return tempDir.getAbsolutePath();
    }

    /**
     * getMusicMainDirPath runs first, so the parent exists before this single-level mkdir.
     */
    public static String getMusicDirPath(Context context) {
        File tempDir = new File(getMusicMainDirPath(context) + File.separator + MAIN_DIR_NAME);
        if (tempDir.exists() && tempDir.isDirectory()) {
            return tempDir.getAbsolutePath();
        } else {
            tempDir.mkdir();
            return tempDir.getAbsolutePath();
        }
    }

    public static String getCacheCatJsonPath(Context context) {
        File jsonFile = new File(getMusicDirPath(context) + File.separator + CATEGORY_FILE_NAME);
        LogUtil.logDebug("CCC", "getCacheCatJson() :" + jsonFile.getAbsolutePath());
        return jsonFile.getAbsolutePath();
    }

    static File getFilesDirectory(Context context) {
        return context.getFilesDir();
    }

    /**
     * Overwrites <categoryId>.json with the Gson form of the list. When flag is set, the id is
     * added to MyApplication.categoryNames, but only after the write succeeds. Any exception is
     * logged and swallowed, so the caller gets no sign of failure.
     */
    public void saveMusicList(Context pContext, String pCatId, ArrayList<MusicDataModel> pModelList, boolean flag) {
        Gson gson = new Gson();
        String json = gson.toJson(pModelList);
        LogUtil.logDebug("CCC", "*json = " + json);
        try {
            File mFile = new File(getMusicDirPath(pContext) + File.separator + pCatId + EXTENSION);
            LogUtil.logDebug("CCC", "*Save File Name = " + mFile);
            Writer mWriter = new BufferedWriter(new FileWriter(mFile));
            mWriter.write(json);
            mWriter.close();
            if (flag)
                MyApplication.categoryNames.add(pCatId);
            LogUtil.logDebug("CCC", "Msg = Composition saved");
        } catch (Exception e) {
            LogUtil.logError("CCC", "Msg = " + e.getMessage());
        }
    }

    public static String getCacheMusicJsonPath(Context context, String pCatId) {
        File jsonFile = new File(getMusicDirPath(context) + File.separator + pCatId + EXTENSION);
        LogUtil.logDebug("CCC", "getCacheMusicSingleCatJson() :" + jsonFile.getAbsolutePath());
        return jsonFile.getAbsolutePath();
    }

    /**
     * Returns the file's text decoded as UTF-8, or null when the file is missing or reading fails.
     * The buffer is sized from available() and filled with a single read.
     */
    public String readMusicJson(Context pContext, String pCatId) {
        try {
            File f = new File(getCacheMusicJsonPath(pContext, pCatId));
            LogUtil.logDebug("CCC", "*Read File Path = " + f.getAbsolutePath());
            if (!f.exists()) {
                return null;
            } else {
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
     * optString turns a missing key into an empty string, and every model starts with downloading
     * set to false. Any JSONException, even on the last element, discards all entries parsed so
     * far and returns an empty list. For example, [{"music_file":"a.mp3"}] yields one model with
     * only music_file set.
     */
    public ArrayList<MusicDataModel> parseMusicJsonArray(String pJson) {
        ArrayList<MusicDataModel> mMusicList = new ArrayList<>();
        try {
            JSONArray mArrayMain = new JSONArray(pJson);
            for (int i = 0; i < mArrayMain.length(); i++) {
                JSONObject object = mArrayMain.getJSONObject(i);
                MusicDataModel model = new MusicDataModel();
                model.setMusic_file(object.optString("music_file"));
                model.setMusic_size(object.optString("music_size"));
                model.setAud_cat_id(object.optString("aud_cat_id"));
                model.setAud_file_id(object.optString("aud_file_id"));
                model.setDisplay_music_name(object.optString("display_music_name"));
                model.setDownloading(false);
                mMusicList.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
        return mMusicList;
    }

    /**
     * Unlike readMusicJson, there is no existence check. A missing catlist.json raises
     * FileNotFoundException, which is an IOException, so the result is still null.
     */
    public String readCategoryJson(Context pContext) {
        try {
            File f = new File(getCacheCatJsonPath(pContext));
            InputStream is = new FileInputStream(f);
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

    public ArrayList<MusicDataModel> parseMusicList(String pJson) {
        return parseMusicJsonArray(pJson);
    }

    public String loadMusicJson(Context pContext, String pCatId) {
        return readMusicJson(pContext, pCatId);
    }

    /**
     * Overwrites catlist.json. When flag is set, AppState.needsCategoryRefresh is cleared, but
     * only after a successful write. Failures are only logged.
     */
    public void saveCategoryList(Context pContext, ArrayList<CategoryDataModel> pModel, boolean flag) {
        Gson gson = new Gson();
        String json = gson.toJson(pModel);
        LogUtil.logDebug("CCC", "json = " + json);
        try {
            File mFile = new File(getCacheCatJsonPath(pContext));
            Writer mWriter = new BufferedWriter(new FileWriter(mFile));
            mWriter.write(json);
            mWriter.close();
            if (flag)
                AppState.needsCategoryRefresh = false;
            LogUtil.logDebug("CCC", "Msg = Composition saved");
        } catch (Exception e) {
            LogUtil.logError("CCC", "Msg = " + e.getMessage());
        }
    }

    /**
     * Uses getInt and getString, so unlike parseMusicJsonArray, a missing or mistyped key in any
     * entry throws and the whole result becomes an empty list. category_id may be a number or a
     * numeric string; for example, "7" parses as 7.
     */
    public ArrayList<CategoryDataModel> parseCategoryList(String pJson) {
        ArrayList<CategoryDataModel> mMusicList = new ArrayList<>();

        try {
            JSONArray mArrayMain = new JSONArray(pJson);
            for (int i = 0; i < mArrayMain.length(); i++) {
                JSONObject object = mArrayMain.getJSONObject(i);
                CategoryDataModel model = new CategoryDataModel();
                model.setCategory_id(object.getInt("category_id"));
                model.setCategory_name(object.getString("category_name"));
                model.setDescription(object.getString("description"));
                model.setIsdelete(object.getString("isdelete"));
                mMusicList.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
        return mMusicList;
    }
}
