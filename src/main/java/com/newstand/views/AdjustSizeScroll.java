/*
 * A ScrollView whose height can be capped. setMaxHeight requests a new layout so that a changed
 * cap applies at once, and -1 means no cap.
 */
package com.newstand.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class AdjustSizeScroll extends ScrollView {
    private int maxHeight = -1;

    public AdjustSizeScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight >= 0) {
            // The parent's height spec is replaced rather than combined: a cap of 300 allows up to
            // 300 even when the parent offered at most 200.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
