package bps.search;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.ConfigServer;
import standin.Ed2kServer;

/** Starts the eD2k server and config host stand-ins once and points the app at them. */
public class StandIns {
	private static boolean started;

	/**
	 * The guard is needed because Ed2kServer binds a fixed UDP port, and a second start in the
	 * same JVM would fail with the port already in use.
	 */
	public static synchronized void start() throws Exception {
		if (!started) {
			new Ed2kServer("stubs/standin/ed2k-files.txt").start();
			// Port 0 lets the system pick a free port, which is then read back from the bound
			// address.
			int port = ConfigServer.start("stubs/standin", 0).getAddress().getPort();
			// With these proxy settings, URL.openStream sends requests for config.example to the
			// local server, which serves them by path.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", Integer.toString(port));
			started = true;
		}
		// each test has a new database: drop the helper that holds the last one
		Field instance = BpsSQLiteHelper.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Runs the main looper until cond holds or ms pass; returns cond. */
	public static boolean waitFor(BooleanSupplier cond, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			// idle() runs the tasks posted to the main looper, such as msghandler's messages. The
			// sleep below gives background threads time to post more.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return true;
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
		return false;
	}
}
