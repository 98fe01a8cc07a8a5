/*
 * Binds a SwipeFragment's swipe container by id as an optional view, so layouts without
 * swipe_container still inject and the fragment's null checks apply. PersonListFragment's injector
 * builds on this one.
 */
package at.galvozo.galvozo.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import at.galvozo.galvozo.R;

import butterknife.ButterKnife;

public class SwipeFragment$$ViewInjector<T extends SwipeFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.swipe_container, null);
    target.swipeRefreshLayout = finder.castView(view, R.id.swipe_container, "field 'swipeRefreshLayout'");
  }

  @Override public void reset(T target) {
    target.swipeRefreshLayout = null;
  }
}
