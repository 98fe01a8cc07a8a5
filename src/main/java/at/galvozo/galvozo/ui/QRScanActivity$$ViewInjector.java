/*
 * Binds QRScanActivity's toolbar and scanner view from the activity's content view and routes taps
 * on the manual-entry button to enterManual; reset clears both fields.
 */
package at.galvozo.galvozo.ui;

import android.support.v7.widget.Toolbar;
import android.view.View;

import at.galvozo.galvozo.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class QRScanActivity$$ViewInjector<T extends QRScanActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // These lookups are required, so injection fails unless activity_qrscan contains all three
    // ids.
    view = finder.findRequiredView(source, R.id.qr_toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.qr_toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.qr_scanview, "field 'mScannerView'");
    target.mScannerView = finder.castView(view, R.id.qr_scanview, "field 'mScannerView'");
    view = finder.findRequiredView(source, R.id.qr_btn_manual, "method 'enterManual'");
    // Debounced so that quick repeated taps do not open the picker dialog twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.enterManual(p0);
        }
      });
  }

  @Override public void reset(T target) {
    target.toolbar = null;
    target.mScannerView = null;
  }
}
