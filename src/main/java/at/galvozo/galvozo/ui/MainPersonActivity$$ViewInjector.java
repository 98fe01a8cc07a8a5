/*
 * Binds MainPersonActivity's only view field, its toolbar, to the view with ID main_person_toolbar
 * and fails if that view is missing; reset clears the field to null.
 */
package at.galvozo.galvozo.ui;

import android.view.View;

import at.galvozo.galvozo.R;

import butterknife.ButterKnife;

public class MainPersonActivity$$ViewInjector<T extends MainPersonActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.main_person_toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.main_person_toolbar, "field 'toolbar'");
  }

  @Override public void reset(T target) {
    target.toolbar = null;
  }
}
