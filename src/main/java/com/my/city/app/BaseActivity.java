package com.my.city.app;

import android.content.Context;
import android.location.LocationManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The superclass of the app's full-screen activities. It sets no content of its own.
 */
public class BaseActivity extends AppCompatActivity {

	/** Whether the device can tell where it is (a location provider is on). */
	public static boolean canGetLocation(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}
}
