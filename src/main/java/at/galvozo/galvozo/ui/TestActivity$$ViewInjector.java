/*
 * Wires the reconnect button of a TestActivity to its connect method, passing the clicked view.
 * findRequiredView fails if the layout lacks that id. reset has nothing to clear because no field
 * is bound.
 */
package at.galvozo.galvozo.ui;

import android.view.View;

import at.galvozo.galvozo.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class TestActivity$$ViewInjector<T extends at.galvozo.galvozo.ui.TestActivity> implements ButterKnife.Injector<T> {

  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_reconnect, "method 'connect'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.connect(p0);
        }
      });
  }

  @Override public void reset(T target) {
  }
}
