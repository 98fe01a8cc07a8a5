/*
 * Test screen that drives a Bluetooth device through its modes and logs each package the device
 * reports. onCreate sets a fixed device name and registers this activity as every listener on the
 * BluetoothActivity base. After a connection callback the device is put in MODE_KOMMUNIKATION. The
 * reconnect button then switches it to MODE_MONITOR, or reconnects if the link is down, and any
 * later mode change calls setECG(true). The remaining callbacks only write their packages to the
 * log.
 */
package at.galvozo.galvozo.ui;

import android.os.Bundle;
import android.view.View;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.service.CCService;
import at.galvozo.galvozo.util.btpackage.ECGNewPackage;
import at.galvozo.galvozo.util.btpackage.FIFPackage;
import at.galvozo.galvozo.util.btpackage.RecordInfoPackage;
import at.galvozo.galvozo.util.btpackage.UserConfigPackage;

import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.Arrays;

import timber.log.Timber;

public class TestActivity extends BluetoothActivity  implements BluetoothActivity.OnConnectionListern, BluetoothActivity.OnNewRecordInfoListener, BluetoothActivity.OnModeChangedListener, BluetoothActivity.OnFiFStatusListener, BluetoothActivity.OnUserConfigListener, BluetoothActivity.OnECGPackageListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        noLogin();
        setContentView(R.layout.activity_test);
        // Binding must follow setContentView, because the button it looks up is in the layout just
        // set.
        ButterKnife.inject(this);
        setDevicename("CC-1440035");
        setOnConnectionListern(this);
        setOnNewRecordInfoListener(this);
        setOnFiFStatusListener(this);
        setOnUserConfigListener(this);
        setOnModeChangedListener(this);
        setOnECGPackageListener(this);
        setOnConnectionListern(this);


    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void connectionStatus(boolean conncecionSuccessfull) {
        // Runs on every connection callback, whatever the flag says.
        bt_cc_events.setMode(CCService.MODE_KOMMUNIKATION);
    }

    @OnClick(R.id.btn_reconnect)
    public void connect(View view)
    {
         // The same button both starts monitoring and recovers a lost link: when connected it
         // switches the mode, otherwise it reconnects.
         if(isConnected()){
             bt_cc_events.setMode(CCService.MODE_MONITOR);
         }
        else{
             reconnect();
         }
    }

    @Override
    public void newRecordInfo(RecordInfoPackage recordInfoPackage) {

        recordInfoPackage.setTimeInfo();
       Timber.i("newRecordInfo %s",recordInfoPackage.toString());
       // A negative index is treated as the end of the records.
       if(recordInfoPackage.index < 0) Timber.e("record end %s");
    }

    @Override
    public void newMode(byte mode) {
        Timber.i("newMode %s", mode);
        bt_cc_events.setECG(true);
    }

    @Override
    public void newFiFStatus(FIFPackage fifPackage) {
        Timber.i("fifpackage %s",fifPackage.toString());
    }

    @Override
    public void userConfig(UserConfigPackage userConfigPackage) {
        Timber.i("userConfigPackage %s", userConfigPackage.toString());
        Timber.i("userConfigPackage %s", userConfigPackage.toString());
        Timber.i("userConfigPackage array before %s", Arrays.toString(userConfigPackage.getRawUserConfig()));
        // Logs the array returned by setRecordTime(16), so it can be compared with the raw array
        // logged just before.
        Timber.i("userConfigPackage array after %s", Arrays.toString(userConfigPackage.setRecordTime(16)));
    }

    @Override
    public void newECGPackage(ECGNewPackage ecgNewPackage) {
        Timber.i("newECGPackage %s", ecgNewPackage.toString());
    }
}
