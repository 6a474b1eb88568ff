/*
 * Sizes a SurfaceView so that a video keeps its aspect ratio inside the available space.
 * layoutForVideoSize chooses a branch from the screen orientation and the video's shape, and
 * writes width and height into the view's current layout params. It then sets the surface buffer
 * to the video's own pixel size and makes the view visible. In portrait it fits the width and
 * height passed in; in landscape it fits the full display size instead.
 */
package evrivex.particle.videostatus.videoplayer;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

public class ResizeSurfaceView extends SurfaceView {


    public ResizeSurfaceView(Context context) {
        super(context);
    }

    public ResizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing until both video dimensions are positive, so callers may call it before the
     * player has reported a size.
     */
    public void layoutForVideoSize(int width, int height, int videoWidth, int videoHeight) {
        //Prevent zero division error
        if (videoWidth > 0 && videoHeight > 0) {

            ViewGroup.LayoutParams surfaceLayoutParams = getLayoutParams();
            Resources resources = getContext().getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            int screenWidth = displayMetrics.widthPixels;
            int screenHeight = displayMetrics.heightPixels;

            float footerHeightPx = 0;

            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            // footerHeightPx is 0, so this margin is 0 and the landscape branches use the full
            // screen height.
            int videoBottomMargin = (int) (footerHeightPx * metrics.density);


            // In portrait the ratio is width over height, and in landscape it is height over
            // width; a 1920x1080 video gives 1.78 in portrait and 0.5625 in landscape. Each branch
            // below multiplies or divides by it to match.
            float videoWidthHeightRatio = (screenWidth < screenHeight) ? videoWidth / (float) videoHeight :
                    videoHeight / (float) videoWidth;

            //Portrait example
            if (screenWidth < screenHeight) {

                //Video is Landscape (Wider than tall)
                if (videoWidth > videoHeight) {

                    // Example: a 1080x1920 area and a 1920x1080 video give 1080 / 1.78 = 607.5,
                    // which is not above 1920, so the width fills 1080 and the height becomes 607.
                    if (width / videoWidthHeightRatio > height) {
                        surfaceLayoutParams.height = height;
                        surfaceLayoutParams.width = (int) (height * videoWidthHeightRatio);
                    } else {
                        surfaceLayoutParams.height = (int) (width / videoWidthHeightRatio);
                        surfaceLayoutParams.width = width;
                    }
                }
                //Video is portrait or square (Taller or same)
                else {

                    // Example: a 1080x1920 video in a 1080x1920 area gives 1920 * 0.5625 = 1080,
                    // which is not above 1080, so the height fills 1920 and the width is 1080.
                    if (videoWidth <= videoHeight) {

                        //Fit width, so height will have additional space
                        if (height * videoWidthHeightRatio > width) {
                            surfaceLayoutParams.height = (int) (width / videoWidthHeightRatio);
                            surfaceLayoutParams.width = width;
                        }
                        //Fit height, so width will have space
                        else {
                            surfaceLayoutParams.height = height;
                            surfaceLayoutParams.width = (int) (height * videoWidthHeightRatio);
                        }
                    }
                }
            }
            //Landscape example
            else {

                //Landscape
                if (screenWidth > screenHeight) {

                    //Video is landscape
                    if (videoWidth > videoHeight) {

                        // Example: on a 2340x1080 screen a 1920x1080 video gives 2340 * 0.5625 =
                        // 1316, which is above 1080, so the height fills 1080 and the width
                        // becomes 1080 / 0.5625 = 1920.
                        if (screenWidth * videoWidthHeightRatio > screenHeight) {
                            surfaceLayoutParams.height = screenHeight - videoBottomMargin;
                            surfaceLayoutParams.width = (int) ((screenHeight - videoBottomMargin) / videoWidthHeightRatio);
                        } else {
                            surfaceLayoutParams.width = screenWidth;
                            surfaceLayoutParams.height = (int) (screenWidth * videoWidthHeightRatio);
                        }
                    }

                    //Video is portrait
                    else if (videoWidth < videoHeight) {

                        surfaceLayoutParams.height = screenHeight - videoBottomMargin;
                        surfaceLayoutParams.width = (int) ((screenHeight - videoBottomMargin) / videoWidthHeightRatio);
                    }
                    //Equal height and width
                    else {

                        surfaceLayoutParams.height = screenHeight - videoBottomMargin;
                        surfaceLayoutParams.width = screenHeight - videoBottomMargin;
                    }
                }
            }

            // When the screen is exactly square, neither orientation branch runs, so the params
            // are reapplied unchanged.
            setLayoutParams(surfaceLayoutParams);

            // The surface buffer stays at the video's native resolution, and the system scales it
            // to the view size set above.
            getHolder().setFixedSize(videoWidth, videoHeight);
            setVisibility(View.VISIBLE);
        }
    }
}
