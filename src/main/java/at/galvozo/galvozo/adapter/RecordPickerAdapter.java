/*
 * Shows a list of RecordInfoPackage entries in a RecyclerView, one row per entry with the patient
 * name and time text, and reports a tapped row to the OnItemClickListener given at construction.
 * The list can be swapped at any time through updateList; the adapter holds the given list
 * reference and redraws every row.
 */
package at.galvozo.galvozo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.util.btpackage.RecordInfoPackage;

import java.util.List;

public class RecordPickerAdapter extends RecyclerView.Adapter<RecordPickerAdapter.RecordPickerHolder> {

    List<RecordInfoPackage> recordInfoPackageList;
    OnItemClickListener onItemClickListener;
    Context context;

    public RecordPickerAdapter(List<RecordInfoPackage> recordInfoPackageList, OnItemClickListener onItemClickListener, Context context) {
        this.recordInfoPackageList = recordInfoPackageList;
        this.onItemClickListener = onItemClickListener;
        this.context = context;
    }

    public void updateList(List<RecordInfoPackage> recordInfoPackageList){
        this.recordInfoPackageList = recordInfoPackageList;
        // Redraws all rows, because no per-item change information is available.
        notifyDataSetChanged();
    }

    @Override
    public RecordPickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_record_picker, parent, false);
        return new RecordPickerHolder(v);
    }

    @Override
    public void onBindViewHolder(RecordPickerHolder holder, final int position) {
        final RecordInfoPackage recordInfoPackage = getItem(position);
        holder.tv_name.setText(recordInfoPackage.getPatientName());
        holder.tv_time.setText(recordInfoPackage.getTimeInfo());
        ((LinearLayout) holder.tv_name.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.recordSelected(recordInfoPackage, position);
            }
        });

    }

    /**
     * Assumes a non-null list and 0 <= position < size; RecyclerView only asks for positions below
     * getItemCount.
     */
    public RecordInfoPackage getItem(int position) {
        return recordInfoPackageList.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be created before any data arrives.
        return recordInfoPackageList != null ? recordInfoPackageList.size() : 0;
    }


    public class RecordPickerHolder extends RecyclerView.ViewHolder {

        public TextView tv_name, tv_time;

        public RecordPickerHolder(View v) {
            super(v);

            tv_name = (TextView) v.findViewById(R.id.adapter_record_name_tv);
            tv_time = (TextView) v.findViewById(R.id.adapter_record_time_tv);

        }
    }


    /**
     * Receives the bound item and the adapter position that was current when the row was bound.
     */
    public interface OnItemClickListener {
        public void recordSelected(RecordInfoPackage recordInfoPackage, int position);
    }


}
