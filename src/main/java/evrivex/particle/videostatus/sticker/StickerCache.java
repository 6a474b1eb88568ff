/*
 * Stores sticker metadata as JSON files under the app's private files directory, in the chain
 * files dir / MyApplication.offlineJsonDir / SimpleStickerMainDir. A category's sticker list is
 * written with Gson to "<name>.json", read back as text, and parsed by hand with org.json into
 * beans. The category list has a file of its own in the same directory. Static fields are shared
 * with callers such as StickerFragment: savedCategories records which categories were written in
 * this process, and categoryListStale records whether the category list has been saved. The
 * directory getters create their folder on use, so the path builders can be called in any order.
 */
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

import evrivex.particle.network.networkSticker.simple.SimpleStickerBeans;
import evrivex.particle.network.networkSticker.simple.SimpleStickerCategoryDataModel;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.musicselectior.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerCache {
    public static String jsonExtension = ".json";
    public static String mainDirName="SimpleStickerMainDir";
    /**
     * Set by StickerFragment to the category name when a sticker is selected.
     */
    public static String currentCategory;
    /**
     * Static, so it lasts for the process. One entry is added per successful save, without a
     * duplicate check.
     */
    public static ArrayList<String> savedCategories = new ArrayList<>();

    /**
     * Creates the folder with mkdir if it is missing, then returns its absolute path.
     */
    public static String getStickerRootDir(Context context) {
        File tmpDir = new File(getAppFilesDir(context).getAbsolutePath() +
                    File.separator + MyApplication.offlineJsonDir);
        if (tmpDir.exists() && tmpDir.isDirectory()) {
            return tmpDir.getAbsolutePath();
        } else {
            tmpDir.mkdir();
            return tmpDir.getAbsolutePath();
        }
    }
    /**
     * Builds only the path; the file itself is not created here.
     */
    public static String getCategoryListFile(Context context) {
        File JsonFile=new File(getStickerDir(context)+File.separator+categoryListFileName);
        LogUtil.logDebug("CCC", "getCacheCatJson() :" + JsonFile.getAbsolutePath());
        return JsonFile.getAbsolutePath();
    }
    /**
     * mkdir creates only the last folder level. This works because getStickerRootDir is called
     * first and creates the parent.
     */
    public static String getStickerDir(Context context) {
        File tmpDir = new File(getStickerRootDir(context) +
                    File.separator + mainDirName);
        if (tmpDir.exists() && tmpDir.isDirectory()) {
            return tmpDir.getAbsolutePath();
        } else {
            tmpDir.mkdir();
            return tmpDir.getAbsolutePath();
        }
    }
    static File getAppFilesDir(Context context) {
        return context.getFilesDir();
    }

    public String readFile(Context context, File file) {

        return readFileText(context, file);
    }

    /**
     * Serializes the list with Gson and overwrites "<catName>.json", since FileWriter is opened
     * without append. The category goes into savedCategories only after the write succeeds. Any
     * exception is logged and swallowed, so the caller is not told whether the save happened.
     */
    public void
    saveStickers(Context context, String catName, ArrayList<SimpleStickerBeans> sticker) {
        Gson gson=new Gson();
        String json = gson.toJson(sticker);
        LogUtil.logDebug("CCC", "*json = " + json);
        try {
            File file = new File(getStickerDir(context) + File.separator + catName + jsonExtension);
            LogUtil.logDebug("CCC", "*Save File Name = " + file);

            Writer output;
            output = new BufferedWriter(new FileWriter(file));
            // The finally block closes the writer even if the write throws, and the catch below
            // still logs the failure.
            try {
                output.write(json);
            } finally {
                output.close();
            }
            savedCategories.add(catName);
            LogUtil.logDebug("CCC", "Msg = Composition saved");

        } catch (Exception e) {

            LogUtil.logError("CCC", "Msg = " + e.getMessage());
        }
    }
    /**
     * Returns null both for a missing file and for an IOException, so callers treat "no cache" and
     * "unreadable cache" the same way.
     */
    public String readFileText(Context context, File file) {

        try {
            if(!file.exists()){
                return null;
            }
            InputStream is = new FileInputStream(file);
            try {
                // The buffer is sized from available(), which for a FileInputStream is the number
                // of bytes left in the file.
                int size = is.available();

                byte[] buffer = new byte[size];

                is.read(buffer);

                String text = new String(buffer, "UTF-8");

                return text;
            } finally {
                is.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Builds "<stickerDir>/<jsonModules>.json" without checking that it exists. For example, "abc"
     * gives ".../SimpleStickerMainDir/abc.json".
     */
    public static String getStickerJsonPath(Context context, String jsonModules) {
        File stickerJson = new File(getStickerDir(context)
                + File.separator + jsonModules + jsonExtension);
        LogUtil.logDebug("CCC", "getCacheVidThemeCatJson() :" + stickerJson.getAbsolutePath());
        return stickerJson.getAbsolutePath();

    }
    /**
     * optString returns an empty string for a missing key, so incomplete items still become beans.
     * A JSON syntax error returns an empty list and drops any items already parsed.
     */
    public ArrayList<SimpleStickerBeans> parseStickerList(String json){
        ArrayList<SimpleStickerBeans> models = new ArrayList<>();
        try {
            JSONArray jsonArray=new JSONArray(json);
            new File(json).getParent();
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject=jsonArray.getJSONObject(i);
                SimpleStickerBeans simpleStickerBeans =new SimpleStickerBeans();
                simpleStickerBeans.setSims_id(jsonObject.optString("sims_id"));
                simpleStickerBeans.setApp_version_name(jsonObject.optString("app_version_name"));
                simpleStickerBeans.setSims_file_main(jsonObject.optString("sims_file_main"));
                simpleStickerBeans.setSims_file_size(jsonObject.optString("sims_file_size"));
                simpleStickerBeans.setSims_thumb(jsonObject.optString("sims_thumb"));
                models.add(simpleStickerBeans);
            }
            return models;
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
    public static String categoryListFileName="img_sticker_catlist.json";
    /**
     * Starts true and turns false only after saveCategoryList writes the file successfully.
     */
    public static boolean categoryListStale=true;
    /**
     * Serializes the categories with Gson and overwrites the category list file. Errors are logged
     * and swallowed, and in that case categoryListStale stays unchanged.
     */
    public void saveCategoryList(Context context,ArrayList<SimpleStickerCategoryDataModel> list){
        Gson gson=new Gson();
        String json = gson.toJson(list);
        LogUtil.logDebug("CCC", "json = " + json);
        try {
            File file = new File(getCategoryListFile(context));
            Writer output;
            output = new BufferedWriter(new FileWriter(file));
            try {
                output.write(json);
            } finally {
                output.close();
            }
            categoryListStale=false;
            LogUtil.logDebug("CCC", "Msg = Composition saved");
        } catch (Exception e) {
            LogUtil.logError("CCC", "Msg = " + e.getMessage());
        }
    }
    /**
     * getInt and getString throw when a key is missing, so a single incomplete entry empties the
     * whole result. This is unlike parseStickerList, which tolerates missing keys.
     */
    public ArrayList<SimpleStickerCategoryDataModel> parseCategoryList(String json){
        ArrayList<SimpleStickerCategoryDataModel> models=new ArrayList<>();
        try {
            JSONArray jsonArray=new JSONArray(json);
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject=jsonArray.getJSONObject(i);
                SimpleStickerCategoryDataModel model=new SimpleStickerCategoryDataModel();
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
    /**
     * A missing file raises FileNotFoundException, which is an IOException, so the method returns
     * null.
     */
    public String readCategoryListText(Context context) {
        try {
            InputStream is = new FileInputStream(new File(getCategoryListFile(context)));

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            String text = new String(buffer, "UTF-8");

            return text;

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
