/*
 * Routes taps on SwitchOnCCFragment's continue button to nextPage through a listener that filters
 * quick repeated taps. The fragment has no injected fields, so reset has nothing to clear.
 */
package at.galvozo.galvozo.ui;

import android.view.View;

import at.galvozo.galvozo.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class SwitchOnCCFragment$$ViewInjector<T extends SwitchOnCCFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.switch_on_cc_btn_continue, "method 'nextPage'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.nextPage(p0);
        }
      });
  }

  @Override public void reset(T target) {
  }
}
