/*
 * Binds the three views of the examination layout to the fields of an ExaminationActivity and
 * clears them again. inject finds each required view by id in source, casts it to the field's type
 * and stores it. reset sets all three fields back to null.
 */
package at.galvozo.galvozo.ui;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.view.SlidingTabLayout;

import butterknife.ButterKnife;

public class ExaminationActivity$$ViewInjector<T extends ExaminationActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field description is what ButterKnife puts into its error when no view with this
    // id exists in source.
    view = finder.findRequiredView(source, R.id.examination_toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.examination_toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.examination_viewpager, "field 'pager'");
    target.pager = finder.castView(view, R.id.examination_viewpager, "field 'pager'");
    view = finder.findRequiredView(source, R.id.examination_tablayout, "field 'tabs'");
    target.tabs = finder.castView(view, R.id.examination_tablayout, "field 'tabs'");
  }

  @Override public void reset(T target) {
    target.toolbar = null;
    target.pager = null;
    target.tabs = null;
  }
}
