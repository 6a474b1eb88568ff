/*
 * Lets the user pick an image from the gallery and uploads it, with two fixed text fields, as a
 * multipart request through Retrofit, then reports the result with toasts. On Android 6.0 and
 * above it first checks storage read permission; if that is missing, the activity closes and opens
 * the app's system settings page instead of binding the button. A button click starts the picker
 * with request code 100, and onActivityResult matches that code. uploadFile then turns the content
 * URI into a file path through MediaStore, builds the parts, and sends them with the uploadImage
 * call on the Api interface.
 */
package evrivex.particle.videostatus.admin;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.loader.content.CursorLoader;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;

import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FileUploadTest extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_upload_test);

        // Runtime permission checks only apply from API 23; on older versions the permission is
        // granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                Intent intent = new Intent(
                        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + getPackageName()));
                // Because of the return below, no click listener is bound on this path; the user
                // must grant the permission in settings and reopen the screen.
                finish();
                startActivity(intent);
                return;
            }
        }

        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The request code 100 must match the check in onActivityResult, or the picked
                // image is ignored.
                startActivityForResult(intent, 100);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing result intent does nothing.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            uploadFile(uri, "My Image");
        }

    }

    /**
     * Turns a content URI into a file path by querying the DATA column. loadInBackground is called
     * directly, so the query runs on the calling thread. Returns null when the query gives no
     * cursor or no rows.
     */
    private String getRealPathFromUri(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        if (cursor == null) {
            return null;
        }
        // getColumnIndexOrThrow throws IllegalArgumentException if the provider has no DATA
        // column.
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        String result = cursor.moveToFirst() ? cursor.getString(column_index) : null;
        cursor.close();
        return result;
    }


    private void uploadFile(Uri uri, String title) {

        // A URI that gives no path stops the upload with a toast, before any request is built.
        String path = getRealPathFromUri(uri);
        if (path == null) {
            Toast.makeText(getApplicationContext(), "Unable to read the selected file", Toast.LENGTH_LONG).show();
            return;
        }
        File file = new File(path);

        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // The part is sent under the form field "FileName1", with the file's own name as its
        // filename.
        MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("FileName1", file.getName(), requestBody);
        // Two fixed text parts go with the file; their order in uploadImage must match the
        // interface's parameters.
        RequestBody userId = RequestBody.create(MediaType.parse("multipart/form-data"), "1234");
        RequestBody code = RequestBody.create(MediaType.parse("multipart/form-data"), "ABC123");

        // Lenient parsing lets the response converter accept JSON that strict Gson would reject.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://upload.example/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        Api getResponse = retrofit.create(Api.class);
        // The body type is Object, so Gson parses any JSON response into generic maps and lists.
        Call<Object> call = getResponse.uploadImage(userId, code,fileToUpload);

        // enqueue sends the request off the main thread. On Android, Retrofit delivers the
        // callbacks on the main thread, which is why they can show toasts.
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, retrofit2.Response<Object> response) {
                // For a non-2xx status the body is null, so the log prints "null".
                LogUtil.logDebug("SSS","Resp = "+new Gson().toJson(response.body()));
                if (response.isSuccessful()) {
                    Toast.makeText(getApplicationContext(), "File Uploaded Successfully...", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Some error occurred...", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {

                // This covers network errors and failures to convert the response; the exception
                // message is shown as the toast.
                Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });


    }

}
