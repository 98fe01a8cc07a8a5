/*
 * Shows a 24-hour TimePickerDialog preset from an hour:minute string. One factory makes this
 * fragment the listener, and onTimeSet writes the chosen time into a TextView. The other factory
 * hands the caller's listener straight to the dialog, so onTimeSet here does not run.
 */
package at.galvozo.galvozo.ui.picker;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import at.galvozo.galvozo.util.DateUtil;

public class TimePicker extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    String time;
    TimePickerDialog.OnTimeSetListener onTimeSetListener;
    TextView tv;

    public static TimePicker newInstance(String time, TextView tv) {
        TimePicker f = new TimePicker();
        f.time = time;
        f.tv = tv;
        return f;
    }

    public static TimePicker newInstance(String time, TimePickerDialog.OnTimeSetListener onTimeSetListener) {
        TimePicker f = new TimePicker();
        f.time = time;
        f.onTimeSetListener = onTimeSetListener;
        return f;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        int hour;
        int minute;

        // A null or empty string presets the picker to 10:00.
        if (time == null || time.equals("")) {
            hour = 10;
            minute = 0;
        } else {

            // For example, "08:30" splits into "08" and "30", giving hour 8 and minute 30. Input
            // with no colon or non-numeric parts throws here.
            String[] datesplit = time.split("\\:");
            hour = Integer.valueOf(datesplit[0]);
            minute = Integer.valueOf(datesplit[1]);
        }

        // The caller's listener, when given, takes precedence over this fragment.
        return onTimeSetListener == null ? new TimePickerDialog(getActivity(), this, hour, minute, true)
                : new TimePickerDialog(getActivity(), onTimeSetListener, hour, minute, true);
    }

    @Override
    public void onTimeSet(android.widget.TimePicker view, int hourOfDay, int minute) {
        // Joins hour and minute with a colon, passing each through DateUtil.addZero.
        tv.setText(DateUtil.addZero(hourOfDay) + ":" + DateUtil.addZero(minute));
    }
}
