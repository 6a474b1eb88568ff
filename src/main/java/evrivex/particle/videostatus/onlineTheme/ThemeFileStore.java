/*
 * Stores theme and category lists as JSON text files in the app's private files directory, and
 * turns that text back into model lists. Path helpers build a tree under getFilesDir(). Its root
 * is named by MyApplication.offlineJsonDir. Inside the root, a main theme directory holds the
 * category list file, one <category>.json per category and a VideoTheme subfolder, and a separate
 * small theme directory holds its own per-category files. The directory getters create their
 * folder when it is missing. Save methods serialize models with Gson and, on success, record the
 * category or flag in shared ThemeFolders state. Read methods return raw text or null, and the
 * parse methods rebuild models with org.json, so data flows file → read → parse, with errors
 * logged rather than thrown.
 */
package evrivex.particle.videostatus.onlineTheme;

import android.content.Context;

import com.google.gson.Gson;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;

import evrivex.particle.network.videoTheme.ThemeDataModel;
import evrivex.particle.network.videoTheme.VideoCategoryDataModel;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.musicselectior.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeFileStore {

  /**
   * Appended to category IDs to form per-category file names, e.g. category "12" becomes
   * "12.json".
   */
  public static String jsonExtension = ".json";

  public static String themeMainDirName = "ThemeMainDir";
  public static String smallThemeMainDirName = "SmallThemeMainDir";
  public static String categoryListFileName = "theme_catlist.json";
  public static String videoThemeDirName = "VideoTheme";

  /**
   * Returns <filesDir>/<offlineJsonDir>, creating it with a single mkdir when absent; one level is
   * enough because getFilesDir's directory already exists. Every other path helper goes through
   * this, so any of them can be called first.
   */
  public static String getRootDir(Context mContext) {
    File file = new File(
        getFilesDirectory(mContext).getAbsolutePath() + File.separator + MyApplication.offlineJsonDir);
    if (file.exists() && file.isDirectory()) {
      return file.getAbsolutePath();
    }
    file.mkdir();
    return file.getAbsolutePath();
  }

  /**
   * Path of the category list file inside the main theme directory; calling it creates the
   * directories via getThemeMainDirPath but never the file itself.
   */
  public static String getCacheCatJsonPath(Context mContext) {
    File file = new File(getThemeMainDirPath(mContext) + File.separator + categoryListFileName);
    LogUtil.logDebug("CCC", "getCacheCatJson() :" + file.getAbsolutePath());
    return file.getAbsolutePath();
  }

  public static String getThemeMainDirPath(Context mContext) {
    File file = new File(getRootDir(mContext) + File.separator + themeMainDirName);
    if (file.exists() && file.isDirectory()) {
      return file.getAbsolutePath();
    }
    file.mkdir();
    return file.getAbsolutePath();
  }

  /**
   * Builds <main theme dir>/<cat>.json, e.g. cat "3" gives .../ThemeMainDir/3.json; cat is used
   * verbatim as part of the file name.
   */
  public static String getThemeJsonPath(Context mContext, String cat) {
    File file = new File(getThemeMainDirPath(mContext) + File.separator + cat + jsonExtension);
    LogUtil.logDebug("CCC", "getCacheVidThemeCatJson() :" + file.getAbsolutePath());
    return file.getAbsolutePath();
  }

  static File getFilesDirectory(Context mContext) {
    return mContext.getFilesDir();
  }

  /**
   * Close errors are swallowed so that cleanup in a finally block never changes what the caller
   * gets back.
   */
  private static void closeQuietly(Closeable c) {
    if (c == null) {
      return;
    }
    try {
      c.close();
    } catch (IOException ignored) {
    }
  }

  /**
   * Returns the whole category list file as UTF-8 text, or null when it is missing or unreadable;
   * there is no existence check here, so a missing file surfaces as FileNotFoundException and is
   * caught below.
   */
  public String readCacheCatJson(Context mContext) {

    String jsonText = null;

    InputStream is = null;
    try {
      File file = new File(getCacheCatJsonPath(mContext));
      is = new FileInputStream(file);
      // available() supplies the byte count used to size one buffer for a single read of the whole
      // file.
      int size = is.available();

      byte[] buffer = new byte[size];

      is.read(buffer);

      // closeQuietly in the finally block still runs; it covers the case where read throws before
      // this close, and a second close on a FileInputStream has no effect.
      is.close();
      jsonText = new String(buffer, "UTF-8");

    } catch (IOException ex) {
      ex.printStackTrace();
    } finally {
      closeQuietly(is);
    }
    return jsonText;
  }

  /**
   * Turns a JSON array of theme objects into models. optString fills "" for any missing key, but
   * an element that is not an object makes getJSONObject throw, and the call then returns an empty
   * list rather than the themes read so far.
   */
  public ArrayList<ThemeDataModel> parseThemes(String jsonText) {
    ArrayList<ThemeDataModel> dataList = new ArrayList<>();
    JSONObject jsonObject;
    try {
      JSONArray dataArray = new JSONArray(jsonText);
      for (int i = 0; i < dataArray.length(); i++) {
        jsonObject = dataArray.getJSONObject(i);
        ThemeDataModel model = new ThemeDataModel();
        model.setApp_version_name(jsonObject.optString("app_version_name"));
        model.setVid_theme_id(jsonObject.optString("vid_theme_id"));
        model.setCid(jsonObject.optString("cid"));
        model.setTheme_name(jsonObject.optString("theme_name"));
        model.setContent_ref(jsonObject.optString("content_ref"));
        model.setContent_data(jsonObject.optString("content_data"));
        model.setContent_size(jsonObject.optString("content_size"));
        model.setTheme_content(jsonObject.optString("theme_content"));
        model.setSmall_thumb(jsonObject.optString("small_thumb"));
        dataList.add(model);
      }
    } catch (JSONException e) {
      e.printStackTrace();
      return new ArrayList<>();
    }
    return dataList;
  }

  /**
   * Returns <main theme dir>/VideoTheme, creating it when nothing exists at that path.
   */
  private String getVideoThemeDirPath(Context mContext) {
    File file = new File(getThemeMainDirPath(mContext) + File.separator + videoThemeDirName);
    if (!file.exists()) {
      file.mkdir();
    }
    return file.getAbsolutePath();
  }

  /**
   * Like readCacheCatJson but for one category's file, returning null at once when the file does
   * not exist; loadThemeJson delegates here.
   */
  public String readThemeJson(Context mContext, String categoryID) {
    String jsonText = null;
    InputStream is = null;
    try {
      File file = new File(getThemeJsonPath(mContext, categoryID));
      LogUtil.logDebug("CCC", "*Read File Path = " + file.getAbsolutePath());
      if (!file.exists()) {
        return null;
      }

      is = new FileInputStream(file);
      int size = is.available();
      byte[] buffer = new byte[size];
      is.read(buffer);
      is.close();
      jsonText = new String(buffer, "UTF-8");

    } catch (IOException ex) {
      ex.printStackTrace();
    } finally {
      closeQuietly(is);
    }
    return jsonText;
  }

  /**
   * Same naming as getThemeJsonPath but under the small theme directory, e.g. cat "3" gives
   * .../SmallThemeMainDir/3.json.
   */
  public static String getSmallThemeJsonPath(Context mContext, String cat) {
    File file = new File(getSmallThemeMainDirPath(mContext) + File.separator + cat + jsonExtension);
    LogUtil.logDebug("CCC", "getCacheVidThemeCatJson() :" + file.getAbsolutePath());
    return file.getAbsolutePath();
  }

  /**
   * Writes dataList as Gson JSON to <main theme dir>/<fileName>.json, replacing any earlier
   * content. fileName is added to ThemeFolders.offlineOnlyCategories only after both the write and
   * the close succeed.
   */
  public void saveThemeList(Context mContext, String fileName, ArrayList<ThemeDataModel> dataList) {
    Gson gson = new Gson();
    String json = gson.toJson(dataList);
    LogUtil.logDebug("CCC", "*json = "+json);
    try {
      File file = new File(getThemeMainDirPath(mContext) + File.separator + fileName + jsonExtension);
      LogUtil.logDebug("CCC", "*Save File Name = "+file);
      Writer output;
      output = new BufferedWriter(new FileWriter(file));
      // The inner try/finally closes the writer even when write fails; that failure then reaches
      // the outer catch, so the category is not recorded.
      try {
        output.write(json);
      } finally {
        output.close();
      }
      ThemeFolders.offlineOnlyCategories.add(fileName);
      LogUtil.logDebug("CCC", "Msg = Composition saved");
    } catch (Exception e) {
      LogUtil.logError("CCC", "Msg = " + e.getMessage());
    }
  }

  /**
   * Overwrites the category list file that readCacheCatJson reads with dataList as JSON; only on
   * success is ThemeFolders.isCacheEnabled set to false.
   */
  public void saveCategoryList(Context mContext, ArrayList<VideoCategoryDataModel> dataList) {
    Gson gson = new Gson();
    String json = gson.toJson(dataList);
    LogUtil.logDebug("CCC", "json = " + json);
    try {
      File file = new File(getCacheCatJsonPath(mContext));
      Writer output;
      output = new BufferedWriter(new FileWriter(file));
      try {
        output.write(json);
      } finally {
        output.close();
      }
      ThemeFolders.isCacheEnabled = false;
      LogUtil.logDebug("CCC", "Msg = Composition saved");
    } catch (Exception e) {
      LogUtil.logError("CCC", "Msg = " + e.getMessage());
    }
  }

  /**
   * Builds the same models from the same keys as parseThemes, with the same all-or-nothing result
   * when an element is malformed.
   */
  public ArrayList<ThemeDataModel> parseThemeModels(String jsonText) {
    ArrayList<ThemeDataModel> dataList = new ArrayList<>();
    JSONObject jsonObject;
    try {
      JSONArray dataArray = new JSONArray(jsonText);
      for (int i = 0; i < dataArray.length(); i++) {
        jsonObject = dataArray.getJSONObject(i);
        ThemeDataModel model = new ThemeDataModel();
        model.setApp_version_name(jsonObject.optString("app_version_name"));
        model.setVid_theme_id(jsonObject.optString("vid_theme_id"));
        model.setCid(jsonObject.optString("cid"));
        model.setTheme_name(jsonObject.optString("theme_name"));
        model.setContent_ref(jsonObject.optString("content_ref"));
        model.setContent_data(jsonObject.optString("content_data"));
        model.setContent_size(jsonObject.optString("content_size"));
        model.setTheme_content(jsonObject.optString("theme_content"));
        model.setSmall_thumb(jsonObject.optString("small_thumb"));
        dataList.add(model);
      }
    } catch (JSONException e) {
      e.printStackTrace();
      return new ArrayList<>();
    }
    return dataList;
  }

  public String loadThemeJson(Context mContext, String categoryID) {
    return readThemeJson(mContext, categoryID);
  }

  public static String getSmallThemeMainDirPath(Context mContext) {
    File file = new File(getRootDir(mContext) + File.separator + smallThemeMainDirName);
    if (file.exists() && file.isDirectory()) {
      return file.getAbsolutePath();
    }
    file.mkdir();
    return file.getAbsolutePath();
  }

  /**
   * Unlike the theme parsers, this uses getInt/getString, so a single element lacking category_id,
   * category_name, description or isdelete turns the whole result into an empty list.
   */
  public ArrayList<VideoCategoryDataModel> parseCategoryList(String jsonText) {
    ArrayList<VideoCategoryDataModel> dataList = new ArrayList<>();
    JSONObject jsonObject;
    try {
      JSONArray dataArray = new JSONArray(jsonText);
      for (int i = 0; i < dataArray.length(); i++) {
        jsonObject = dataArray.getJSONObject(i);
        VideoCategoryDataModel model = new VideoCategoryDataModel();

        model.setCategory_id(jsonObject.getInt("category_id"));
        model.setCategory_name(jsonObject.getString("category_name"));
        model.setDescription(jsonObject.getString("description"));
        model.setIsdelete(jsonObject.getString("isdelete"));
        dataList.add(model);
      }
    } catch (JSONException e) {
      e.printStackTrace();
      return new ArrayList<>();
    }
    return dataList;
  }

  /**
   * Delegates to parseThemes.
   */
  public ArrayList<ThemeDataModel> parseThemeList(String s) {
    return parseThemes(s);
  }

  /**
   * Reads one category's file from the small theme directory; returns null when the file is absent
   * or on an IOException.
   */
  public String readSmallThemeJson(Context mContext, String categoryID) {
    String jsonText = null;
    InputStream is = null;
    try {
      File file = new File(getSmallThemeJsonPath(mContext, categoryID));
      LogUtil.logDebug("CCC", "*Read File Path = " +file.getAbsolutePath());
      if (!file.exists()) {
        return null;
      }

      is = new FileInputStream(file);
      int size = is.available();
      byte[] buffer = new byte[size];
      is.read(buffer);
      is.close();
      jsonText = new String(buffer, "UTF-8");

    } catch (IOException ex) {
      ex.printStackTrace();
    } finally {
      closeQuietly(is);
    }
    return jsonText;
  }

  /**
   * Path for a file inside VideoTheme; creates the folder if needed but not the file.
   */
  public String getVidThemeDetailsPath(Context mContext, String detailsFileName) {
    File file = new File(getVideoThemeDirPath(mContext) + File.separator + detailsFileName);
    LogUtil.logDebug("CCC", "getVidThemeDetailsFile() :" + file.getAbsolutePath());
    return file.getAbsolutePath();
  }

  /**
   * Reads any file fully as UTF-8 text, returning null when the file is missing or on an
   * IOException, like the category readers.
   */
  public String readFileText(File file) {
    String jsonText = null;
    InputStream is = null;
    try {
      LogUtil.logDebug("CCC", "*Read File Path = " +file.getAbsolutePath());
      if (!file.exists()) {
        return null;
      }
      is = new FileInputStream(file);
      int size = is.available();
      byte[] buffer = new byte[size];
      is.read(buffer);
      is.close();
      jsonText = new String(buffer, "UTF-8");

    } catch (IOException ex) {
      ex.printStackTrace();
    } finally {
      closeQuietly(is);
    }
    return jsonText;
  }

  /**
   * Same as saveThemeList but writes into the small theme directory, and on success adds fileName
   * to ThemeFolders.cachedCategories instead.
   */
  public void saveSmallThemeList(Context mContext, String fileName, ArrayList<ThemeDataModel> dataList) {
    Gson gson = new Gson();
    String json = gson.toJson(dataList);
    LogUtil.logDebug("CCC", "*json = "+json);
    try {
      File file = new File(getSmallThemeMainDirPath(mContext) + File.separator + fileName + jsonExtension);
      LogUtil.logDebug("CCC", "*Save File Name = "+file);
      Writer output;
      output = new BufferedWriter(new FileWriter(file));
      try {
        output.write(json);
      } finally {
        output.close();
      }
      ThemeFolders.cachedCategories.add(fileName);
      LogUtil.logDebug("CCC", "Msg = Composition saved");
    } catch (Exception e) {
      LogUtil.logError("CCC", "Msg = " + e.getMessage());
    }
  }
}
