/*
 * Wraps a DatePickerDialog that starts on a date given as dd.MM.yyyy text, or on today, and
 * delivers the chosen date. Without an external OnDateSetListener, the fragment receives the date
 * in onDateSet, writes it into the TextView in the same format and notifies the optional custom
 * listener. With one, that listener gets the raw values and the TextView is not touched. One
 * factory also sets a lower or an upper bound.
 */
package at.galvozo.galvozo.ui.picker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.util.DateUtil;

import java.util.Calendar;

public class DatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    String date;
    TextView tv;
    DatePickerDialog.OnDateSetListener onDateSetListener;
    OnDateSetListenerCustome onDateSetListenerCustome;

    /**
     * Millisecond bounds for the calendar; 0 means no bound.
     */
    long mindate = 0;
    long maxdate = 0;

    public static DatePicker newInstance(String date, TextView tv) {
        DatePicker f = new DatePicker();
        f.date = date;
        f.tv = tv;
        return f;
    }

    public static DatePicker newInstance(String date, TextView tv, OnDateSetListenerCustome onDateSetListenerCustome) {
        DatePicker f = new DatePicker();
        f.date = date;
        f.tv = tv;
        f.onDateSetListenerCustome = onDateSetListenerCustome;
        return f;
    }

    public static DatePicker newInstance(String date, TextView tv, String rangedate, boolean min) {
        DatePicker f = new DatePicker();
        f.date = date;
        f.tv = tv;
        if (min) {
            // The parsed value goes to setMinDate or setMaxDate, which take milliseconds.
            f.mindate = DateUtil.getTSFromString(rangedate, "dd.MM.yyyy");
        } else {
            f.maxdate = DateUtil.getTSFromString(rangedate, "dd.MM.yyyy");
        }

        return f;
    }


    public static DatePicker newInstance(String date, DatePickerDialog.OnDateSetListener onDateSetListener) {
        DatePicker f = new DatePicker();
        f.date = date;
        f.onDateSetListener = onDateSetListener;
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int year, month, day;
        if (date == null || date.equals("")) {
            // Use the current date as the default date in the date picker
            final Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        } else {
            // Splits on literal dots. Calendar months are zero-based, so a month part of "03"
            // becomes 2. Text without three numeric parts throws here.
            String datesplit[] = date.split("\\.");
            day = Integer.valueOf(datesplit[0]);
            month = Integer.valueOf(datesplit[1]) - 1;
            year = Integer.valueOf(datesplit[2]);

        }

        DatePickerDialog dpd;
        // Create a new instance of DatePickerDialog and return it
        if (onDateSetListener == null) {
            dpd = new DatePickerDialog(getActivity(), this, year, month, day);
        } else {
            dpd = new DatePickerDialog(getActivity(), onDateSetListener, year, month, day);
        }


        // When both bounds are set, only the minimum applies; the factory sets just one of them.
        if (mindate > 0) {
            dpd.getDatePicker().setMinDate(mindate);
        } else if (maxdate > 0) {
            dpd.getDatePicker().setMaxDate(maxdate);
        }



        // Replaces the positive button's label but keeps the dialog itself as its click handler,
        // so pressing it still reports the date to the listener chosen above.
        dpd.setButton(DatePickerDialog.BUTTON_POSITIVE, getActivity().getString(R.string.adopt), dpd);
        return dpd;
    }

    /**
     * Months arrive zero-based and are shifted back by one. Day and month go through addZero so
     * the text matches the dd.MM.yyyy form that onCreateDialog parses. The custom listener is
     * called after the text is set.
     */
    @Override
    public void onDateSet(android.widget.DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        // Write the chosen date as dd.MM.yyyy
        tv.setText(DateUtil.addZero(dayOfMonth) + "." + DateUtil.addZero(monthOfYear + 1) + "." + year);
        if (onDateSetListenerCustome != null) {
            onDateSetListenerCustome.dateSet();
        }
    }

    public interface OnDateSetListenerCustome {
        public void dateSet();
    }


}
