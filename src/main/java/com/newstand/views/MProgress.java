/*
 * A ProgressBar inflated from layout XML that starts in indeterminate mode, so no progress value
 * needs setting.
 */
package com.newstand.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class MProgress extends ProgressBar {

    public MProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
