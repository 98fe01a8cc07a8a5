/*
 * Binds the record-check page's progress wheel, two buttons and three text views from an inflated
 * view onto the fragment's fields, and sends taps on the manual button to selectRecord. reset
 * clears the same six fields.
 */
package at.galvozo.galvozo.ui;

import android.view.View;

import at.galvozo.galvozo.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class CheckRecordsFragment$$ViewInjector<T extends at.galvozo.galvozo.ui.CheckRecordsFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails here at inject time if the layout lacks the id, so a field is never
    // silently left null; the quoted text names the field in that error.
    view = finder.findRequiredView(source, R.id.check_records_progresswheel, "field 'progressWheel'");
    target.progressWheel = finder.castView(view, R.id.check_records_progresswheel, "field 'progressWheel'");
    view = finder.findRequiredView(source, R.id.check_records_btn_manuel, "field 'btn_manuel' and method 'selectRecord'");
    target.btn_manuel = finder.castView(view, R.id.check_records_btn_manuel, "field 'btn_manuel'");
    // The debouncing listener ignores repeated taps in quick succession, so a fast double tap
    // opens the record picker only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.selectRecord(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.check_records_btn_skip, "field 'btn_skip'");
    target.btn_skip = finder.castView(view, R.id.check_records_btn_skip, "field 'btn_skip'");
    view = finder.findRequiredView(source, R.id.check_records_tv_status, "field 'tv_status'");
    target.tv_status = finder.castView(view, R.id.check_records_tv_status, "field 'tv_status'");
    view = finder.findRequiredView(source, R.id.check_records_tv_records_found, "field 'tv_records_found'");
    target.tv_records_found = finder.castView(view, R.id.check_records_tv_records_found, "field 'tv_records_found'");
    view = finder.findRequiredView(source, R.id.check_records_tv_info, "field 'tv_info'");
    target.tv_info = finder.castView(view, R.id.check_records_tv_info, "field 'tv_info'");
  }

  /**
   * Clears exactly the fields inject set, so the fragment keeps no reference to views of a
   * destroyed layout.
   */
  @Override public void reset(T target) {
    target.progressWheel = null;
    target.btn_manuel = null;
    target.btn_skip = null;
    target.tv_status = null;
    target.tv_records_found = null;
    target.tv_info = null;
  }
}
