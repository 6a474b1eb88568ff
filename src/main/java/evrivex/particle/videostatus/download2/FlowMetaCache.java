/*
 * Stores a list of FlowBeans as a JSON file in a subdirectory of the app's internal files
 * directory and reads it back. saveFlows serializes the list with Gson, overwrites the file, and
 * can flag AppState that the metadata changed. readMetaJson and readFile return the file's text,
 * or null if it is absent or unreadable. parseFlows turns that text back into beans, copying six
 * fields from each object.
 */
package evrivex.particle.videostatus.download2;

import android.content.Context;

import com.google.gson.Gson;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import evrivex.particle.network.partFlow.FlowBeans;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.download.AppState;
import evrivex.particle.videostatus.musicselectior.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowMetaCache {
    public static String cacheDirName = MyApplication.offlineJsonDir;
    public static String metaFileName = "PartFlowMetaInfo.json";


    /**
     * Calling getOrCreateCacheDir also creates the directory as a side effect, so the returned
     * path sits in an existing folder whenever mkdir succeeded.
     */
    public static String getMetaFilePath(Context context) {
        File metaFile = new File(getOrCreateCacheDir(context) + File.separator + metaFileName);
        LogUtil.logDebug("CCC", "getCachePkgJson() :" + metaFile.getAbsolutePath());
        return metaFile.getAbsolutePath();
    }

    public static String getOrCreateCacheDir(Context context) {

        File dir = new File(getFilesDir(context).getAbsolutePath() + File.separator + cacheDirName);
        // An existing directory is returned as is. Otherwise mkdir is attempted and the path is
        // returned whether or not that succeeds.
        if (dir.exists() && dir.isDirectory()) {
            return dir.getAbsolutePath();
        }
        dir.mkdir();
        return dir.getAbsolutePath();
    }

    static File getFilesDir(Context context) {
        return context.getFilesDir();
    }

    public String readMetaJson(Context ctx, File metaJsonFile) {
        return readFile(ctx, metaJsonFile);
    }

    /**
     * prefsChanged only decides whether AppState.metaUpdated is set; the file is written either
     * way.
     */
    public void saveFlows(Context context, ArrayList<FlowBeans> flows, boolean prefsChanged) {
        Gson gson = new Gson();
        String json = gson.toJson(flows);
        LogUtil.logDebug("CCC", "json = " + json);
        try {
            File file = new File(getOrCreateCacheDir(context) + File.separator + metaFileName);
            // FileWriter without append truncates the file, so each save replaces the whole list.
            // For example, saving 3 flows after 5 leaves only 3.
            BufferedWriter newbw = new BufferedWriter(new FileWriter(file));
            try {
                newbw.write(json);
            } finally {
                newbw.close();
            }
            LogUtil.logDebug("CCC", "Msg = Composition saved");
            // This is reached only after the write and close succeed, so a failed save never sets
            // the flag.
            if (prefsChanged)
                AppState.metaUpdated = true;
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so the caller cannot tell whether the save
            // happened.
            LogUtil.logError("CCC", "Msg = " + e.getMessage());
        }
    }


    public String readFile(Context ctx, File path) {
        try {
            // A missing file gives null rather than empty text, so callers must check for null.
            if (!path.exists())
                return null;
            FileInputStream is = new FileInputStream(path);
            byte[] buffer;
            try {
                // The buffer is sized from available() and filled by a single read.
                int size = is.available();
                buffer = new byte[size];
                is.read(buffer);
            } finally {
                is.close();
            }
            // The bytes are decoded as UTF-8.
            String contentStr = new String(buffer, "UTF-8");
            return contentStr;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Malformed text gives an empty list, never null. Missing keys become empty strings through
     * optString. For example, [{"flow_id":"a"}] yields one bean whose flowId is "a" and whose
     * other five fields are "".
     */
    public ArrayList<FlowBeans> parseFlows(String pkgJson) {
        ArrayList<FlowBeans> flowBeans = new ArrayList<>();
        try {
            JSONArray pkgArr = new JSONArray(pkgJson);
            File file = new File(pkgJson);
            String unZipDir = file.getParent();
            // Beans are added in array order, so the saved order is kept.
            for (int i = 0; i < pkgArr.length(); i++) {
                JSONObject jUnityPack = pkgArr.getJSONObject(i);
                FlowBeans flowBean = new FlowBeans();

                flowBean.setFlowId(jUnityPack.optString("flow_id"));
                flowBean.setApp_version_name(jUnityPack.optString("app_version_name"));
                flowBean.setFlow_file_main(jUnityPack.optString("flow_file_main"));
                flowBean.setFlow_idf(jUnityPack.optString("flow_idf"));
                flowBean.setFlow_file_size(jUnityPack.optString("flow_file_size"));
                flowBean.setFlow_thumb(jUnityPack.optString("flow_thumb"));
                flowBeans.add(flowBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
        return flowBeans;
    }
}
