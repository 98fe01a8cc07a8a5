/*
 * Binds PersonCreatedActivity's required toolbar into its field and sends the finish button's
 * clicks to finished; reset clears only the toolbar field.
 */
package at.galvozo.galvozo.ui;

import android.view.View;

import at.galvozo.galvozo.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class PersonCreatedActivity$$ViewInjector<T extends at.galvozo.galvozo.ui.PersonCreatedActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.person_created_toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.person_created_toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.person_created_btn_finished, "method 'finished'");
    // Debounced, so a quick double tap calls finished once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.finished(
            p0
          );
        }
      });
  }

  @Override public void reset(T target) {
    target.toolbar = null;
  }
}
