/*
 * Binds the detail fragment's layout views to its fields and wires its two buttons to fragment
 * methods, for the ButterKnife injection library. inject looks up each view by resource id in the
 * given source, casts it to the field's type and stores it on the target, and reset later clears
 * those same fields. The two click listeners call back into the target, so the fragment must
 * expose startExam and deleteExam taking a View.
 */
package at.galvozo.galvozo.ui;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.galvozo.galvozo.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class ExaminationDetailFragment$$ViewInjector<T extends at.galvozo.galvozo.ui.ExaminationDetailFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field when the id is absent, so every
    // one of these ids must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.exam_detail_ll_settings, "field 'll_settings'");
    target.ll_settings = finder.castView(view, R.id.exam_detail_ll_settings, "field 'll_settings'");
    view = finder.findRequiredView(source, R.id.exam_detail_rl_settings, "field 'rl_settings'");
    target.rl_settings = finder.castView(view, R.id.exam_detail_rl_settings, "field 'rl_settings'");
    view = finder.findRequiredView(source, R.id.exam_detail_v_settings, "field 'v_settings'");
    // No cast here, because the field is declared as a plain View.
    target.v_settings = view;
    view = finder.findRequiredView(source, R.id.exam_detail_et_planned_starttime, "field 'et_planned_starttime'");
    target.et_planned_starttime = finder.castView(view, R.id.exam_detail_et_planned_starttime, "field 'et_planned_starttime'");
    view = finder.findRequiredView(source, R.id.exam_detail_et_exam_length, "field 'et_length'");
    target.et_length = finder.castView(view, R.id.exam_detail_et_exam_length, "field 'et_length'");
    view = finder.findRequiredView(source, R.id.exam_detail_cb_cc, "field 'cb_cc_tp'");
    target.cb_cc_tp = finder.castView(view, R.id.exam_detail_cb_cc, "field 'cb_cc_tp'");
    view = finder.findRequiredView(source, R.id.exam_detail_btn_start, "field 'btn_start' and method 'startExam'");
    target.btn_start = finder.castView(view, R.id.exam_detail_btn_start, "field 'btn_start'");
    // The debouncing listener ignores further clicks until a re-enable, posted after the accepted
    // click, has run, so a fast double tap calls startExam once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.startExam(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.exam_detail_rl_tan, "field 'rl_tan'");
    target.rl_tan = finder.castView(view, R.id.exam_detail_rl_tan, "field 'rl_tan'");
    view = finder.findRequiredView(source, R.id.exam_detail_tv_tan, "field 'tv_tan'");
    target.tv_tan = finder.castView(view, R.id.exam_detail_tv_tan, "field 'tv_tan'");
    view = finder.findRequiredView(source, R.id.exam_detail_btn_delete, "field 'btn_delete' and method 'deleteExam'");
    target.btn_delete = finder.castView(view, R.id.exam_detail_btn_delete, "field 'btn_delete'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.deleteExam(p0);
      }
    });
  }
  @Override public void reset(T target) {
    // Nulls exactly the ten fields that inject set; the click listeners stay on the views.
    target.ll_settings = null;
    target.rl_settings = null;
    target.v_settings = null;
    target.et_planned_starttime = null;
    target.et_length = null;
    target.cb_cc_tp = null;
    target.btn_start = null;
    target.rl_tan = null;
    target.tv_tan = null;
    target.btn_delete = null;
  }
}
