/*
 * Binds the connection page's progress wheel, retry and skip buttons and two text views onto the
 * fragment, with taps on retry calling retryconnection. reset nulls those five fields again.
 */
package at.galvozo.galvozo.ui;

import android.view.View;

import at.galvozo.galvozo.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class ConnectCCFragment$$ViewInjector<T extends at.galvozo.galvozo.ui.ConnectCCFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails at inject time if the layout lacks the id, and the quoted name
    // appears in that error.
    view = finder.findRequiredView(source, R.id.connect_progresswheel, "field 'progressWheel'");
    target.progressWheel = finder.castView(view, R.id.connect_progresswheel, "field 'progressWheel'");
    view = finder.findRequiredView(source, R.id.connect_cc_btn_retry, "field 'btn_retry' and method 'retryconnection'");
    target.btn_retry = finder.castView(view, R.id.connect_cc_btn_retry, "field 'btn_retry'");
    // Retry taps are debounced, so a fast double tap does not start two reconnects.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.retryconnection(p0);
        }
      });
    // Only retry gets a click listener here; skip is bound as a field alone.
    view = finder.findRequiredView(source, R.id.connect_cc_btn_skip, "field 'btn_skip'");
    target.btn_skip = finder.castView(view, R.id.connect_cc_btn_skip, "field 'btn_skip'");
    view = finder.findRequiredView(source, R.id.connect_tv_status, "field 'tv_status'");
    target.tv_status = finder.castView(view, R.id.connect_tv_status, "field 'tv_status'");
    view = finder.findRequiredView(source, R.id.connect_tv_info, "field 'tv_info'");
    target.tv_info = finder.castView(view, R.id.connect_tv_info, "field 'tv_info'");
  }

  /**
   * Must clear the same fields inject sets, or the fragment would hold views of a destroyed
   * layout.
   */
  @Override public void reset(T target) {
    target.progressWheel = null;
    target.btn_retry = null;
    target.btn_skip = null;
    target.tv_status = null;
    target.tv_info = null;
  }
}
