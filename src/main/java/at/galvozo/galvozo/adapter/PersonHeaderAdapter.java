/*
 * Lists header strings, one TextView row each, from a list that can be replaced. update swaps the
 * list and redraws all rows. Each row's layout root must itself be a TextView, since the holder
 * casts it directly.
 */
package at.galvozo.galvozo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.galvozo.galvozo.R;

import java.util.List;

public class PersonHeaderAdapter extends RecyclerView.Adapter<PersonHeaderAdapter.PersonHeaderViewHolder> {
    List<String> letters;

    public PersonHeaderAdapter(List<String> letters) {
        this.letters = letters;
    }

    public void update(List<String> letters) {
        this.letters = letters;
        notifyDataSetChanged();
    }

    @Override
    public PersonHeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_person_header, parent, false);
        // The inflated root is cast to TextView, so the header layout must consist of a single
        // TextView.
        return new PersonHeaderViewHolder((TextView) v);
    }

    @Override
    public void onBindViewHolder(PersonHeaderViewHolder holder, final int position) {
        holder.mTextView.setText(letters.get(position));
    }

    public class PersonHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;

        public PersonHeaderViewHolder(TextView v) {
            super(v);
            mTextView = v;
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return letters != null ? letters.size() : 0;
    }
}
