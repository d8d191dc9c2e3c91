/*
 * One-method callback that hands a single result of type T back.
 */
package com.my.city.app.utils;

public interface Callback<T> {
	void reply(T t);
}
