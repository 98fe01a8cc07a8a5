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

import java.util.List;

/**
 * One RecyclerView matches one adapter class. The RecyclerView.ViewHolder class provides a reference
 * to the TextView of the layout of the adapter item (in this context one row on your list.)
 */
public class ExamAdapter extends RecyclerView.Adapter<ExamAdapter.ExamViewHolder> {

    List<ExaminationIndex> examinations;

    OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        public void examinationSelected(ExaminationIndex exam, int position);
    }

    /**
     * Labels for status codes 1 to 6 in that order, so the status array needs at least six
     * entries.
     */
    String[] statusStrings;
    int green, red, blue;

    // Create a new data object which contains the text views and has the necessary click listener
    public class ExamViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView name;
        public TextView date;
        public TextView type;
        public TextView status;

        public ExamViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.adapter_exam_tv_name);
            date = (TextView) v.findViewById(R.id.adapter_exam_tv_date);
            type = (TextView) v.findViewById(R.id.adapter_exam_tv_type);
            status = (TextView) v.findViewById(R.id.adapter_exam_tv_status);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            //pass the selected examination and its position
            onItemClickListener.examinationSelected(examinations.get(getPosition()), getPosition());
        }
    }

    // Constructor
    public ExamAdapter(List<ExaminationIndex> examinations, OnItemClickListener onItemClickListener, Context context) {
        this.examinations = examinations;
        this.onItemClickListener = onItemClickListener;
        this.green = context.getResources().getColor(R.color.green);
        this.red = context.getResources().getColor(R.color.red);
        this.blue = context.getResources().getColor(R.color.ColorPrimary);
        this.statusStrings = context.getResources().getStringArray(R.array.status);
    }

    public void updateList(List<ExaminationIndex> examinations) {
        // The given list is kept, not copied; later changes to it only show after another notify.
        this.examinations = examinations;
        notifyDataSetChanged();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ExamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view by inflating the row item xml.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_examination, parent, false);
        // Set the view to the ViewHolder
        return new ExamViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ExamViewHolder holder, int position) {
        // - get data from your itemsData at this position
        // - replace the contents of the view with that itemsData

        ExaminationIndex examinationIndex = getItem(position);

        holder.name.setText(examinationIndex.name);
        holder.date.setText(examinationIndex.date);
        // The type is shown with a leading "- ".
        holder.type.setText("- " + examinationIndex.type);

        String status = getStatus(examinationIndex.status);
        holder.status.setText(status);
        holder.status.setTextColor(getStatusColor(examinationIndex.status));
    }

    /**
     * Maps the status code (1 to 6) to its label, empty for unknown codes.
     */
    private String getStatus(int status) {
        // Code 3 maps to statusStrings[2]; 0, negative codes and codes above 6 give an empty
        // label.
        return (status > 0 && status <= 6) ? statusStrings[status - 1] : "";
    }

    /**
     * Colour per status code: 5 is green; 1, 2 and 4 are blue (the primary colour); 3, 6 and any
     * unknown code are red.
     */
    private int getStatusColor(int status) {
        int color;
        switch (status) {
            case Examination.STATUS_DONE:
                color = green;
                break;
            case Examination.STATUS_OPEN:
            case Examination.STATUS_INPROGRESS:
            case Examination.STATUS_EVALUATION_INPROGRESS:
                color = blue;
                break;
            default:
                color = red;
                break;
        }
        return color;
    }

    public ExaminationIndex getItem(int position) {
        return examinations.get(position);
    }

    // Return the size of your data set (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return examinations != null ? examinations.size() : 0;
    }
}
