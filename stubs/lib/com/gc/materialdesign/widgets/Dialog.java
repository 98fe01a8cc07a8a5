package com.gc.materialdesign.widgets;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stands in for the Dialog widget of the materialdesign library (com.gc.materialdesign), which no
 * registry here serves. A modal dialog with a title, a message, an accept button and, when one is
 * added, a cancel button; both buttons close it. The views are built in code.
 */
public class Dialog extends android.app.Dialog {

    private final String title;
    private final String message;
    private String cancelText;
    private View.OnClickListener onAcceptButtonClickListener;
    private Button buttonAccept;

    public Dialog(Context context, String title, String message) {
        super(context);
        this.title = title;
        this.message = message;
    }

    /**
     * Must be called before show(); the button only dismisses the dialog.
     */
    public void addCancelButton(String text) {
        cancelText = text;
    }

    /**
     * Runs after the dialog is dismissed by the accept button.
     */
    public void setOnAcceptButtonClickListener(View.OnClickListener listener) {
        onAcceptButtonClickListener = listener;
    }

    /**
     * Null until show() has built the views.
     */
    public Button getButtonAccept() {
        return buttonAccept;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (24 * getContext().getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding / 3);

        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextSize(20);
        layout.addView(titleView);

        TextView messageView = new TextView(getContext());
        messageView.setText(message);
        messageView.setPadding(0, padding / 2, 0, padding / 2);
        layout.addView(messageView);

        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setGravity(Gravity.END);
        if (cancelText != null) {
            Button buttonCancel = new Button(getContext());
            buttonCancel.setText(cancelText);
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            buttons.addView(buttonCancel);
        }
        buttonAccept = new Button(getContext());
        buttonAccept.setText(android.R.string.ok);
        buttonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onAcceptButtonClickListener != null) {
                    onAcceptButtonClickListener.onClick(v);
                }
            }
        });
        buttons.addView(buttonAccept);
        layout.addView(buttons);

        setContentView(layout);
    }
}
