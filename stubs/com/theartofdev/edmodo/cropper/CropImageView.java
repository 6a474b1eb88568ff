// Stand-in for com.theartofdev.edmodo.cropper.CropImageView (Android Image Cropper 2.8, not
// served): shows an image (loaded from a Uri off the main thread, at most 2048 px a side) with a
// crop window that keeps the set aspect ratio; a drag inside the window moves it, a drag at a
// corner resizes it. The image can be rotated and flipped. saveCroppedImageAsync cuts the window
// out of the image, resizes it as asked, and writes it to the given Uri. Listeners are called on
// the main looper.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.io.InputStream;
import java.io.OutputStream;

public class CropImageView extends FrameLayout {

    public enum CropShape {
        RECTANGLE, OVAL
    }

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    public enum RequestSizeOptions {
        NONE, SAMPLING, RESIZE_INSIDE, RESIZE_FIT, RESIZE_EXACT
    }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {

        private final Uri uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }

    private static final int MAX_SIDE = 2048;
    private static final float INITIAL_PADDING_RATIO = 0.1f;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final Matrix imageMatrix = new Matrix();
    private final RectF viewWindow = new RectF();
    private final float touchRadius;

    private Bitmap bitmap;
    /** The crop window in bitmap pixels. */
    private final RectF cropWindow = new RectF();
    private CropShape cropShape = CropShape.RECTANGLE;
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private boolean fixAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private OnSetImageUriCompleteListener onSetImageUriCompleteListener;
    private OnCropImageCompleteListener onCropImageCompleteListener;

