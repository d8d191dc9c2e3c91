/*
 * A subclass fills the part map and assigns service in queryList, and startWebService then
 * enqueues that call. Results from cancelled or replaced calls are dropped by comparing against
 * the current service. callAttempt, responseCode and isWebServiceRunning carry state across sends,
 * so one instance serves one request at a time.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.my.city.app.Print;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * The base of every request: a subclass builds its call into service (queryList), and
 * startWebService sends it. The answer comes back on the main thread: the body goes to
 * postSuccess, HTTP 401 to onTokenExp, and an unreachable server, after one more try, to
 * onNetworkError.
 */
public abstract class APIController<T> {

	public static final int HTTP_UNAUTHORIZED = 401;
	/**
	 * Total tries including the first: after one failure the call is resent, and a second failure
	 * is reported.
	 */
	private static final int MAX_CALL_ATTEMPT = 2;

	protected Context context;
	protected Call<T> service;
	protected WebControllerCallback callback;
	protected boolean isWebServiceRunning;
	protected MultipartBody.Part fileBodyObject;

	/**
	 * Rebuilt by resetRequestObject. createRequest hands out this same map.
	 */
	private HashMap<String, RequestBody> request = new HashMap<>();
	private int responseCode;
	private int callAttempt;

	public APIController(Context context) {
		this.context = context;
	}

	public abstract void queryList();

	protected abstract void postSuccess(T t);

	public void resetRequestObject() {
		request = new HashMap<>();
		fileBodyObject = null;
	}

	/**
	 * The live part map: what callers put into it goes with the next request.
	 */
	public HashMap<String, RequestBody> createRequest() {
		return request;
	}

	public void addPart(String key, String value) {
		// Each value goes as a multipart text part. Putting the same key again replaces the
		// earlier value.
		request.put(key, RequestBody.create(MediaType.parse("multipart/form-data"), value));
	}

	public void cancelWebService() {
		// Cancels only when a call exists and is not already cancelled. The running flag is
		// cleared either way.
		if (service != null && !service.isCanceled())
			service.cancel();
		isWebServiceRunning = false;
	}

	protected void postCallbackFail(String message) {
		if (callback != null)
			callback.postFail(this, message);
	}

	public void setWebControllerCallback(WebControllerCallback callback) {
		this.callback = callback;
	}

	public void startWebService(WebControllerCallback callback) {
		setWebControllerCallback(callback);
		startWebService();
	}

	public void startWebService() {
		if (service == null)
			return;
		// A Retrofit Call can be enqueued only once, so a used or cancelled call is cloned into a
		// fresh one carrying the same request.
		if (service.isExecuted() || service.isCanceled())
			service = service.clone();
		isWebServiceRunning = true;
		if (callback != null)
			callback.pre();
		service.enqueue(new retrofit2.Callback<T>() {
			@Override
			public void onResponse(Call<T> call, Response<T> response) {
				// Ignores answers from a cancelled call, or from a call that service no longer
				// points to, such as after a clone or a new queryList.
				if (call.isCanceled() || call != service)
					return;
				// A response of any code ends the retry sequence.
				callAttempt = 0;
				responseCode = response.code();
				isWebServiceRunning = false;
				// 401 goes to onTokenExp before success is checked. A 2xx with a null body falls
				// to the fail path with an empty message.
				if (responseCode == HTTP_UNAUTHORIZED) {
					if (callback != null)
						callback.onTokenExp();
				} else if (response.isSuccessful() && response.body() != null) {
					postSuccess(response.body());
				} else {
					postCallbackFail("");
				}
			}

			@Override
			public void onFailure(Call<T> call, Throwable t) {
				if (call.isCanceled() || call != service)
					return;
				Print.printMessage("APIController", String.valueOf(t));
				// The first failure makes callAttempt 1, below 2, so queryList rebuilds the call
				// and it is resent. The second failure makes it 2 and is reported. If the rebuild
				// throws, control falls through to the report.
				if (++callAttempt < MAX_CALL_ATTEMPT) {
					try {
						queryList();
						startWebService();
						return;
					} catch (Exception e) {
						Print.log(e);
					}
				}
				// Reset so the next send gets its full retry.
				callAttempt = 0;
				isWebServiceRunning = false;
				if (callback != null)
					callback.onNetworkError();
			}
		});
	}

	public boolean isWebServiceRunning() {
		return isWebServiceRunning;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void resetCallAttempt() {
		callAttempt = 0;
	}
}
