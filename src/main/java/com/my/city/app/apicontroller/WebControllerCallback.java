package com.my.city.app.apicontroller;

/**
 * What a controller tells its caller: the request starts, its parsed answer, a failure with the
 * server's message, no server to reach, or an expired session.
 */
public interface WebControllerCallback<T> {
	void pre();

	void postSuccess(T t);

	void postFail(APIController controller, String message);

	void onNetworkError();

	void onTokenExp();
}
