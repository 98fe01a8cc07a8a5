package at.galvozo.galvozo.host;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import at.galvozo.galvozo.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part of starting the app, as a launcher would on a device: Robolectric is the host
 * here. It brings up the API server stand-in on a loopback port (seeded with the expert account of
 * stubs/api-server.properties), points the app's base URL at it, turns Bluetooth on with the
 * recorder stand-in bonded and switched on, launches the launcher activity and prints the screen
 * it shows. Run by the README's start command; it is no test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static final String RECORDER_NAME = "CC-1440035";

    public static void main(String[] args) {
        org.junit.runner.Result result = new JUnitCore().run(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        ApiServer server = new ApiServer(ApiServer.loadSettings(ApiServer.DEFAULT_SETTINGS));
        System.setProperty("galvozo.api", server.start(0));
        CCRecorder recorder = new CCRecorder(RECORDER_NAME);
        recorder.start();
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
            System.out.println("API server stand-in: " + System.getProperty("galvozo.api"));
            System.out.println("Recorder stand-in bonded: " + RECORDER_NAME);
            System.out.println("Screen: " + login.getClass().getSimpleName() + " \"" + login.getTitle() + "\"");
            print(login.getWindow().getDecorView(), "  ");
        } finally {
            recorder.stop();
            server.stop();
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            System.out.println(indent + "field " + name(view) + ": \"" + field.getText() + "\" (" + field.getHint() + ")");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String kind = view.isClickable() ? "button " : "text ";
            System.out.println(indent + kind + name(view) + ": \"" + ((TextView) view).getText() + "\"");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                print(group.getChildAt(i), indent);
        }
    }

    private static String name(View view) {
        return view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
    }
}
