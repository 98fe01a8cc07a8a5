/*
 * Asks for a number in a single text field and passes it to a listener as an int. The field's
 * length is capped at maxSize characters, and the keyboard is opened once the view is attached.
 * Enter or the Adopt button hands the text to checkInputAndClose, which ignores empty input.
 */
package at.galvozo.galvozo.ui.picker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import at.galvozo.galvozo.R;

public class NumberPicker extends DialogFragment{

    OnNumberEnteredListener onNumberEnteredListener;
    int maxSize;

    public static NumberPicker newInstance(int maxSize, OnNumberEnteredListener onNumberEnteredListener) {
        NumberPicker f = new NumberPicker();
        f.onNumberEnteredListener = onNumberEnteredListener;
        f.maxSize = maxSize;
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_number_picker, null);
        final EditText et_number = (EditText) v.findViewById(R.id.dialog_number_picker_et);


        // setFilters replaces any filters set by the layout. With maxSize 3, at most three
        // characters fit, so the largest all-digit value is 999.
        et_number.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxSize)});

        et_number.setOnKeyListener(new View.OnKeyListener() {
            // The key's action is not checked. Enter bypasses the dialog buttons, so it submits
            // and then dismisses the dialog itself. Returning true keeps the key out of the field.
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On the "enter" key submit and close
                if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                    checkInputAndClose(et_number.getText().toString());
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        openKeyboard(et_number);

        // AlertDialog buttons close the dialog after their click handler runs, so Adopt submits
        // and Cancel closes without further code.
        builder.setView(v)
                .setPositiveButton(R.string.adopt, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        checkInputAndClose(et_number.getText().toString());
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


    private void checkInputAndClose(String input) {
        // Integer.valueOf reads base-10 text. Text that is not an integer, or that is outside int
        // range, throws NumberFormatException.
        if (!input.isEmpty()) {
            onNumberEnteredListener.numberEntered(Integer.valueOf(input));
        }
    }


    private void openKeyboard(final EditText et) {

        // Posted so the focus and keyboard requests run after the field is attached to the shown
        // dialog. The cursor is placed at the end of any text.
        et.post(new Runnable() {
            @Override
            public void run() {
                et.requestFocus();
                et.setSelection(et.getText().length());
                InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
            }
        });


    }

    public interface OnNumberEnteredListener {
        public void numberEntered(int number);
    }
}
