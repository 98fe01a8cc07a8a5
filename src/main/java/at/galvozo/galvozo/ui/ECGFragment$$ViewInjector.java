/*
 * Binds eight ECGFragment fields to views from the ECG layout and wires the start-examination and
 * retry buttons to the fragment's click methods. reset nulls the same fields again. Each lookup is
 * required, so a layout missing any of these ids fails at inject time with a message naming the
 * field.
 */
package at.galvozo.galvozo.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.view.ECGChart;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

public class ECGFragment$$ViewInjector<T extends ECGFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ecg_btn_start_examination, "field 'btn_start_examination' and method 'startExamination'");
    target.btn_start_examination = finder.castView(view, R.id.ecg_btn_start_examination, "field 'btn_start_examination'");
    // The listener captures the final target, so clicks reach the fragment that was injected.
    // Because it debounces, a second click that arrives before it re-enables itself is dropped.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // The clicked view is passed on as startExamination's parameter. The retry handler below
          // calls retry with no argument.
          target.startExamination(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ecg_tv_bpm, "field 'tv_heartrate'");
    target.tv_heartrate = finder.castView(view, R.id.ecg_tv_bpm, "field 'tv_heartrate'");
    view = finder.findRequiredView(source, R.id.ecg_ecgview, "field 'ecg_chart'");
    target.ecg_chart = finder.castView(view, R.id.ecg_ecgview, "field 'ecg_chart'");
    view = finder.findRequiredView(source, R.id.ecg_iv_warning, "field 'iv_warning'");
    target.iv_warning = finder.castView(view, R.id.ecg_iv_warning, "field 'iv_warning'");
    view = finder.findRequiredView(source, R.id.ecg_progresswheel, "field 'progressWheel'");
    target.progressWheel = finder.castView(view, R.id.ecg_progresswheel, "field 'progressWheel'");
    view = finder.findRequiredView(source, R.id.ecg_ll_connection, "field 'll_connection'");
    target.ll_connection = finder.castView(view, R.id.ecg_ll_connection, "field 'll_connection'");
    view = finder.findRequiredView(source, R.id.ecg_btn_retry, "field 'btn_retry' and method 'retry'");
    target.btn_retry = finder.castView(view, R.id.ecg_btn_retry, "field 'btn_retry'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.retry();
        }
      });
    view = finder.findRequiredView(source, R.id.ecg_btn_start_examination_progress, "field 'progress_circel'");
    target.progress_circel = finder.castView(view, R.id.ecg_btn_start_examination_progress, "field 'progress_circel'");
  }

  /**
   * Clears exactly the fields that inject set, so the fragment stops holding these views. Click
   * listeners set on the views are not removed here.
   */
  @Override public void reset(T target) {
    target.btn_start_examination = null;
    target.tv_heartrate = null;
    target.ecg_chart = null;
    target.iv_warning = null;
    target.progressWheel = null;
    target.ll_connection = null;
    target.btn_retry = null;
    target.progress_circel = null;
  }
}
