package com.my.city.app;

import androidx.fragment.app.Fragment;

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
}
