package almetix.haze.itsme;

import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import almetix.haze.itsme.data.CurrencyManager;
import almetix.haze.itsme.data.db.AccountUtils;
import almetix.haze.itsme.data.db.ItsMeRoomDatabase;
import almetix.haze.itsme.features.FeatureMessages;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the app's tests: waits for the real background work (AsyncTasks, Room's LiveData) and
 * clears the process-wide singletons between tests, since Robolectric keeps one class loader.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static {
        // As on a device, a spinner reports a selection with its row's view.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    protected static ItsMeRoomDatabase db() {
        return ItsMeRoomDatabase.getDatabase(RuntimeEnvironment.getApplication());
    }

    /** Runs a database read off the main thread, as Room requires. */
    protected static <T> T off(Callable<T> read) {
        try {
            return Executors.newSingleThreadExecutor().submit(read).get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets background threads finish and runs what they posted to the main thread. */
    protected static void idle() {
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(40);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles until the condition holds, failing after ten seconds. */
    protected static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            sleep(40);
        }
        idle();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    @After
    public void resetSingletons() throws Exception {
        idle();
        db().close();
        clear(ItsMeRoomDatabase.class, "instance");
        clear(CurrencyManager.class, "instance");
        clear(FeatureMessages.class, "instance");
        clear(AccountUtils.class, "accounts");
        clear(AccountUtils.class, "balanceUpdates");
        clear(ViewModelProvider.AndroidViewModelFactory.class, "sInstance");
        // A snackbar left showing would hold back the next test's snackbar until it is dismissed.
        clear(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager");
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
