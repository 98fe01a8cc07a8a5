package at.galvozo.galvozo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.galvozo.galvozo.R;

/**
 * One RecyclerView matches one adapter class. The RecyclerView.ViewHolder class provides a reference
 * to the TextView of the layout of the adapter item (in this context one row on your list.)
 *
 */
public class EmptyListAdapter extends RecyclerView.Adapter<EmptyListAdapter.EmptyHolder> {

    /**
     * Values 0 to 2 choose the text, colour and icon of the single row.
     */
    public static final int STATUS_LOADING = 0;
    public static final int STATUS_ERROR = 1;
    public static final int STATUS_EMPTY = 2;

    Context context;
    int status = STATUS_LOADING;
    Drawable arrow;
    int red;
    int grey;
    /**
     * Applied as negative left padding on the row; 0 leaves the text unshifted.
     */
    int padding = 0;

    // Create a new data object which contains a textview
    public class EmptyHolder extends RecyclerView.ViewHolder {

        public TextView mTextView;

        public EmptyHolder(TextView textView) {
            super(textView);
            mTextView = textView;
            // Overrides all four paddings from the layout: with padding 16 the left becomes -16
            // and the others 0.
            mTextView.setPadding(-padding, 0, 0, 0);

        }

    }

    // Constructor
    public EmptyListAdapter(Context context) {
        this.context = context;
        this.arrow = context.getResources().getDrawable(R.drawable.ic_down);
        this.red = context.getResources().getColor(R.color.red);
        this.grey = context.getResources().getColor(R.color.dark_grey);
    }

    public EmptyListAdapter(Context context, int padding) {
        this.context = context;
        this.arrow = context.getResources().getDrawable(R.drawable.ic_down);
        this.red = context.getResources().getColor(R.color.red);
        this.grey = context.getResources().getColor(R.color.dark_grey);
        this.padding = padding;
    }

    public void setStatus(int status) {
        // Values outside 0 to 2 are ignored, and no redraw happens.
        if (status >= STATUS_LOADING && status <= STATUS_EMPTY) {
            this.status = status;
            notifyDataSetChanged();
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public EmptyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view by inflating the row item xml.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_empty, parent, false);
        // Set the view to the ViewHolder
        return new EmptyHolder((TextView) v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(EmptyHolder holder, int position) {
        // show the text, color and icon for the current status

        switch (status) {
            case STATUS_LOADING:
                holder.mTextView.setText(context.getString(R.string.loading));
                holder.mTextView.setTextColor(grey);
                // Clears the arrow a recycled row may still carry from the error or empty status.
                holder.mTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                break;

            case STATUS_ERROR:
                holder.mTextView.setText(context.getString(R.string.error_pull_to_refresh));
                holder.mTextView.setTextColor(red);
                // Error and empty show the arrow above the text; loading shows no icon.
                holder.mTextView.setCompoundDrawablesWithIntrinsicBounds(null, arrow, null, null);

                break;
            case STATUS_EMPTY:
                holder.mTextView.setText(context.getString(R.string.empty_pull_to_refresh));
                holder.mTextView.setTextColor(grey);
                holder.mTextView.setCompoundDrawablesWithIntrinsicBounds(null, arrow, null, null);

                break;
        }
    }


    // Always a single status item
    @Override
    public int getItemCount() {
        return 1;
    }
}
