/*
 * Edits a time protocol: a chain of entries, each with an activity and an end time. An entry's
 * start is the previous entry's end, or starttime for the first. Editing an end time or deleting
 * an entry calls getDataString. That method rebuilds each end-time timestamp from that row down to
 * the last, and clamps each one to maxTime. checkIfLast appends a blank row once the last row has
 * an activity and still ends before maxTime. Before each time edit or delete, setChaned copies the
 * list, so undo can restore it once.
 */
package at.galvozo.galvozo.adapter;

import android.app.TimePickerDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.model.ProtocolActivity;
import at.galvozo.galvozo.model.ProtokollEntry;
import at.galvozo.galvozo.ui.BasicActivity;
import at.galvozo.galvozo.ui.picker.ActivityPicker;
import at.galvozo.galvozo.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ProtokollAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnProtokollListener {
        void newActivty();
        void protokollChanged();
    }

    /**
     * 24 * 60 * 60 * 1000 ms; added when an end time falls past midnight.
     */
    public static final long ONEDAY = 86400000L;

    public class ExamViewHolder extends RecyclerView.ViewHolder {
        public TextView date;
        public TextView start;
        public EditText end;
        public EditText activty;
        public ImageButton ib_delete;

        public ExamViewHolder(View v) {
            super(v);
            date = (TextView)v.findViewById(R.id.adapter_protokoll_tv_date);
            start = (TextView)v.findViewById(R.id.adapter_protokoll_tv_start);
            end = (EditText)v.findViewById(R.id.adapter_protokoll_et_end);
            activty = (EditText)v.findViewById(R.id.adapter_protokoll_et_activity);
            ib_delete = (ImageButton)v.findViewById(R.id.adapter_protokoll_ib_delete);
        }
    }

    List<ProtokollEntry> protokollEntries;
    /**
     * The snapshot taken by setChaned. undo restores it, then clears it so it applies only once.
     */
    List<ProtokollEntry> lastprotokollEntries;
    long starttime, maxTime;

    BasicActivity context;
    OnProtokollListener onProtokollListener;

    public ProtokollAdapter(List<ProtokollEntry> protokollEntries, long starttime, long maxTime, BasicActivity context, OnProtokollListener onProtokollListener) {
        this.protokollEntries = protokollEntries;
        this.starttime = starttime;
        this.context = context;
        this.onProtokollListener = onProtokollListener;
        this.maxTime = maxTime;
        // If the given list is empty this is checkIfLast(-1), which still appends a blank entry
        // because the size check comes first.
        checkIfLast(protokollEntries.size() -1);
    }

    public ProtokollAdapter(long starttime, long maxTime, BasicActivity context, OnProtokollListener onProtokollListener) {
        protokollEntries = new ArrayList<>();
        this.starttime = starttime;
        this.maxTime = maxTime;
        this.context = context;
        this.onProtokollListener = onProtokollListener;
        // A fresh protocol starts with one blank entry whose end time is 0.
        addNewEntry(0);
    }

    public void updateList(List<ProtokollEntry> protokollEntries) {
        Timber.i("update list");
        this.protokollEntries = new ArrayList<>(protokollEntries);
        notifyDataSetChanged();

        // An empty list gets one blank entry; otherwise a blank entry is appended only where
        // checkIfLast finds the last entry filled and ending before maxTime.
        if(protokollEntries.size() > 0)
            checkIfLast(protokollEntries.size() - 1);
        else
            addNewEntry(0);
    }

    public List<ProtokollEntry> getProtokollEntries() {
        return protokollEntries;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        if(viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_protokoll, parent, false);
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

    private void fillViewHoilderEntry(final ExamViewHolder holder, final int position) {
        // Entries are chained: the first row starts at starttime, and each later row starts at the
        // previous row's end time.
        final ProtokollEntry protokollEntry = getItem(position);
        if(position > 0)
            holder.start.setText(getItem(position - 1).getEndtime());
        else
            holder.start.setText(DateUtil.getDateString(starttime, "HH:mm"));

        holder.date.setText(protokollEntry.getDate());
        // Shows the date only when it differs from the previous row's date, marking a day change.
        // The first row never shows its date.
        if(position > 0 && !protokollEntry.getDate().equals(protokollEntries.get(position - 1).getDate()))
            holder.date.setVisibility(View.VISIBLE);
        else
            holder.date.setVisibility(View.GONE);
        holder.end.setText(protokollEntry.getEndtime());

        holder.activty.setText(protokollEntry.activtyName);
        // The last row is the one still being filled, so it gets no delete button.
        if(position != protokollEntries.size() - 1) {
            holder.ib_delete.setVisibility(View.VISIBLE);
        }else {
            holder.ib_delete.setVisibility(View.INVISIBLE);
        }

        holder.end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                at.galvozo.galvozo.ui.picker.TimePicker.newInstance(holder.end.getText().toString(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        setChaned();
                        final String timeString = DateUtil.addZero(hourOfDay) + ":" + DateUtil.addZero(minute);
                        // Looks the entry up again by identity, because the position captured at
                        // bind time may be stale after rows were removed or added.
                        final int pos = protokollEntries.indexOf(protokollEntry);
                        getDataString(timeString, holder.start.getText().toString(), pos);

                        // check if last and add new
                        if (pos == protokollEntries.size() - 1)
                            checkIfLast(pos);
                    }
                }).show(context.getSupportFragmentManager(), "timepicker");
            }
        });
        holder.activty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityPicker.newInstance(ActivityPicker.getListOfActivities(context), new ActivityPicker.OnActivtySelectedListener() {
                    @Override
                    public void onActivitySelected(ProtocolActivity protocolActivitye) {
                        // A new activity on the last row can allow checkIfLast to append the next
                        // blank row.
                        final int pos = protokollEntries.indexOf(protokollEntry);
                        protokollEntry.activtyID = protocolActivitye.key;
                        protokollEntry.activtyName = protocolActivitye.name;
                        notifyItemChanged(pos);
                        checkIfLast(pos);
                    }
                }).show(context.getSupportFragmentManager(), "personpicker");
            }
        });
        holder.ib_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChaned();
                // Removes by identity, then recalculates starting at the same index. That index
                // now holds the following row, and it receives the removed row's end and start
                // texts.
                final int pos = protokollEntries.lastIndexOf(protokollEntry);
                protokollEntries.remove(protokollEntry);
                notifyItemRemoved(pos);
                getDataString(holder.end.getText().toString(), holder.start.getText().toString(), pos);
            }
        });
    }

    public void undo() {
        if(lastprotokollEntries != null) {
            updateList(lastprotokollEntries);
            lastprotokollEntries = null;
        }
    }

    public ProtokollEntry getItem(int position) {
        return protokollEntries.get(position);
    }

    @Override
    public int getItemCount() {
        return protokollEntries != null ? protokollEntries.size() : 0;
    }

    /**
     * Works only for position >= 0. When end is earlier than start (start 23:30, end 01:15), the
     * time belongs to the next day, so a day is added. The base day is starttime for row 0,
     * otherwise the previous row's date. The end text is appended to the date pattern, so the
     * stored end combines that day with the entered time. Anything later than maxTime is clamped,
     * with a toast. The method then recurses into the next row with that row's end and this row's
     * end as the start, so a change ripples down to the last row.
     */
    private void getDataString(String end, String start, int position) {
        if(position >=0) {
            boolean isNextDay = DateUtil.isDate1BeforeDate2(end, start, "HH:mm");
            long baseTime = position == 0 ? starttime : DateUtil.getTSFromString(protokollEntries.get(position - 1).getDate(), "dd.MM.yyyy");
            if(isNextDay)
                baseTime += ONEDAY;

            String date = DateUtil.getDateString(baseTime , "dd.MM.yyyy " + end);
            protokollEntries.get(position).setEndtime(date);
            if(protokollEntries.get(position).endtime > maxTime) {
                protokollEntries.get(position).endtime = maxTime;
                Toast.makeText(context, "\u00fcber der endzeit!", Toast.LENGTH_SHORT).show();
            }
            notifyItemChanged(position);

            Timber.i("pos %s, date %s, timestamp %s", position, date, protokollEntries.get(position).endtime);
            if(position < protokollEntries.size() - 1)
                getDataString(protokollEntries.get(position + 1).getEndtime(), end, position + 1);
        }
    }

    /**
     * Deep-copies every entry before a change, so undo restores the old end times and activities.
     */
    private void setChaned() {
        Timber.i("set changed");
        lastprotokollEntries = new ArrayList<>();
        for(ProtokollEntry protokollEntry : protokollEntries)
            lastprotokollEntries.add(new ProtokollEntry(protokollEntry));
        onProtokollListener.protokollChanged();
    }

    /**
     * Appends a blank row only under three conditions: the last entry ends before maxTime,
     * position is the last index, and that entry has a non-empty activity. The new row's end time
     * is the last end time if that lies in the future, otherwise 0. An empty list always gets a
     * blank row.
     */
    private void checkIfLast(int position) {
        if(protokollEntries.size() > 0) {
            if(protokollEntries.get(protokollEntries.size() -1).endtime < maxTime) {
                if (position == protokollEntries.size() - 1 && !protokollEntries.get(position).activtyName.isEmpty()) {
                    if (System.currentTimeMillis() < protokollEntries.get(protokollEntries.size() - 1).endtime)
                        addNewEntry(protokollEntries.get(protokollEntries.size() - 1).endtime);
                    else
                        addNewEntry(0);
                }
            }
        } else
            addNewEntry(0);
    }

    private void addNewEntry(long endtime) {
        // Every appended row notifies the listener and redraws the whole list.
        protokollEntries.add(new ProtokollEntry(endtime));
        onProtokollListener.newActivty();
        notifyDataSetChanged();
    }
}
