/*
 * Base for activities with an optional pull-to-refresh container. It creates the account manager
 * on create, wires the container to the subclass's onRefresh on each resume, and lets subclasses
 * end the spinner with stopRefresh. Every use of the container is guarded, since the layout may
 * lack it.
 */
package at.galvozo.galvozo.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.util.UserAccountManager;

import butterknife.InjectView;
import butterknife.Optional;

public abstract class SwipeActivtiy extends BasicActivity implements SwipeRefreshLayout.OnRefreshListener {

    @Optional
    @InjectView(R.id.swipe_container)
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle state){
        super.onCreate(state);
        userAccountManager = new UserAccountManager(this.getBaseContext());
    }

    @Override
    protected void onResume(){
        super.onResume();
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(this);
            swipeRefreshLayout.setColorSchemeResources(R.color.ColorPrimary);
        }
    }

    protected void stopRefresh(){
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
    }

}
