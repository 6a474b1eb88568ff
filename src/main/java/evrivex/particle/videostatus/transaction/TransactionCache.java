/*
 * Stores the transaction list as one JSON file in the offline folder under the app's internal
 * files directory. saveTransactions turns the beans into JSON with Gson and overwrites
 * TransactionMetaInfo.json; it can also set AppState.transactionsSaved. readMetaInfo returns a
 * file's text or null, and parseTransactions rebuilds the beans from that text. A load goes
 * getMetaInfoPath, then readMetaInfo on that file, then parseTransactions on the result.
 */
package evrivex.particle.videostatus.transaction;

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

import evrivex.particle.network.transaction.TransactionBeans;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.download.AppState;
import evrivex.particle.videostatus.musicselectior.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionCache {

    /*  Cache Meta Information Directory Name  */
    public static String cacheDirName=MyApplication.offlineJsonDir;

    /*  Meta Info JSON Files Names*/
    public static String metaInfoFileName="TransactionMetaInfo.json";


    /*  TRANSACTION Cache Directory paths  */
    public static String getCacheDirPath(Context c){
        // Returns "<filesDir>/<cacheDirName>" and creates the folder with mkdir if it is absent.
        // The result of mkdir is ignored, so the path comes back either way.
        File cacheJsonDir=new File(getAppFilesDir(c).getAbsolutePath()+File.separator+ cacheDirName);
        if (cacheJsonDir.exists() && cacheJsonDir.isDirectory()){
            return cacheJsonDir.getAbsolutePath();
        }
        cacheJsonDir.mkdir();
        return cacheJsonDir.getAbsolutePath();
    }

    /* TRANSACTION CACHE JSON Methods */

    /* cache META Data file path */
    public static String getMetaInfoPath(Context c){
        // Also creates the folder if needed. The file name matches the one saveTransactions
        // writes.
        File cacheJson=new File(getCacheDirPath(c)+File.separator+ metaInfoFileName);
        LogUtil.logDebug("CCC","getCacheTransFilePath() :"+cacheJson.getAbsolutePath());
        return cacheJson.getAbsolutePath();
    }

    /**
     * Reads any file it is given; returns null when the file is missing or reading fails.
     */
    public String readMetaInfo(Context c, File composition){
        return readFileText(c,composition);
    }


    public void saveTransactions(Context c, ArrayList<TransactionBeans> transaction,boolean shouldSaveState) {
        Gson gsonObj=new Gson();
        Writer writer = null;
        String strJson= gsonObj.toJson(transaction);
        LogUtil.logDebug("CCC","json = "+strJson);
        try {
            File outFile=new File(getCacheDirPath(c)+File.separator+ metaInfoFileName);
            // Overwrites the file without appending, so it always holds the full list from the
            // last save. An empty list writes "[]".
            writer = new BufferedWriter(new FileWriter(outFile));
            try {
                writer.write(strJson);
            } finally {
                writer.close();
            }
            LogUtil.logDebug("CCC","Msg = "+"Composition saved");
            // Set only once write and close finish without an exception.
            if (shouldSaveState){
                AppState.transactionsSaved = true;
            }
        }
        catch (Exception e) {
            // Every failure is logged and swallowed, and the flag stays as it was.
            LogUtil.logError("CCC","Msg = "+e.getMessage());
        }
    }

    /**
     * Keys missing from an object become "" through optString. For example,
     * {"transaction_id":"3","transaction_style":"fade"} yields id "3" and style "fade", with empty
     * version, file, size and thumb.
     */
    public ArrayList<TransactionBeans> parseTransactions(String jsonString){
        ArrayList<TransactionBeans> data=new ArrayList<>();
        try {
            JSONArray arr=new JSONArray(jsonString);
            String localBaseUrl=new File(jsonString).getParent();
            TransactionBeans item;
            JSONObject obj;

            for (int i=0;i<arr.length();i++){
                obj=arr.getJSONObject(i);
                item=new TransactionBeans();

                item.setApp_version_name(obj.optString("app_version_name"));
                item.setTransaction_id(obj.optString("transaction_id"));
                item.setTransaction_file_main(obj.optString("transaction_file_main"));
                item.setTransaction_file_size(obj.optString("transaction_file_size"));
                item.setTransaction_thumb(obj.optString("transaction_thumb"));
                item.setTransaction_style(obj.optString("transaction_style"));

                data.add(item);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Any JSON error, such as text that is not an array, drops the items already parsed
            // and returns an empty list.
            return new ArrayList<>();
        }
        return data;
    }
    /*  COMMON METHODS  */
    public String readFileText(Context c,File jsonFile){
        // Returns null for a missing file or an IOException. Otherwise it returns the buffer
        // decoded as UTF-8, after the stream has been closed.
        String jsonString="";
        try {
            if (!jsonFile.exists()) {
                return null;
            }else {
                // Read the whole json file as UTF-8 text.
                InputStream is = new FileInputStream(jsonFile);
                byte[] buffer;
                try {
                    int size = is.available();
                    buffer = new byte[size];
                    is.read(buffer);
                } finally {
                    is.close();
                }
                jsonString = new String(buffer, "UTF-8");

            }
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return jsonString;
    }



    /**
     * Internal files directory of the app; the cache folder is made inside it.
     */
    static File getAppFilesDir(Context c){
        return c.getFilesDir();
    }

}
