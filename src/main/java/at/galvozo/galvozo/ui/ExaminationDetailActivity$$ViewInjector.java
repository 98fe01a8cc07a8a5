/*
 * Binds the detail layout's toolbar to ExaminationDetailActivity.toolbar in inject and sets it
 * back to null in reset.
 */
package at.galvozo.galvozo.ui;

import android.support.v7.widget.Toolbar;
import android.view.View;

import at.galvozo.galvozo.R;

import butterknife.ButterKnife;

public class ExaminationDetailActivity$$ViewInjector<T extends ExaminationDetailActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Fails with ButterKnife's error naming field 'toolbar' when the id is absent.
    view = finder.findRequiredView(source, R.id.exam_detail_toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.exam_detail_toolbar, "field 'toolbar'");
  }

  @Override public void reset(T target) {
    target.toolbar = null;
  }
}
