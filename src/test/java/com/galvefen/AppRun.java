package com.galvefen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import shopserver.ShopServer;

/** Runs the app against the stand-in shop server: starts it, and waits for background loads. */
class AppRun {

	static ShopServer server() {
		try {
			// A failed start is rethrown as an AssertionError, so the test fails at once.
			return ShopServer.start();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until done is true; the app's loads finish on other threads. */
	static void waitFor(Callable<Boolean> done) {
		// The 15-second limit is checked after each pass, so done gets at least one try.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				// Each pass runs the main-thread work posted by background loads.
				shadowOf(Looper.getMainLooper()).idle();
				if (done.call())
					return;
				if (System.currentTimeMillis() > end)
					throw new AssertionError("timed out waiting");
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
