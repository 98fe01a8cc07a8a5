package at.galvozo.galvozo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.model.ProtocolActivity;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * One RecyclerView matches one adapter class. The RecyclerView.ViewHolder class provides a reference
 * to the TextView of the layout of the adapter item (in this context one row on your list.)
 *
 */
public class ActivityPickerAdapter extends RecyclerView.Adapter<ActivityPickerAdapter.ActivityPickerHolder> {

    /**
     * The last entry is the free-text item; every entry before it is a fixed choice.
     */
    List<ProtocolActivity> protocolActivities;

    OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        /**
         * Called with the chosen entry and its adapter position.
         */
        public void activityselected(ProtocolActivity pa, int position);
    }

    Context context;
    InputMethodManager imm;
    int currentPicked = -1;

    // Create a new data object which contains a textview and has the necessary click listener
    public class ActivityPickerHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public EditText editText;
        public LinearLayout item;

        public ActivityPickerHolder(View v) {
            super(v);


            textView = (TextView) v.findViewById(R.id.adapter_activity_tv);
            editText = (EditText) v.findViewById(R.id.adapter_activity_et);
            item = (LinearLayout) v;

            // Only fixed entries show the text view, so this click never comes from the free-text
            // row.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Timber.i("ActivityPickerHolder onClick, %s, %s", getAdapterPosition(), getItemCount() );
                    onItemClickListener.activityselected(protocolActivities.get(getAdapterPosition()), getAdapterPosition());
                }
            });

            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Timber.i("ActivityPickerHolder high");
                    // Being focusable in touch mode lets the tap give the field focus, which the
                    // keyboard request needs.
                    editText.setFocusableInTouchMode(true);
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            });

            // The last item is free text; confirming it selects that item
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {
                    // Only the Done action takes the text. The text is written into the last
                    // entry's name before that entry is reported, so the listener sees the typed
                    // name.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        protocolActivities.get(getItemCount() - 1).name = editText.getText().toString();
                        onItemClickListener.activityselected(protocolActivities.get(getItemCount() - 1), getItemCount() - 1);
                    }
                    // Returning false lets the default handling of the action run as well.
                    return false;
                }
            });

        }

    }

    // Constructor
    public ActivityPickerAdapter(List<ProtocolActivity> protocolActivities, OnItemClickListener onItemClickListener, Context context) {
        this.protocolActivities = protocolActivities;
        this.onItemClickListener = onItemClickListener;
        this.context = context;
        // Keyboard service, used to open the soft input when the free-text field is tapped.
        imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
    }

    public void updateList(List<ProtocolActivity> protocolActivities) {
        this.protocolActivities = new ArrayList<>();
        this.protocolActivities = protocolActivities;
        notifyDataSetChanged();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ActivityPickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view by inflating the row item xml.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_activity_picker, parent, false);
        // Set the view to the ViewHolder
        return new ActivityPickerHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ActivityPickerHolder holder, int position) {
        // - get data from your itemsData at this position
        // - replace the contents of the view with that itemsData

        ProtocolActivity protocolActivity = getItem(position);

        // Both views get their visibility set on every bind, because a recycled holder may come
        // from the other kind of row.
        if (position == getItemCount() - 1) {
            // Cleared so the hidden view keeps no stale name from a recycled row.
            holder.textView.setText("");
            holder.textView.setVisibility(View.GONE);
            holder.editText.setText(protocolActivity.name);
            holder.editText.setVisibility(View.VISIBLE);
        } else {
            holder.textView.setText(protocolActivity.name);
            holder.editText.setVisibility(View.GONE);
            holder.textView.setVisibility(View.VISIBLE);
        }
    }

    public ProtocolActivity getItem(int position) {
        return protocolActivities.get(position);
    }

    // Return the size of your data set (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return protocolActivities != null ? protocolActivities.size() : 0;
    }
}
