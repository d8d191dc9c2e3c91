package com.my.city.app.geocoder;

public interface MapRequestCallback<T> {
	void onResult(T result);

	/**
	 * message may be null.
	 */
	void onError(String message);
}
