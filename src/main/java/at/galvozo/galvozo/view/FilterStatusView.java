package at.galvozo.galvozo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.model.Filtersetting;

/**
 * One line above the examination list that shows the active filter: its date range and its
 * status.
 */
public class FilterStatusView extends LinearLayout {

    TextView tv_period;
    TextView tv_status;

    public FilterStatusView(Context context) {
        this(context, null);
    }

    public FilterStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.view_filter_status, this);
        tv_period = (TextView) findViewById(R.id.filter_status_tv_period);
        tv_status = (TextView) findViewById(R.id.filter_status_tv_status);
    }

    /**
     * from and to are dd.MM.yyyy strings and may be empty. A status below 1 means no status
     * filter; codes 1 to 6 are shown with their label from the status array.
     */
    public void setViewParameter(Filtersetting filtersetting) {
        tv_period.setText(String.format(getContext().getString(R.string.filter_status_period), filtersetting.from, filtersetting.to));

        final String status;
        if (filtersetting.status > 0) {
            status = getResources().getStringArray(R.array.status)[filtersetting.status - 1];
        } else {
            status = getContext().getString(R.string.filter_status_all);
        }
        tv_status.setText(String.format(getContext().getString(R.string.filter_status_status), status));
    }
}
