/*
 * Stores and reloads particle package data as JSON files in an app-private tree:
 * filesDir/offlineJsonDir/ParticlePkgMainDir. The path getters create each directory level as they
 * are called, the save methods serialize lists with Gson and overwrite the target file, and the
 * parse methods rebuild bean lists from JSON text with org.json. Reading and parsing are separate
 * steps: readFileContent or readCategoryList returns the text, and the caller passes it to the
 * matching parse method. Saving also updates shared static state (AppState.itemInfoStale,
 * AppState.pkgListStale, catListStale, savedCategoryNames) that tells other code the cache
 * changed.
 */
package evrivex.particle.videostatus.adapter;

import android.content.Context;

import com.google.gson.Gson;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import evrivex.particle.network.partimage.ParticlePkgBeans;
import evrivex.particle.network.partimage.ParticlePkgCategoryDataModel;
import evrivex.particle.network.partimage.SingleParticleBeans;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.download.AppState;
import evrivex.particle.videostatus.musicselectior.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParticleJsonCache {
    /**
     * Appended to category names to form per-category file names, e.g. "Fire" becomes "Fire.json".
     */
    public static String jsonSuffix = ".json";
    public static String pkgMainDirName = "ParticlePkgMainDir";
    public static String pkgListFileName = "ParticlePackageList.json";
    public static String itemInfoFileName = "item_info.json";

    /**
     * Process-wide list that grows by one entry after each successful saveCategoryPkgs. No
     * duplicate check is made, so saving the same category twice records its name twice.
     */
    public static ArrayList<String> savedCategoryNames = new ArrayList<>();

    public static String catListFileName = "particle_pkg_catlist.json";
    /**
     * Starts true and is set to false only after saveCategoryList has written its file; nothing
     * here sets it back to true.
     */
    public static boolean catListStale = true;


    /**
     * mkdir creates only this one level, which is enough because its parent is the directory from
     * getFilesDir. When the directory already exists, its path is returned unchanged.
     */
    public static String getAppCacheDir(Context context) {
        File MyDir = new File(getFilesDirectory(context).getAbsolutePath()+ File.separator + MyApplication.offlineJsonDir);
        if (MyDir.exists() && MyDir.isDirectory()){
            return MyDir.getAbsolutePath();
        }else {
            MyDir.mkdir();
            return MyDir.getAbsolutePath();
        }
    }

    /**
     * Returns only the path; the file itself is not created. The getPkgMainDir call still creates
     * the parent directories if they are missing.
     */
    public static String getCacheItemInfoPath(Context context) {
        File file = new File(getPkgMainDir(context) + File.separator + itemInfoFileName);
        LogUtil.logDebug("CCC","getCacheItemPartiJson() :"+file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    /**
     * Calls getAppCacheDir first, so a single call creates both directory levels in order before
     * this subdirectory is made.
     */
    public static String getPkgMainDir(Context context) {
        File MyDir = new File(getAppCacheDir(context) + File.separator + pkgMainDirName);
        if (MyDir.exists() && MyDir.isDirectory()){
            return MyDir.getAbsolutePath();
        }else {
            MyDir.mkdir();
            return MyDir.getAbsolutePath();
        }
    }

    public static String getCachePkgListPath(Context context) {
        File file = new File(getPkgMainDir(context) + File.separator + pkgListFileName);
        LogUtil.logDebug("CCC","getCachePkgJson() :"+file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    static File getFilesDirectory(Context context) {
        return context.getFilesDir();
    }

    /**
     * readText and readTextFile both delegate here, so all three read a file the same way.
     */
    public String readText(Context context, File file){
        return readFileContent(context,file);
    }

    /**
     * Returns null both when the file is missing and when an IOException occurs, so callers must
     * treat null as "no cached data". The byte array is sized from available() and decoded as
     * UTF-8.
     */
    public String readFileContent(Context context, File file){
        try {
            if (file.exists()) {
                InputStream inputStream = new FileInputStream(file);
                int size = inputStream.available();
                byte[] buffer = new byte[size];
                inputStream.read(buffer);
                inputStream.close();
                return new String(buffer, "UTF-8");
            }else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return  null;
        }
    }

    /**
     * Overwrites item_info.json with the Gson form of the list. AppState.itemInfoStale is raised
     * only when changed is true and the write succeeded; a failed write is only logged.
     */
    public void saveItemInfo(Context ctx, ArrayList<SingleParticleBeans> list, boolean changed) {
        String json = new Gson().toJson(list);
        LogUtil.logDebug("CCC", "json = " + json);

        try {
            File file = new File(getPkgMainDir(ctx) + File.separator  +itemInfoFileName);
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file));
            bufferedWriter.write(json);
            bufferedWriter.close();
            LogUtil.logDebug("CCC", "Msg = Composition saved");

            if(changed){
                AppState.itemInfoStale = true;
            }
        } catch (Exception exp) {
            LogUtil.logError("CCC", "Msg = " + exp.getMessage());
        }
    }

    /**
     * Each array element becomes a ParticlePkgBeans. optString turns a missing key into an empty
     * string instead of failing, and JSON that does not parse as an array yields an empty list.
     */
    public ArrayList<ParticlePkgBeans> parsePkgList(String jsonString){
        ArrayList<ParticlePkgBeans> resultList = new ArrayList<>();
        try{
            JSONArray json = new JSONArray(jsonString);
            new File(jsonString).getParent();
            for (int i = 0; i < json.length(); i++){
                JSONObject itemObj = json.getJSONObject(i);
                ParticlePkgBeans pkg = new ParticlePkgBeans();
                pkg.setPackage_id(itemObj.optString("package_id"));
                pkg.setApp_version_name(itemObj.optString("app_version_name"));
                pkg.setItem_count(itemObj.optString("item_count"));
                pkg.setDescription(itemObj.optString("description"));
                pkg.setSmall_image(itemObj.optString("small_image"));
                pkg.setPackage_file(itemObj.optString("package_file"));
                pkg.setPackage_size(itemObj.optString("package_size"));
                pkg.setTotal_download(itemObj.optString("total_download"));
                resultList.add(pkg);
            }
            return resultList;
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Null or empty input returns an empty list before any parsing. Missing string keys become
     * empty strings, and a missing can_edit_color becomes false through optBoolean.
     */
    public ArrayList<SingleParticleBeans> parseItemInfo(String jsonString){
        ArrayList<SingleParticleBeans> resultList = new ArrayList<>();
        if(jsonString==null||jsonString.equals("")||jsonString.isEmpty()){
            return resultList;
        }
        try{
            JSONArray json = new JSONArray(jsonString);
            new File(jsonString).getParent();
            for (int i = 0; i < json.length(); i++){
                JSONObject itemObj = json.getJSONObject(i);
                SingleParticleBeans particle = new SingleParticleBeans();
                particle.setPart_file_name(itemObj.optString("part_file_name"));
                particle.setPackage_id(itemObj.optString("package_id"));
                particle.setCan_edit_color(itemObj.optBoolean("can_edit_color"));
                particle.setApp_version_name(itemObj.optString("app_version_name"));
                particle.setPart_thumb(itemObj.optString("part_thumb"));
                resultList.add(particle);
            }
            return resultList;
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Writes to catJsonName plus ".json" inside the package directory, the same path
     * getPkgCatJsonPath builds. The name is added to savedCategoryNames only after the writer has
     * closed without an exception.
     */
    public void saveCategoryPkgs(Context context, String catJsonName, ArrayList<ParticlePkgBeans> list) {
        String json = new Gson().toJson(list);
        LogUtil.logDebug("CCC", "*json = " + json);

        try {
            File file = new File(getPkgMainDir(context) + File.separator  +catJsonName+jsonSuffix);
            LogUtil.logDebug("CCC", "*Save File Name = " + file);
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file));
            bufferedWriter.write(json);
            bufferedWriter.close();
            savedCategoryNames.add(catJsonName);
            LogUtil.logDebug("CCC", "Msg = Composition saved");

        } catch (Exception exp) {
            LogUtil.logError("CCC", "Msg = " + exp.getMessage());
        }

    }

    /**
     * For "Fire" this yields .../ParticlePkgMainDir/Fire.json, which matches the file
     * saveCategoryPkgs writes for that name.
     */
    public static String getPkgCatJsonPath(Context context, String catJsonName) {
        File file = new File(getPkgMainDir(context) + File.separator + catJsonName+ jsonSuffix);
        LogUtil.logDebug("CCC","getCacheParticlePkgCatJson() :"+file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    public String readTextFile(Context context, File file) {

        return readFileContent(context, file);
    }

    public static String getCatJsonPath(Context context) {
        File file = new File(getPkgMainDir(context) + File.separator + catListFileName);
        LogUtil.logDebug("CCC","getCacheCatJson() :"+file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    /**
     * Same write pattern as saveItemInfo, but for ParticlePackageList.json. When changed is true,
     * it raises AppState.pkgListStale after a successful write.
     */
    public void savePkgListFile(Context context, ArrayList<ParticlePkgBeans> list, boolean changed) {
        String json = new Gson().toJson(list);
        LogUtil.logDebug("CCC", "json = " + json);

        try {
            File file = new File(getPkgMainDir(context) + File.separator  + pkgListFileName);
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file));
            bufferedWriter.write(json);
            bufferedWriter.close();
            LogUtil.logDebug("CCC", "Msg = Composition saved");

            if(changed){
                AppState.pkgListStale = true;
            }
        } catch (Exception exp) {
            LogUtil.logError("CCC", "Msg = " + exp.getMessage());
        }
    }

    /**
     * catListStale is cleared only when the whole write succeeds. If the write throws, the flag
     * keeps its previous value.
     */
    public void saveCategoryList(Context context, ArrayList<ParticlePkgCategoryDataModel> list) {

        String json = new Gson().toJson(list);
        LogUtil.logDebug("CCC", "json = " + json);
        try {
            File file = new File(getCatJsonPath(context));
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file));
            bufferedWriter.write(json);
            bufferedWriter.close();
            catListStale = false;
            LogUtil.logDebug("CCC", "Msg = Composition saved");
        } catch (Exception exp) {
            LogUtil.logError("CCC", "Msg = " + exp.getMessage());
        }
    }

    /**
     * Unlike the opt-based parsers, this uses getInt and getString, so one element missing any of
     * the four keys throws JSONException and the whole result becomes an empty list.
     */
    public ArrayList<ParticlePkgCategoryDataModel> parseCategoryList(String jsonString){
        ArrayList<ParticlePkgCategoryDataModel> resultList = new ArrayList<>();
        try{
            JSONArray catArray = new JSONArray(jsonString);
            for (int i = 0; i < catArray.length(); i++){
                JSONObject catObj = catArray.getJSONObject(i);
                ParticlePkgCategoryDataModel category = new ParticlePkgCategoryDataModel();
                category.setCategory_id(catObj.getInt("category_id"));
                category.setCategory_name(catObj.getString("category_name"));
                category.setDescription(catObj.getString("description"));
                category.setIsdelete(catObj.getString("isdelete"));
                resultList.add(category);
            }
            return resultList;
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * No existence check is made here: a missing file raises FileNotFoundException, an
     * IOException, which is caught and returned as null.
     */
    public String readCategoryList(Context context){
        try {
            File file = new File(getCatJsonPath(context));
            InputStream inputStream = new FileInputStream(file);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            String json = new String(buffer, "UTF-8");
            return json;
        } catch (IOException e) {
            e.printStackTrace();
            return  null;
        }
    }

}
