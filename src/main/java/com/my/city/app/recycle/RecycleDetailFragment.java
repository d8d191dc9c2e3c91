/*
 * Returns an empty white frame at once and fills it when the material-detail request answers. The
 * content comes from DetailPage.inflate, built from the material's name, category, description and
 * image. Only the material_id argument is read here.
 */
package com.my.city.app.recycle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.my.city.app.BaseFragment;
import com.my.city.app.DetailPage;
import com.my.city.app.R;
import com.my.city.app.apicontroller.GetMaterialDetailAPIController;
import com.my.city.app.beans.Recycle;
import com.my.city.app.utils.Constants;

/**
 * A material's page (material_id, material_name): how to dispose of it, as the city's server
 * tells.
 */
public class RecycleDetailFragment extends BaseFragment {

	private FrameLayout page;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		page = new FrameLayout(inflater.getContext());
		page.setBackgroundResource(R.color.white);
		// The request is sent each time the view is created, so coming back to the page fetches
		// the material again.
		GetMaterialDetailAPIController.getController(getActivity()).postData(getArguments().getString("material_id"), Constants.ITEM_MENU_ID)
				.startWebService(new Answer<Recycle>() {
					@Override
					protected void onAnswer(Recycle material) {
						// The answer may arrive after the view is destroyed, and then nothing is
						// added.
						if (getView() != null)
							page.addView(DetailPage.inflate(LayoutInflater.from(page.getContext()), page, material.getMaterial_name(),
									material.getCategory(), material.getDescription(), material.getImage()));
					}
				});
		return page;
	}
}
