/*
 * Draws a centred row of page dots for a ViewPager. setViewPager makes this view the pager's
 * page-change listener and reads its current page. onPageSelected then moves the filled dot and
 * redraws, and onMeasure and onDraw size and place the dots from the adapter's page count and the
 * radius. Each pager event is passed on to the listener given to setOnPageChangeListener.
 * setViewPager must run before setCurrentItem, which calls the pager directly.
 */
package se.galvolin.rumble.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of the pager, with the current page's dot filled. When bitmaps are
 * set with setBitmapCircles they are drawn instead of the painted circles.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    /**
     * The index of the filled dot, kept in step with the pager by setViewPager, setCurrentItem and
     * onPageSelected.
     */
    private int mCurrentPage;

    private float mRadius;
    private Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Bitmap mCircle;
    private Bitmap mCircleHighlighted;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // The default radius is 3 dp, so at density 2.0 it is 6 pixels; the stroke is 1 dp wide.
        mRadius = 3 * density;

        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setColor(Color.LTGRAY);
        mPaintStroke.setStrokeWidth(density);
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(Color.DKGRAY);
    }

    public void setRadius(float radius) {
        mRadius = radius;
        // The measured width and height both grow with the radius, so a new layout pass is needed
        // as well as a redraw.
        requestLayout();
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        mPaintStroke.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public void setBitmapCircles(Bitmap circle, Bitmap circleHighlighted) {
        mCircle = circle;
        // Used only when both are non-null; if either is null, onDraw falls back to the painted
        // circles.
        mCircleHighlighted = circleHighlighted;
        invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // Takes the pager's listener slot, replacing any listener set on the pager before; other
        // code receives the events through setOnPageChangeListener instead.
        mViewPager.setOnPageChangeListener(this);
        mCurrentPage = mViewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    public void setViewPager(ViewPager viewPager, int initialPosition) {
        // The pager must be set first, because setCurrentItem calls it directly.
        setViewPager(viewPager);
        setCurrentItem(initialPosition);
    }

    public void setCurrentItem(int item) {
        // The page is read back from the pager rather than taken from item, so the dot matches
        // whatever page the pager actually shows after it clamps the value to its range.
        mViewPager.setCurrentItem(item);
        mCurrentPage = mViewPager.getCurrentItem();
        invalidate();
    }

    public void notifyDataSetChanged() {
        // Call this after the adapter's page count changes, since the measured width depends on
        // the count.
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * Scrolling does not move the dot; the event is only passed on.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public void onPageSelected(int position) {
        // Only a page selection changes the filled dot, so only this event triggers a redraw.
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    private int getPageCount() {
        // Zero when no pager or adapter is set; onDraw then draws nothing, and onMeasure sizes the
        // view for a single dot.
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int count = getPageCount();
        if (count == 0) {
            return;
        }

        // Dots are 3 radii apart, centre to centre, and the row is centred in the view.
        float spacing = mRadius * 3;
        // With 4 pages and radius 6: spacing 18, row width 3*18 + 12 = 66, so in a 100-pixel view
        // with no padding the centres are (100-66)/2 + 6 = 23, then 41, 59 and 77.
        float rowWidth = (count - 1) * spacing + 2 * mRadius;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f + mRadius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        for (int i = 0; i < count; i++) {
            float cx = left + i * spacing;
            if (mCircle != null && mCircleHighlighted != null) {
                Bitmap b = (i == mCurrentPage) ? mCircleHighlighted : mCircle;
                // The bitmap is scaled into a square two radii wide around the centre; a null
                // source rectangle uses the whole bitmap, and a null paint draws it unchanged.
                canvas.drawBitmap(b, null, new RectF(cx - mRadius, cy - mRadius, cx + mRadius, cy + mRadius), null);
            } else if (i == mCurrentPage) {
                canvas.drawCircle(cx, cy, mRadius, mPaintFill);
            } else {
                canvas.drawCircle(cx, cy, mRadius, mPaintStroke);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // The same row width as onDraw plus the padding and 1 pixel: radius 6 with 4 pages gives
        // 12 + 54 + 1 = 67, truncated to int.
        int width = (int) (getPaddingLeft() + getPaddingRight() + 2 * mRadius + Math.max(0, count - 1) * mRadius * 3 + 1);
        // Adds the stroke width to the dot's diameter, because the stroke is drawn centred on the
        // circle's edge.
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + mPaintStroke.getStrokeWidth() + 1);
        // resolveSize keeps the wanted size unless the parent's spec is EXACTLY, or AT_MOST with a
        // smaller limit.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }
}
