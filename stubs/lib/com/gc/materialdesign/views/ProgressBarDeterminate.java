package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Stands in for ProgressBarDeterminate of the materialdesign library (com.gc.materialdesign),
 * which no registry here serves. A horizontal bar from 0 to 100, set with setProgress.
 */
public class ProgressBarDeterminate extends ProgressBar {

    public ProgressBarDeterminate(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }
}
