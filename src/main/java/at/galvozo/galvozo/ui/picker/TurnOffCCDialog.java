/*
 * Single-button notice whose continue button calls turnOFF on the listener and then closes. The
 * listener comes from newInstance or, if null when built, from the host activity, which must
 * implement OnTurnOffListener or the cast fails. Closing the dialog any other way, such as with
 * the back key, gives no callback.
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

public class TurnOffCCDialog extends DialogFragment {

    /**
     * Null after re-creation until onCreateDialog fills it from the activity.
     */
    OnTurnOffListener onTurnOffListener;

    public static TurnOffCCDialog newInstance(OnTurnOffListener onTurnOffListener) {
        TurnOffCCDialog f = new TurnOffCCDialog();
        f.onTurnOffListener = onTurnOffListener;
        return f;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_turn_off_cc, null);
        // A dialog the system re-creates has lost its listener; the host activity is it.
        if (onTurnOffListener == null)
            onTurnOffListener = (OnTurnOffListener) getActivity();

        Button btn_cont = (Button) v.findViewById(R.id.dialog_turn_off_btn_continoue);

        btn_cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The only path that reports back; the listener runs before dismiss.
                onTurnOffListener.turnOFF();
                TurnOffCCDialog.this.dismiss();
            }
        });

        builder.setView(v);

        return builder.create();
    }

    public interface OnTurnOffListener {
        void turnOFF();
    }
}
