/*
 * A TextView that, after each layout, shrinks its text size one pixel at a time until the text's
 * natural single-line width fits the width it was laid out with.
 */
package se.galvolin.rumble.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AdjustableTextView extends TextView {

    public AdjustableTextView(Context context) {
        this(context, null);
    }
    
    public AdjustableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public AdjustableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The laid-out size is read first because the measure() calls below overwrite it, and
     * setMeasuredDimension puts it back. The shrunken size persists, so later layouts start from
     * it and the text never grows back.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int availableWidth = this.getMeasuredWidth();
        int availableHeight = this.getMeasuredHeight();
        float textSize = this.getTextSize();
        // shrink the text one pixel at a time until it fits the laid out width or is down to one pixel
        while (true) {
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // Unspecified specs measure the text at its natural width, with no wrapping limit from
            // the parent.
            this.measure(
                    MeasureSpec.makeMeasureSpec(0,
                            MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0,
                            MeasureSpec.UNSPECIFIED));
            int currentWidth = this.getMeasuredWidth();
            if (currentWidth > availableWidth && textSize > 1) {
                textSize--;
            } else {
                break;
            }
        }
        this.setMeasuredDimension(availableWidth, availableHeight);
    }

}
