/*
 * Two-step dialog for a wrong CC mode. In the first step, cancel reports
 * continueExamination(false) and closes. Continue does not close; instead it switches to a hint
 * step. That step hides cancel, shows a manual-picking hint and rebinds continue so the next tap
 * reports continueExamination(true) and closes. The views are kept on fields so showhint can reach
 * them, which means showhint works only after onCreateDialog has set them.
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
import android.widget.TextView;

import at.galvozo.galvozo.R;

public class WrongCCModeDialog extends DialogFragment {
    OnWrongCCListener onWrongCCListener;

    /**
     * Filled in onCreateDialog and later read by showhint; they are null before that.
     */
    TextView tv_hint;

    Button btn_cancel;
    Button btn_cont;

    public static WrongCCModeDialog newInstance(OnWrongCCListener onWrongCCListener) {
        WrongCCModeDialog f = new WrongCCModeDialog();
        f.onWrongCCListener = onWrongCCListener;

        return f;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_wrong_cc, null);
        // A dialog the system re-creates has lost its listener; the host activity is it.
        if (onWrongCCListener == null)
            onWrongCCListener = (OnWrongCCListener) getActivity();

        tv_hint = (TextView) v.findViewById(R.id.dialog_wrong_cc_hint);
        btn_cancel = (Button) v.findViewById(R.id.dialog_wrong_cc_cancel);
        btn_cont = (Button) v.findViewById(R.id.dialog_wrong_cc_continoue);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining in the first step means no manual picking.
                onWrongCCListener.continueExamination(false);
                WrongCCModeDialog.this.dismiss();
            }
        });
        btn_cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap only moves to the hint step and leaves the dialog open.
                showhint();
            }
        });

        builder.setView(v);

        return builder.create();
    }

    /**
     * Sets a new listener on the continue button, replacing the first-step one, so only the
     * hint-step action runs on later taps.
     */
    private void showhint() {
        btn_cancel.setVisibility(View.GONE);
        tv_hint.setText(getActivity().getString(R.string.wrong_cc_hint_manuel_picking));
        btn_cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reached only from the hint step, so true means the user confirmed manual
                // picking.
                onWrongCCListener.continueExamination(true);
                WrongCCModeDialog.this.dismiss();
            }
        });
    }

    /**
     * manualPicking is false when the user declines in the first step and true when they confirm
     * in the hint step.
     */
    public interface OnWrongCCListener {
        void continueExamination(boolean manualPicking);
    }
}
