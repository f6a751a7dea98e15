/*
 * Listens to touches on a RecyclerView and passes intercepted events that land on a child to a
 * GestureDetector. The detector's results become three callbacks: a tap on a child reports
 * onItemClick, a long press reports onItemLongClick, and a mostly horizontal fling reports
 * onSwipe. onInterceptTouchEvent always returns false, so the list keeps scrolling normally.
 */
package com.ixderex.dashboard.ui;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SwipeTouchListener implements RecyclerView.OnItemTouchListener {

	private SwipeListener listener;
	private GestureDetector detector;
	private int minSwipeVelocity;
	private int minSwipeDistance;
	private int maxVerticalOffset;
	/**
	 * Keeps the last down event for onFling, which may be handed a null first event.
	 */
	private MotionEvent downEvent = null;
	
	public interface SwipeListener {
		
		void onSwipe();
		void onItemClick(View view, final int position);
		void onItemLongClick(View view, final int position);

	}

	public SwipeTouchListener(Context context, final RecyclerView recyclerView, SwipeListener sl) {
		
        int screenDensity = context.getResources().getDisplayMetrics().densityDpi;
        
        // Thresholds are given in dp and turned into pixels as density/160, rounded: at 320 dpi
        // the minimum swipe distance is 120 × 2 = 240 px.
        minSwipeDistance = (int) (screenDensity * 120.0f / 160.0f + 0.5);
        maxVerticalOffset = (int) (screenDensity * 250.0f / 160.0f + 0.5);
        minSwipeVelocity = (int) (screenDensity * 200.0f / 160.0f + 0.5);
        
		
		this.listener = sl;
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
            public boolean onDown(MotionEvent e) {
                downEvent = e;
                return super.onDown(e);
            }
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null)
					e1 = downEvent;
				
				if ((e1 != null) && (e2 != null)) {
					float diffX = e2.getX() - e1.getX();
					// diffY has the opposite sign convention to diffX, which has no effect because
					// only its absolute value is tested.
					float diffY = e1.getY() - e2.getY();	

					// Left and right flings both lead to the same onSwipe call.
					if ((Math.abs(diffY) < maxVerticalOffset) && (Math.abs(velocityX) >= minSwipeVelocity) && (Math.abs(diffX) >= minSwipeDistance)) {
						if (diffX > 0){
							Log.i("ASA", "Swipe Right");
							listener.onSwipe();
						}
						else{
							Log.i("ASA", "Swipe Left");
							listener.onSwipe();
						}
					}
				}
				
				// A swipe is reported only as onSwipe: false keeps it from also counting as a tap
				// in onInterceptTouchEvent.
				return false;

			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Returning true on a tap is the signal onInterceptTouchEvent uses to report an
				// item click.
				return true;
			}
			
			@Override
			public void onLongPress(MotionEvent e) {
				View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
				if (childView != null && listener != null) {
					listener.onItemLongClick(childView, recyclerView.getChildAdapterPosition(childView));
				}
			}			

		});

	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
		View childView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
		// The child check runs first, so the detector only sees events that fall over a child
		// view.
		if (childView != null && listener != null && detector.onTouchEvent(motionEvent)) {
			listener.onItemClick(childView, recyclerView.getChildAdapterPosition(childView));
		}
		// Because this always returns false, the RecyclerView keeps the gesture and never routes
		// it to this listener's onTouchEvent.
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {}
	
	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean b) {}

}
