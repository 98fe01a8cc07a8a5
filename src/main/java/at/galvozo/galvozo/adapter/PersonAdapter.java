package at.galvozo.galvozo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.model.Person;

import java.util.List;

/**
 * One row per person, showing the person's internal id. A click reports the person and its current
 * position to the listener. The rows must be as high as those of PersonHeaderAdapter, whose letter
 * column scrolls along with this list.
 */
public class PersonAdapter extends RecyclerView.Adapter<PersonAdapter.PersonViewHolder> {

    public class PersonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView name;

        public PersonViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.adapter_person_tv_name);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            onItemClickListener.personSelected(persons.get(getPosition()), getPosition());
        }
    }

    public interface OnItemClickListener {
        void personSelected(Person person, int position);
    }

    List<Person> persons;
    OnItemClickListener onItemClickListener;

    public PersonAdapter(List<Person> persons, OnItemClickListener onItemClickListener) {
        this.persons = persons;
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Keeps the given list itself, not a copy, and redraws every row.
     */
    public void update(List<Person> persons) {
        this.persons = persons;
        notifyDataSetChanged();
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_person, parent, false);
        return new PersonViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PersonViewHolder holder, int position) {
        holder.name.setText(persons.get(position).getName());
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows.
        return persons != null ? persons.size() : 0;
    }
}
