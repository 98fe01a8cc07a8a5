/*
 * Base for list fragments with an optional pull-to-refresh container and a status display. A
 * subclass registers its RecyclerView with setIsListView, which installs an EmptyListAdapter.
 * setStatus and stopRefresh(true) put that adapter back with a loading, empty or error state,
 * while the subclass sets its own adapter once data exists.
 */
package at.galvozo.galvozo.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.adapter.EmptyListAdapter;

import butterknife.InjectView;
import butterknife.Optional;

public abstract class SwipeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView rv;
    private EmptyListAdapter emptyListAdapter;

    @Optional
    @InjectView(R.id.swipe_container)
    SwipeRefreshLayout swipeRefreshLayout;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView returns, so a container injected there is already bound.
        super.onViewCreated(view, savedInstanceState);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(this);
            swipeRefreshLayout.setColorSchemeResources(R.color.ColorPrimary);
        }
    }

    protected void setIsListView(RecyclerView rv, int padding){
        if (rv != null){
            this.rv = rv;
            emptyListAdapter = new EmptyListAdapter(getActivity(), padding);
            this.rv.setAdapter(emptyListAdapter);
        }
    }

    protected void setIsListView(RecyclerView rv){
        setIsListView(rv ,0);
    }

    protected void setStatus(int state){
        if (emptyListAdapter != null) {
            emptyListAdapter.setStatus(state);
            // Reattaching is needed because the subclass may have replaced the empty-list adapter
            // with its data adapter.
            rv.setAdapter(emptyListAdapter);
        }
    }

    protected void stopRefresh(boolean error){
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
        if(error && emptyListAdapter != null){
            if (rv != null){
                rv.setAdapter(emptyListAdapter);
                setStatus(EmptyListAdapter.STATUS_ERROR);
            }
        }
    }

}
