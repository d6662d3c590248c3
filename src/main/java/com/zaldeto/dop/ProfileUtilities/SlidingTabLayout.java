/*
 * Builds a row of tabs inside a horizontal scroll view for one ViewPager at a time. setViewPager
 * fills the inner TabStrip with one view per adapter page, titled from getPageTitle, and registers
 * mPageListener on the pager. While the pager moves, the listener sends the page and the swipe
 * fraction both to TabStrip.moveTo, which redraws the bar, and to scrollToTab, which keeps the tab
 * in the middle of the view. Tabs are built only in setViewPager, so the custom tab view and even
 * distribution have to be set before it; title colour can still be changed later through
 * changeTabTitleTextColor.
 */
package com.zaldeto.dop.ProfileUtilities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs, one TextView per page of a ViewPager, with a bar under the selected one that
 * follows the pager while it swipes. A tab click shows its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Asked for the bar colour on every draw of the strip, with the position of the tab the bar
     * starts from.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    /**
     * The only child of this scroll view; it holds the tabs in page order, so child index i is
     * page i.
     */
    private final TabStrip mTabStrip;
    /**
     * Zero means no custom layout, and setViewPager builds default TextView tabs.
     */
    private int mTabViewLayoutId;
    /**
     * Looked up inside each tab by getTitle; when no child with this id is found, the tab itself
     * is used as the title.
     */
    private int mTabViewTextViewId;
    private boolean mDistributeEvenly;
    /**
     * Applied to each title when it is built, and to every existing title by
     * changeTabTitleTextColor.
     */
    private int mTitleColor = Color.DKGRAY;
    private ViewPager mViewPager;

    /**
     * Kept in a field so setViewPager can remove it from the previous pager before it is added to
     * the next one.
     */
    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // positionOffset is the fraction of the way to page position + 1; at 0.5 between pages
            // 2 and 3, the bar and the scroll are both halfway.
            mTabStrip.moveTo(position, positionOffset);
            scrollToTab(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // Snaps to the selected page with no partial offset.
            mTabStrip.moveTo(position, 0);
            scrollToTab(position, 0);
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least the width of this view, so weighted tabs can fill the
        // width when there are few of them.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        mTabStrip.mColorizer = colorizer;
        mTabStrip.invalidate();
    }

    /**
     * Colours repeat by position modulo their count; with two colours, tabs 0, 2, 4 get the first
     * and tabs 1, 3 the second.
     */
    public void setSelectedIndicatorColors(final int... colors) {
        setCustomTabColorizer(new TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return colors[position % colors.length];
            }
        });
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    /** Each tab is inflated from layoutResId, its title set on the TextView textViewId inside it. */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    /** colorResId is a colour resource. */
    public void changeTabTitleTextColor(int colorResId) {
        mTitleColor = ContextCompat.getColor(getContext(), colorResId);
        // Updates the tabs that already exist; tabs built later pick up mTitleColor in
        // setViewPager.
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            getTitle(mTabStrip.getChildAt(i)).setTextColor(mTitleColor);
        }
    }

    public void setContentDescription(int index, String description) {
        // getChildAt returns null for an index outside the tabs, so such an index is ignored.
        View tab = mTabStrip.getChildAt(index);
        if (tab != null) {
            tab.setContentDescription(description);
        }
    }

    public void setViewPager(ViewPager viewPager) {
        // The old listener is removed and the old tabs are cleared first, so passing null leaves
        // an empty strip that no pager drives.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        // With no pager or no adapter, no tabs are built, but mViewPager still takes the new
        // value.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        viewPager.addOnPageChangeListener(mPageListener);
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            if (mTabViewLayoutId != 0) {
                // Inflated against the strip without being attached, so the tab gets LinearLayout
                // params, which the weight branch below casts to.
                tab = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
            } else {
                tab = createDefaultTab();
            }
            TextView title = getTitle(tab);
            title.setText(adapter.getPageTitle(i));
            title.setTextColor(mTitleColor);
            // Width 0 with weight 1 gives each tab an equal share; three tabs in 360 px get 120 px
            // each.
            if (mDistributeEvenly) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tab.getLayoutParams();
                params.width = 0;
                params.weight = 1;
            }
            // Final copy of the loop index for the click listener to capture.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field, so the click goes to the current pager; the resulting page
                    // events move the bar.
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tab);
        }
        // Places the bar on the pager's current page without waiting for the first page event.
        mTabStrip.moveTo(viewPager.getCurrentItem(), 0);
    }

    /**
     * The child found by id, or else the tab itself, is cast to TextView, so one of them has to be
     * one.
     */
    private TextView getTitle(View tab) {
        View title = tab.findViewById(mTabViewTextViewId);
        return (TextView) (title != null ? title : tab);
    }

    private TextView createDefaultTab() {
        TextView tab = new TextView(getContext());
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tab.setTypeface(Typeface.DEFAULT_BOLD);
        tab.setAllCaps(true);
        // 16 dp converted to pixels; at density 2.0 that is 32 px of padding on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        tab.setPadding(padding, padding, padding, padding);
        tab.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return tab;
    }

    /**
     * Finds the point offset of the way across the tab and scrolls so a tab-wide window starting
     * there is centred. With a view 400 px wide, a tab at left 300 and width 100, and an offset of
     * 0.5: x = 350, and the view scrolls to 350 − (400 − 100) / 2 = 200.
     */
    private void scrollToTab(int position, float offset) {
        View tab = mTabStrip.getChildAt(position);
        if (tab != null) {
            int x = tab.getLeft() + Math.round(offset * tab.getWidth());
            scrollTo(x - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    /** The row of tabs; draws the bar under the selected tab. */
    private static class TabStrip extends LinearLayout {
        private final Paint mPaint = new Paint();
        private final int mThickness;
        private TabColorizer mColorizer;
        private int mPosition;
        private float mOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout does not draw itself by default; without this, onDraw is skipped and no
            // bar appears.
            setWillNotDraw(false);
            // Bar height: 3 dp in pixels.
            mThickness = (int) (3 * getResources().getDisplayMetrics().density);
        }

        /**
         * Only stores the place and asks for a redraw; onDraw computes the bar from these fields.
         */
        void moveTo(int position, float offset) {
            mPosition = position;
            mOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // With no tab at mPosition, for example when the strip is empty, nothing is drawn.
            View tab = getChildAt(mPosition);
            if (tab == null) {
                return;
            }
            float left = tab.getLeft();
            float right = tab.getRight();
            View next = getChildAt(mPosition + 1);
            // Each edge moves from the current tab's edge toward the next tab's edge by mOffset.
            // With tab 0 spanning 0–100, tab 1 spanning 100–250 and an offset of 0.4, the bar
            // spans 40–160.
            if (next != null && mOffset > 0) {
                left += mOffset * (next.getLeft() - left);
                right += mOffset * (next.getRight() - right);
            }
            // The colour is taken for mPosition, so during a swipe the bar keeps the colour of the
            // tab it leaves.
            mPaint.setColor(mColorizer != null ? mColorizer.getIndicatorColor(mPosition) : Color.DKGRAY);
            // Fills the bottom mThickness pixels of the strip between the two edges.
            canvas.drawRect(left, getHeight() - mThickness, right, getHeight(), mPaint);
        }
    }
}
