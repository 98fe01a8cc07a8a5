/*
 * Binds the toolbar and the paging container of MountCCActivity to the views with matching ids in
 * the given source. A required view that is absent fails through the finder. reset clears both
 * fields, so the activity no longer holds these views.
 */
package at.galvozo.galvozo.ui;

import android.support.v7.widget.Toolbar;
import android.view.View;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.view.ControlledViewPager;

import butterknife.ButterKnife;

public class MountCCActivity$$ViewInjector<T extends MountCCActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mount_cc_toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.mount_cc_toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.mount_cc_viewpager, "field 'pager'");
    target.pager = finder.castView(view, R.id.mount_cc_viewpager, "field 'pager'");
  }

  @Override public void reset(T target) {
    target.toolbar = null;
    target.pager = null;
  }
}
