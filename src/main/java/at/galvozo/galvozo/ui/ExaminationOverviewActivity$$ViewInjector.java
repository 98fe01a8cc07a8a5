/*
 * Binds the overview activity's toolbar and view pager by id, casting each to its field type
 * through the finder's generic castView. A missing id makes findRequiredView throw with the field
 * name in its message.
 */
package at.galvozo.galvozo.ui;

import android.view.View;

import at.galvozo.galvozo.R;

import butterknife.ButterKnife;

/**
 * Generated class from Butter Knife. Do not modify!
 */
public class ExaminationOverviewActivity$$ViewInjector<T extends at.galvozo.galvozo.ui.ExaminationOverviewActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.exam_overview_toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.exam_overview_toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.exam_overview_viewpager, "field 'pager'");
    target.pager = finder.castView(view, R.id.exam_overview_viewpager, "field 'pager'");
  }

  /**
   * Clears only the two bound fields; nothing else is reset.
   */
  @Override public void reset(T target) {
    target.toolbar = null;
    target.pager = null;
  }
}
