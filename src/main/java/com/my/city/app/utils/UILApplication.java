package com.my.city.app.utils;

import android.app.Application;
import android.provider.Settings;

import com.my.city.app.database.SyncDBHelper;
import com.my.city.app.parser.ResponseParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.picasso.Picasso;

/**
 * The app's Application: it opens the database and starts the image loaders that the
 * screens share.
 */
public class UILApplication extends Application {

	public static UILApplication application;
	public ResponseParser responseParser;

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		Constants.android_DeviceId = deviceId != null ? deviceId : "unknown-device";
		try {
			Picasso.setSingletonInstance(new Picasso.Builder(this).build());
		} catch (IllegalStateException alreadySet) {
			// a second start in the same process keeps the first instance
		}
		responseParser = new ResponseParser(this);
		if (ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().destroy();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/** Where the user was last seen. */
	public double getLatitude() {
		return AppPreference.getInstance(this).getUserLastLocation().latitude;
	}

	public double getLongitude() {
		return AppPreference.getInstance(this).getUserLastLocation().longitude;
	}

	public SyncDBHelper getDbHelper() {
		return SyncDBHelper.getInstance(this);
	}
}
