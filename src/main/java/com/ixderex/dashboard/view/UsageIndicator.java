/*
 * A ring gauge: a full grey track circle plus a coloured arc that starts at the top and sweeps
 * usage times 360 degrees. A title and a plan label are centred inside, or an infinity icon
 * replaces the title when unlimited is set. setUsage stores the values, measures the title height
 * and invalidates. onDraw recomputes the stroke width and radius from the measured size on every
 * pass, so the dp stroke set in initPaints is replaced at the first draw. onMeasure takes the
 * height from the width for match-parent and wrap-content heights, capped by the available height,
 * and getSuggestedMinimumWidth sizes the width from the label text.
 */
package com.ixderex.dashboard.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.ixderex.dashboard.R;

public class UsageIndicator extends View {

    private Paint trackPaint, progressPaint, titlePaint, planPaint;
    private float usage = 0;
    private String titleLabel, planLabel;
    /**
     * sizeRatio is the fraction of the smaller view side that the ring takes up.
     */
    private float strokeWidthDp = 10, sizeRatio = 0.9f;
    private RectF arcBounds;
    private Context context;
    /**
     * Title bounds measured in setUsage and read in onDraw to centre a title that is shown without
     * a plan label.
     */
    private Rect textBounds;
    /**titleTextSize currently only as int*/
    private int titleTextSizeDp = 24, planTextSizeDp = 12;

    /**True if unlimited plan*/
    private boolean unlimited = false;

