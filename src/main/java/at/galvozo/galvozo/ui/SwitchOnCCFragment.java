/*
 * Shows a page with a continue button that asks its OnNextPageListener to move to the next page.
 * The listener comes from getInstance or, when that is missing, from the host activity in
 * onCreateView.
 */
package at.galvozo.galvozo.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import at.galvozo.galvozo.R;

import butterknife.ButterKnife;
import butterknife.OnClick;

public class SwitchOnCCFragment extends Fragment {


    /**
     * Set by getInstance. A fragment the system re-creates takes the host activity, which is the
     * listener.
     */
    ConnectCCFragment.OnNextPageListener onNextPageListener;

    public static SwitchOnCCFragment getInstance(ConnectCCFragment.OnNextPageListener listener) {
        SwitchOnCCFragment frag = new SwitchOnCCFragment();
        frag.onNextPageListener = listener;
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_switch_on_cc, container, false);
        ButterKnife.inject(this, view);
        // Runs on every view creation but only fills a missing listener; the cast requires the
        // host activity to implement OnNextPageListener.
        if (onNextPageListener == null)
            onNextPageListener = (ConnectCCFragment.OnNextPageListener) getActivity();
        return view;
    }

    @OnClick(R.id.switch_on_cc_btn_continue)
    public void nextPage(View view){
        if (onNextPageListener != null)
            onNextPageListener.nextPage();
    }
}
