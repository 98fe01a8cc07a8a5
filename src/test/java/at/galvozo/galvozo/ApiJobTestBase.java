package at.galvozo.galvozo;

import android.os.Looper;

import at.galvozo.galvozo.db.ClearDataSource;
import at.galvozo.galvozo.db.ProtokollEntryDataSource;
import at.galvozo.galvozo.db.QuestionnaireDataSource;
import at.galvozo.galvozo.host.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the API server stand-in on a loopback port, the app's base URL setting
 * pointed at it, and a wait that runs the main looper, where Retrofit hands its answers on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiJobTestBase {

    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(ApiServer.loadSettings(ApiServer.DEFAULT_SETTINGS));
        System.setProperty("galvozo.api", server.start(0));
    }

    /**
     * The data sources keep their database in a static instance, which would outlive the test's
     * application and database.
     */
    @After
    public void forgetDataSources() throws Exception {
        for (Class<?> source : new Class<?>[]{ClearDataSource.class, ProtokollEntryDataSource.class, QuestionnaireDataSource.class}) {
            Field instance = source.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("galvozo.api");
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }
}
