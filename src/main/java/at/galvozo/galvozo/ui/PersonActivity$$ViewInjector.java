/*
 * Binds PersonActivity's views. The toolbar, pager and tab layout are optional and stay null when
 * the layout lacks them, while the new-exam button is required and wired to newExam.
 */
package at.galvozo.galvozo.ui;

import android.view.View;

import at.galvozo.galvozo.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class PersonActivity$$ViewInjector<T extends at.galvozo.galvozo.ui.PersonActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // A null pager is how the activity tells its pagerless tablet layout apart from the phone
    // layout.
    view = finder.findOptionalView(source, R.id.person_toolbar, null);
    target.toolbar = finder.castView(view, R.id.person_toolbar, "field 'toolbar'");
    view = finder.findOptionalView(source, R.id.person_viewpager, null);
    target.pager = finder.castView(view, R.id.person_viewpager, "field 'pager'");
    view = finder.findOptionalView(source, R.id.person_tablayout, null);
    target.tabs = finder.castView(view, R.id.person_tablayout, "field 'tabs'");
    view = finder.findRequiredView(source, R.id.person_btn_new_exam, "field 'btn_new_exam' and method 'newExam'");
    target.btn_new_exam = finder.castView(view, R.id.person_btn_new_exam, "field 'btn_new_exam'");
    // A quick repeat tap is ignored, so one press starts one new-exam screen.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.newExam(
            p0
          );
        }
      });
  }

  /**
   * Only the fields are cleared; the button's click listener stays on the view.
   */
  @Override public void reset(T target) {
    target.toolbar = null;
    target.pager = null;
    target.tabs = null;
    target.btn_new_exam = null;
  }
}
