/*
 * Binds six views of an UploadActivtiy layout to its fields and routes clicks on the retry button
 * to uploadData. Each findRequiredView fails with the given description when the id is absent.
 * castView converts the found view to the field's type. reset clears all six fields, so the
 * activity holds no views once unbound.
 */
package at.galvozo.galvozo.ui;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import at.galvozo.galvozo.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.gc.materialdesign.views.ProgressBarDeterminate;

public class UploadActivtiy$$ViewInjector<T extends at.galvozo.galvozo.ui.UploadActivtiy> implements ButterKnife.Injector<T> {

  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.upload_toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.upload_toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.upload_tv_progress, "field 'tv_progress'");
    target.tv_progress = finder.castView(view, R.id.upload_tv_progress, "field 'tv_progress'");
    view = finder.findRequiredView(source, R.id.upload_tv_successfull, "field 'tv_success'");
    target.tv_success = finder.castView(view, R.id.upload_tv_successfull, "field 'tv_success'");
    // One lookup serves both the field and the click handler, so the description names both.
    view = finder.findRequiredView(source, R.id.upload_btn_retry, "field 'btn_retry' and method 'uploadData'");
    target.btn_retry = finder.castView(view, R.id.upload_btn_retry, "field 'btn_retry'");
    // view still refers to the retry button here, so the listener must be attached before view is
    // reassigned below.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.uploadData();
        }
      });
    view = finder.findRequiredView(source, R.id.upload_tv_hint, "field 'tv_hint'");
    target.tv_hint = finder.castView(view, R.id.upload_tv_hint, "field 'tv_hint'");
    view = finder.findRequiredView(source, R.id.upload_pb, "field 'progressbar'");
    target.progressbar = finder.castView(view, R.id.upload_pb, "field 'progressbar'");
  }

  @Override public void reset(T target) {
    target.toolbar = null;
    target.tv_progress = null;
    target.tv_success = null;
    target.btn_retry = null;
    target.tv_hint = null;
    target.progressbar = null;
  }
}
