/*
 * Binds the protocol RecyclerView and the start-time TextView of ActivityProtokollFragment from
 * the inflated view passed as source, failing with the quoted field name if either id is missing.
 * reset nulls both.
 */
package at.galvozo.galvozo.ui;

import android.view.View;

import at.galvozo.galvozo.R;

import butterknife.ButterKnife;

public class ActivityProtokollFragment$$ViewInjector<T extends ActivityProtokollFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.protokoll_rv, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.protokoll_rv, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.protokoll_tv_start, "field 'tv_starttime'");
    target.tv_starttime = finder.castView(view, R.id.protokoll_tv_start, "field 'tv_starttime'");
  }

  @Override public void reset(T target) {
    target.recyclerView = null;
    target.tv_starttime = null;
  }
}
