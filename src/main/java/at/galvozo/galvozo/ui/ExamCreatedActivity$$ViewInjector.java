/*
 * Binds ExamCreatedActivity's toolbar and TAN text view, and routes clicks on the finished button
 * to finished(View). Repeated clicks that arrive before the debouncing listener re-enables are
 * dropped. The button is looked up only for its listener, so reset clears just the two fields.
 */
package at.galvozo.galvozo.ui;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import at.galvozo.galvozo.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class ExamCreatedActivity$$ViewInjector<T extends ExamCreatedActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.person_created_toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.person_created_toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.person_created_tv_tan, "field 'tv_tan'");
    target.tv_tan = finder.castView(view, R.id.person_created_tv_tan, "field 'tv_tan'");
    view = finder.findRequiredView(source, R.id.exam_created_btn_finished, "method 'finished'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.finished(p0);
        }
      });
  }

  @Override public void reset(T target) {
    target.toolbar = null;
    target.tv_tan = null;
  }
}
