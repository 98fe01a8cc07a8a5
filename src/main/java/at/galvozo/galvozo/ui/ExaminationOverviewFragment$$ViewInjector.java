/*
 * Binds the twelve views of the examination overview layout to the fragment's fields and connects
 * three of them to fragment handlers. inject looks up each id with findRequiredView, casts it to
 * the field's type and stores it on the target. The save, cancel and protocol edit buttons get
 * debouncing click listeners that call uploadExam, cancelExam and editProtokoll. reset sets every
 * one of those fields back to null.
 */
package at.galvozo.galvozo.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.galvozo.galvozo.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.gc.materialdesign.views.ProgressBarDeterminate;

public class ExaminationOverviewFragment$$ViewInjector<T extends at.galvozo.galvozo.ui.ExaminationOverviewFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup uses the view's id. The quoted text only names the binding in the error raised
    // when a required view is absent, so removing any of these ids from the layout makes inject
    // fail at that lookup.
    view = finder.findRequiredView(source, R.id.exam_overview_rv_protokoll, "field 'rv_protokoll'");
    target.rv_protokoll = finder.castView(view, R.id.exam_overview_rv_protokoll, "field 'rv_protokoll'");
    view = finder.findRequiredView(source, R.id.exam_overview_ll_questionnaires, "field 'll_questionnaires'");
    target.ll_questionnaires = finder.castView(view, R.id.exam_overview_ll_questionnaires, "field 'll_questionnaires'");
    // The save button is bound twice: once to btn_save and once, through the listener below, to
    // uploadExam, which receives the tapped view as its argument.
    view = finder.findRequiredView(source, R.id.exam_overview_btn_save_upload, "field 'btn_save' and method 'uploadExam'");
    target.btn_save = finder.castView(view, R.id.exam_overview_btn_save_upload, "field 'btn_save'");
    // DebouncingOnClickListener ignores further clicks until the main thread has finished its
    // current pass, so a quick double tap runs the handler only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.uploadExam(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.exam_overview_btn_cancel, "field 'btn_cancel' and method 'cancelExam'");
    target.btn_cancel = finder.castView(view, R.id.exam_overview_btn_cancel, "field 'btn_cancel'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.cancelExam(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.exam_overview_tv_questionnaires, "field 'tv_questionnaire'");
    target.tv_questionnaire = finder.castView(view, R.id.exam_overview_tv_questionnaires, "field 'tv_questionnaire'");
    view = finder.findRequiredView(source, R.id.exam_overview_tv_protokoll, "field 'tv_protokoll'");
    target.tv_protokoll = finder.castView(view, R.id.exam_overview_tv_protokoll, "field 'tv_protokoll'");
    view = finder.findRequiredView(source, R.id.exam_overview_tv_start, "field 'tv_starttime'");
    target.tv_starttime = finder.castView(view, R.id.exam_overview_tv_start, "field 'tv_starttime'");
    view = finder.findRequiredView(source, R.id.exam_overview_ib_protokoll, "field 'ib_protokoll' and method 'editProtokoll'");
    target.ib_protokoll = finder.castView(view, R.id.exam_overview_ib_protokoll, "field 'ib_protokoll'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.editProtokoll(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.exam_overview_ll_protokoll_header, "field 'll_protokoll_header'");
    target.ll_protokoll_header = finder.castView(view, R.id.exam_overview_ll_protokoll_header, "field 'll_protokoll_header'");
    view = finder.findRequiredView(source, R.id.exam_overview_ll_fif_file, "field 'll_fif_download'");
    target.ll_fif_download = finder.castView(view, R.id.exam_overview_ll_fif_file, "field 'll_fif_download'");
    view = finder.findRequiredView(source, R.id.exam_overview_tv_fif_file_download_status, "field 'tv_fif_download_status'");
    target.tv_fif_download_status = finder.castView(view, R.id.exam_overview_tv_fif_file_download_status, "field 'tv_fif_download_status'");
    view = finder.findRequiredView(source, R.id.exam_overview_pb_fif_file_download_status, "field 'pb_fif_download'");
    target.pb_fif_download = finder.castView(view, R.id.exam_overview_pb_fif_file_download_status, "field 'pb_fif_download'");
  }

  /**
   * Clears all twelve fields bound in inject, while the click listeners stay on the views.
   * Afterwards btn_save is null, and setUserVisibleHint reads that as the views not being present.
   */
  @Override public void reset(T target) {
    target.rv_protokoll = null;
    target.ll_questionnaires = null;
    target.btn_save = null;
    target.btn_cancel = null;
    target.tv_questionnaire = null;
    target.tv_protokoll = null;
    target.tv_starttime = null;
    target.ib_protokoll = null;
    target.ll_protokoll_header = null;
    target.ll_fif_download = null;
    target.tv_fif_download_status = null;
    target.pb_fif_download = null;
  }
}
