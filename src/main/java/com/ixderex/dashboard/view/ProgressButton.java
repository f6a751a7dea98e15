/*
 * A dot progress bar that also holds a centred, borderless button, and switches between showing
 * that button and animating the dots. initView reads the dot drawable and clickableWhileIdle from
 * the ProgressButton styleable. It then builds the inner Button from the same layout attributes,
 * picks the starting state and sets up the dots. showButton and showProgress change inProgress,
 * the button's visibility and the dot animation together, so isInProgress reports whichever of the
 * two ran last.
 */
package com.ixderex.dashboard.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;

import com.ixderex.dashboard.R;
import com.ixderex.dashboard.ui.DotProgressBar;

public class ProgressButton extends DotProgressBar {

    /**
     * Drawable passed to the superclass for the dots; it is null when dotDrawable is present but
     * does not resolve to a resource id.
     */
    private Drawable dotBackground;
    private boolean inProgress = false;
    /**
     * When true, this view is clickable only while the button is shown; when false, showButton and
     * showProgress leave clickability as it is.
     */
    private boolean clickableWhileIdle = true;
    private Button actionButton = null;

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.ProgressButton);

        setDotSize(12.0F, context);
        // dotDrawable is a drawable reference; if it is present but resolves to -1, dotBackground
        // stays null, and the default dot drawable is used only when the attribute is absent.
        if (styledAttrs.hasValue(R.styleable.ProgressButton_dotDrawable)) {
            int rid = styledAttrs.getResourceId(R.styleable.ProgressButton_dotDrawable, -1);
            if (rid != -1) {
                dotBackground = AppCompatResources.getDrawable(context, rid);
            }
        } else {
            dotBackground = ResourcesCompat.getDrawable(getResources(), R.drawable.progress_dot, null);
        }
        setDotBackground(dotBackground);

        // Only an explicit clickableWhileIdle attribute changes the field; otherwise it stays true.
        if (styledAttrs.hasValue(R.styleable.ProgressButton_clickableWhileIdle)) {
            clickableWhileIdle = styledAttrs.getBoolean(R.styleable.ProgressButton_clickableWhileIdle, false);
        }

        styledAttrs.recycle();
        // The inner Button gets this view's AttributeSet, so text and other Button attributes
        // written on this view in the layout also apply to the button.
        actionButton = new Button(context, attrs);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        actionButton.setGravity(Gravity.CENTER);
        actionButton.setLayoutParams(layoutParams);
        // The button neither takes clicks nor focus, so taps go to this view; removing its
        // background lets the dots and this view's own background show.
        actionButton.setClickable(false);
        actionButton.setFocusable(false);
        actionButton.setBackgroundResource(0);
        actionButton.setPadding(0,0,0, 4);
        addView(actionButton);
        // inProgress always starts false, so at construction this branch always calls showButton.
        if (isInProgress()) {
            showProgress();
        } else {
            showButton();
        }
        super.setupDots();
    }

    public void showButton() {
        inProgress = false;
        actionButton.setVisibility(View.VISIBLE);
        if (clickableWhileIdle) {
            setClickable(true);
        }
        stopDotAnimation();
    }

    public void showProgress() {
        inProgress = true;
        // Hiding the button leaves only the animated dots visible.
        actionButton.setVisibility(View.GONE);
        if (clickableWhileIdle) {
            setClickable(false);
        }
        startDotAnimation();
    }

    public boolean isInProgress() {
        return inProgress;
    }
}
