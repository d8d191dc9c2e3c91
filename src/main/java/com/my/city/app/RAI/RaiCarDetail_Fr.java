/*
 * Collects one vehicle's plate, make, model and color for a report, saves it under a vehicle slot,
 * then moves on to the location screen. The make, model and color lists come from the local
 * database. Tapping a selector TextView opens a dialog fragment; its callback records the chosen
 * index and shows a free-text row when the entry reads "Other". saveValidate turns those indices
 * or typed texts into a record saved under Constants.vehicalIndex, and reloadLocalData reads that
 * record back when the view is rebuilt. "Add more" advances the shared index and pushes a new copy
 * of this fragment, while Next hands the same category arguments to RaiLocation_Fr.
 */
package com.my.city.app.RAI;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.adapter.IssueSpinnerAdapter;
import com.my.city.app.beans.RaiCategory;
import com.my.city.app.beans.RaiSubcategory;
import com.my.city.app.database.DBParser;
import com.my.city.app.dialog.CarModelDialogFragment;
import com.my.city.app.dialog.ColorListDialogFragment;
import com.my.city.app.dialog.VehicleMakeDialogFragment;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;

import java.util.ArrayList;

public class RaiCarDetail_Fr extends Fragment implements View.OnClickListener {
	EditText carPlateNum;
	Button btn_addMore;
	View v;

	// For Adding spinner
	TextView carMakerSpinner;
	TextView carModelSpinner;
	TextView carColorSpinner;

	EditText edt_carMake;
	EditText edt_carModel;
	EditText edt_carColor;

	CheckBox cb_carMake;
	CheckBox cb_carModel;
	CheckBox cb_carColor;

	LinearLayout ll_carMake;
	LinearLayout ll_carModel;
	LinearLayout ll_carColor;

	private IssueSpinnerAdapter makerAdapter, modelAdapter, colorAdapter;

	ImageView nextBT;
	private RaiCategory raiCategory;
	private ArrayList<RaiSubcategory> raiSubcategories;

	/**
	 * Placeholders until setData replaces them with the database lists; the index fields below
	 * point into these arrays.
	 */
	String makingList[] = { "" };
	String modelList[] = { "" };
	String colorList[] = { "" };
	boolean isMakeSelected = false, isModelSelected = false, isColorSelected = false;

