/*
 * Draws a bottom border and a selection indicator under a row of tab views. SlidingTabLayout
 * pushes the selected position and scroll offset in through setIndicatorPosition. onDraw then
 * slides the indicator between that tab and the next one and blends their colours from the active
 * colorizer. A colorizer set with setColorizer takes priority, and setIndicatorColors clears it to
 * go back to the built-in one.
 */
package com.ixderex.dashboard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

class TabStrip extends LinearLayout {
    private final int bottomBorderThickness;
    private final Paint bottomBorderPaint;

    private final int indicatorThickness;
    private final Paint indicatorPaint;

    private final int bottomBorderColor;
    /**
     * Built-in colorizer; the constructor gives it a single colour, so every tab starts with the
     * same indicator.
     */
    private final SimpleTabColorizer defaultColorizer;

    private int selectedPosition;
    /**
     * How far the indicator has moved from selectedPosition toward the next tab, from 0 to 1.
     */
    private float selectionOffset;
    private SlidingTabLayout.TabColorizer customColorizer;

    TabStrip(Context context) {
        this(context, null);
    }

    /**
     * A per-channel linear mix in which ratio weights color0; alpha is dropped, so the result is
     * opaque. For example, ratio 0.25 with red channels 200 and 40 gives 0.25*200 + 0.75*40 = 80.
     */
    private static int blendColors(int color0, int color1, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color0) * ratio) + (Color.red(color1) * inverseRatio);
        float g = (Color.green(color0) * ratio) + (Color.green(color1) * inverseRatio);
        float b = (Color.blue(color0) * ratio) + (Color.blue(color1) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    private static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    void setIndicatorPosition(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;
        invalidate ();
    }

    void setColorizer(SlidingTabLayout.TabColorizer tabColorizer) {
        customColorizer = tabColorizer;
        invalidate ();
    }

    void setIndicatorColors(int... colors) {
        customColorizer = null;
        defaultColorizer.setIndicatorColors (colors);
        invalidate ();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight ();
        final int childCount = getChildCount ();
        // The custom colorizer wins whenever one is set.
        final SlidingTabLayout.TabColorizer tabColorizer = customColorizer != null ? customColorizer : defaultColorizer;

        if (childCount > 0) {
            View childView = getChildAt (selectedPosition);
            int left = childView.getLeft ();
            int right = childView.getRight ();
            int color = tabColorizer.getIndicatorColor (selectedPosition);
            // The indicator slides only when there is a next tab; on the last tab it stays
            // underneath that tab.
            if ((selectionOffset > 0f) && (selectedPosition < (getChildCount () - 1) )) {
                int nextColor = tabColorizer.getIndicatorColor (selectedPosition + 1);
                if (color != nextColor) {
                    // The offset weights the next colour: an offset of 0.5 gives an even mix. The
                    // edges follow the same rule; for example, a left edge of 0, a next left of
                    // 200 and an offset of 0.25 give 50.
                    color = blendColors (nextColor, color, selectionOffset);
                }


                View nextView = getChildAt (selectedPosition + 1);
                left = (int) ((selectionOffset * nextView.getLeft ()) + ((1f - selectionOffset) * left));
                right = (int) ((selectionOffset * nextView.getRight ()) + ((1f - selectionOffset) * right));
            }

            // The indicator fills the bottom indicatorThickness pixels under the computed span.
            indicatorPaint.setColor (color);

            // selection indicator
            canvas.drawRect (left, height - indicatorThickness, right, height, indicatorPaint);
        }

        // bottom border
        canvas.drawRect (0, height - bottomBorderThickness, getWidth (), height, bottomBorderPaint);
    }

    /**
     * Cycles through indicatorColors by position modulo the array length, so the array must not be
     * empty.
     */
    private static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
        private int[] indicatorColors;

        @Override
        public final int getIndicatorColor(int position) {
            return indicatorColors[position % indicatorColors.length];
        }

        void setIndicatorColors(int... colors) {
            indicatorColors = colors;
        }
    }

    TabStrip(Context context, AttributeSet attrs) {
        super (context, attrs);
        // LinearLayout normally skips onDraw; this turns it back on so the border and indicator
        // are painted.
        setWillNotDraw (false);

        final float density = getResources ().getDisplayMetrics ().density;

        TypedValue outValue = new TypedValue ();
        // The theme's colorForeground, as resolved into outValue.data, is the base for the border
        // colour.
        context.getTheme ().resolveAttribute (android.R.attr.colorForeground, outValue, true);
        final int themeForegroundColor = outValue.data;

        // bottom border uses the theme foreground color with low alpha
        bottomBorderColor = withAlpha (themeForegroundColor, (byte) 0x26);

        defaultColorizer = new SimpleTabColorizer ();
        defaultColorizer.setIndicatorColors (0xFF33B5E5);

        // 0 dp times any density is 0 px, so the border rectangle has no height.
        bottomBorderThickness = (int) (0 * density);
        bottomBorderPaint = new Paint ();
        bottomBorderPaint.setColor (bottomBorderColor);

        // 4 dp converted to pixels: at density 2.0 the indicator is 8 px tall.
        indicatorThickness = (int) (4f * density);
        indicatorPaint = new Paint ();

    }
}
