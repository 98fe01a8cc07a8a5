/*
 * Shows a fixed set of protocol activities as a tappable list in a dialog and hands the chosen one
 * to a listener. The caller passes the list and a listener to newInstance. getListOfActivities can
 * supply 25 coded entries whose labels come from string resources. onCreateDialog binds the list
 * to a RecyclerView whose adapter reports taps back through activityselected, which forwards a
 * non-null pick to the listener and then closes the dialog.
 */
package at.galvozo.galvozo.ui.picker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.adapter.ActivityPickerAdapter;
import at.galvozo.galvozo.model.ProtocolActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityPicker extends DialogFragment implements ActivityPickerAdapter.OnItemClickListener {

    List<ProtocolActivity> activties;
    OnActivtySelectedListener onActivtySelectedListener;
    /**
     * Set on every adapter callback before the null check, so it can hold null.
     */
    ProtocolActivity protocolActivity;

    /**
     * The list and listener are kept in plain fields, not in the arguments bundle. A picker the
     * system re-creates has lost the row it was opened for and closes; the row is tapped again.
     */
    public static ActivityPicker newInstance(List<ProtocolActivity> activties, OnActivtySelectedListener onActivtySelectedListener) {
        ActivityPicker f = new ActivityPicker();
        f.onActivtySelectedListener = onActivtySelectedListener;
        f.activties = activties;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (onActivtySelectedListener == null)
            dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_activity, null);

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.dialog_activity_rv);
        // The fragment is passed as the adapter's click listener, so a tapped row comes back
        // through activityselected.
        ActivityPickerAdapter activityPickerAdapter = new ActivityPickerAdapter(activties, this, getActivity().getBaseContext());


        // The RecyclerView's own size does not depend on its items, so adapter changes need not
        // trigger a full relayout.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(activityPickerAdapter);

        // work around if not focusable
        recyclerView.setFocusableInTouchMode(true);
        // Posted so it runs after the dialog window exists. Clearing these window flags lets the
        // dialog take focus and show the soft keyboard, which an AlertDialog may otherwise block.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                getDialog().getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }
        });
        builder.setView(v).setTitle(R.string.activities);

        // Create the AlertDialog object and return it
        return builder.create();
    }


    public static List<ProtocolActivity> getListOfActivities(Context context) {

        // The capacity of 25 matches the 25 entries added below, so the list never grows while
        // filling. A new list is built on each call, and every label is read from the given
        // context's resources, so labels follow that context's locale.
        List<ProtocolActivity> activities = new ArrayList<ProtocolActivity>(25);
        activities.add(new ProtocolActivity(1001, context.getString(R.string.act_man_labor)));
        activities.add(new ProtocolActivity(1002, context.getString(R.string.act_intell_labor)));
        activities.add(new ProtocolActivity(1010, context.getString(R.string.act_meeting)));
        activities.add(new ProtocolActivity(1020, context.getString(R.string.act_pc_work)));
        activities.add(new ProtocolActivity(5001, context.getString(R.string.act_eat_drink)));
        activities.add(new ProtocolActivity(4000, context.getString(R.string.act_personal_hygiene)));
        activities.add(new ProtocolActivity(6000, context.getString(R.string.act_domestic_work)));
        activities.add(new ProtocolActivity(6400, context.getString(R.string.act_shopping)));
        activities.add(new ProtocolActivity(6301, context.getString(R.string.act_children)));
        activities.add(new ProtocolActivity(2100, context.getString(R.string.act_sport)));
        activities.add(new ProtocolActivity(2701, context.getString(R.string.act_computer)));
        activities.add(new ProtocolActivity(2502, context.getString(R.string.act_watch_tv)));
        activities.add(new ProtocolActivity(2010, context.getString(R.string.act_sozial_activty)));
        activities.add(new ProtocolActivity(2020, context.getString(R.string.act_pet_activity)));
        activities.add(new ProtocolActivity(2030, context.getString(R.string.act_art_activity)));
        activities.add(new ProtocolActivity(2501, context.getString(R.string.act_listen_music)));
        activities.add(new ProtocolActivity(2202, context.getString(R.string.act_read)));
        activities.add(new ProtocolActivity(3101, context.getString(R.string.act_stroll)));
        activities.add(new ProtocolActivity(3001, context.getString(R.string.act_car_motobike)));
        activities.add(new ProtocolActivity(3002, context.getString(R.string.act_public_transport_passenger)));
        activities.add(new ProtocolActivity(3200, context.getString(R.string.act_ride_bike)));
        activities.add(new ProtocolActivity(3100, context.getString(R.string.act_walk)));
        // The list order is the order of these calls, not numeric code order.
        activities.add(new ProtocolActivity(0, context.getString(R.string.act_sleep)));
        activities.add(new ProtocolActivity(1, context.getString(R.string.act_rest)));
        // The last entry pairs code 9999 with an empty label instead of a string resource.
        activities.add(new ProtocolActivity(9999, ""));

        return activities;
    }

    @Override
    public void activityselected(ProtocolActivity protocolActivity, int position) {
        this.protocolActivity = protocolActivity;
        if (protocolActivity != null) {
            onActivtySelectedListener.onActivitySelected(protocolActivity);
            dismiss();
        }
    }

    /**
     * Implemented by the caller that opened the picker; each accepted tap delivers one activity.
     */
    public interface OnActivtySelectedListener {
        public void onActivitySelected(ProtocolActivity protocolActivity);
    }
}
