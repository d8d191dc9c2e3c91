// Stand-in for Google Maps (play-services-maps gives no map without Google Play services): no drawing;
// it keeps the camera, markers and listeners so that the app's map code runs.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/** A map page: a plain view, and one GoogleMap handed to who asks, on the main thread. */
public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	public void getMapAsync(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// a map whose page has closed meanwhile is never ready
				if (isAdded())
					callback.onMapReady(map);
			}
		});
	}
}
