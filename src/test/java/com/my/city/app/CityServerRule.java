package com.my.city.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.WebControllerCallback;

import org.junit.rules.ExternalResource;

import java.util.function.BooleanSupplier;

import cityserver.CityServer;

/**
 * Runs the city's server stand-in at the app's server setting for each test, and lets a test
 * wait for the answers that come back on the main thread.
 */
public class CityServerRule extends ExternalResource {

	public CityServer server;

	@Override
	protected void before() throws Throwable {
		server = CityServer.start(RuntimeEnvironment.getApplication().getString(R.string.server_url));
	}

	@Override
	protected void after() {
		CityServer.stop();
	}

	/** Runs the main looper until the condition holds, for five seconds at most. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no answer in time");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Records how a controller answered: "success", "fail", "network" or "token". */
	public static class Answer<T> implements WebControllerCallback<T> {
		public String how;
		public T value;
		public String message;

		@Override public void pre() {}
		@Override public void postSuccess(T t) { value = t; how = "success"; }
		@Override public void postFail(APIController controller, String message) { this.message = message; how = "fail"; }
		@Override public void onNetworkError() { how = "network"; }
		@Override public void onTokenExp() { how = "token"; }

		public Answer<T> await() {
			CityServerRule.await(() -> how != null);
			return this;
		}
	}
}
