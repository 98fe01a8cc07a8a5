package com.gc.materialdesign.widgets;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stands in for the SnackBar widget of the materialdesign library (com.gc.materialdesign), which
 * no registry here serves. A bar with a text and one button along the bottom of the activity; it
 * goes away after the dismiss timer or when its button is pressed, which also runs the listener.
 * The views are built in code.
 */
public class SnackBar {

    private final Activity activity;
    private final String text;
    private final String buttonText;
    private final View.OnClickListener onClickListener;
    private int dismissTimer = 3000;
    private View view;

    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public SnackBar(Activity activity, String text, String buttonText, View.OnClickListener onClickListener) {
        this.activity = activity;
        this.text = text;
        this.buttonText = buttonText;
        this.onClickListener = onClickListener;
    }

    /**
     * Time in ms the bar stays up after show().
     */
    public void setDismissTimer(int dismissTimer) {
        this.dismissTimer = dismissTimer;
    }

    public void show() {
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);

        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.DKGRAY);
        bar.setPadding(padding, 0, padding / 2, 0);

        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        bar.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        Button button = new Button(activity);
        button.setText(buttonText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });
        bar.addView(button);

        view = bar;
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        view.postDelayed(dismissTask, dismissTimer);
    }

    /**
     * Does nothing when the bar is not showing, e.g. when the timer already took it away.
     */
    public void dismiss() {
        if (view != null) {
            view.removeCallbacks(dismissTask);
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            view = null;
        }
    }
}
