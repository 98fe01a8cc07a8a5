/*
 * Records in a lazily created singleton whether CCService has been started, and starts it with a
 * device name and an examination only when it is not marked as started. The flag is first read
 * from the system's list of running services, if a context is given at that point. startService
 * then sets it, and stopService clears it and asks the service to stop through BT_CC_EVENTS.
 */
package at.galvozo.galvozo.util.bt;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import at.galvozo.galvozo.model.Examination;
import at.galvozo.galvozo.service.CCService;

public class BT_Service_Manager {

    private static BT_Service_Manager instance = null;
    private boolean started;

    /**
     * The running-service check happens only when the instance is first created; later calls keep
     * the stored flag whatever the real service state.
     */
    private static void checkInstance(Context context) {
        if (instance == null) {
            instance = new BT_Service_Manager();
            if (context != null) {
                instance.started = isMyServiceRunning(context);
            } else {
                instance.started = false;
            }
        }
    }

    /**
     * Returns false when it sends a start intent, and true when the service was already marked as
     * started.
     */
    public static boolean startService(Context context, String devicename, Examination examination) {
        boolean result = true;
        checkInstance(context);

        if (!instance.started) {
            instance.started = true;
            Intent startSericeIntent = new Intent(context, CCService.class);
            startSericeIntent.putExtra(CCService.KEY_DEVICE_NAME, devicename);
            startSericeIntent.putExtra(CCService.KEY_EXAMINATION, examination);
            context.startService(startSericeIntent);
            result = false;
        } else {
            instance.started = true;
        }
        return result;
    }

    public static void stopService(BT_CC_EVENTS bt_cc_events) {
        // Passes no context, so if this is the first use, the flag simply starts as false.
        checkInstance(null);
        instance.started = false;
        bt_cc_events.requestStop();
    }

    private static boolean isMyServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by class name against the services reported by the ActivityManager.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (CCService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
