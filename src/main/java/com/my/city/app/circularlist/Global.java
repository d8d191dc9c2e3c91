package com.my.city.app.circularlist;

/**
 * The screen's density and size in pixels, set by MainActivity when it starts.
 */
public class Global {
	public static float density = 1f;
	public static int dw;
	public static int dh;
}
