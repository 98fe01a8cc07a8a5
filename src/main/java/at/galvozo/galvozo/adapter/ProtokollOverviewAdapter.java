/*
 * Shows the protocol entries read-only, with the same row layout rules as the editable adapter.
 * Each row's start is the previous row's end, or starttime for the first row. The date appears
 * only where it changes from the row above. The list is null until updateList supplies one, and
 * until then no rows are shown.
 */
package at.galvozo.galvozo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.model.ProtokollEntry;
import at.galvozo.galvozo.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class ProtokollOverviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public class ExamViewHolder extends RecyclerView.ViewHolder {
        public TextView date;
        public TextView start;
        public TextView end;
        public TextView activty;

        public ExamViewHolder(View v) {
            super(v);
            date = (TextView)v.findViewById(R.id.adapter_protokoll_overview_tv_date);
            start = (TextView)v.findViewById(R.id.adapter_protokoll_overview_tv_start);
            end = (TextView)v.findViewById(R.id.adapter_protokoll_overview_tv_end);
            activty = (TextView)v.findViewById(R.id.adapter_protokoll_overview_tv_activity);
        }
    }

    /**
     * Null until updateList runs, so getItemCount returns 0 before that.
     */
    List<ProtokollEntry> protokollEntries = null;

    long starttime;

    public ProtokollOverviewAdapter(long starttime) {
        this.starttime = starttime;
    }

    public void updateList(List<ProtokollEntry> protokollEntries) {
        this.protokollEntries = new ArrayList<>();
        // Keeps the caller's list itself rather than a copy, so later changes to it show after the
        // next notify.
        this.protokollEntries = protokollEntries;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        if(viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_protokoll_overview, parent, false);
            vh = new ExamViewHolder(v);
        }

        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        // add viewtype for start object
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(getItemViewType(position) == 1) {
            fillViewHoilderEntry((ExamViewHolder) holder, position);
        }
    }

    /**
     * Row 0 starts at starttime formatted as HH:mm. Later rows start at the previous entry's end
     * time. The date is hidden on the first row and wherever it matches the row above.
     */
    private void fillViewHoilderEntry(ExamViewHolder holder, final int position) {
        final ProtokollEntry protokollEntry = getItem(position);
        if(position > 0)
            holder.start.setText(getItem(position - 1).getEndtime());
        else
            holder.start.setText(DateUtil.getDateString(starttime, "HH:mm"));

        holder.date.setText(protokollEntry.getDate());
        if(position > 0 && !protokollEntry.getDate().equals(protokollEntries.get(position - 1).getDate()))
            holder.date.setVisibility(View.VISIBLE);
        else
            holder.date.setVisibility(View.GONE);
        holder.end.setText(protokollEntry.getEndtime());

        holder.activty.setText(protokollEntry.activtyName);
    }

    public ProtokollEntry getItem(int position) {
        return protokollEntries.get(position);
    }

    @Override
    public int getItemCount() {
        return protokollEntries != null ? protokollEntries.size() : 0;
    }
}