	/**
	 * Selected positions in makingList, modelList and colorList: -1 means nothing is chosen and -7
	 * marks a typed "Other" value, which is what saveValidate stores and reloadLocalData expects.
	 */
	int vehicleMake = -1, vehicleModel = -1, vehicleColor = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.rai_submit_vehicledetail, null);

		/* When Press back using present activity Values */
		if (Constants.goto_Location) {
			performing = true;
			performNext();
		} else {
			init();
			/*** Loading vehicle make, model and color lists ***/
			setData();
			/**** check saved values and set according to it ****/
			String[] data = AppPreference.getInstance(getActivity()).getRAIVehicleData(Constants.vehicalIndex);
			// A stored record is used only when it has exactly seven fields: the plate, then an
			// index and a text each for make, model and color, as read in reloadLocalData.
			// Anything else leaves the form blank.
			if (data != null && data.length == 7) {
				reloadLocalData(data);
			}
		}
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are read in onCreate so that raiCategory and raiSubcategories are ready before
		// onCreateView, whose forwarding path passes them on immediately.
		readArguments();
	}

	private void readArguments() {
		try {
			// A missing bundle or a wrong type is caught and logged, leaving both fields null, and
			// they are then forwarded as null.
			raiCategory = (RaiCategory) getArguments().getSerializable("RAI_CAT");
			raiSubcategories = (ArrayList<RaiSubcategory>) getArguments().getSerializable("RAI_SUB_CAT");
		} catch (Exception e) {
			Print.printMessage(e);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		/* Updating Sliding Menu Drawer */
		updateToolbar();
	}

	private void updateToolbar() {
		try {
			// The drawer is locked and its left toggle hidden only when the report flow is the
			// single menu entry. Any exception, such as a host activity that is not MainActivity,
			// is swallowed.
			if (Constants.isOnlySingleRAIMenu) {
				/*
				 * For Lock in Sliding Menu , So left Sliding Option for other
				 * Fragment
				 */
				((MainActivity) getActivity()).lockSlidingDrawer();
				MainActivity.imgViewLeftSlider.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
		}
	}

	private void setRedStar(EditText editTextId) {
		// Only the final character of the hint is colored red, since the span runs from length-1
		// to length, so the hint must be non-empty and end with the mandatory marker.
		Spannable word = new SpannableString(editTextId.getHint().toString());
		word.setSpan(new ForegroundColorSpan(Color.RED), word.length() - 1, word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		editTextId.setHint(word);
	}

	private void init() {
		carPlateNum = (EditText) v.findViewById(R.id.edt_vehicle_plateNum);
		btn_addMore = (Button) v.findViewById(R.id.btn_addMore);
		carMakerSpinner = (TextView) v.findViewById(R.id.carMake_spinner);
		carModelSpinner = (TextView) v.findViewById(R.id.carModel_spinner);
		carColorSpinner = (TextView) v.findViewById(R.id.carColor_spinner);

		nextBT = (ImageView) v.findViewById(R.id.rai_nextBt);

		edt_carMake = (EditText) v.findViewById(R.id.edt_carMake);
		edt_carModel = (EditText) v.findViewById(R.id.edt_carModel);
		edt_carColor = (EditText) v.findViewById(R.id.edt_carColor);

		// Add red Star in Mandatory fields
		setRedStar(edt_carMake);
		setRedStar(edt_carModel);
		setRedStar(edt_carColor);

		cb_carMake = (CheckBox) v.findViewById(R.id.cb_carMake);
		cb_carModel = (CheckBox) v.findViewById(R.id.cb_carModel);
		cb_carColor = (CheckBox) v.findViewById(R.id.cb_carColor);

		ll_carMake = (LinearLayout) v.findViewById(R.id.ll_carMake);
		ll_carModel = (LinearLayout) v.findViewById(R.id.ll_carModel);
		ll_carColor = (LinearLayout) v.findViewById(R.id.ll_carColor);

		// Hide initially
		ll_carMake.setVisibility(View.GONE);
		ll_carModel.setVisibility(View.GONE);
		ll_carColor.setVisibility(View.GONE);

		carMakerSpinner.setOnClickListener(this);
		carModelSpinner.setOnClickListener(this);
		carColorSpinner.setOnClickListener(this);
	}

	private void setData() {
		// Each list is read through its own DBParser on a readable database taken from the
		// application helper.
		makingList = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).get_MakeList();
		modelList = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).get_ModelList();
		colorList = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).get_ColorList();
		/*** Increase the size of String Array ***/
		String[] temp = new String[makingList.length + 1];
		System.arraycopy(makingList, 0, temp, 0, makingList.length);
		makingList = temp;

		/*** Increase the size of String Array ***/
		String[] tempModel = new String[modelList.length + 1];
		System.arraycopy(modelList, 0, tempModel, 0, modelList.length);
		modelList = tempModel;

		/*** Increase the size of String Array ***/
		String[] tempColor = new String[colorList.length + 1];
		System.arraycopy(colorList, 0, tempColor, 0, colorList.length);
		colorList = tempColor;

		setMakeAdapter(makingList);
		// The Next and Add more listeners are attached here, so they exist only on the normal path
		// through init and setData.
		nextBT.setOnClickListener(this);
		btn_addMore.setOnClickListener(this);
	}

	private void setMakeAdapter(String[] makerList) {
	}

	private void setModelAdapter(String[] modelList) {
	}

	private void setColorAdapter(String[] colorList) {
	}

	/** Reloading Local Saved Data **/
	private void reloadLocalData(String[] data) {
		// Car Plate Number
		if (!data[0].equalsIgnoreCase(""))
			carPlateNum.setText(data[0]);
		// Car Make
		vehicleMake = Integer.parseInt(data[1]);
		// Make is restored only when the saved index lies inside makingList or is the -7 "Other"
		// marker. Model and color are nested inside this check, so a bad make index leaves them
		// unrestored too. Example: data[1]="3" with 12 makes shows makingList[3].
		if ((vehicleMake > -1 && makingList.length > vehicleMake) || vehicleMake == -7) {
			if (vehicleMake == -7) { // If make selected is "Other" company
				// For -7, the typed text is restored from data[2], the free-text row is reopened
				// and its box is checked, which matches the conditions saveValidate tests.
				edt_carMake.setText(data[2]);
				ll_carMake.setVisibility(View.VISIBLE);
				cb_carMake.setChecked(true);
			} else
				carMakerSpinner.setText(makingList[vehicleMake]); // Setting
																	// Spinner
																	// Value

			// Model
			setModelAdapter(modelList);
			vehicleModel = Integer.parseInt(data[3]);
			// Model follows the same rule: the index from data[3] must be in range, or be -7 with
			// the text in data[4].
			if ((vehicleModel > -1 && modelList.length > vehicleModel) || vehicleModel == -7) {
				if (vehicleModel == -7) { // If model selected is "Other" model
					edt_carModel.setText(data[4]);
					ll_carModel.setVisibility(View.VISIBLE);
					cb_carModel.setChecked(true);
				} else
					carModelSpinner.setText(modelList[vehicleModel]); // Setting
																		// Spinner
																		// Value

				// Color
				setColorAdapter(colorList);
				vehicleColor = Integer.parseInt(data[5]);
				// Color uses data[5] and data[6] in the same way.
				if ((vehicleColor > -1 && colorList.length > vehicleColor) || vehicleColor == -7) {
					if (vehicleColor == -7) {
						edt_carColor.setText(data[6]);
						ll_carColor.setVisibility(View.VISIBLE);
						cb_carColor.setChecked(true);
					} else
						carColorSpinner.setText(colorList[vehicleColor]); // Setting
																			// Spinner
																			// Value
				}
			}
		}
	}

	/**** On Item Select Listener **/
	AdapterView.OnItemSelectedListener carMakeListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			isMakeSelected = false;
			setModelAdapter(null);
			setColorAdapter(null);
		}
	};

	private void openVehicleTypeMakeDialog() {
		try {
			VehicleMakeDialogFragment vehicleMakeDialogFragment = new VehicleMakeDialogFragment();
			vehicleMakeDialogFragment.setCancelable(false);
			// The dialog gets the selector TextView and the current index, and reports its choice
			// through the listener below.
			vehicleMakeDialogFragment.setTextViewRefAndLastPosition(carMakerSpinner, vehicleMake);
			vehicleMakeDialogFragment.setOnItemSelectedListener(new VehicleMakeDialogFragment.OnItemSelectedListener() {
				@Override
				public void onItemSelected(int position, Object makeId) {
					Functions.hideKeyboard(getActivity(), v);
					// A non-negative position is an entry in makingList. Its text decides whether
					// the free-text row shows, compared ignoring case, so "other" also counts.
					if (position > -1) {
						if (makingList[position].equalsIgnoreCase("Other"))
							ll_carMake.setVisibility(View.VISIBLE);
						else
							ll_carMake.setVisibility(View.GONE);
						isMakeSelected = true;
						setModelAdapter(modelList);
					} else {
						isMakeSelected = false;
						setModelAdapter(null);
					}
					// The position is stored even when negative, so clearing the choice leaves
					// vehicleMake below zero and saveValidate rejects it unless the typed-text
					// path applies.
					vehicleMake = position;
				}

				@Override
				public void onNothingSelected() {
					isMakeSelected = false;
				}
			});
			// Any exception while building or showing the dialog is caught and nothing opens.
			vehicleMakeDialogFragment.show(getFragmentManager(), "vehicalMake");
		} catch (Exception e) {
		}
	}

	private void openCarModelDialog() {
		try {
			CarModelDialogFragment carModelDialogFragment = new CarModelDialogFragment();
			carModelDialogFragment.setCancelable(false);
			carModelDialogFragment.setTextViewRefAndLastPosition(carModelSpinner, vehicleModel);
			carModelDialogFragment.setOnItemSelectedListener(new CarModelDialogFragment.OnItemSelectedListener() {
				@Override
				public void onItemSelected(int position, Object makeId) {
					Functions.hideKeyboard(getActivity(), v);
					// Mirrors the make dialog, using modelList and vehicleModel.
					if (position > -1) {
						if (modelList[position].equalsIgnoreCase("Other"))
							ll_carModel.setVisibility(View.VISIBLE);
						else
							ll_carModel.setVisibility(View.GONE);
						isModelSelected = true;
						setColorAdapter(colorList);
					} else {
						isModelSelected = false;
						setColorAdapter(null);
					}
					vehicleModel = position;
				}

				@Override
				public void onNothingSelected() {
					isModelSelected = false;
				}
			});
			carModelDialogFragment.show(getFragmentManager(), "vehicleMakeDialogFragment");
		} catch (Exception e) {
		}
	}

	private void openColorDialog() {
		try {
			ColorListDialogFragment colorListDialogFragment = new ColorListDialogFragment();
			colorListDialogFragment.setCancelable(false);
			colorListDialogFragment.setTextViewRefAndLastPosition(carColorSpinner, vehicleColor);
			colorListDialogFragment.setOnItemSelectedListener(new ColorListDialogFragment.OnItemSelectedListener() {
				@Override
				public void onItemSelected(int position, Object makeId) {
					Functions.hideKeyboard(getActivity(), v);
					// Same pattern for colorList and vehicleColor; the color choice opens no
					// further list.
					if (position > -1) {
						if (colorList[position].equalsIgnoreCase("Other"))
							ll_carColor.setVisibility(View.VISIBLE);
						else
							ll_carColor.setVisibility(View.GONE);
						isColorSelected = true;
					} else
						isColorSelected = false;
					vehicleColor = position;
				}

				@Override
				public void onNothingSelected() {
					isColorSelected = false;
				}
			});
			colorListDialogFragment.show(getFragmentManager(), "ColorListDialogFragment");
		} catch (Exception e) {
		}
	}

	/*** Onclick Listener ***/
	@Override
	public void onClick(View v) {
		// Next saves the current vehicle first, and only a record that passes saveValidate moves
		// on to the location screen.
		if (v == nextBT) {
			Functions.hideKeyboard(getActivity(), this.v);
			if (saveValidate()) {
				performNext();
			}
		} else if (v == btn_addMore) {
			if (saveValidate()) {
				// Add more works only while the shared index is below the total; otherwise a toast
				// is shown and the index stays as it is.
				if (Constants.vehicalIndex < Constants.vehicalTotal) {
					// The index is advanced before the new fragment is created, so that fragment's
					// onCreateView loads, and later saves, the record for the next slot.
					Constants.vehicalIndex += 1;

					RaiCarDetail_Fr rd = new RaiCarDetail_Fr();
					Bundle b = new Bundle();
					b.putSerializable("RAI_CAT", raiCategory);
					b.putSerializable("RAI_SUB_CAT", raiSubcategories);
					rd.setArguments(b);

					FragmentManager fm = getActivity().getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(R.id.content_frame, rd);
					// The back stack entry is named after the class of the fragment currently in
					// content_frame.
					ft.addToBackStack(fm.findFragmentById(R.id.content_frame).getClass().getName().toString());
					ft.commit();
				} else
					Functions.showToast(getActivity(), "You just add 6 vehicle detail only");
			}
		} else if (v.getId() == R.id.carMake_spinner) {
			openVehicleTypeMakeDialog();
		} else if (v.getId() == R.id.carModel_spinner) {
			openCarModelDialog();
		} else if (v.getId() == R.id.carColor_spinner) {
			openColorDialog();
		}
	}

	/**** Validating add car info data ****/
	private boolean saveValidate() {
		String carManufacture = "", carModel = "", carColor = "";
		// validation for Make Selected or not
		if (cb_carMake.isChecked() && ll_carMake.getVisibility() == View.VISIBLE) {
			if (edt_carMake.getText().toString().trim().length() > 0) {
				vehicleMake = -7;
				carManufacture = edt_carMake.getText().toString().trim();
			} else {
				Functions.showToast(getActivity(), "Please enter car Making company");
				return false;
			}
		} else {
			if (vehicleMake < 0) {
				Functions.showToast(getActivity(), "Not selected car Making company");
				return false;
			} else // else save local
				carManufacture = makingList[vehicleMake];
		}
		// validation or Model Selected or not
		if (cb_carModel.isChecked() && ll_carModel.getVisibility() == View.VISIBLE) {
			if (edt_carModel.getText().toString().trim().length() > 0) {
				vehicleModel = -7;
				carModel = edt_carModel.getText().toString().trim();
			} else {
				Functions.showToast(getActivity(), "Please enter car Model for selected model");
				return false;
			}
		} else {
			if (vehicleModel < 0) {
				Functions.showToast(getActivity(), "Not selected car Model for selected model");
				return false;
			} else
				carModel = modelList[vehicleModel];
		}
		// validation for car color or not
		if (cb_carColor.isChecked() && ll_carColor.getVisibility() == View.VISIBLE) {
			if (edt_carColor.getText().toString().trim().length() > 0) {
				vehicleColor = -7;
				carColor = edt_carColor.getText().toString().trim();
			} else {
				Functions.showToast(getActivity(), "Please enter Color of selected model from selected maker");
				return false;
			}
		} else {
			if (vehicleColor < 0) {
				Functions.showToast(getActivity(), "Not selected Color of selected model from selected maker");
				return false;
			} else
				carColor = colorList[vehicleColor];
		}
		// Everything perfect now save locally
		AppPreference.getInstance(getActivity()).saveVehicleData(Constants.vehicalIndex, carPlateNum.getText().toString(), vehicleMake, carManufacture, vehicleModel, carModel, vehicleColor,
				carColor);
		return true;
	}

	boolean performing = false;

	private void performNext() {
		// The shared flag is set first, so this screen and the officer screen forward straight to
		// the location screen whenever they are rebuilt while it stays true.
		Constants.goto_Location = true;
		Fragment fragment = new RaiLocation_Fr();
		Bundle b = new Bundle();
		b.putSerializable("RAI_CAT", raiCategory);
		b.putSerializable("RAI_SUB_CAT", raiSubcategories);
		b.putString("from", "PAGE_FOR_SUBMIT_RAI");
		fragment.setArguments(b);
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.content_frame, fragment);
		// The back stack is named the same way as in Add more, using the class of the fragment
		// being replaced.
		ft.addToBackStack(fm.findFragmentById(R.id.content_frame).getClass().getName().toString());
		ft.commit();
	}
}
