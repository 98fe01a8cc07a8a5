package at.galvozo.galvozo.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import at.galvozo.galvozo.R;

/**
 * Wizard page between connecting the device and the live ECG: it tells the patient to attach the
 * electrodes. Its button calls MountCCActivity.showECG through android:onClick in the layout.
 */
public class MountCCFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mount_cc, container, false);
    }
}
