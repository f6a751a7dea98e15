/*
 * Animates a view's layout height linearly from its current height to a target height. The view is
 * shown while the height is above zero and set to GONE at zero. The direction is fixed at
 * construction, and an optional callback runs when the target height is reached.
 */
package com.ixderex.dashboard.ui;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ExpandCollapseAnimation extends Animation {
	
	private View target;
	private Direction direction;
	private int targetHeight = 0;
	private Boolean finished = false;
	private Handler.Callback endCallback = null;
	private int startHeight = 0;

	private enum Direction {
		EXPANDING, CONTRACTING
	};

	public ExpandCollapseAnimation(View target, int totalHeight, int duration, Handler.Callback cb) {
		setDuration(duration);
        this.targetHeight = totalHeight;
        // The start height is read when the animation is constructed, not when it starts playing.
        this.startHeight = target.getHeight();
        this.target = target;
        
		// Determine if this is expanding or contracting
        if ((target.getVisibility() == View.GONE) || (targetHeight > startHeight)) {
        	direction = Direction.EXPANDING;
        } else {
        	direction = Direction.CONTRACTING;
        }

        endCallback = cb;
	}

	@Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
    	int currentHeight;
		super.applyTransformation(interpolatedTime, t);
		
		if (direction == Direction.EXPANDING) {
			// Example: start 0, target 200 and interpolatedTime 0.5 give 100; the clamp stops
			// interpolators that overshoot past 1.0 from going beyond the target.
			currentHeight = startHeight + (int) ((targetHeight - startHeight) * interpolatedTime);
			if (currentHeight > targetHeight)
				currentHeight = targetHeight;
		} else {
			currentHeight = startHeight - (int) ((startHeight - targetHeight) * interpolatedTime);
			if (currentHeight < targetHeight)
				currentHeight = targetHeight;				
		}
		
        if (currentHeight > 0) {
            target.setVisibility(View.VISIBLE);
        } else if (currentHeight < 1) {
        	target.setVisibility(View.GONE);
        }
        
		// Once the target has been reached the height is no longer written, so later frames leave
		// the view at its final size.
		if (!finished) {			
	        target.getLayoutParams().height = currentHeight;
	        target.requestLayout();
		}
        
        // The end callback is passed a null Message, so it must not read its argument.
        if (currentHeight == targetHeight) {
        	finished = true;
        	if (endCallback != null) 
        		endCallback.handleMessage(null);
        }
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
