package at.galvozo.galvozo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.model.ExaminationDownload;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * One RecyclerView matches one adapter class. The RecyclerView.ViewHolder class provides a reference
 * to the TextView of the layout of the adapter item (in this context one row on your list.)
 */
public class DownloadPickerAdapter extends RecyclerView.Adapter<DownloadPickerAdapter.DownloadPickerHolder> {

    /**
     * Each row shows one download's resultType. The list passed in is kept as is, not copied.
     */
    List<ExaminationDownload> examinationDownloads;

    OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void downloadSelected(ExaminationDownload examinationDownload, int position);
    }

    Context context;
    InputMethodManager imm;

    // Create a new data object which contains a textview and has the necessary click listener
    public class DownloadPickerHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public DownloadPickerHolder(View v) {
            super(v);

            // The inflated row's root must itself be a TextView, or this cast throws.
            textView = (TextView) v;

            //we need only the textview, since only one view inside an item
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Timber.i("ActivityPickerHolder onClick, %s, %s", getAdapterPosition(), getItemCount());
                    // The position is read at click time, so it reflects the row's current place
                    // after updates.
                    onItemClickListener.downloadSelected(examinationDownloads.get(getAdapterPosition()), getAdapterPosition());
                }
            });
        }
    }

    // Constructor
    public DownloadPickerAdapter(List<ExaminationDownload> downloads, OnItemClickListener onItemClickListener, Context context) {
        this.examinationDownloads = downloads;
        this.onItemClickListener = onItemClickListener;
        this.context = context;
        imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Replaces the whole list and redraws every row.
     */
    public void updateList(List<ExaminationDownload> examinationDownloads) {
        this.examinationDownloads = new ArrayList<>();
        this.examinationDownloads = examinationDownloads;
        notifyDataSetChanged();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public DownloadPickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view by inflating the row item xml.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_download_picker, parent, false);
        // Set the view to the ViewHolder
        return new DownloadPickerHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(DownloadPickerHolder holder, int position) {
        // - get data from your itemsData at this position
        // - replace the contents of the view with that itemsData

        ExaminationDownload examinationDownload = getItem(position);
        // Only the text is set; the row has no other state to reset on recycling.
        holder.textView.setText(examinationDownload.resultType);

    }

    public ExaminationDownload getItem(int position) {
        return examinationDownloads.get(position);
    }

    // Return the size of your data set (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return examinationDownloads != null ? examinationDownloads.size() : 0;
    }
}
