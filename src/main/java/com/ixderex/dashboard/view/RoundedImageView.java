/*
 * An ImageView that draws its image clipped to a circle or, when it has no image, a filled grey
 * circle with a centred text label. For the image case, onDraw uses the view width as the side
 * length, then scales a copy of the bitmap to that square and masks it through createCircleBitmap.
 * The text case needs setDisplayText to have run first, because that call builds the textPaint,
 * circlePaint and textBounds that onDraw reads. setLabelSize only affects paints built by a later
 * setDisplayText.
 */
package com.ixderex.dashboard.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.ixderex.dashboard.R;

public class RoundedImageView extends ImageView {

    private Paint textPaint;
    private Paint circlePaint;
    private Rect textBounds;
    private String displayText = null;
    private Context context;
    private float labelSize = 20f;
    private int circleColorRes = R.color.grey_cell; /**Resource color for circle bg. */

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * The radius parameter is used as the side length: the bitmap is scaled to a radius-by-radius
     * square. An opaque circle is drawn into a transparent ARGB bitmap, then the source is drawn
     * over it with SRC_IN, so only pixels inside the circle keep the image. With width 100, the
     * centre is (100-2)/2 = 49 in integer maths plus 0.7, which gives 49.7, and the circle radius
     * is 49.1.
     */
    public static Bitmap createCircleBitmap(Bitmap objBitmap, int radius)
    {
        if(objBitmap.getWidth() != radius || objBitmap.getHeight() != radius){
            objBitmap = Bitmap.createScaledBitmap(objBitmap, radius, radius, false);
        }
        Bitmap resultBitmap = Bitmap.createBitmap(
                objBitmap.getWidth(), objBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        Rect rect = new Rect(
                0, 0, objBitmap.getWidth(), objBitmap.getHeight());

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // Clearing to fully transparent is what leaves the corners outside the circle invisible.
        canvas.drawARGB(0, 0, 0, 0);

        // Under SRC_IN only the circle's alpha matters, so this colour never appears in the
        // result.
        paint.setColor( Color.parseColor("#BAB399"));
        canvas.drawCircle((objBitmap.getWidth() - 2) / 2 + 0.7f, (objBitmap.getHeight() - 2) / 2 + 0.7f,
                (objBitmap.getWidth() - 2) / 2 + 0.1f, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(objBitmap, rect, rect, paint);//paint define the alpha

        return resultBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // Before layout there is no size to scale to, so nothing is drawn.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The width alone sets the square side, so a view that is not square gets a circle sized
        // by its width.
        int radius = getWidth();

        if (drawable != null) {
            Bitmap b = ((BitmapDrawable) drawable).getBitmap() ;
            // The mutable ARGB_8888 copy is what gets scaled and masked.
            Bitmap bitmap = b.copy(Bitmap.Config.ARGB_8888 , true);
            Bitmap roundBitmap = createCircleBitmap(bitmap, radius);
            canvas.drawBitmap(roundBitmap, 0, 0, null);
        } else { // draw circle color with text on top.
            if (displayText != null) {
                int x = getMeasuredWidth() / 2;
                int y = getMeasuredHeight() / 2;
                // Taking the radius from the smaller measured side keeps the circle inside the
                // view.
                int radius1 = Math.min(getMeasuredHeight(), getMeasuredWidth()) / 2;
                canvas.drawCircle(x, y, radius1, circlePaint);
                float width_text = textPaint.measureText(displayText);
                textPaint.getTextBounds(displayText, 0, displayText.length(), textBounds);
                // The baseline moves down by half the text height so the text sits centred on y.
                // For example, with centre 50 and a bounds height of 20, the baseline is 60; x is
                // shifted left by half the measured text width.
                int new_y = y + (int) (textBounds.height() / 2.0);
                canvas.drawText(displayText, x - (int) (width_text / 2.0), new_y, textPaint);
            }
        }
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
        this.textPaint = new Paint();
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        this.textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.textPaint.setColor(ContextCompat.getColor(context, R.color.label_grey));
        // get DPI
        float dpi = this.getResources().getDisplayMetrics().density;
        // labelSize is in dp: 20 at density 2.0 gives a 40 px text size.
        float textSizePx = labelSize * dpi;
        this.textPaint.setTextSize(textSizePx);

        this.circlePaint = new Paint();
        this.circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.circlePaint.setColor(ContextCompat.getColor(context, circleColorRes));
        this.circlePaint.setAntiAlias(true);

        this.textBounds = new Rect();
    }

    /**
     * Takes effect only on the next setDisplayText call, because that is where the text size is
     * applied to the paint.
     */
    public void setLabelSize(float labelSize) {
        this.labelSize = labelSize;
    }
}
