/*
 * Lets the user pick one examination download from a list in a dialog and passes it to a listener.
 * newInstance stores the list and the listener, onCreateDialog binds them to a RecyclerView
 * through DownloadPickerAdapter, and downloadSelected forwards a non-null choice and closes the
 * dialog.
 */
package at.galvozo.galvozo.ui.picker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.adapter.DownloadPickerAdapter;
import at.galvozo.galvozo.model.ExaminationDownload;

import java.util.List;

public class DownloadPicker extends DialogFragment implements DownloadPickerAdapter.OnItemClickListener {

    List<ExaminationDownload> downloads;
    OnDownLoadSelectedListener onDownLoadSelectedListener;
    ExaminationDownload examinationDownload;

    public static DownloadPicker newInstance(List<ExaminationDownload> downloads, OnDownLoadSelectedListener onDownLoadSelectedListener) {
        DownloadPicker f = new DownloadPicker();
        f.onDownLoadSelectedListener = onDownLoadSelectedListener;
        f.downloads = downloads;
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Reuses the activity dialog layout and its RecyclerView id, with a downloads title set
        // below.
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_activity, null);

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.dialog_activity_rv);
        // The fragment is the adapter's click listener, so a tapped row comes back through
        // downloadSelected.
        DownloadPickerAdapter downloadPickerAdapter = new DownloadPickerAdapter(downloads, this, getActivity().getBaseContext());


        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(downloadPickerAdapter);

        // work around if not focusable
        recyclerView.setFocusableInTouchMode(true);
        // Runs after the dialog window exists. Clearing these flags lets the window take focus and
        // show the soft keyboard.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                getDialog().getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }
        });
        builder.setView(v).setTitle(R.string.downloads);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void downloadSelected(ExaminationDownload examinationDownload, int position) {
        this.examinationDownload = examinationDownload;
        if (examinationDownload != null) {
            onDownLoadSelectedListener.onDownloadSelected(examinationDownload);
            dismiss();
        }
    }

    public interface OnDownLoadSelectedListener {
        public void onDownloadSelected(ExaminationDownload examinationDownload);
    }
}