    private boolean touching;
    private boolean resizing;
    private float anchorX, anchorY, lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        float density = context.getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * density);
        shadePaint.setColor(0x99000000);
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        onSetImageUriCompleteListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        onCropImageCompleteListener = listener;
    }

    public void setCropShape(CropShape cropShape) {
        this.cropShape = cropShape;
        invalidate();
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        this.fixAspectRatio = fixAspectRatio;
        resetCropWindow();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        fixAspectRatio = true;
        resetCropWindow();
    }

    /** Loads the image off the main thread; the listener then hears of it, with an error if it failed. */
    public void setImageUriAsync(final Uri uri) {
        final Context context = getContext();
        new Thread() {
            @Override
            public void run() {
                Bitmap loaded = null;
                Exception error = null;
                try {
                    loaded = decode(context, uri);
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = loaded;
                final Exception failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            bitmap = result;
                            resetCropWindow();
                        }
                        if (onSetImageUriCompleteListener != null) {
                            onSetImageUriCompleteListener.onSetImageUriComplete(CropImageView.this, uri, failure);
                        }
                    }
                });
            }
        }.start();
    }

    private static Bitmap decode(Context context, Uri uri) throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        in = context.getContentResolver().openInputStream(uri);
        try {
            Bitmap decoded = BitmapFactory.decodeStream(in, null, options);
            if (decoded == null) throw new IllegalArgumentException("Cannot decode image: " + uri);
            return decoded;
        } finally {
            in.close();
        }
    }

    public void rotateImage(int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        transformBitmap(matrix);
        resetCropWindow();
    }

    public void flipImageHorizontally() {
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);
        transformBitmap(matrix);
        if (bitmap != null) {
            cropWindow.set(bitmap.getWidth() - cropWindow.right, cropWindow.top, bitmap.getWidth() - cropWindow.left, cropWindow.bottom);
            invalidate();
        }
    }

    public void flipImageVertically() {
        Matrix matrix = new Matrix();
        matrix.postScale(1, -1);
        transformBitmap(matrix);
        if (bitmap != null) {
            cropWindow.set(cropWindow.left, bitmap.getHeight() - cropWindow.bottom, cropWindow.right, bitmap.getHeight() - cropWindow.top);
            invalidate();
        }
    }

    private void transformBitmap(Matrix matrix) {
        if (bitmap == null) return;
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Cuts the crop window out of the image off the main thread, resizes it as the options ask
     * (only when a request width and height are given), and writes it to saveUri; the listener
     * gets a CropResult with saveUri, or with the error.
     */
    public void saveCroppedImageAsync(final Uri saveUri, final Bitmap.CompressFormat saveCompressFormat,
                                      final int saveCompressQuality, final int reqWidth, final int reqHeight,
                                      final RequestSizeOptions options) {
        final Bitmap source = bitmap;
        final RectF window = new RectF(cropWindow);
        final CropShape shape = cropShape;
        final Context context = getContext();
        new Thread() {
            @Override
            public void run() {
                Exception error = null;
                try {
                    if (source == null) throw new IllegalStateException("No image loaded");
                    Bitmap cropped = cropBitmap(source, window, shape);
                    cropped = resize(cropped, reqWidth, reqHeight, options);
                    // A file Uri is written directly: the host JVM can't open it through the
                    // ContentResolver's file descriptor.
                    OutputStream out = "file".equals(saveUri.getScheme())
                            ? new java.io.FileOutputStream(saveUri.getPath())
                            : context.getContentResolver().openOutputStream(saveUri);
                    try {
                        cropped.compress(saveCompressFormat, saveCompressQuality, out);
                    } finally {
                        out.close();
                    }
                } catch (Exception e) {
                    error = e;
                }
                final CropResult result = new CropResult(saveUri, error);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onCropImageCompleteListener != null) {
                            onCropImageCompleteListener.onCropImageComplete(CropImageView.this, result);
                        }
                    }
                });
            }
        }.start();
    }

    private static Bitmap cropBitmap(Bitmap source, RectF window, CropShape shape) {
        int left = Math.max(0, Math.round(window.left));
        int top = Math.max(0, Math.round(window.top));
        int width = Math.max(1, Math.min(source.getWidth() - left, Math.round(window.width())));
        int height = Math.max(1, Math.min(source.getHeight() - top, Math.round(window.height())));
        Bitmap cropped = Bitmap.createBitmap(source, left, top, width, height);
        if (shape == CropShape.OVAL) {
            Bitmap oval = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(oval);
            Path path = new Path();
            path.addOval(new RectF(0, 0, width, height), Path.Direction.CW);
            canvas.clipPath(path);
            canvas.drawBitmap(cropped, 0, 0, null);
            cropped = oval;
        }
        return cropped;
    }

    private static Bitmap resize(Bitmap bitmap, int reqWidth, int reqHeight, RequestSizeOptions options) {
        if (reqWidth <= 0 || reqHeight <= 0 || options == RequestSizeOptions.NONE) return bitmap;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (options == RequestSizeOptions.RESIZE_EXACT) {
            return Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true);
        }
        float scale = Math.min(reqWidth / (float) width, reqHeight / (float) height);
        // RESIZE_FIT scales up or down; RESIZE_INSIDE and SAMPLING only scale down.
        if (options != RequestSizeOptions.RESIZE_FIT && scale >= 1) return bitmap;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), true);
    }

    /** The largest window of the aspect ratio that fits the image, less the padding on each side, centred. */
    private void resetCropWindow() {
        if (bitmap == null) {
            invalidate();
            return;
        }
        float width = bitmap.getWidth() * (1 - 2 * INITIAL_PADDING_RATIO);
        float height = bitmap.getHeight() * (1 - 2 * INITIAL_PADDING_RATIO);
        if (fixAspectRatio) {
            float ratio = aspectRatioX / (float) aspectRatioY;
            if (width / height > ratio) {
                width = height * ratio;
            } else {
                height = width / ratio;
            }
        }
        float left = (bitmap.getWidth() - width) / 2;
        float top = (bitmap.getHeight() - height) / 2;
        cropWindow.set(left, top, left + width, top + height);
        invalidate();
    }

    private void updateImageMatrix() {
        float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        imageMatrix.mapRect(viewWindow, cropWindow);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        updateImageMatrix();
        canvas.drawBitmap(bitmap, imageMatrix, imagePaint);
        canvas.drawRect(0, 0, getWidth(), viewWindow.top, shadePaint);
        canvas.drawRect(0, viewWindow.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, viewWindow.top, viewWindow.left, viewWindow.bottom, shadePaint);
        canvas.drawRect(viewWindow.right, viewWindow.top, getWidth(), viewWindow.bottom, shadePaint);
        if (cropShape == CropShape.OVAL) {
            canvas.drawOval(viewWindow, borderPaint);
        } else {
            canvas.drawRect(viewWindow, borderPaint);
        }
        if (guidelines == Guidelines.ON || (guidelines == Guidelines.ON_TOUCH && touching)) {
            for (int i = 1; i < 3; i++) {
                float x = viewWindow.left + viewWindow.width() * i / 3;
                float y = viewWindow.top + viewWindow.height() * i / 3;
                canvas.drawLine(x, viewWindow.top, x, viewWindow.bottom, borderPaint);
                canvas.drawLine(viewWindow.left, y, viewWindow.right, y, borderPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                updateImageMatrix();
                resizing = false;
                float[][] corners = {{viewWindow.left, viewWindow.top, viewWindow.right, viewWindow.bottom},
                        {viewWindow.right, viewWindow.top, viewWindow.left, viewWindow.bottom},
                        {viewWindow.left, viewWindow.bottom, viewWindow.right, viewWindow.top},
                        {viewWindow.right, viewWindow.bottom, viewWindow.left, viewWindow.top}};
                for (float[] c : corners) {
                    if (Math.hypot(x - c[0], y - c[1]) <= touchRadius) {
                        resizing = true;
                        // The opposite corner stays put, in bitmap pixels.
                        float[] anchor = toBitmap(c[2], c[3]);
                        anchorX = anchor[0];
                        anchorY = anchor[1];
                        break;
                    }
                }
                if (!resizing && !viewWindow.contains(x, y)) return false;
                touching = true;
                lastX = x;
                lastY = y;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (resizing) {
                    float[] p = toBitmap(x, y);
                    resizeTo(p[0], p[1]);
                } else {
                    float[] from = toBitmap(lastX, lastY);
                    float[] to = toBitmap(x, y);
                    float dx = Math.max(-cropWindow.left, Math.min(bitmap.getWidth() - cropWindow.right, to[0] - from[0]));
                    float dy = Math.max(-cropWindow.top, Math.min(bitmap.getHeight() - cropWindow.bottom, to[1] - from[1]));
                    cropWindow.offset(dx, dy);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private float[] toBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        imageMatrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point;
    }

    /** Moves the dragged corner to (x, y) in bitmap pixels, inside the image, keeping the ratio. */
    private void resizeTo(float x, float y) {
        float minSide = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10f;
        float maxWidth = x < anchorX ? anchorX : bitmap.getWidth() - anchorX;
        float maxHeight = y < anchorY ? anchorY : bitmap.getHeight() - anchorY;
        float width = Math.max(minSide, Math.min(maxWidth, Math.abs(x - anchorX)));
        float height = Math.max(minSide, Math.min(maxHeight, Math.abs(y - anchorY)));
        if (fixAspectRatio) {
            float ratio = aspectRatioX / (float) aspectRatioY;
            height = width / ratio;
            if (height > maxHeight) {
                height = maxHeight;
                width = height * ratio;
            }
        }
        float left = x < anchorX ? anchorX - width : anchorX;
        float top = y < anchorY ? anchorY - height : anchorY;
        cropWindow.set(left, top, left + width, top + height);
    }
}
