/*
 * Looks up MainExpertActivity's toolbar, view pager and tab layout by ID and stores them in its
 * fields; reset sets all three back to null.
 */
package at.galvozo.galvozo.ui;

import android.view.View;

import at.galvozo.galvozo.R;

import butterknife.ButterKnife;

public class MainExpertActivity$$ViewInjector<T extends MainExpertActivity> implements ButterKnife.Injector<T> {
  /**
   * findRequiredView and castView both get the field name, so a missing view or one of the wrong
   * type is reported against that field.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.main_expert_toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.main_expert_toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.main_expert_viewpager, "field 'pager'");
    target.pager = finder.castView(view, R.id.main_expert_viewpager, "field 'pager'");
    view = finder.findRequiredView(source, R.id.main_expert_tablayout, "field 'tabs'");
    target.tabs = finder.castView(view, R.id.main_expert_tablayout, "field 'tabs'");
  }

  @Override public void reset(T target) {
    target.toolbar = null;
    target.pager = null;
    target.tabs = null;
  }
}
