// Stand-in for com.theartofdev.edmodo.cropper.CropImageActivity (Android Image Cropper 2.8, not
// served): the screen CropImage.activity(..).start(..) opens. It shows the image in a
// CropImageView set up from the options; its button saves the crop to the output Uri (or a cache
// file) and returns that Uri as the result data.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;

public class CropImageActivity extends Activity implements CropImageView.OnCropImageCompleteListener {

    private CropImageView cropImageView;
    private CropImageOptions options;
    private Uri outputUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        outputUri = intent.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_OUTPUT);
        options = (CropImageOptions) intent.getSerializableExtra(CropImage.CROP_IMAGE_EXTRA_OPTIONS);
        if (outputUri == null) {
            outputUri = Uri.fromFile(new File(getCacheDir(), "cropped.jpg"));
        }
        if (options.activityTitle != null && options.activityTitle.length() > 0) {
            setTitle(options.activityTitle);
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        cropImageView = new CropImageView(this);
        cropImageView.setCropShape(options.cropShape);
        cropImageView.setGuidelines(options.guidelines);
        cropImageView.setFixedAspectRatio(options.fixAspectRatio);
        if (options.fixAspectRatio) {
            cropImageView.setAspectRatio(options.aspectRatioX, options.aspectRatioY);
        }
        cropImageView.setOnCropImageCompleteListener(this);
        root.addView(cropImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button cropButton = new Button(this);
        cropButton.setText(options.cropMenuCropButtonTitle != null ? options.cropMenuCropButtonTitle : "Crop");
        if (options.cropMenuCropButtonIcon != 0) {
            cropButton.setCompoundDrawablesWithIntrinsicBounds(options.cropMenuCropButtonIcon, 0, 0, 0);
        }
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                cropImageView.saveCroppedImageAsync(outputUri, options.outputCompressFormat,
                        options.outputCompressQuality, options.outputRequestWidth,
                        options.outputRequestHeight, options.outputRequestSizeOptions);
            }
        });
        root.addView(cropButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        cropImageView.setImageUriAsync(source);
    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        if (result.getError() == null) {
            setResult(RESULT_OK, new Intent().setData(result.getUri()));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
