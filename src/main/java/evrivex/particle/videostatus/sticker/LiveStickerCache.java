package evrivex.particle.videostatus.sticker;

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

import evrivex.particle.network.networkSticker.live.LiveStickerBeans;
import evrivex.particle.network.networkSticker.live.LiveStickerCategoryDataModel;
import evrivex.particle.videostatus.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * File cache for live sticker lists, the live twin of StickerCache. The layout is
 * filesDir/offlineJsonDir/LiveStickerMainDir/<name>.json, with its own directory and category list
 * file so simple and live categories of the same name don't overwrite each other.
 */
public class LiveStickerCache {
    public static String jsonExtension = ".json";
    public static String mainDirName = "LiveStickerMainDir";
    public static String categoryListFileName = "live_sticker_catlist.json";
    public static String currentCategory;
    /**
     * Categories written during this run; LiveStickerFragment.loadStickers uses it to skip the
     * network.
     */
    public static ArrayList<String> savedCategories = new ArrayList<>();
    /**
     * Starts true and becomes false only after a successful saveCategories.
     */
    public static boolean categoryListPending = true;

    /**
     * Creates the directory under StickerCache's offline JSON root when missing.
     */
    public static String getStickerDir(Context context) {
        File tmpDir = new File(StickerCache.getStickerRootDir(context) + File.separator + mainDirName);
        if (!(tmpDir.exists() && tmpDir.isDirectory())) {
            tmpDir.mkdir();
        }
        return tmpDir.getAbsolutePath();
    }

    public static String getCategoryListPath(Context context) {
        return new File(getStickerDir(context) + File.separator + categoryListFileName).getAbsolutePath();
    }

    public static String getStickerJsonPath(Context context, String catName) {
        return new File(getStickerDir(context) + File.separator + catName + jsonExtension).getAbsolutePath();
    }

    /**
     * Returns null for a missing file or an IOException.
     */
    public String readFile(Context context, File file) {
        try {
            if (!file.exists()) {
                return null;
            }
            InputStream is = new FileInputStream(file);
            try {
                byte[] buffer = new byte[is.available()];
                is.read(buffer);
                return new String(buffer, "UTF-8");
            } finally {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String readCategoryList(Context context) {
        return readFile(context, new File(getCategoryListPath(context)));
    }

    /**
     * Overwrites the category's file with the whole list; the category is marked saved only after
     * the writer closes.
     */
    public void saveStickers(Context context, String catName, ArrayList<LiveStickerBeans> stickers) {
        String json = new Gson().toJson(stickers);
        try {
            Writer output = new BufferedWriter(new FileWriter(new File(getStickerJsonPath(context, catName))));
            try {
                output.write(json);
            } finally {
                output.close();
            }
            savedCategories.add(catName);
        } catch (Exception e) {
            LogUtil.logError("CCC", "Msg = " + e.getMessage());
        }
    }

    public void saveCategories(Context context, ArrayList<LiveStickerCategoryDataModel> list) {
        String json = new Gson().toJson(list);
        try {
            Writer output = new BufferedWriter(new FileWriter(new File(getCategoryListPath(context))));
            try {
                output.write(json);
            } finally {
                output.close();
            }
            categoryListPending = false;
        } catch (Exception e) {
            LogUtil.logError("CCC", "Msg = " + e.getMessage());
        }
    }

    /**
     * Missing keys become ""; ready flag and local path are recomputed by the fragment. Malformed
     * JSON yields an empty list.
     */
    public ArrayList<LiveStickerBeans> parseStickerList(String json) {
        ArrayList<LiveStickerBeans> models = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                LiveStickerBeans item = new LiveStickerBeans();
                item.setLives_id(jsonObject.optString("lives_id"));
                item.setLives_idf(jsonObject.optString("lives_idf"));
                item.setApp_version_name(jsonObject.optString("app_version_name"));
                item.setLives_file_main(jsonObject.optString("lives_file_main"));
                item.setLives_file_size(jsonObject.optString("lives_file_size"));
                item.setLives_thumb(jsonObject.optString("lives_thumb"));
                models.add(item);
            }
            return models;
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Uses getInt and getString, so a single missing field returns the list empty.
     */
    public ArrayList<LiveStickerCategoryDataModel> parseCategories(String json) {
        ArrayList<LiveStickerCategoryDataModel> models = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                LiveStickerCategoryDataModel model = new LiveStickerCategoryDataModel();
                model.setCategory_id(jsonObject.getInt("category_id"));
                model.setCategory_name(jsonObject.getString("category_name"));
                model.setDescription(jsonObject.getString("description"));
                model.setIsdelete(jsonObject.getString("isdelete"));
                models.add(model);
            }
            return models;
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
