/*
 * Binds the filter screen's toolbar, status spinner and two date fields to the activity's fields.
 * Both date fields and the adopt button get debouncing click listeners. Both date fields call
 * pickDate, which receives the tapped view cast to EditText, and the adopt button calls adopt.
 * reset clears the four bound fields.
 */
package at.galvozo.galvozo.ui;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import at.galvozo.galvozo.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class FilterExaminationActivity$$ViewInjector<T extends at.galvozo.galvozo.ui.FilterExaminationActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.filter_toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.filter_toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.filter_sp_status, "field 'sp_status'");
    target.sp_status = finder.castView(view, R.id.filter_sp_status, "field 'sp_status'");
    view = finder.findRequiredView(source, R.id.filter_et_from, "field 'et_from' and method 'pickDate'");
    target.et_from = finder.castView(view, R.id.filter_et_from, "field 'et_from'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // castParam turns the clicked view into the EditText that pickDate expects. Both date
          // fields share this one handler, which tells them apart by id.
          target.pickDate(
            finder.<EditText>castParam(p0, "doClick", 0, "pickDate", 0)
          );
        }
      });
    view = finder.findRequiredView(source, R.id.filter_et_to, "field 'et_to' and method 'pickDate'");
    target.et_to = finder.castView(view, R.id.filter_et_to, "field 'et_to'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.pickDate(
            finder.<EditText>castParam(p0, "doClick", 0, "pickDate", 0)
          );
        }
      });
    // The adopt button is bound only to its click handler and has no field, so reset clears just
    // four fields.
    view = finder.findRequiredView(source, R.id.filter_btn_adopt, "method 'adopt'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.adopt(p0);
        }
      });
  }

  @Override public void reset(T target) {
    target.toolbar = null;
    target.sp_status = null;
    target.et_from = null;
    target.et_to = null;
  }
}
