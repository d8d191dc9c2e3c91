package com.my.city.app;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.gun0912.tedpermission.PermissionListener;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.utils.UILApplication;
import com.gun0912.tedpermission.TedPermission;
import com.my.city.app.geocoder.GeoServiceType;
import com.my.city.app.geocoder.MapRequest;
import com.my.city.app.utils.Functions;

/**
 * The superclass of the app's pages: they share MainActivity's progress dialog.
 */
public class BaseFragment extends Fragment {

	public void showProgressDialog() {
		MainActivity.showProgressDialog();
	}

	public void dismissProgressDialog() {
		MainActivity.dismissProgressDialog();
	}

	/**
	 * A request's answer to this page: the progress dialog while it runs; a failure's message, or
	 * that there is no connection, as a toast.
	 */
	public abstract class Answer<T> implements WebControllerCallback<T> {

		protected abstract void onAnswer(T answer);

		@Override
		public void pre() {
			showProgressDialog();
		}

		@Override
		public void postSuccess(T answer) {
			dismissProgressDialog();
			onAnswer(answer);
		}

		@Override
		public void postFail(APIController controller, String message) {
			dismissProgressDialog();
			Functions.showToast(UILApplication.application, message);
		}

		@Override
		public void onNetworkError() {
			dismissProgressDialog();
			Functions.showToast(UILApplication.application, UILApplication.application.getString(R.string.no_internet));
		}

		@Override
		public void onTokenExp() {
			dismissProgressDialog();
		}
	}

	public void showToast(String message) {
		Functions.showToast(getActivity(), message);
	}

	/**
	 * The page's address lookups: a waste address page asks the city's waste-address service,
	 * the others the device's geocoder first.
	 */
	public MapRequest getMapRequest() {
		String from = getArguments() == null ? "" : getArguments().getString("from", "");
		return new MapRequest(getActivity(), from.contains("WASTE") ? GeoServiceType.WASTE_LOCATION : GeoServiceType.INTERNAL);
	}

	public boolean isLocationPermissionEnable() {
		return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	public void checkLocationPermission(PermissionListener listener) {
		TedPermission.with(getActivity()).setPermissionListener(listener)
				.setPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).check();
	}
}
