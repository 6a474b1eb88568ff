/*
 * Caches visualizer metadata, per-theme item lists and category lists as JSON files under the
 * app's internal files directory, and reads them back. The path helpers build a two-level folder:
 * MyApplication.offlineJsonDir, with VizMainDir inside it. Each level is created with mkdir if it
 * is absent. The save methods serialize lists with Gson into those paths, and the parse methods
 * rebuild beans field by field with org.json. Saves update static flags (AppState.metaInfoSaved,
 * catListNeedsRefresh, savedNames) that other code can check. Reads return null when a file is
 * missing or unreadable, and parses return an empty list on malformed JSON.
 */
package evrivex.particle.videostatus.visualizer;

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

import evrivex.particle.network.networkVisulizer.VizBeans;
import evrivex.particle.network.networkVisulizer.VizCategoryDataModel;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.download.AppState;
import evrivex.particle.videostatus.musicselectior.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheUtils {
    static File getFilesDir(Context context) {
        return context.getFilesDir();
    }
    public static String jsonSuffix=".json";
    public static String mainDirName="VizMainDir";

    public static String catListFileName="visualizer_catlist.json";
    public static String metaInfoFileName="VisulizerMetaInfo.json";
    public static String currentPath;

    /**
     * Returns the absolute path whether or not the directory already existed. mkdir creates only
     * one level, so missing parents inside offlineJsonDir are not created.
     */
    public static String getRootDir(Context context) {
        File rootDir=null;
        rootDir = new File(getFilesDir(context).getAbsolutePath()+File.separator+MyApplication.offlineJsonDir);
        if (rootDir.exists() && rootDir.isDirectory()) {
            return rootDir.getAbsolutePath();
        } else {
            rootDir.mkdir();
            return rootDir.getAbsolutePath();
        }
    }

    /**
     * Calling this also creates the root and main directories when needed, because it goes through
     * getMainDirPath.
     */
    public static String getCacheCatJsonPath(Context context)
    {
        File file = new File(getMainDirPath(context)+File.separator + catListFileName);
        LogUtil.logDebug("CCC","getCacheCatJson() :"+file.getAbsolutePath());

        return file.getAbsolutePath();

    }

    /**
     * Every path helper in this class goes through here, so any path lookup can create the root
     * and VizMainDir folders as a side effect.
     */
    public static String getMainDirPath(Context context) {
        File mainDir=null;
        mainDir = new File(getRootDir(context) + File.separator + mainDirName);
        if (mainDir.exists() && mainDir.isDirectory()) {
            return mainDir.getAbsolutePath();
        } else {
            mainDir.mkdir();
            return mainDir.getAbsolutePath();
        }
    }
    public static String getCachePkgJsonPath(Context context)
    {
        File file = new File(getMainDirPath(context)+File.separator + metaInfoFileName);
        LogUtil.logDebug("CCC","getCachePkgJson() :"+file.getAbsolutePath());

        return file.getAbsolutePath();

    }
    /**
     * FileWriter without append replaces any earlier meta info file. AppState.metaInfoSaved
     * becomes true only when isfullCache is set and the write and close finish without an
     * exception. Failures are logged and swallowed, which leaves the flag unchanged.
     */
    public void saveMetaInfo(Context context, ArrayList<VizBeans> list, boolean isfullCache) {

        Gson gson = new Gson();

        String json = gson.toJson(list);
        LogUtil.logDebug("CCC", "json = " + json);

        try {
            File file = new File(getMainDirPath(context)+File.separator + metaInfoFileName);
            Writer output = new BufferedWriter(new FileWriter(file));
            try {
                output.write(json);
            } finally {
                output.close();
            }

            LogUtil.logDebug("CCC", "Msg = Composition saved");


         if(isfullCache) {
                AppState.metaInfoSaved = true;

            }


        } catch (Exception e) {
            LogUtil.logError("CCC", "Msg = " + e.getMessage());
        }

    }

    public String readFile(Context context, File mFile) {
        String mystring = null;
        mystring = readText(context, mFile);
        return mystring;
    }

    /**
     * Returns null when the file does not exist or an IOException occurs. Otherwise the bytes read
     * are decoded as UTF-8.
     */
    public String readText(Context context, File file) {
        try
        {
            if (!file.exists())

            {

                return null;

            }

            InputStream inputStream = new FileInputStream(file);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            return new String(buffer, "UTF-8");
        }
        catch (IOException e)

        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Holds the theme names written by saveVizJson during this process. It only grows, and saving
     * the same theme twice adds its name twice.
     */
    public static ArrayList<String> savedNames=new ArrayList<>();

    /**
     * The file name is themeName plus ".json" in the main dir, the same path getThemeCatJsonPath
     * returns. For example, "neon" gives .../VizMainDir/neon.json. The name is recorded in
     * savedNames only after the write closes without an exception.
     */
    public void saveVizJson(Context context, String themeName , ArrayList<VizBeans> list) {

        Gson gson = new Gson();
        String json = gson.toJson(list);
        LogUtil.logDebug("CCC", "*json = " + json);

        try {
            File file = new File(getMainDirPath(context)+File.separator +themeName+ jsonSuffix);
            LogUtil.logDebug("CCC", "*Save File Name = " + file);
            Writer output = new BufferedWriter(new FileWriter(file));
            try {
                output.write(json);
            } finally {
                output.close();
            }
            savedNames.add(themeName);
            LogUtil.logDebug("CCC", "Msg = Composition saved");


        } catch (Exception e) {
            LogUtil.logError("CCC", "Msg = " + e.getMessage());
        }

    }

    /**
     * Missing string keys become "" through optString, and a missing can_edit_color becomes false.
     * An element that is not an object throws JSONException. The items parsed so far are then
     * dropped and an empty list is returned.
     */
    public ArrayList<VizBeans> parseVizBeans(String json) {
        ArrayList<VizBeans> vizArr = new ArrayList<VizBeans>();
        try {

            JSONArray jsonArrVizBeans = new JSONArray(json);
            new File(json).getParent();
            for (int i = 0; i < jsonArrVizBeans.length(); i++) {
                JSONObject vizObj = jsonArrVizBeans.getJSONObject(i);


                VizBeans viz = new VizBeans();
                viz.setViz_id(vizObj.optString("viz_id"));
                viz.setApp_version_name(vizObj.optString("app_version_name"));
                viz.setViz_file_main(vizObj.optString("viz_file_main"));
                viz.setViz_idf(vizObj.optString("viz_idf"));
                viz.setViz_file_size(vizObj.optString("viz_file_size"));
                viz.setViz_thumb(vizObj.optString("viz_thumb"));

                viz.setCan_edit_color(vizObj.optBoolean("can_edit_color"));

                vizArr.add(viz);
            }
            return vizArr;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }
    /**
     * Starts true and is cleared by saveCategories after a successful write. Nothing in this class
     * sets it back to true.
     */
    public static boolean catListNeedsRefresh=true;
    public static String getThemeCatJsonPath(Context context,String themeName)
    {
        File file = new File(getMainDirPath(context)+File.separator + themeName+jsonSuffix);
        LogUtil.logDebug("CCC","getCacheVidThemeCatJson() :"+file.getAbsolutePath());

        return file.getAbsolutePath();

    }

    /**
     * Overwrites the category list file at getCacheCatJsonPath with the Gson form of the list.
     */
    public void saveCategories(Context context,ArrayList<VizCategoryDataModel> list) {

        Gson gson = new Gson();
        String json = gson.toJson(list);
        LogUtil.logDebug("CCC", "json = " + json);

        try {
            File file = new File(getCacheCatJsonPath(context));
            Writer output = new BufferedWriter(new FileWriter(file));
            try {
                output.write(json);
            } finally {
                output.close();
            }

            catListNeedsRefresh=false;

            LogUtil.logDebug("CCC", "Msg = Composition saved");


        } catch (Exception e) {
            LogUtil.logError("CCC", "Msg = " + e.getMessage());
        }

    }
    /**
     * Uses getInt and getString, unlike parseVizBeans. A missing or mistyped field throws, and the
     * whole result becomes an empty list rather than a partial one.
     */
    public ArrayList<VizCategoryDataModel> parseCategories(String json) {
        ArrayList<VizCategoryDataModel> list = new ArrayList<VizCategoryDataModel>();
        try {

            JSONArray jsonArrCat = new JSONArray(json);
            for(int i=0;i<jsonArrCat.length();i++)
            {
                JSONObject jsonObject = jsonArrCat.getJSONObject(i);
                VizCategoryDataModel model = new VizCategoryDataModel();
                model.setCategory_id(jsonObject.getInt("category_id"));
                model.setCategory_name(jsonObject.getString("category_name"));
                model.setDescription(jsonObject.getString("description"));
                model.setIsdelete(jsonObject.getString("isdelete"));

                list.add(model);
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }


    /**
     * Reads the category file the same way as readText but without the exists check. A missing
     * file raises FileNotFoundException, an IOException, so the method returns null.
     */
    public String readCatJson(Context context)
    {
        String catJson = null;

        try {

            InputStream inputStream = new FileInputStream(new File(getCacheCatJsonPath(context)));
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();

            catJson = new String(buffer, "UTF-8");
            return catJson;

        } catch (IOException e) {

            e.printStackTrace();
        }
        return null;

    }


}
