/*
 * Confirms stopping an exam. The cancel button calls examStopped on the listener and closes the
 * dialog, and the continue button closes it without a callback. The listener comes from
 * newInstance or, when the field is still null at build time, from the host activity. That
 * activity must then implement OnExamStoppedListsner, or the cast throws ClassCastException.
 */
package at.galvozo.galvozo.ui.picker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import at.galvozo.galvozo.R;

public class StopExamDialog extends DialogFragment {

    /**
     * Null after the system re-creates the fragment, until onCreateDialog fills it from the
     * activity.
     */
    OnExamStoppedListsner onExamStoppedListsner;

    public static StopExamDialog newInstance(OnExamStoppedListsner onExamStoppedListsner) {
        StopExamDialog f = new StopExamDialog();
        f.onExamStoppedListsner = onExamStoppedListsner;
        return f;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_stop_exam, null);
        // A dialog the system re-creates has lost its listener; the host activity is it.
        if (onExamStoppedListsner == null)
            onExamStoppedListsner = (OnExamStoppedListsner) getActivity();

        Button btn_cancel = (Button) v.findViewById(R.id.dialog_exam_cancel);
        Button btn_cont = (Button) v.findViewById(R.id.dialog_exam_continoue);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel-id button is the one that ends the exam; the listener is told first,
                // then the dialog closes.
                onExamStoppedListsner.examStopped();
                StopExamDialog.this.dismiss();
            }
        });
        btn_cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StopExamDialog.this.dismiss();
            }
        });

        builder.setView(v);

        return builder.create();
    }

    /**
     * The contract a host activity implements to receive the stop request.
     */
    public interface OnExamStoppedListsner {
        void examStopped();
    }
}
