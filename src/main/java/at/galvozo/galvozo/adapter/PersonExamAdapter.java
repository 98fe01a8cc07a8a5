/*
 * Shows a person's examinations as rows of date, type and status text. The status text and colour
 * come from the examination's integer status. Resource colours and status strings are read once in
 * the constructor. updateList swaps the backing list and redraws every row. A tap on a row reports
 * the examination at the holder's position, with that position, to the listener.
 */
package at.galvozo.galvozo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.model.Examination;
import at.galvozo.galvozo.model.ExaminationIndex;

import java.io.Serializable;
import java.util.List;

import timber.log.Timber;

public class PersonExamAdapter extends RecyclerView.Adapter<PersonExamAdapter.PersonExamViewHolder> {

    /**
     * Registers itself as the click listener of the whole row view, so a tap anywhere on the row
     * counts.
     */
    public class PersonExamViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView date;
        public TextView type;
        public TextView status;

        public PersonExamViewHolder(View v) {
            super(v);
            date = (TextView)v.findViewById(R.id.adapter_person_exam_tv_date);
            type = (TextView)v.findViewById(R.id.adapter_person_exam_tv_type);
            status = (TextView)v.findViewById(R.id.adapter_person_exam_tv_status);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reads the item from the adapter's current list at click time, so a tap after
            // updateList reports an item from the new list.
            onItemClickListener.examinationSelected(examinations.get(getPosition()), getPosition());
        }
    }

    /**
     * Serializable, so an implementation can go wherever a Serializable value is required.
     */
    public interface OnItemClickListener extends Serializable {
        void examinationSelected(ExaminationIndex examinationIndex, int position);
    }

    /**
     * Colours resolved from resources once, so binding does no resource lookups.
     */
    int green;
    int red;
    int blue;
    List<ExaminationIndex> examinations;
    /**
     * One label per status code from 1 to 6, with code n at index n-1.
     */
    String [] statusStrings;

    OnItemClickListener onItemClickListener;

    public PersonExamAdapter(List<ExaminationIndex> examinations, OnItemClickListener onItemClickListener, Context context) {
        this.examinations = examinations;
        this.onItemClickListener = onItemClickListener;
        this.green = context.getResources().getColor(R.color.green);
        this.red = context.getResources().getColor(R.color.red);
        this.blue = context.getResources().getColor(R.color.ColorPrimary);
        this.statusStrings = context.getResources().getStringArray(R.array.status);
    }

    public void updateList(List<ExaminationIndex> examinations) {
        Timber.i("update list person exam %s", examinations.size());
        this.examinations = examinations;
        notifyDataSetChanged();
    }

    @Override
    public PersonExamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_person_examination, parent, false);
        return new PersonExamViewHolder(v);
    }

    /**
     * Maps codes 1 to 6 to labels; for example, status 3 reads statusStrings[2]. Zero, negative or
     * larger codes give an empty string. The array needs at least six entries.
     */
    private String getStatus(int status) {
        if(status > 0 && status <= 6)
            return statusStrings[status - 1];
        return "";
    }

    /**
     * The open, in-progress and evaluation-in-progress statuses show the primary colour, and done
     * shows green. Any other code shows red, including codes that have no label.
     */
    private int getStatusColor(int status) {
        final int color;
        switch (status) {
            case Examination.STATUS_OPEN: color = blue;
                break;
            case Examination.STATUS_INPROGRESS: color = blue;
                break;
            case Examination.STATUS_DONE: color = green;
                break;
            case Examination.STATUS_EVALUATION_INPROGRESS: color = blue;
                break;
            default: color = red;
        }
        return color;
    }

    @Override
    public void onBindViewHolder(PersonExamViewHolder holder, final int position) {
        ExaminationIndex examinationIndex = getItem(position);
        holder.date.setText(examinationIndex.date);
        holder.type.setText(examinationIndex.type);

        final String status = getStatus(examinationIndex.status);
        holder.status.setText(status);
        holder.status.setTextColor(getStatusColor(examinationIndex.status));
    }

    public ExaminationIndex getItem(int position) {
        return examinations.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return examinations != null ? examinations.size() : 0;
    }
}
