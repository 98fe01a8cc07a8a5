/*
 * Binds five views of NewExamActivity by id and wires two click handlers to it. The planned-start
 * field is kept in a field and is also clickable, opening the date and time pickers. The create
 * button is only wired to createExam and kept in no field. Both clicks go through
 * DebouncingOnClickListener, which ignores a click that follows another too closely. reset nulls
 * the five fields but leaves the listeners on the views.
 */
package at.galvozo.galvozo.ui;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import at.galvozo.galvozo.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class NewExamActivity$$ViewInjector<T extends NewExamActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.new_exam_toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.new_exam_toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.new_exam_ll_settings, "field 'll_settings'");
    target.ll_settings = finder.castView(view, R.id.new_exam_ll_settings, "field 'll_settings'");
    view = finder.findRequiredView(source, R.id.new_exam_et_exam_length, "field 'et_length'");
    target.et_length = finder.castView(view, R.id.new_exam_et_exam_length, "field 'et_length'");
    // The message names both the field and the method, because a missing view breaks both bindings
    // at once.
    view = finder.findRequiredView(source, R.id.new_exam_et_planned_starttime, "field 'et_planned_starttime' and method 'setNewStartDate'");
    target.et_planned_starttime = finder.castView(view, R.id.new_exam_et_planned_starttime, "field 'et_planned_starttime'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.setNewStartDate(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.new_exam_cb_cc, "field 'cb_hascc'");
    target.cb_hascc = finder.castView(view, R.id.new_exam_cb_cc, "field 'cb_hascc'");
    view = finder.findRequiredView(source, R.id.new_exam_btn_create, "method 'createExam'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.createExam(p0);
        }
      });
  }

  @Override public void reset(T target) {
    target.toolbar = null;
    target.ll_settings = null;
    target.et_length = null;
    target.et_planned_starttime = null;
    target.cb_hascc = null;
  }
}
