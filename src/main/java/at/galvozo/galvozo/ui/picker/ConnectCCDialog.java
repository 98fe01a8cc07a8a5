package at.galvozo.galvozo.ui.picker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import at.galvozo.galvozo.R;

/**
 * Non-cancelable yes/no dialog whose only exits shown here are its two buttons. Each button
 * reports an answer before dismissing.
 */
public class ConnectCCDialog extends DialogFragment {

    // Use this instance of the interface to deliver action events
    OnDialogCCListener onDialogCCListener;

    public static ConnectCCDialog newInstance(OnDialogCCListener onDialogCCListener) {
        ConnectCCDialog f = new ConnectCCDialog();
        f.onDialogCCListener = onDialogCCListener;
        return f;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // A dialog the system re-creates has lost its listener; the host activity must be it.
        if (onDialogCCListener == null)
            onDialogCCListener = (OnDialogCCListener) getActivity();
        // Back key and outside touches do not close the dialog, so the user must pick one of the
        // two buttons.
        setCancelable(false);
        View v = inflater.inflate(R.layout.dialog_connect_cc, null);
        Button btn_cancel = (Button) v.findViewById(R.id.dialog_connect_cancel);
        Button btn_cont = (Button) v.findViewById(R.id.dialog_connect_continoue);



        // These buttons come from the custom layout, not from the AlertDialog, so they must call
        // dismiss() themselves.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDialogCCListener.onAnswer(false);
                dismiss();
            }
        });

        btn_cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDialogCCListener.onAnswer(true);
                dismiss();
            }
        });

        builder.setView(v);
        // Create the AlertDialog object and return it
        return builder.create();
    }


    public interface OnDialogCCListener {
        public void onAnswer(boolean answer);
    }
}
