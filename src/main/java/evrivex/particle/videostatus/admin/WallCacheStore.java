/*
 * Stores and reads the JSON cache for background wallpaper data inside the app's internal files
 * directory, under MyApplication.offlineJsonDir and then BgWallMainDir. The path getters create
 * any missing directory on each call. The save methods serialise model lists with Gson, the read
 * methods load a whole file as a UTF-8 string, and the parse methods rebuild model lists with
 * org.json. After a successful write, the save methods also update shared static state:
 * AdminImgGalleryActivity.imagePaths and AppState.catListDirty.
 */
package evrivex.particle.videostatus.admin;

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

import evrivex.particle.network.bgWall.BgCategoryDataModel;
import evrivex.particle.network.bgWall.BgDataModel;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.download.AppState;
import evrivex.particle.videostatus.musicselectior.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallCacheStore {

    public static String fileExtension = ".json";
    public static String bgWallDirName = "BgWallMainDir";
    public static String catListFileName = "adm_gallery_catlist.json";

    /**
     * mkdir creates only this one level, under the files directory. Its result is ignored, so a
     * failure only shows up later as an error on read or write.
     */
    public static String getWallRootDir(Context context) {
        File rootDir = new File(getFilesDirectory(context).getAbsolutePath() + File.separator + MyApplication.offlineJsonDir);
        if (!rootDir.exists() || !rootDir.isDirectory()) {
            rootDir.mkdir();
        }
        return rootDir.getAbsolutePath();
    }

    /**
     * For example, imgName "nature" maps to BgWallMainDir/nature.json inside the wall root
     * directory.
     */
    public static String getWallCatJsonPath(Context context, String imgName) {
        File cachedCatJsonFile = new File(getBgWallMainDirPath(context) + File.separator + imgName + fileExtension);
        LogUtil.logDebug("CCC", "getCacheWallCatJson() :" + cachedCatJsonFile.getAbsolutePath());
        return cachedCatJsonFile.getAbsolutePath();
    }

    public static String getBgWallMainDirPath(Context context) {
        // getWallRootDir runs first, so the parent exists before this single-level mkdir.
        File rootDir = new File(getWallRootDir(context) + File.separator + bgWallDirName);
        if (!rootDir.exists() || !rootDir.isDirectory()) {
            rootDir.mkdir();
        }
        return rootDir.getAbsolutePath();
    }

    static File getFilesDirectory(Context mContext) {
        return mContext.getFilesDir();
    }

    /**
     * With isAmFile true, imgName is added to imagePaths, but only once the write and close have
     * succeeded. Any exception is logged and swallowed, so the caller cannot tell that the save
     * failed.
     */
    public void saveWallList(Context context, String imgName, ArrayList<BgDataModel> bgDataModels, boolean isAmFile) {
        Gson gson = new Gson();
        String json = gson.toJson(bgDataModels);
        LogUtil.logDebug("CCC", "*json = " + json);
        try {
            File file = new File(getBgWallMainDirPath(context) + File.separator + imgName + fileExtension);
            LogUtil.logDebug("CCC", "*Save File Name = " + file);
            Writer output = new BufferedWriter(new FileWriter(file));
            try {
                output.write(json);
            } finally {
                output.close();
            }
            if (isAmFile)
                AdminImgGalleryActivity.imagePaths.add(imgName);
            LogUtil.logDebug("CCC", "Msg = Composition saved");
        } catch (Exception e) {
            LogUtil.logError("CCC", "Msg = " + e.getMessage());
        }
    }

    /**
     * With isModified true, the catListDirty flag is cleared, again only after a successful write;
     * errors are logged and swallowed.
     */
    public void saveCatList(Context context, ArrayList<BgCategoryDataModel> bgCategoryDataModels, boolean isModified) {
        Gson gson = new Gson();
        String json = gson.toJson(bgCategoryDataModels);
        LogUtil.logDebug("CCC", "json = " + json);
        try {
            File file = new File(getCatListJsonPath(context));
            Writer output = new BufferedWriter(new FileWriter(file));
            try {
                output.write(json);
            } finally {
                output.close();
            }
            if (isModified) {
                AppState.catListDirty = false;
            }
            LogUtil.logDebug("CCC", "Msg = Composition saved");
        } catch (Exception e) {
            LogUtil.logError("CCC", "Msg = " + e.getMessage());
        }
    }

    /**
     * The category list shares its directory with the per-image files. For example, imgName
     * "adm_gallery_catlist" would resolve to this same file.
     */
    public static String getCatListJsonPath(Context context) {
        File cachedCatJsonFile = new File(getBgWallMainDirPath(context) + File.separator + catListFileName);
        LogUtil.logDebug("CCC", "getCacheCatJson() :" + cachedCatJsonFile.getAbsolutePath());
        return cachedCatJsonFile.getAbsolutePath();
    }

    public String readWallCatJson(Context context, String imgName) {
        return readWallCatFile(context, imgName);
    }

    /**
     * There is no existence check here: a missing file raises FileNotFoundException, which is
     * caught, and the method returns null.
     */
    public String readCatListJson(Context context) {
        try {
            File catInput = new File(getCatListJsonPath(context));
            InputStream catIs = new FileInputStream(catInput);
            byte[] buffer;
            try {
                // The buffer is sized from available() and filled with a single read call.
                int size = catIs.available();
                buffer = new byte[size];
                catIs.read(buffer);
            } finally {
                catIs.close();
            }
            return new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public String readWallCatFile(Context context, String imgName) {
        try {
            File input = new File(getWallCatJsonPath(context, imgName));
            LogUtil.logDebug("CCC", "*Read File Path = " + input.getAbsolutePath());
            // A missing file returns null without opening a stream.
            if (!input.exists()) {
                return null;
            }
            InputStream is = new FileInputStream(input);
            byte[] buffer;
            try {
                int size = is.available();
                buffer = new byte[size];
                is.read(buffer);
            } finally {
                is.close();
            }
            return new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public ArrayList<BgDataModel> parseBgDataList(String jsonData) {
        return parseBgDataJson(jsonData);
    }

    /**
     * getInt and getString throw on a missing or wrongly typed key. That ends the whole parse,
     * drops any entries already read, and returns an empty list.
     */
    public ArrayList<BgCategoryDataModel> parseBgCategoryJson(String jsonData) {
        ArrayList<BgCategoryDataModel> bgCategoryDataModels = new ArrayList<BgCategoryDataModel>();
        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            for (int idx = 0; idx < jsonArray.length(); idx++) {
                JSONObject dataObj = jsonArray.getJSONObject(idx);
                BgCategoryDataModel bgCategoryDataModel = new BgCategoryDataModel();
                bgCategoryDataModel.setCategory_id(dataObj.getInt("category_id"));
                bgCategoryDataModel.setCategory_name(dataObj.getString("category_name"));
                bgCategoryDataModel.setDescription(dataObj.getString("description"));
                bgCategoryDataModel.setIsdelete(dataObj.getString("isdelete"));
                bgCategoryDataModels.add(bgCategoryDataModel);
            }
            return bgCategoryDataModels;
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<BgCategoryDataModel>();
        }
    }

    /**
     * Unlike the category parser, optString gives "" for missing keys and turns numbers into text,
     * so incomplete entries are kept. Only malformed JSON returns an empty list.
     */
    public ArrayList<BgDataModel> parseBgDataJson(String data) {
        ArrayList<BgDataModel> paramList = new ArrayList<BgDataModel>();
        try {
            JSONArray jsonArray = new JSONArray(data);
            for (int idx = 0; idx < jsonArray.length(); idx++) {
                JSONObject dataObj = jsonArray.getJSONObject(idx);
                BgDataModel bgDataModel = new BgDataModel();
                bgDataModel.setBg_id(dataObj.optString("bg_id"));
                bgDataModel.setCid(dataObj.optString("cid"));
                bgDataModel.setBg_file_main(dataObj.optString("bg_file_main"));
                bgDataModel.setBg_file_size(dataObj.optString("bg_file_size"));
                bgDataModel.setBg_thumb(dataObj.optString("bg_thumb"));
                paramList.add(bgDataModel);
            }
            return paramList;
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<BgDataModel>();
        }
    }
}
