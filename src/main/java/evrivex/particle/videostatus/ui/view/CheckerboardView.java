/*
 * Draws a repeating light checkerboard over the view's whole area. Each constructor chains down to
 * the three-argument one, so the checker paint is built exactly once per view. A tile is rendered
 * into a small bitmap, wrapped in a repeating shader, and painted on every draw.
 */
package evrivex.particle.videostatus.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class CheckerboardView extends View {
    Paint checkerPaint;

    public CheckerboardView(Context context) {
        // Delegates with null attributes, and then a zero default style, so setup lives in one
        // place.
        this(context, null);
    }

    public CheckerboardView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckerboardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A grain of 25 pixels gives a 50-by-50 tile holding four 25-pixel squares.
        checkerPaint = createCheckerPaint(25);
    }

    // Builds a paint that tiles a 2x2 checker pattern with squares of the given size
    private Paint createCheckerPaint(int grainSize) {
        // The tile is twice the grain so that one tile holds a 2x2 set of squares.
        int bitmapGrainSize = grainSize * 2;
        Bitmap checker = Bitmap.createBitmap(bitmapGrainSize, bitmapGrainSize, Bitmap.Config.ARGB_8888);
        Paint clrFillingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clrFillingPaint.setStyle(Paint.Style.FILL);
        // The colour is black with an alpha of 0x22, so filled squares only lightly darken
        // whatever lies beneath.
        clrFillingPaint.setColor(0x22000000);
        Canvas checkerCanvas = new Canvas(checker);
        Rect tmp = new Rect(0, 0, grainSize, grainSize);
        checkerCanvas.drawRect(tmp, clrFillingPaint);
        // Shifts the square from (0,0)-(25,25) to (25,25)-(50,50), filling the opposite diagonal.
        // The other two squares stay transparent.
        tmp.offset(grainSize, grainSize);
        checkerCanvas.drawRect(tmp, clrFillingPaint);
        Paint pp = new Paint(Paint.ANTI_ALIAS_FLAG);
        // REPEAT on both axes tiles the 50-pixel bitmap across the full canvas, starting from the
        // canvas origin.
        pp.setShader(new BitmapShader(checker, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        return pp;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // drawPaint fills the entire clip with the shader, so the pattern covers the view whatever
        // its size.
        canvas.drawPaint(checkerPaint);
    }
}
