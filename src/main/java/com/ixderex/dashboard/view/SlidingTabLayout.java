/*
 * A horizontal tab bar tied to a ViewPager: it makes one tab per adapter page, titled from
 * getPageTitle, and lays the tabs into a TabStrip that draws the sliding indicator. setViewPager
 * clears the strip, installs an internal page-change listener and fills in the tabs. Taps, long
 * presses and page selections all end in selectTab, which recolours the tab text and moves the
 * pager. The internal listener passes scroll and selection events first to the strip and then to
 * an optional outside listener. Tabs are inflated from tabLayoutResId when it is non-zero, and
 * otherwise come from createDefaultTabView.
 */
package com.ixderex.dashboard.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixderex.dashboard.R;

public class SlidingTabLayout extends LinearLayout {
    /**
     * Created once in the constructor and added as this layout's only child; every tab view lives
     * inside it.
     */
    private final TabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * Optional outside listener that receives each pager event after the strip has been updated;
     * it may be null.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Custom tab layout resource, paired with the id of the TextView inside it; a value of 0 means
     * default tabs are built instead.
     */
    private int tabLayoutResId;
    private int tabTextViewId;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * populate views into tab strip from viewpager
     */
    private void populateTabStrip() {
        // Requires that viewPager and its adapter are set; setViewPager calls this only for a
        // non-null pager.
        final PagerAdapter pagerAdapter = viewPager.getAdapter();
        // A single click listener serves every tab, because it finds the tab from the view passed
        // to onClick.
        final TabClickListener tabClickListener = new TabClickListener();

        for (int i = 0; i < pagerAdapter.getCount (); i++) {
            View tabView = null;

            TextView tabTextView = null;

            // With a custom layout, the title view is looked up by tabTextViewId inside each
            // inflated tab.
            if (tabLayoutResId != 0) {
                tabView = LayoutInflater.from (getContext ()).inflate (tabLayoutResId, tabStrip, false);
                tabTextView = (TextView) tabView.findViewById (tabTextViewId);
            }

            if (tabView == null) {
                tabView = createDefaultTabView (getContext ());
            }

            // A default tab is itself a TextView, so it also serves as its own label.
            if (tabTextView == null && tabView instanceof TextView) {
                tabTextView = (TextView) tabView;
            }

            tabTextView.setText (pagerAdapter.getPageTitle (i));
            tabView.setOnClickListener (tabClickListener);
            // set on long click and select current tab view
            tabView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A long press selects the tab just as a tap does, and returning true consumes
                    // it so no click follows.
                    selectTab(view);
                    return true;
                }
            });
            tabStrip.addView (tabView);
        }
    }

    /**
     * Goes through every tab and matches v by identity. The match gets grey_text and its index
     * goes to setCurrentItem; every other tab gets text_inactive. Only tabs that are TextViews are
     * recoloured, and if v matches no tab the page stays the same.
     */
    private void selectTab(View v) {
        for (int i = 0; i < tabStrip.getChildCount (); i++) {
            View childView = tabStrip.getChildAt (i);
            TextView childText = null;
            if (childView instanceof TextView) {
                childText = (TextView) childView;
            }
            if (v == childView){
                if (childText != null) {
                    childText.setTextColor (ContextCompat.getColor(getContext(), R.color.grey_text));
                }
                // When the page actually changes, the pager reports back through
                // InternalPageChangeListener.onPageSelected, which calls selectTabAt for this same
                // index.
                viewPager.setCurrentItem (i);
            } else {
                // reset text color to none-selected
                if (childText != null) {
                    childText.setTextColor (ContextCompat.getColor(getContext(), R.color.text_inactive));
                }
            }
        }
    }

    protected TextView createDefaultTabView(Context context) {
        TextView textView = new TextView (context);
        // Zero width with weight 1 makes default tabs share the row equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams (0, LayoutParams.WRAP_CONTENT);
        // A zero width with weight 1 makes the default tabs share the row equally.
        params.weight = 1;
        textView.setLayoutParams (params);
        textView.setGravity (Gravity.CENTER);
        textView.setTextSize (TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTypeface (Typeface.DEFAULT_BOLD);
        // 15 dp converted to pixels: at density 3.0 this padding is 45 px.
        int padding = (int) (getResources ().getDisplayMetrics ().density * 15);
        textView.setPadding (padding, padding, padding, padding);

        // The text colour comes from tabColorText in CustomTabStyle, and falls back to
        // text_inactive when that attribute is not set.
        TypedArray a = getContext ().obtainStyledAttributes (
                R.style.CustomTabStyle,
                R.styleable.TabStyle);
        int default_color = ContextCompat.getColor(getContext(), R.color.text_inactive);
        int resolvedTextColor = a.getColor (R.styleable.TabStyle_tabColorText, default_color);
        a.recycle ();
        textView.setTextColor (resolvedTextColor);
        return textView;
    }

    /**
     * The position is a child index of the strip, which matches the adapter page index because
     * tabs are added in page order.
     */
    public void selectTabAt(int position) {
        View v = tabStrip.getChildAt (position);
        selectTab(v);
    }

    private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // when clicked tab
            selectTab (v);
        }
    }

    private class InternalPageChangeListener implements ViewPager.OnPageChangeListener {

        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffSet, int positionOffsetPx) {
            int tabCount = tabStrip.getChildCount ();
            if ((position < 0) || (position >= tabCount)) {
                return;
            }

            // positionOffset runs from 0 to 1 and lets the strip slide the indicator between this
            // tab and the next.
            tabStrip.setIndicatorPosition (position, positionOffSet);
            if (SlidingTabLayout.this.pageChangeListener != null) {
                pageChangeListener.onPageScrolled (position, positionOffSet, positionOffsetPx);
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Kept so onPageSelected() can tell a settled selection from one made during a swipe.
            scrollState = state;

            if (SlidingTabLayout.this.pageChangeListener != null) {
                SlidingTabLayout.this.pageChangeListener.onPageScrollStateChanged (state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // While scrolling, onPageScrolled() already moves the indicator, so it is placed here
            // only when idle.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                // not scrolling: move the indicator straight to the page
                tabStrip.setIndicatorPosition (position, 0f);
            }

            if (SlidingTabLayout.this.pageChangeListener != null) {
                pageChangeListener.onPageSelected (position);
            }
            // Keeps the tab colours in step with the page, however the page was changed.
            selectTabAt(position);
        }
    }

    /**
     * Supplies an indicator colour for each tab position; TabStrip asks for both the current and
     * the next position while sliding.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    /**
     * The custom colorizer overrides the built-in colours until setSelectedIndicatorColors is
     * called.
     */
    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.setColorizer (tabColorizer);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * Drops any custom colorizer; the given colours repeat by position modulo their count.
     */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setIndicatorColors (colors);
    }

    /**
     * Removing all views first means a second call rebuilds the tabs for the new pager, and a null
     * pager leaves the strip empty.
     */
    public void setViewPager(ViewPager view) {
        tabStrip.removeAllViews ();
        viewPager = view;
        if (view != null) {
            view.setOnPageChangeListener (new InternalPageChangeListener ());
            populateTabStrip ();
        }
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // A centred horizontal row with the TabStrip stretched to full width.
        setGravity (Gravity.CENTER);
        setOrientation (LinearLayout.HORIZONTAL);
        tabStrip = new TabStrip (context);
        addView (tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }
}
