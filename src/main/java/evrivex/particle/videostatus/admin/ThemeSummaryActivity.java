/*
 * Admin screen that shows the details of one theme received through Intent extras. It offers a
 * button per field that copies that field to the clipboard, a category spinner, and a preview
 * button that hands the preview settings to the Unity player. onCreate reads one of two sets of
 * extras, chosen by live_thm, then calls findViews, initData and bindListeners in that order,
 * because each later step uses the views found first. Categories are fetched from the server when
 * the device is online and ThemeFolders.isCacheEnabled is set; otherwise they come from the cached
 * JSON file. An online result is written to that cache by SaveThemeListTask before the spinner is
 * filled. The categories list is shared: it is filled by storeCategories or setOfflineGui2, and
 * the spinner listener indexes into it by position.
 */
package evrivex.particle.videostatus.admin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;

import evrivex.particle.network.AccessoriDataService;
import evrivex.particle.network.NetworkUtils;
import evrivex.particle.network.RetrofitClient;
import evrivex.particle.network.requestRoot.BaseRequestPera;
import evrivex.particle.network.videoTheme.VideoCateDataWithStatus;
import evrivex.particle.network.videoTheme.VideoCategoryDataModel;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.onlineTheme.ThemeFileStore;
import evrivex.particle.videostatus.onlineTheme.ThemeFolders;
import evrivex.particle.videostatus.support.NetConstants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ThemeSummaryActivity extends AppCompatActivity {

    /**
     * Fields read from the extras; the ones belonging to the branch not taken in onCreate stay
     * null.
     */
    String appVersionName,themeName,prwSetting,selectedCategoryId;
    String contentRef,shortContent,gtpEntry,thumbPath,contentData;
    ImageView thumbImage;
    EditText liveAppVerNameEdit,liveThemeNameEdit,liveThumbEdit,liveContentRefEdit,liveContentEdit,liveContentDataEdit;
    EditText contentDataEditText,jsonEditText;
    Button copyContentDataGtpButton;
    Button copyThemeTextButton,copyCatIdButton,copyAppVerButton,copyThemeNameButton,copyThumbButton,copyContentRefButton,copyContentButton,copyContentDataButton;
    Button btnPreview;
    LinearLayout liveLayout;
    TextView noInternetText;
    ArrayList<VideoCategoryDataModel> categories;
    ThemeFileStore themeStore;
    Spinner categorySpinner;
    ArrayList<String> categoryNames;
    AccessoriDataService apiService;
    NetConstants netConstants;
    CopyButtonClickListener copyClickListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_summary);

        Intent intent = getIntent();
        thumbPath = intent.getStringExtra("thumb_path");
        prwSetting = intent.getStringExtra("prw_setting");
        contentData = intent.getStringExtra("content_data");
        // When live_thm is true, theme_name must be present, because the replaceAll below calls a
        // method on it.
        if(intent.getBooleanExtra("live_thm",false)) {
            appVersionName = intent.getStringExtra("app_ver_name");
            themeName = intent.getStringExtra("theme_name");
            // Every underscore becomes a space: for example "Neon_Glow_2" becomes "Neon Glow 2".
            themeName = themeName.replaceAll("_"," ");
            contentRef = intent.getStringExtra("content_ref");
            shortContent = intent.getStringExtra("them_content");
        }
        else {
            gtpEntry = intent.getStringExtra("gtp_entry");
            LogUtil.logDebug("GGG","GtpJson = "+gtpEntry);
        }

        findViews();
        initData();
        bindListeners();
    }

    private void bindListeners() {
        btnPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends prwSetting to the Unity object "commuBridge", method "JsonReceiver", then
                // closes this screen so the player is shown again.
                UnityPlayer.UnitySendMessage("commuBridge","JsonReceiver",prwSetting);
                finish();
            }
        });
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into categories, because populateCategorySpinner
                // builds categoryNames in the same order. The id is stored as text so it can be
                // copied.
                selectedCategoryId = ""+categories.get(position).getCategory_id();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        noInternetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the no-internet message retries the whole load, online or from cache.
                setWallpaperListGui2();
            }
        });

        // One listener serves all copy buttons and tells them apart by view id.
        copyClickListener = new CopyButtonClickListener();
        copyThemeTextButton.setOnClickListener(copyClickListener);
        copyContentDataGtpButton.setOnClickListener(copyClickListener);
        copyCatIdButton.setOnClickListener(copyClickListener);
        copyAppVerButton.setOnClickListener(copyClickListener);
        copyThemeNameButton.setOnClickListener(copyClickListener);
        copyThumbButton.setOnClickListener(copyClickListener);
        copyContentRefButton.setOnClickListener(copyClickListener);
        copyContentButton.setOnClickListener(copyClickListener);
        copyContentDataButton.setOnClickListener(copyClickListener);
    }

    private void findViews() {
        btnPreview = findViewById(R.id.btn_prw);
        thumbImage = findViewById(R.id.iv_row_image);
        jsonEditText = findViewById(R.id.et_json);
        categorySpinner = findViewById(R.id.spn_thm_cat);
        liveLayout = findViewById(R.id.ll_live_main);
        noInternetText = findViewById(R.id.tv_no_internet);

        copyThemeTextButton = findViewById(R.id.btn_copy_thm_txt);
        contentDataEditText = findViewById(R.id.et_gtp_content_data);
        copyContentDataGtpButton = findViewById(R.id.btn_copy_content_data_gtp);
        copyCatIdButton = findViewById(R.id.btn_copy_cat_id);
        copyAppVerButton = findViewById(R.id.btn_copy_app_ver_name);
        copyThemeNameButton = findViewById(R.id.btn_copy_thm_name);
        copyThumbButton = findViewById(R.id.btn_copy_thm_small_img);
        copyContentRefButton = findViewById(R.id.btn_copy_content_ref);
        copyContentButton = findViewById(R.id.btn_copy_content);
        copyContentDataButton = findViewById(R.id.btn_copy_content_data);

        liveAppVerNameEdit = findViewById(R.id.et_liv_app_ver_name);
        liveThemeNameEdit = findViewById(R.id.et_liv_thm_name);
        liveThumbEdit = findViewById(R.id.et_liv_thm_small_img);
        liveContentRefEdit = findViewById(R.id.et_liv_content_ref);
        liveContentEdit = findViewById(R.id.et_liv_content);
        liveContentDataEdit = findViewById(R.id.et_liv_content_data);
    }

    private void initData() {
        // Glide loads thumbPath, shows the launcher icon while loading or on error, and caches
        // both the source and the decoded result on disk.
        RequestBuilder<Drawable> thumbcreator = Glide.with(ThemeSummaryActivity.this).load(thumbPath);
        thumbcreator.apply(new RequestOptions().error(R.mipmap.ic_launcher).placeholder(R.mipmap.ic_launcher)
                .diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate());
        thumbcreator.into(thumbImage);
        // Which set of edit fields is filled depends on NetConstants.enabled, not on live_thm. The
        // values come from whichever extras onCreate read, so fields from the other set are null
        // and show as empty.
        if(NetConstants.enabled) {
            liveAppVerNameEdit.setText(appVersionName);
            liveThemeNameEdit.setText(themeName);
            liveThumbEdit.setText(thumbPath);
            liveContentRefEdit.setText(contentRef);
            liveContentEdit.setText(shortContent);
            liveContentDataEdit.setText(contentData);
        }
        else {
            jsonEditText.setText(gtpEntry);
            contentDataEditText.setText(contentData);
        }
        themeStore = new ThemeFileStore();
        netConstants = MyApplication.getNetConstants();
        // apiService must be built before setWallpaperListGui2 runs, because the online path uses
        // it at once.
        apiService = RetrofitClient.provideRetrofit(netConstants.getAdKey()).create(AccessoriDataService.class);
        setWallpaperListGui2();
    }

    public void setWallpaperListGui2() {
        LogUtil.logDebug("CCC", "setWallpaperListGui() called");

        File file = new File(ThemeFileStore.getCacheCatJsonPath(this));
        // Picks the source in order: network if connected and caching is enabled, otherwise the
        // cache file if it exists, otherwise the no-internet message.
        if (NetworkUtils.checkConnectivity2(this, true) && ThemeFolders.isCacheEnabled) {
            loadOnlineCategories();
        } else if (file.exists()) {
            setOfflineGui2();
        } else {
            liveLayout.setVisibility(View.GONE);
            noInternetText.setVisibility(View.VISIBLE);
        }
    }

    public void setOfflineGui2() {
        LogUtil.logDebug("CCC","setOfflineGui() called");

        String local_json = themeStore.readCacheCatJson(this);
        LogUtil.logDebug("JSON", "local_json = " + local_json);
        // A null or empty cache leaves the spinner and the layout unchanged.
        if (local_json != null && !local_json.equals("")) {
            categories = new ArrayList<VideoCategoryDataModel>();
            categories.clear();
            ArrayList<VideoCategoryDataModel> categoryList = themeStore.parseCategoryList(local_json);
            categories.addAll(categoryList);
            // The layout becomes visible only when at least one category was parsed.
            if(categories.size()>0)
                populateCategorySpinner();
        }
    }

    public void loadOnlineCategories() {
        final ProgressDialog loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Loading....");
        // The dialog cannot be cancelled, so the screen is blocked until the call succeeds or
        // fails.
        loadingDialog.setCancelable(false);
        loadingDialog.setProgressDrawable(getResources().getDrawable(android.R.drawable.progress_horizontal));
        loadingDialog.show();

        Call<VideoCateDataWithStatus> call;
        // With NetConstants.enabled, the request carries the client id and secret; otherwise the
        // call has no parameters.
        if(NetConstants.enabled){
            call = apiService.getVidThemeCatData(new BaseRequestPera(netConstants.getClientId(),netConstants.getSecret()));
        }
        else {
            call = apiService.getVidThemeCatData();
        }
        call.enqueue(new Callback<VideoCateDataWithStatus>() {
            @Override
            public void onResponse(Call<VideoCateDataWithStatus> call, Response<VideoCateDataWithStatus> response) {
                LogUtil.logDebug("RRR", "Row Body = " + response.raw().toString());
                // For a non-success status the body is null, so storeCategories leaves categories
                // unchanged. The save below then runs only if an earlier load had already set the
                // list.
                storeCategories(response.body());
                loadingDialog.dismiss();
                if (categories != null) {
                    // The cache file is written off the main thread, and the spinner is filled
                    // only after the write finishes.
                    new SaveThemeListTask().execute();
                }
            }

            @Override
            public void onFailure(Call<VideoCateDataWithStatus> call, Throwable t) {
                loadingDialog.dismiss();
                LogUtil.logDebug("RRR", "onFailure Msg = " + t.getMessage());
                LogUtil.logDebug("RRR", "onFailure Cause = " + t.getCause());
                Toast.makeText(ThemeSummaryActivity.this, "Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
                liveLayout.setVisibility(View.GONE);
                noInternetText.setVisibility(View.VISIBLE);
                noInternetText.setText("Something went wrong...\nPlease try later!");
            }
        });
    }

    /**
     * When the response is non-null, replaces categories with a fresh list holding the received
     * entries and returns true. The response must contain a non-null category list, because its
     * size is read before any copy.
     */
    private boolean storeCategories(VideoCateDataWithStatus videoCateDataModel) {
        if (videoCateDataModel != null) {
            LogUtil.logDebug("RRR", "MainNode != null");
            ArrayList<VideoCategoryDataModel> categoryList = videoCateDataModel.getCategoryList();
            for(int idx=0;idx<categoryList.size();idx++){
                VideoCategoryDataModel dtModel = categoryList.get(idx);
                LogUtil.logDebug("RRR","idx("+idx+") = "+dtModel.getCategory_id()+","+dtModel.getCategory_name()+","+dtModel.getDescription()+","+dtModel.getIsdelete());
            }
            categories = new ArrayList<VideoCategoryDataModel>();
            categories.addAll(categoryList);
            return true;
        } else {
            LogUtil.logDebug("RRR", "MainNode == null");
            return false;
        }
    }

    /**
     * Inner class, so it reads the activity's themeStore and categories directly; each instance
     * can run only once.
     */
    class SaveThemeListTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... voids) {
            themeStore.saveCategoryList(ThemeSummaryActivity.this, categories);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Runs on the main thread after the write, so the spinner reflects exactly the list
            // that was saved.
            if(categories.size()>0)
                populateCategorySpinner();
        }
    }

    /**
     * Shows the details layout and builds the names in the same index order as categories, which
     * the selection listener relies on.
     */
    private void populateCategorySpinner() {
        liveLayout.setVisibility(View.VISIBLE);
        noInternetText.setVisibility(View.GONE);
        categoryNames = new ArrayList<String>();
        for(int idx=0;idx<categories.size();idx++)
            categoryNames.add(categories.get(idx).getCategory_name());

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categoryNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    class CopyButtonClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.btn_copy_content :
                    if(checkNotEmpty(shortContent,"Short Content"))
                        copyToClipboard(ThemeSummaryActivity.this,shortContent);
                    break;
                case R.id.btn_copy_content_data :
                    if(checkNotEmpty(contentData,"Content Data"))
                        copyToClipboard(ThemeSummaryActivity.this,contentData);
                    break;
                // This button copies the same contentData field as btn_copy_content_data.
                case R.id.btn_copy_content_data_gtp :
                    if(checkNotEmpty(contentData,"Content Data"))
                        copyToClipboard(ThemeSummaryActivity.this,contentData);
                    break;
                case R.id.btn_copy_content_ref :
                    if(checkNotEmpty(contentRef,"Content Ref"))
                        copyToClipboard(ThemeSummaryActivity.this,contentRef);
                    break;
                // Reads the edit field rather than themeName, so any text the user typed in is
                // what gets copied.
                case R.id.btn_copy_thm_name :
                    if(checkNotEmpty(liveThemeNameEdit.getText().toString(),"Theme Name"))
                        copyToClipboard(ThemeSummaryActivity.this,liveThemeNameEdit.getText().toString());
                    break;
                case R.id.btn_copy_thm_small_img :
                    if(checkNotEmpty(thumbPath,"Thumb Img Path"))
                        copyToClipboard(ThemeSummaryActivity.this,thumbPath);
                    break;
                case R.id.btn_copy_thm_txt :
                    if(checkNotEmpty(gtpEntry,"Github Json"))
                        copyToClipboard(ThemeSummaryActivity.this,gtpEntry);
                    break;
                // selectedCategoryId stays null until the spinner reports a selection, so before
                // the categories load this shows the "Invalid" toast.
                case R.id.btn_copy_cat_id :
                    if(checkNotEmpty(selectedCategoryId,"Cat Id"))
                        copyToClipboard(ThemeSummaryActivity.this,selectedCategoryId);
                    break;
                case R.id.btn_copy_app_ver_name :
                    if(checkNotEmpty(appVersionName,"App Version"))
                        copyToClipboard(ThemeSummaryActivity.this,appVersionName);
                    break;
            }
        }
    }

    /**
     * A null value is treated as empty. The "Copied" toast is shown
     * before the copy actually happens. Returns true only for a non-empty value.
     */
    public boolean checkNotEmpty(String value, String entityName){
        boolean status = false;
        if(value != null && !value.equals("")) {
            Toast.makeText(this, entityName + " Copied", Toast.LENGTH_SHORT).show();
            status = true;
        }
        else  {
            Toast.makeText(this, "Invalid " + entityName, Toast.LENGTH_SHORT).show();
        }
        return status;
    }

    @SuppressWarnings("deprecation")
    private void copyToClipboard(Context context, String text) {
        // Below Honeycomb, the older text ClipboardManager takes plain text. From Honeycomb on,
        // the text is wrapped in ClipData labelled "Copied Text".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData
                    .newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        }
    }

}
