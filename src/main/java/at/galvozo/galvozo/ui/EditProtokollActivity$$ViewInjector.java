/*
 * Binds EditProtokollActivity's toolbar from its layout and fails at inject time if the required
 * id is missing. reset clears the field again.
 */
package at.galvozo.galvozo.ui;

import android.support.v7.widget.Toolbar;
import android.view.View;

import at.galvozo.galvozo.R;

import butterknife.ButterKnife;

public class EditProtokollActivity$$ViewInjector<T extends EditProtokollActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_protokoll_toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.edit_protokoll_toolbar, "field 'toolbar'");
  }

  @Override public void reset(T target) {
    target.toolbar = null;
  }
}
