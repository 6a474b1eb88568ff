/*
 * Keeps local JSON copies of the simple and live sticker lists in a folder under the app's
 * internal files directory. Each kind has four parts: a static path getter, a save method, a read
 * method and a parse method. The save method turns the list into JSON with Gson and overwrites
 * that kind's file. The read method returns the file's text, and the parse method rebuilds the
 * beans from that text with org.json. To load a list, a caller gets the path, reads the file there
 * and then parses the text. A save can also set a flag in AppState to record that the cache was
 * written.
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

import evrivex.particle.network.networkSticker.live.LiveStickerBeans;
import evrivex.particle.network.networkSticker.simple.SimpleStickerBeans;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.download.AppState;
import evrivex.particle.videostatus.musicselectior.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerCache2 {

    /*  Cache Meta Information Directory Name  */
    public static String cacheDirName=MyApplication.offlineJsonDir;

    /*  Meta Info JSON Files Names*/
    public static String simpleStickerJsonName ="SimpleStickerDataInfo.json";
    /**
     * The save methods write to these exact names and the path getters point at them, so renaming
     * one changes where both sides look.
     */
    public static String liveStickerJsonName ="LiveStickerDataInfo.json";



    /*  Cache Directory path, created if missing  */
    public static String getCacheDirPath(Context context){
        // Builds "<filesDir>/<cacheDirName>" from the Context's internal files directory.
        File cacheJsonDir=new File(getAppFilesDir(context).getAbsolutePath()+File.separator+ cacheDirName);
        if (cacheJsonDir.exists() && cacheJsonDir.isDirectory()){
            return cacheJsonDir.getAbsolutePath();
        }
        // The boolean result of mkdir is ignored, so the path is returned either way. A folder
        // that could not be made shows up later as an exception when a file in it is opened.
        cacheJsonDir.mkdir();
        return cacheJsonDir.getAbsolutePath();
    }


    /*                          SIMPLE STICKERS SECTION                                         */
    public static String getSimpleStickerJsonPath(Context c){
        // Calling this also creates the cache folder if it is missing, through getCacheDirPath.
        File cacheJson=new File(getCacheDirPath(c)+File.separator+ simpleStickerJsonName);
        LogUtil.logDebug("CCC","getCachePkgJson() :"+cacheJson.getAbsolutePath());
        return cacheJson.getAbsolutePath();
    }

    /**
     * Reads whatever file is passed, not only the sticker path. Returns null if the file does not
     * exist or reading throws; otherwise returns its whole text.
     */
    public String readSimpleStickerJson(Context c, File composition){
        return readFileText(c,composition);
    }


    /**
     * Gson turns the whole list into one JSON array with an object per bean. parseSimpleStickers
     * later reads that text back by key.
     */
    public void saveSimpleStickers(Context c,ArrayList<SimpleStickerBeans> sticker,boolean shouldSaveState) {
        Gson gsonObj=new Gson();
        Writer writer = null;
        String strJson= gsonObj.toJson(sticker);
        LogUtil.logDebug("CCC","json = "+strJson);
        try {
            File outFile=new File(getCacheDirPath(c)+File.separator+ simpleStickerJsonName);
            // FileWriter opened without append replaces any earlier content, so the file always
            // holds exactly the last list saved. An empty list writes "[]".
            writer = new BufferedWriter(new FileWriter(outFile));
            try {
                writer.write(strJson);
            } finally {
                // Closing in finally flushes the buffered text. If write or close throws, the flag
                // below is skipped and control goes to the catch.
                writer.close();
            }
            LogUtil.logDebug("CCC","Msg = Composition saved");
            // The flag is set only after write and close finish without an exception. A failed
            // save leaves AppState.simpleStickersSaved as it was.
            if (shouldSaveState){
                AppState.simpleStickersSaved = true;
            }
        }
        catch (Exception e) {
            // Every exception is logged and swallowed, so apart from the flag the caller gets no
            // sign that the save failed.
            LogUtil.logError("CCC","Msg = "+e.getMessage());

        }
    }

    /**
     * Keys missing from an object become "" through optString; for example, {"sims_id":"7"} yields
     * a bean with id "7" and empty version, file, size and thumb. Text that is malformed or not an
     * array, or an element that is not an object, throws JSONException.
     */
    public ArrayList<SimpleStickerBeans> parseSimpleStickers(String jsonString){
        ArrayList<SimpleStickerBeans> data=new ArrayList<>();
        try {
            JSONArray arr=new JSONArray(jsonString);
            String localBaseUrl=new File(jsonString).getParent();
            SimpleStickerBeans item;
            JSONObject obj;

            for (int i=0;i<arr.length();i++){
                obj=arr.getJSONObject(i);
                item=new SimpleStickerBeans();

                item.setSims_id(obj.optString("sims_id"));
                item.setApp_version_name(obj.optString("app_version_name"));
                item.setSims_file_main(obj.optString("sims_file_main"));
                item.setSims_file_size(obj.optString("sims_file_size"));
                item.setSims_thumb(obj.optString("sims_thumb"));

                data.add(item);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Items parsed before the error are dropped, so a single bad element yields an empty
            // list rather than a partial one.
            return new ArrayList<>();
        }
        return data;
    }


    /*                     LIVE STICKERS SECTION                                             */

    /*  LiveStickers JSON path */
    public static String getLiveStickerJsonPath(Context c){
        // Same as getSimpleStickerJsonPath, but for LiveStickerDataInfo.json in the same folder.
        File cacheJson=new File(getCacheDirPath(c)+File.separator+ liveStickerJsonName);
        LogUtil.logDebug("CCC","getCachePkgJson() :"+cacheJson.getAbsolutePath());
        return cacheJson.getAbsolutePath();
    }

    public String readLiveStickerJson(Context c, File composition){
        return readFileText(c,composition);
    }


    /**
     * Same overwrite-and-flag logic as saveSimpleStickers, but writes the live file and sets
     * AppState.liveStickersSaved on success.
     */
    public void saveLiveStickers(Context c,ArrayList<LiveStickerBeans> sticker,boolean shouldSaveState) {
        Gson gsonObj=new Gson();
        Writer writer = null;
        String strJson= gsonObj.toJson(sticker);
        LogUtil.logDebug("CCC","json = "+strJson);
        try {
            File outFile=new File(getCacheDirPath(c)+File.separator+ liveStickerJsonName);
            writer = new BufferedWriter(new FileWriter(outFile));
            try {
                writer.write(strJson);
            } finally {
                writer.close();
            }

            LogUtil.logDebug("CCC","Msg = Composition saved");
            if (shouldSaveState){
                AppState.liveStickersSaved = true;
            }
        }
        catch (Exception e) {
            LogUtil.logError("CCC","Msg = "+e.getMessage());

        }
    }
    /**
     * Follows the same rules as parseSimpleStickers and also reads the "lives_idf" key into each
     * bean. Missing keys become "", and any JSON error returns an empty list.
     */
    public ArrayList<LiveStickerBeans> parseLiveStickers(String jsonString){
        ArrayList<LiveStickerBeans> data=new ArrayList<>();
        try {
            JSONArray arr=new JSONArray(jsonString);
            String localBaseUrl=new File(jsonString).getParent();
            LiveStickerBeans item;
            JSONObject obj;

            for (int i=0;i<arr.length();i++){
                obj=arr.getJSONObject(i);
                item=new LiveStickerBeans();

                item.setLives_id(obj.optString("lives_id"));
                item.setApp_version_name(obj.optString("app_version_name"));
                item.setLives_file_main(obj.optString("lives_file_main"));
                item.setLives_idf(obj.optString("lives_idf"));
                item.setLives_file_size(obj.optString("lives_file_size"));
                item.setLives_thumb(obj.optString("lives_thumb"));

                data.add(item);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
        return data;
    }


    /*  COMMON METHODS  */
    public String readFileText(Context c,File jsonFile){
        // Returns null when the file is absent or an IOException is thrown; otherwise returns the
        // bytes read, decoded as UTF-8.
        String jsonString="";
        try {
            if (!jsonFile.exists()) {
                return null;
            }else {
                // Read in the json, convert to string using utf-8 encoding.
                InputStream is = new FileInputStream(jsonFile);
                try {
                    int size = is.available();
                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    jsonString = new String(buffer, "UTF-8");
                } finally {
                    is.close();
                }

            }
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return jsonString;
    }



    /**
     * Internal files directory of the app; getCacheDirPath uses it as the root of the cache
     * folder.
     */
    static File getAppFilesDir(Context c){
        return c.getFilesDir();
    }


}
