package at.galvozo.galvozo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.util.ViewUtils;

/**
 * One tab per page of a ViewPager, titled with the adapter's page titles. An indicator under the
 * tabs follows the pager while it scrolls, and clicking a tab selects its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final int TAB_PADDING_DIP = 16;
    private static final int INDICATOR_HEIGHT_DIP = 3;

    TabStrip tabStrip;
    ViewPager viewPager;
    boolean distributeEvenly = false;
    boolean changeAble = true;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets the tabs fill the whole width when they are narrower than the view.
        setFillViewport(true);
        // The tab texts are white, so without a background from the layout the primary colour is
        // used.
        if (getBackground() == null) {
            setBackgroundColor(getResources().getColor(R.color.ColorPrimary));
        }
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * True gives every tab the same share of the width, false lets each tab wrap its title and the
     * row scroll. Only tabs built by a later setViewPager are affected.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * False makes tab clicks do nothing. Swiping the pager is not affected by this.
     */
    public void setChangeAble(boolean changeAble) {
        this.changeAble = changeAble;
    }

    /**
     * The pager must already have its adapter, since the tabs are built from it here.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        tabStrip.removeAllViews();

        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = createTab(adapter.getPageTitle(i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (changeAble) {
                        SlidingTabLayout.this.viewPager.setCurrentItem(position);
                    }
                }
            });
            tabStrip.addView(tab);
        }

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                tabStrip.setPosition(position, positionOffset);
                scrollToTab(position, positionOffset);
            }
        });
        tabStrip.setPosition(viewPager.getCurrentItem(), 0f);
    }

    private TextView createTab(CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tab.setTypeface(Typeface.DEFAULT_BOLD);
        tab.setAllCaps(true);
        tab.setTextColor(Color.WHITE);
        int padding = ViewUtils.dip2px(getContext(), TAB_PADDING_DIP);
        tab.setPadding(padding, padding, padding, padding);

        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        tab.setBackgroundResource(outValue.resourceId);

        if (distributeEvenly) {
            tab.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        } else {
            tab.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        return tab;
    }

    /**
     * Keeps the selected tab at the left edge as far as the row can scroll.
     */
    private void scrollToTab(int position, float positionOffset) {
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()), 0);
        }
    }

    /**
     * The row of tabs. It draws the indicator under the tab at position, moved by offset towards
     * the next tab.
     */
    static class TabStrip extends LinearLayout {
        Paint indicatorPaint;
        int indicatorHeight;
        int position;
        float offset;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
            indicatorHeight = ViewUtils.dip2px(context, INDICATOR_HEIGHT_DIP);
            indicatorPaint = new Paint();
            indicatorPaint.setColor(Color.WHITE);
        }

        void setPosition(int position, float offset) {
            this.position = position;
            this.offset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(position);
            if (tab == null) {
                return;
            }
            float left = tab.getLeft();
            float right = tab.getRight();
            View next = getChildAt(position + 1);
            if (offset > 0f && next != null) {
                left += offset * (next.getLeft() - left);
                right += offset * (next.getRight() - right);
            }
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
        }
    }
}
