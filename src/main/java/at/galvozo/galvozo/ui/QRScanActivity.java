/*
 * Lets the user name a device either by scanning a code with the camera or by typing it into a
 * CCPicker dialog, then opens MountCCActivity with that name and the examination this screen was
 * started with. The examination arrives as an intent extra and is passed on unchanged; without
 * that extra the activity finishes at once. The camera runs only between onResume and onPause, and
 * scan results arrive at handleResult on this activity.
 */
package at.galvozo.galvozo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.model.Examination;
import at.galvozo.galvozo.ui.picker.CCPicker;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import timber.log.Timber;

public class QRScanActivity extends BasicActivity implements ZXingScannerView.ResultHandler, CCPicker.OnCCEnteredListener{

    @InjectView(R.id.qr_toolbar)
    Toolbar toolbar;
    @InjectView(R.id.qr_scanview)
    ZXingScannerView mScannerView;

    Examination examination;

    @Override
    protected void onCreate(Bundle state){
        super.onCreate(state);
        setContentView(R.layout.activity_qrscan);

        ButterKnife.inject(this);
        enableTint((ViewGroup)toolbar.getParent());
        setUpViews();

        Intent intent = getIntent();

        if(intent != null && intent.hasExtra(ExaminationDetailFragment.KEY_EXAM))
                examination = (Examination)intent.getSerializableExtra(ExaminationDetailFragment.KEY_EXAM);
        else
            finish();
    }

    private void setUpViews(){
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
    }

    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera whenever the activity leaves the foreground; onResume starts it
        // again.
        mScannerView.stopCamera();
    }



    @Override
    public void onBackPressed(){
        // Opens MainPersonActivity and then lets the default back handling close this screen; the
        // toolbar's up arrow takes the same path.
        Intent i = new Intent(this, MainPersonActivity.class);
        startActivity(i);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled;
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(menuItem);
                break;
        }
        return handled;
    }

    @Override
    public void handleResult(Result rawResult) {
        Timber.i(rawResult.getText());
        Timber.i(rawResult.getBarcodeFormat().toString());
        // A scan with null or empty text opens nothing.
        if (rawResult.getText() != null && !rawResult.getText().isEmpty())
            startActivity(rawResult.getText());
    }

    @OnClick(R.id.qr_btn_manual)
    public void enterManual(View v){
        CCPicker.newInstance(this).show(getSupportFragmentManager(), "ccpicker");
    }

    /**
     * Overloads startActivity(Intent) by argument type; the device name goes under a literal key,
     * which MountCCActivity must read with the same string.
     */
    private void startActivity(String deviceName){
        Intent intent = new Intent(this, MountCCActivity.class);
        intent.putExtra("at.galvozo.galvozo.ui.BluetoothActivity.KEY_DEVICE_NAME", deviceName);
        intent.putExtra(ExaminationDetailFragment.KEY_EXAM, examination);
        startActivity(intent);
    }

    @Override
    public void ccEntered(String deviceName) {
        // Same check as in handleResult: a null or empty entry from the picker opens nothing.
        if (deviceName != null && !deviceName.isEmpty())
            startActivity(deviceName);
    }
}