    public UsageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    /**
     * Returns a BitmapDrawable's own bitmap when it has one. Otherwise it draws the drawable into
     * a new ARGB bitmap at its intrinsic size, or into a 1x1 bitmap when the drawable reports no
     * positive size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        Bitmap bitmap;
        if(drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);}

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private void initPaints() {
        //grey for track, ting blue for progress
        int trackColor = ContextCompat.getColor(context, R.color.grey_cell);
        int progressColor = ContextCompat.getColor(context, R.color.ting);

        // get DPI
        float dpi = this.getResources().getDisplayMetrics().density;
        this.trackPaint = new Paint();
        this.trackPaint.setStyle(Paint.Style.STROKE);
        this.trackPaint.setStrokeWidth( (int)(strokeWidthDp * dpi) );
        this.trackPaint.setColor(trackColor);
        this.trackPaint.setAntiAlias(true);

        this.progressPaint = new Paint();
        this.progressPaint.setStyle(Paint.Style.STROKE);
        // The progress arc is stroked 1 px thinner than the track it is drawn over.
        this.progressPaint.setStrokeWidth( (int)(strokeWidthDp * dpi) - 1);
        this.progressPaint.setColor(progressColor);
        this.progressPaint.setAntiAlias(true);

        this.titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        this.titlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // No colour is set here, so the title draws in the Paint default, black.
        this.titlePaint.setTextSize(titleTextSizeDp * dpi);

        this.planPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        this.planPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.planPaint.setTextSize(planTextSizeDp * dpi);
        this.planPaint.setColor(ContextCompat.getColor(context, R.color.label_grey));

        textBounds = new Rect();

        this.arcBounds = new RectF();
    }

    public void setUsage(float usage, String titleLabel, String planLabel) {
        this.titleLabel = titleLabel;
        this.planLabel = planLabel;
        this.usage = usage;
        if (titleLabel != null && titleLabel.length() > 0) {
            // Only the height is used, to centre the title when planLabel is null.
            titlePaint.getTextBounds(titleLabel, 0, titleLabel.length(), textBounds);
        }
        // With a null or empty title, textBounds keeps whatever the previous title measured.
        invalidate();
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        // Twice the width of the plan label, or else of the title, or else of a sample string, all
        // measured with planPaint. The int cast happens before doubling, so 45.7 becomes 45 and
        // then 90.
        float txtWidth;
        if (planLabel != null) {
            txtWidth = planPaint.measureText(planLabel);
        } else if (titleLabel != null) {
            txtWidth = planPaint.measureText(titleLabel);
        } else {
            txtWidth = planPaint.measureText("$123");
        }
        return (int)txtWidth * 2;
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        // only a minimum width is suggested
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // get DPI
        float dpi = this.getResources().getDisplayMetrics().density;
        // original px without dpi scaling
        int orgX = this.getMeasuredWidth() / 2;
        int orgY = this.getMeasuredHeight() / 2;
        // measurement
        float minVal = Math.min(this.getMeasuredHeight(), this.getMeasuredWidth());
        // Worked example for a 200 px view: the stroke is (int)(200*0.9*0.2) = 36. The radius is
        // (int)(180 - 18) / 2 = 81, so the stroke's outer edge sits 99 px from the centre, inside
        // the 100 px half side.
        int strokeWidth = (int)(minVal * sizeRatio * 0.2f);
        int radius = ((int)(minVal * sizeRatio - strokeWidth / 2)) / 2;
        this.trackPaint.setStrokeWidth(strokeWidth);
        this.progressPaint.setStrokeWidth(strokeWidth - 1);
        canvas.drawCircle(orgX, orgY, radius, trackPaint);
        // calculate usage progress
        int progressBarUsageSweepAngle = (int) (usage * 360.0); // usage 1.0 = 100%
        arcBounds.bottom = orgY + radius;
        arcBounds.left = orgX - radius;
        arcBounds.right = orgX + radius;
        arcBounds.top = orgY - radius;
        canvas.drawArc(arcBounds, -90, progressBarUsageSweepAngle, false, progressPaint);
        int myY;
        // if plan label is null we center the text box vertically
        if (planLabel != null) {
            // With a plan label, the title baseline sits a little above the centre and the plan
            // label goes below it.
            myY = orgY - (int) (titleTextSizeDp * 0.25);
        }
        else {
            // Without a plan label, the baseline drops by half the title height so the title
            // appears vertically centred.
            myY = textBounds.height() / 2 + orgY;
        }

        if (titleLabel != null && titleLabel.length() > 0 && !unlimited) {
            // draw text in center of centre
            float titleWidth = titlePaint.measureText(titleLabel);
            // Moving left by half the measured width centres the title horizontally on orgX.
            int centerAdjustedX = orgX - (int) (titleWidth / 2);
            canvas.drawText(titleLabel, centerAdjustedX, myY, titlePaint);
        }
        if (planLabel != null && planLabel.length() > 0) {
            // third dp adjustment so room for 2nd line
            float titleWidth = planPaint.measureText(planLabel);
            // The plan label baseline sits one plan text size, in pixels, below the centre.
            canvas.drawText(planLabel, orgX - (int) (titleWidth / 2), orgY + (int) (planTextSizeDp * dpi), planPaint);
        }
        if (unlimited) {
            float centerAdjustedX, centerAdjustedY;
            // The icon is rebuilt and drawn with progressPaint on every draw; translating the
            // canvas centres the bitmap, using integer-halved dimensions.
            Drawable infinityDrawable = VectorDrawableCompat.create(this.context.getResources(),
                    R.drawable.infinity, null);
            Bitmap infinityBitmap = drawableToBitmap(infinityDrawable);
            centerAdjustedX = orgX - infinityBitmap.getWidth() / 2;
            centerAdjustedY = orgY - infinityBitmap.getHeight() / 2;
            canvas.translate(centerAdjustedX, centerAdjustedY);
            canvas.drawBitmap(infinityBitmap, 0, 0, progressPaint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Width: for match-parent, wrap-content or 0, it is the larger of the spec size and
        // padding plus the suggested minimum; otherwise it is the fixed layout width. Height: for
        // those same modes it is the width plus vertical padding, capped at the spec size;
        // otherwise it is the fixed layout height. For example, a width of 300 with spec height
        // 500 gives 300, while spec height 200 gives 200.
        int minw, minh, w = 0, h = 0;

        if (this.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT ||
                this.getLayoutParams().width == ViewGroup.LayoutParams.FILL_PARENT ||
                this.getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT ||
                this.getLayoutParams().width == 0) {
            minw = getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();
            w = Math.max(minw, MeasureSpec.getSize(widthMeasureSpec));
        }
        else {
            w = this.getLayoutParams().width;
        }
        if (this.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT ||
                this.getLayoutParams().height == ViewGroup.LayoutParams.FILL_PARENT) {
            minh = w + getPaddingTop() + getPaddingBottom();
            h = Math.min(MeasureSpec.getSize(heightMeasureSpec), minh);
        }
        else if (this.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT ||
                this.getLayoutParams().height == 0) {
            // getSuggestedMinimumHeight returns 0, so this gives the same result as the
            // match-parent branch.
            minh = w - getSuggestedMinimumHeight() + getPaddingBottom() + getPaddingTop();
            h = Math.min(MeasureSpec.getSize(heightMeasureSpec), minh);
        }
        else {
            h = this.getLayoutParams().height;
        }

        setMeasuredDimension(w, h);
    }

    /**
     * Set usage plan label text size
     * @param sizeDp expected size in DP
     */
    public void setPlanLabelSize(int sizeDp) {
        // Stored in dp because onDraw also uses planTextSizeDp to place the plan label; the new
        // size shows on the next draw.
        float dpi = this.getResources().getDisplayMetrics().density;
        planTextSizeDp = sizeDp;
        planPaint.setTextSize(sizeDp * dpi);
    }

    /**
     * Set usage plan title label text size
     * @param sizeDp expected size in DP
     */
    public void setTitleLabelSize(int sizeDp) {
        // titleTextSizeDp also sets the title offset used when a plan label is present, while
        // textBounds stays as it is until the next setUsage.
        float dpi = this.getResources().getDisplayMetrics().density;
        titleTextSizeDp = sizeDp;
        titlePaint.setTextSize(sizeDp * dpi);
    }

    public void setUnlimited(boolean unlimited) {
        // Read in onDraw: the title is hidden and the infinity icon is drawn at the centre
        // instead.
        this.unlimited = unlimited;
    }
}
