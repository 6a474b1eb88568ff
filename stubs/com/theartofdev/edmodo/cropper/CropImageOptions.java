// Stand-in for com.theartofdev.edmodo.cropper.CropImageOptions (Android Image Cropper 2.8, not
// served): the crop settings, with the library's defaults. It travels to CropImageActivity in the
// start intent.
package com.theartofdev.edmodo.cropper;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.Serializable;

public class CropImageOptions implements Serializable {

    public CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;
    public CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;
    public boolean autoZoomEnabled = true;
    public float initialCropWindowPaddingRatio = 0.1f;
    public boolean fixAspectRatio = false;
    public int aspectRatioX = 1;
    public int aspectRatioY = 1;
    public CharSequence activityTitle = "";
    public transient Uri outputUri;
    public Bitmap.CompressFormat outputCompressFormat = Bitmap.CompressFormat.JPEG;
    public int outputCompressQuality = 90;
    public int outputRequestWidth = 0;
    public int outputRequestHeight = 0;
    public CropImageView.RequestSizeOptions outputRequestSizeOptions = CropImageView.RequestSizeOptions.NONE;
    public boolean noOutputImage = false;
    public boolean allowRotation = true;
    public boolean allowFlipping = true;
    public boolean allowCounterRotation = false;
    public int rotationDegrees = 90;
    public CharSequence cropMenuCropButtonTitle;
    public int cropMenuCropButtonIcon = 0;
}
