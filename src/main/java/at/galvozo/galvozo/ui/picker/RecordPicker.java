/*
 * Shows a dialog listing RecordInfoPackage entries in a RecyclerView, passes the tapped entry to a
 * caller-supplied callback and then closes itself. newInstance stores the callback and the list on
 * fields, and onCreateDialog wraps that same list in a RecordPickerAdapter. newRecord appends to
 * the list and, once the dialog has been built, pushes the list to the adapter again, so records
 * can arrive while the dialog is open. The adapter calls back into recordSelected, which forwards
 * the entry to OnRecordSelected and dismisses.
 */
package at.galvozo.galvozo.ui.picker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.adapter.RecordPickerAdapter;
import at.galvozo.galvozo.util.btpackage.RecordInfoPackage;

import java.util.List;

public class RecordPicker extends DialogFragment implements RecordPickerAdapter.OnItemClickListener {
    /**
     * Held by reference, so newRecord adds to the caller's own list object.
     */
    List<RecordInfoPackage> recordInfoPackageList;
    OnRecordSelected onRecordSelected;
    /**
     * Stays null until onCreateDialog runs, which is why newRecord checks it before use.
     */
    RecordPickerAdapter recordPickerAdapter;


    /**
     * Both values are kept only on this instance; nothing is written to the fragment arguments.
     */
    public static RecordPicker newInstance(RecordPicker.OnRecordSelected onRecordSelected, List<RecordInfoPackage> recordInfoPackageList) {
        RecordPicker f = new RecordPicker();

        f.onRecordSelected = onRecordSelected;
        f.recordInfoPackageList = recordInfoPackageList;

        return f;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_activity, null);

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.dialog_activity_rv);

        recordPickerAdapter = new RecordPickerAdapter(recordInfoPackageList, this, getActivity().getBaseContext());
        recordPickerAdapter.updateList(recordInfoPackageList);

        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(recordPickerAdapter);
        recyclerView.setFocusableInTouchMode(true);
        // Posted rather than run directly, because during onCreateDialog getDialog() does not yet
        // return the dialog being built; by the time the queued runnable runs, the dialog returned
        // below is attached.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // let the dialog take focus and show the soft keyboard
                getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }
        });


        builder.setView(v)
                .setTitle(getString(R.string.load_records));


        return builder.create();
    }

    /**
     * Called before the dialog exists, this only grows the list, and the adapter picks up the
     * whole list when onCreateDialog creates it.
     */
    public void newRecord(RecordInfoPackage recordInfoPackage) {
        recordInfoPackageList.add(recordInfoPackage);
        if (recordPickerAdapter != null)
            recordPickerAdapter.updateList(recordInfoPackageList);
    }

    public interface OnRecordSelected {
        void onRecordSelected(RecordInfoPackage recordInfoPackage);
    }

    @Override
    public void recordSelected(RecordInfoPackage recordInfoPackage, int position) {
        onRecordSelected.onRecordSelected(recordInfoPackage);
        dismiss();
    }
}
