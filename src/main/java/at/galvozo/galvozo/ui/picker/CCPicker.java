package at.galvozo.galvozo.ui.picker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import at.galvozo.galvozo.R;

/**
 * Dialog for typing the device's Bluetooth name when its QR code can't be scanned. The name is
 * delivered to the listener as typed, without surrounding spaces.
 */
public class CCPicker extends DialogFragment {

    OnCCEnteredListener onCCEnteredListener;

    public static CCPicker newInstance(OnCCEnteredListener onCCEnteredListener) {
        CCPicker f = new CCPicker();
        f.onCCEnteredListener = onCCEnteredListener;
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_cc_picker, null);
        final EditText et_name = (EditText) v.findViewById(R.id.dialog_cc_picker_et);

        // Enter submits and closes at once; returning true consumes the key so the EditText does
        // not handle it too.
        et_name.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On the "enter" key submit and close
                if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                    checkInputAndClose(et_name.getText().toString());
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        openKeyboard(et_name);

        builder.setView(v)
                .setPositiveButton(R.string.adopt, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        checkInputAndClose(et_name.getText().toString());
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Do Nothing
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * The device name is compared exactly, so surrounding spaces are cut off. Empty input is
     * ignored and the listener is not called.
     */
    private void checkInputAndClose(String input) {
        String deviceName = input.trim();
        if (!deviceName.isEmpty()) {
            onCCEnteredListener.ccEntered(deviceName);
        }
    }

    /**
     * Posted so focus and the keyboard request happen after the view is attached.
     */
    private void openKeyboard(final EditText et) {

        et.post(new Runnable() {
            @Override
            public void run() {
                et.requestFocus();
                InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    public interface OnCCEnteredListener {
        public void ccEntered(String deviceName);
    }
}
