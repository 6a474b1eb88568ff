/*
 * Stores lists of ThemeDataModel as JSON files in the app's internal files area, one file per
 * name, in a ThemeMainDir folder under MyApplication.offlineJsonDir. A liked-themes list is kept
 * in the same way under the fixed name LikedVideoThemesList. Every liked-list change reads the
 * file, parses it, edits the list and writes it all back. MyApplication.sessionKey keeps a copy of
 * the liked ids as concatenated "[id]" tokens.
 */
package evrivex.particle.videostatus.themecache;

import android.content.Context;

import com.google.gson.Gson;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import evrivex.particle.network.videoTheme.ThemeDataModel;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.musicselectior.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeCacheStore {

    public static String jsonExtension = ".json";
    public static String mainDirName = "ThemeMainDir";

    public static String likedListName= "LikedVideoThemesList";


    /**
     * mkdir creates only the last folder, which works because getFilesDir already exists; a failed
     * mkdir is not reported, and the path is returned anyway.
     */
    public static String mainDir(Context ctx) {
        File dir = new File(appFilesDir(ctx).getAbsolutePath() + File.separator + MyApplication.offlineJsonDir);
        if (!(dir.exists() && dir.isDirectory()))
            dir.mkdir();
        return dir.getAbsolutePath();
    }

    static File appFilesDir(Context ctx) {
        return ctx.getFilesDir();
    }

    /**
     * Calls mainDir first so the parent exists before this folder is created, so every path built
     * from it also creates both folders.
     */
    public static String themeDir(Context ctx) {

        File dir = new File(mainDir(ctx)+ File.separator+mainDirName);
        if (!(dir.exists() && dir.isDirectory()))
            dir.mkdir();
        return dir.getAbsolutePath();
    }


    // write theme list to a file in storage ...........------------------------------
    public void saveThemeList(Context ctx, String cid, ArrayList<ThemeDataModel> themeList) {

        Gson gson = new Gson();
        // Gson writes the whole list; an empty list is saved as "[]", which parseThemeList reads
        // back as an empty list.
        String json = gson.toJson(themeList);
        LogUtil.logDebug("CCC", "*json = " + json);
        //add .json extension to the file name
        String fileName = cid + jsonExtension;
        FileWriter fileWriter;
        BufferedWriter bufferedWriter;
        File file;

        try {
            file = new File(themeDir(ctx) + File.separator + fileName);

            LogUtil.logDebug("CCC", "*Save File Name = " + file);
            //pass file and set append to false

            fileWriter = new FileWriter(file);
            bufferedWriter = new BufferedWriter(fileWriter);

            try {
                //write JSON file
                bufferedWriter.write(json);
            } finally {
                bufferedWriter.close();
            }
            LogUtil.logDebug("CCC", "Msg = Composition saved");

        } catch (Exception e) {

            // Errors are only logged, so a caller cannot tell whether the save worked.
            LogUtil.logError("CCC", "Msg = " + e.getMessage());
        }

    }


    // path of the cached theme list file for the given name ...........------------------------------
    public static String cacheFilePath(Context ctx, String cid) {

        String fileName = cid + jsonExtension;
        // Only builds the path; the file may not exist yet, but both folders above it are created
        // by themeDir.
        File dir = new File(themeDir(ctx) + File.separator + fileName);
        LogUtil.logDebug("CCC", "getCacheVidThemeCatJson() :" + dir.getAbsolutePath());
        return dir.getAbsolutePath();
    }




    // delete Liked a theme from list..
    public void removeLikedTheme(Context context, ThemeDataModel toRemove) {
        String json = readFile(context, likedListName);

        ArrayList<ThemeDataModel> localThemes = new ArrayList<>();
        if (json != null) {
            if (!json.isEmpty()) {
                localThemes.addAll(parseThemeList(json));
            }
        }
        String toRemvThemeId = toRemove.getVid_theme_id();

        if (localThemes.size() > 0) {
            int index = -1;
            for (int i = 0; i < localThemes.size(); i++) {
                // Ids of parsed themes are never null, since optString gives an empty string for a
                // missing key.
                if (localThemes.get(i).getVid_theme_id().equals(toRemvThemeId)) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                localThemes.remove(index);

            }
        }
        // The list is saved even when no id matched, which rewrites the file unchanged.
        saveThemeList(context, likedListName, localThemes);

        LogUtil.logDebug("TITI", "B MyApplication.LikedThemeIds = " + MyApplication.sessionKey);
        if (MyApplication.sessionKey != null) {
            // Only the token for this id is removed, e.g. "[7][12]" without 12 becomes "[7]".
            MyApplication.sessionKey = MyApplication.sessionKey.replace("[" + toRemvThemeId + "]","");
        }
        LogUtil.logDebug("TITI", "A MyApplication.LikedThemeIds = " + MyApplication.sessionKey);
    }


    // add liked a theme to list..
    public void addLikedTheme(Context context, ThemeDataModel toAdd) {
        String json = readFile(context, likedListName);

        ArrayList<ThemeDataModel> localThemes = new ArrayList<>();
        if (json != null) {
            if (!json.isEmpty()) {
                localThemes.addAll(parseThemeList(json));
            }
        }
        String toAddThemeId = toAdd.getVid_theme_id();

        if (localThemes.size() != 0) {
            int index = -1;
            for (int i = 0; i < localThemes.size(); i++) {
                if (localThemes.get(i).getVid_theme_id().equals(toAddThemeId)) {
                    index = i;
                    break;
                }
            }
            if (index == -1){
                // Newest likes go first; a theme already liked is moved to the front, not added
                // twice, e.g. [A, B] plus B gives [B, A].
                localThemes.add(0,toAdd);
            } else {
                localThemes.remove(index);
                localThemes.add(0,toAdd);
            }
        } else {
            localThemes.add(toAdd);
        }
        saveThemeList(context, likedListName, localThemes);

        // sessionKey is rebuilt from the saved list, so after an add it matches the file, e.g.
        // "[B][A]".
        MyApplication.sessionKey = "";
        for (int i = 0; i < localThemes.size(); i++){
            MyApplication.sessionKey = MyApplication.sessionKey + "[" + localThemes.get(i).getVid_theme_id() + "]";
        }
    }

    /**
     * Gives the same "[id]" format as sessionKey but reads it from the file, and returns an empty
     * string when there is no file or no likes.
     */
    public String likedThemeIdsString(Context context){
        String json = readFile(context, likedListName);

        ArrayList<ThemeDataModel> localThemes = new ArrayList<>();

        if (json != null){
            if (!json.isEmpty()){
                localThemes.addAll(parseThemeList(json));
            }
        }
        String likedThemeIds = "";
        if(localThemes.size() > 0){

            for (int i = 0; i < localThemes.size(); i++){
                likedThemeIds = likedThemeIds + "[" + localThemes.get(i).getVid_theme_id() + "]";
            }
        }
        return likedThemeIds;
    }




    /* *****************************
     *
     * #################
     * Reading a file saved on store; null if missing or unreadable
     * #################
     *
     ******************************* */

    public String readFile(Context ctx, String cid) {
        try {

            File f = new File(cacheFilePath(ctx, cid));
            LogUtil.logDebug("CCC", "*Read File Path = " + f.getAbsolutePath());

            if (!f.exists()) {
                return null;
            }

            InputStream is = new FileInputStream(f);
            byte[] buffer;
            try {
                // The buffer is sized from available() and filled with a single read call, then
                // decoded as UTF-8.
                int size = is.available();
                buffer = new byte[size];
                is.read(buffer);
            } finally {
                is.close();
            }
            String str = new String(buffer, StandardCharsets.UTF_8);
            return str;

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }

    }


    /**
     * Copies nine fields from each array item; a missing field becomes an empty string.
     */
    public ArrayList<ThemeDataModel> parseThemeList(String json) {
        ArrayList<ThemeDataModel> themeList = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                ThemeDataModel dataModel = new ThemeDataModel();

                dataModel.setApp_version_name(jsonObject.optString("app_version_name"));
                dataModel.setVid_theme_id(jsonObject.optString("vid_theme_id"));
                dataModel.setCid(jsonObject.optString("cid"));
                dataModel.setTheme_name(jsonObject.optString("theme_name"));
                dataModel.setContent_ref(jsonObject.optString("content_ref"));
                dataModel.setContent_data(jsonObject.optString("content_data"));
                dataModel.setContent_size(jsonObject.optString("content_size"));
                dataModel.setTheme_content(jsonObject.optString("theme_content"));
                dataModel.setSmall_thumb(jsonObject.optString("small_thumb"));


                themeList.add(dataModel);


            }


        } catch (JSONException e) {
            e.printStackTrace();
            // Any bad item, or JSON that is not an array, discards the items already parsed and
            // gives an empty list, never null.
            return new ArrayList<ThemeDataModel>();
        }
        return themeList;
    }

}
