/*
 * A FrameLayout holding a centred horizontal row of dot views whose alpha animates as a busy
 * indicator. setupDots builds three dots from the stored size and background. startDotAnimation
 * shows the row and gives each dot a repeating fade, offset by a third of the period, and
 * stopDotAnimation clears the fades and hides the row. The animating flag lets a rebuild restart
 * the fades.
 */
package com.ixderex.dashboard.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A row of three dots, centred in the frame, that fade in and out one after the other while the
 * animation runs; hidden otherwise. Set the dot size and background before setupDots.
 */
public class DotProgressBar extends FrameLayout {
	private static final int DOT_COUNT = 3;
	private static final long DOT_DURATION = 400;

	private final LinearLayout dotRow;
	/**
	 * In pixels. It stays 0 until setDotSize runs, so calling setupDots earlier builds zero-size
	 * dots.
	 */
	private int dotSize;
	private Drawable dotBackground;
	private boolean animating = false;

	public DotProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		dotRow = new LinearLayout(context);
		dotRow.setOrientation(LinearLayout.HORIZONTAL);
		dotRow.setGravity(Gravity.CENTER);
		dotRow.setVisibility(View.GONE);
		addView(dotRow, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	/**
	 * @param size the dot's width and height in dp
	 */
	public void setDotSize(float size, Context context) {
		// The same conversion as DisplayUtils.dpToPx; for example, 8 dp at density 2 gives 16 px.
		dotSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size,
				context.getResources().getDisplayMetrics());
	}

	public void setDotBackground(Drawable background) {
		dotBackground = background;
	}

	/**
	 * Builds the dots anew from the current size and background.
	 */
	public void setupDots() {
		dotRow.removeAllViews();
		for (int i = 0; i < DOT_COUNT; i++) {
			View dot = new View(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
			// Half a dot on each side, so neighbouring dots sit one dot width apart; 16 px dots
			// get 8 px margins.
			params.setMargins(dotSize / 2, 0, dotSize / 2, 0);
			dot.setLayoutParams(params);
			if (dotBackground != null) {
				// Each dot needs its own drawable state, so the shared drawable is copied.
				Drawable.ConstantState state = dotBackground.getConstantState();
				// Without a constant state, the same drawable object is shared by every dot.
				dot.setBackground(state != null ? state.newDrawable().mutate() : dotBackground);
			}
			dotRow.addView(dot);
		}
		// Rebuilt views carry no animation, so fades that were running are restarted on the new
		// dots.
		if (animating) {
			startDotAnimation();
		}
	}

	public void startDotAnimation() {
		animating = true;
		dotRow.setVisibility(View.VISIBLE);
		// Only existing dots animate. Before setupDots the row has no children and merely becomes
		// visible.
		for (int i = 0; i < dotRow.getChildCount(); i++) {
			Animation fade = new AlphaAnimation(1.0f, 0.2f);
			fade.setDuration(DOT_DURATION);
			// Long arithmetic gives offsets of 0, 133 and 266 ms for 400 ms and three dots, which
			// makes the fade travel along the row.
			fade.setStartOffset(i * DOT_DURATION / DOT_COUNT);
			fade.setRepeatMode(Animation.REVERSE);
			fade.setRepeatCount(Animation.INFINITE);
			dotRow.getChildAt(i).startAnimation(fade);
		}
	}

	public void stopDotAnimation() {
		animating = false;
		for (int i = 0; i < dotRow.getChildCount(); i++) {
			dotRow.getChildAt(i).clearAnimation();
		}
		dotRow.setVisibility(View.GONE);
	}
}
