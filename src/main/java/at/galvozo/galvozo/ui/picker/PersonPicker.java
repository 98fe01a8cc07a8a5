/*
 * Shows names as a multi-choice list, pre-checked from a given selection, and hands the final
 * selection to a listener when Adopt is pressed. Each check toggle edits the fragment's own list
 * of selected names, and Cancel leaves it unreported. Names are matched by string equality, so the
 * selection holds names, not positions.
 */
package at.galvozo.galvozo.ui.picker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import at.galvozo.galvozo.R;

import java.util.ArrayList;
import java.util.List;

public class PersonPicker extends DialogFragment {

    CharSequence names[];
    OnPersonSelectedListener onPersonSelectedListener;
    List<String> selectedPersons;

    public static PersonPicker newInstance(Context context, List<String> names, List<String> selectedPersons, OnPersonSelectedListener onPersonSelectedListener) {
        PersonPicker f = new PersonPicker();
        // The array holds the list's elements in the list's order; each index is one dialog row.
        f.names = names.toArray(new CharSequence[names.size()]);


        // A non-empty list is copied, so the caller's list stays as it is until Adopt; null or
        // empty starts a fresh list.
        if (selectedPersons != null && selectedPersons.size() > 0) {
            f.selectedPersons = new ArrayList<>(selectedPersons);
        } else {
            f.selectedPersons = new ArrayList<>();
        }

        f.onPersonSelectedListener = onPersonSelectedListener;
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


        builder.setTitle(R.string.persons)
                .setMultiChoiceItems(names, getSelectedItems(), new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        String name = names[which].toString();

                        // Checking appends the name. Unchecking removes one occurrence of it, and
                        // a name not in the list is ignored.
                        if (isChecked) {
                            // If the user checked the item, add it to the selected items
                            selectedPersons.add(name);
                        } else if (selectedPersons.contains(name)) {
                            // Else, if the item is already in the array, remove it
                            selectedPersons.remove(name);
                        }


                    }
                })

                .setPositiveButton(R.string.adopt, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Passes the working list itself, not a copy, so it reflects every toggle
                        // made since the dialog opened.
                        onPersonSelectedListener.selectedPersons(selectedPersons);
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
     * Builds the checked-state array the dialog needs, one flag per name. With names A, B, C and
     * selection [C], it returns false, false, true. Selected names that are not in names are
     * ignored. With no selection it returns null, which setMultiChoiceItems treats as nothing
     * checked.
     */
    private boolean[] getSelectedItems() {

        if (selectedPersons != null && selectedPersons.size() > 0) {
            boolean[] b = new boolean[names.length];

            for (int i = 0; i < names.length; i++) {
                if (selectedPersons.contains(names[i])) {
                    b[i] = true;
                } else {
                    b[i] = false;
                }
            }
            return b;
        } else {
            return null;
        }
    }

    /**
     * Receives the names checked when Adopt was pressed; the list may be empty.
     */
    public interface OnPersonSelectedListener {
        public void selectedPersons(List<String> persons);
    }
}
