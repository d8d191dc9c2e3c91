/*
 * Collects the details of a vehicle report: one or more dates, a plate number, a state, the make,
 * model and color, and a VIN. When the view is created, the fragment either pops itself off the
 * back stack, or it binds its views, loads the pick lists from the database and restores an
 * 11-entry saved form. The make, model, color and state dialogs report back through callbacks that
 * update shared position fields. An "Other" pick reveals a row for typed text. saveValidate checks
 * the fields in a fixed order, saves them to AppPreference with -7 marking typed values, then
 * moves on to OnpLocation_Fr.
 */
package com.my.city.app.ONP;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.my.city.app.R;
import com.my.city.app.adapter.IssueSpinnerAdapter;
import com.my.city.app.beans.US_State;
import com.my.city.app.database.DBParser;
import com.my.city.app.dialog.CarModelDialogFragment;
import com.my.city.app.dialog.ColorListDialogFragment;
import com.my.city.app.dialog.StatePlateDialogFragment;
import com.my.city.app.dialog.VehicleMakeDialogFragment;
import com.my.city.app.opinion.OpinionSubmission_view;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class OnpDetailForm_Fr extends Fragment implements OnClickListener {

	private EditText carPlateNum, edt_vin,edt_carMake, edt_carModel, edt_carColor;
	private TextView carMakerSpinner, carModelSpinner, carColorSpinner,stateplate_spinner;
	private CheckBox cb_carMake, cb_carModel, cb_carColor;

	private ImageView nextBT;
	private LinearLayout ll_row, ll_carMake, ll_carModel, ll_carColor, ll_dateContainer;
	private CustomTextView txt_addDate;

	/**
	 * Each list starts as a single empty string until setData replaces it with database rows plus
	 * one extra slot.
	 */
	private String[] makingList = new String[] { "" }, modelList = new String[] { "" }, colorList = new String[] { "" };
	private IssueSpinnerAdapter modelAdapter, colorAdapter;
	View v;
	/**
	 * Set only by the dialog callbacks; saveValidate decides from the position fields and
	 * checkboxes instead.
	 */
	boolean isMakeSelected = false, isModelSelected = false, isColorSelected = false,isStateSelected=false;
	/**
	 * Positions that get saved: -1 means nothing chosen, and -7 means the value came from the
	 * typed "Other" row instead of the list.
	 */
	int vehicleMakePos = -1, vehicleModelPos = -1, vehicleColorPos = -1 , statePos=-1;
	boolean performing = false;
	ArrayList<US_State> arrUSState=new ArrayList<US_State>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.onp_detail_form, null);
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// When either flag is set, the fragment removes itself and init is never run, so every
		// view field stays null for this instance.
		if (Constants.goto_OnpMyReport || Constants.goto_OnpHome) {
			getActivity().getSupportFragmentManager().popBackStack();

		} else {
			v = view;
			init();
			setData();

			// Restoring needs exactly 11 entries; any other length leaves the form empty with no
			// date row at all.
			String[] data = AppPreference.getInstance(getActivity()).getONPFormData();

			if (data != null && data.length == 11) {
				reloadLocalData(data);
			}

		}

	}
	
	
	private void setRedStar(EditText edt)
	{
		// Needs a non-empty hint: the span covers only the last character, so a hint such as
		// "Make*" shows a red star.
		SpannableString ss1=  new SpannableString(edt.getHint().toString());
		ss1.setSpan(new ForegroundColorSpan(Color.RED), ss1.length()-1, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
		edt.setHint(ss1);
	}

	private void init() {

		carPlateNum = (EditText) v.findViewById(R.id.edt_vehicle_plateNum);
		edt_vin = (EditText) v.findViewById(R.id.edt_vin);
		txt_addDate = (CustomTextView) v.findViewById(R.id.txt_addDate);
		txt_addDate.setOnClickListener(this);


		stateplate_spinner= (TextView) v.findViewById(R.id.stateplate_spinner);
		carMakerSpinner = (TextView) v.findViewById(R.id.carMake_spinner);
		carModelSpinner = (TextView) v.findViewById(R.id.carModel_spinner);
		carColorSpinner = (TextView) v.findViewById(R.id.carColor_spinner);

		nextBT = (ImageView) v.findViewById(R.id.rai_nextBt);

		edt_carMake = (EditText) v.findViewById(R.id.edt_carMake);
		edt_carModel = (EditText) v.findViewById(R.id.edt_carModel);
		edt_carColor = (EditText) v.findViewById(R.id.edt_carColor);

		ll_dateContainer = (LinearLayout) v.findViewById(R.id.ll_dateContainer);
		
		setRedStar(edt_carMake);
		setRedStar(edt_carModel);
		setRedStar(edt_carColor);

		cb_carMake = (CheckBox) v.findViewById(R.id.cb_carMake);
		cb_carModel = (CheckBox) v.findViewById(R.id.cb_carModel);
		cb_carColor = (CheckBox) v.findViewById(R.id.cb_carColor);

		ll_carMake = ((LinearLayout) v.findViewById(R.id.ll_carMake));
		ll_carModel = ((LinearLayout) v.findViewById(R.id.ll_carModel));
		ll_carColor = ((LinearLayout) v.findViewById(R.id.ll_carColor));

		// The typed-text rows stay hidden until "Other" is picked or a saved typed value is
		// restored.
		ll_carMake.setVisibility(View.GONE);
		ll_carModel.setVisibility(View.GONE);
		ll_carColor.setVisibility(View.GONE);
		
	}
	
	
	
	private void setData() {

		stateplate_spinner.setOnClickListener(this);
		carMakerSpinner.setOnClickListener(this);
		carModelSpinner.setOnClickListener(this);
		carColorSpinner.setOnClickListener(this);
		
		
		// Each list comes from its own DBParser over a readable database taken from the
		// application's helper.
		makingList = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).get_MakeList();
		modelList = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).get_ModelList();
		colorList = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).get_ColorList();
		arrUSState = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).get_USStateList(DBParser.getUSStates);

		// Extend each list by one empty trailing slot
		String[] ss = new String[makingList.length + 1];
		// The added slot holds null, not "", so a 5-item make list becomes 6 entries with index 5
		// null; the bound checks in reloadLocalData use these extended lengths.
		System.arraycopy(makingList, 0, ss, 0, makingList.length);
		makingList = ss;
		String[] ss1 = new String[modelList.length + 1];
		System.arraycopy(modelList, 0, ss1, 0, modelList.length);
		modelList = ss1;
		String[] ss2 = new String[colorList.length + 1];
		System.arraycopy(colorList, 0, ss2, 0, colorList.length);
		colorList = ss2;
		
		nextBT.setOnClickListener(this);

	}

	/**
	 * Entries read here: 0 pipe-joined dates, 1 plate, 2/3 make position and typed make, 4/5
	 * model, 6/7 color, 8 state position and 10 VIN; entry 9 is not read.
	 */
	private void reloadLocalData(String[] data) {

		/**
		 * Restore saved form data from preferences; create a date view for each saved date
		 */

		if (!data[0].equalsIgnoreCase("")) {
			// The pipe is escaped because split takes a regex. Each row is added only if the
			// previous row has text, so "A||B" adds "A" and an empty row, then refuses "B" with a
			// toast.
			for (String temp : data[0].split("\\|")) {
				addDateLayout(temp);
			}
		} else {
			// An empty saved date list still gets one blank row, which becomes the first row with
			// its delete button hidden.
			addDateLayout("");
		}

		if (!data[1].equalsIgnoreCase("")) {
			carPlateNum.setText(data[1]);
		}

		// parseInt throws on non-numeric text. Because && binds tighter than ||, the test reads
		// (in range) || typed. The model is restored only when the make passes, and the color only
		// when the model passes.
		vehicleMakePos = Integer.parseInt(data[2]);
		if (vehicleMakePos > -1 && makingList.length > vehicleMakePos || vehicleMakePos == -7) {
			// Seeding the dialog position here lets a later save take the picked branch without
			// reopening the dialog.
			carMakerSpinner_getSelectedItemPosition = vehicleMakePos;

			if (vehicleMakePos == -7) {
				edt_carMake.setText(data[3]);
				ll_carMake.setVisibility(View.VISIBLE);
				cb_carMake.setChecked(true);
			} else {
				carMakerSpinner.setText(makingList[vehicleMakePos]);
			}

			vehicleModelPos = Integer.parseInt(data[4]);
			if (vehicleModelPos > -1 && modelList.length > vehicleModelPos || vehicleModelPos == -7) {
				carModelSpinner_getSelectedItemPosition = vehicleModelPos;

				if (vehicleModelPos == -7) {
					edt_carModel.setText(data[5]);
					ll_carModel.setVisibility(View.VISIBLE);
					cb_carModel.setChecked(true);
				} else {
					carModelSpinner.setText(modelList[vehicleModelPos]);
				}

				vehicleColorPos = Integer.parseInt(data[6]);
				if (vehicleColorPos > -1 && colorList.length > vehicleColorPos || vehicleColorPos == -7) {
					carColorSpinner_getSelectedItemPosition = vehicleColorPos;

					if (vehicleColorPos == -7) {
						edt_carColor.setText(data[7]);
						ll_carColor.setVisibility(View.VISIBLE);
						cb_carColor.setChecked(true);
					} else {
						carColorSpinner.setText(colorList[vehicleColorPos]);
					}

				}

			}

		}
		
		// Retrive selected state from preferance
		statePos = Integer.parseInt(data[8]);
		// The state is restored independently of the make/model/color chain, bounded by the state
		// list size, which has no extra slot.
		if(statePos > -1 && arrUSState.size()>statePos)
		{
			stateplate_spinner_getSelectedItemPosition = statePos;
			stateplate_spinner.setText(arrUSState.get(statePos).getState_short());
		}
		
		// Retrive  edittext vin from preferance
		if (!data[10].equalsIgnoreCase("")) {
			edt_vin.setText(data[10]);
		}

	}

	@Override
	public void onClick(View view) {

		// The next button and the add-date label are matched by reference; the spinner labels are
		// matched by view id.
		if (view == nextBT) {
			Functions.hideKeyboard(getActivity(), v);			
			saveValidate();
		}

		else if (view == txt_addDate) {
			addDateLayout("");
		}
		
		else if (view.getId() == R.id.stateplate_spinner){
			openStatePlate();
			
		}

		else if (view.getId() == R.id.carMake_spinner) {
			openVehicleTypeMakeDialog();
			
		}

		else if (view.getId() == R.id.carModel_spinner) {
			openCarModelDialog();

		}

		else if (view.getId() == R.id.carColor_spinner) {
			openColorDialog();
		}

	}

	/**
	 * The last position picked in each dialog, -1 for none. It is handed back to the dialog to
	 * mark its selection, and saveValidate reads it to choose a list value.
	 */
	private int stateplate_spinner_getSelectedItemPosition = -1, carMakerSpinner_getSelectedItemPosition = -1,
			carModelSpinner_getSelectedItemPosition = -1, carColorSpinner_getSelectedItemPosition = -1;

	/**
	 * Opens the make list. The callback shows the typed row only when the picked entry equals
	 * "Other" in any case. Hiding the row does not uncheck cb_carMake, but saveValidate also needs
	 * the row visible before it uses typed text.
	 */
	private void openVehicleTypeMakeDialog() {
		try {
			VehicleMakeDialogFragment d = new VehicleMakeDialogFragment();
			d.setCancelable(false);
			d.setTextViewRefAndLastPosition(carMakerSpinner, carMakerSpinner_getSelectedItemPosition);
			d.setOnItemSelectedListener(new VehicleMakeDialogFragment.OnItemSelectedListener() {

				@Override
				public void onNothingSelected() {
					isMakeSelected = false;
				}

				@Override
				public void onItemSelected(int position, Object vehicleMakeFrag) {				

					Functions.hideKeyboard(getActivity(), v);
					if(position > -1){
						
						if (makingList[position].equalsIgnoreCase("Other")) {
							ll_carMake.setVisibility(View.VISIBLE);
						} else {
							ll_carMake.setVisibility(View.GONE);
						}
						
						isMakeSelected = true;
						
						
					}else{
						isMakeSelected = false;
					}
					
					// Stored even when position is -1, so a cleared pick makes saveValidate reject
					// the make later.
					vehicleMakePos = position;
					carMakerSpinner_getSelectedItemPosition = vehicleMakePos;
					
					
				}
			});

			// Any exception while building or showing the dialog is swallowed, so the tap simply
			// does nothing.
			d.show(getFragmentManager(), "vehicalMake");
			
			
		} catch (Exception ex) {

		}
	}

	private void openCarModelDialog() {
		try {
			CarModelDialogFragment cf = new CarModelDialogFragment();
			cf.setCancelable(false);
			cf.setTextViewRefAndLastPosition(carModelSpinner, carModelSpinner_getSelectedItemPosition);
			cf.setOnItemSelectedListener(new CarModelDialogFragment.OnItemSelectedListener() {

				@Override
				public void onNothingSelected() {
					isModelSelected = false;
				}

				@Override
				public void onItemSelected(int position,  Object carModelFragment) {
				
					Functions.hideKeyboard(getActivity(), v);
					if(position > -1){
						// Same "Other" rule as the make dialog, applied to modelList and the model
						// row.
						if (modelList[position].equalsIgnoreCase("Other")) {
							ll_carModel.setVisibility(View.VISIBLE);
						} else {
							ll_carModel.setVisibility(View.GONE);
						}
						isModelSelected = true;
					}else{
					
						isModelSelected = false;
					}
					
					vehicleModelPos = position;
					carModelSpinner_getSelectedItemPosition = vehicleModelPos;
					
				}
			});
			cf.show(getFragmentManager(), "vehicleMakeDialogFragment");

		} catch (Exception ex) {

		}
	}

	/**
	 * Open color list dialog box 
	 * select any color from dialog box associate has to set on carColor_spinner Id text view
	 */

	private void openColorDialog() {
		try {
			ColorListDialogFragment cf = new ColorListDialogFragment();
			cf.setCancelable(false);
			cf.setTextViewRefAndLastPosition(carColorSpinner, carColorSpinner_getSelectedItemPosition);
			cf.setOnItemSelectedListener(new ColorListDialogFragment.OnItemSelectedListener() {

				@Override
				public void onNothingSelected() {
					isColorSelected = false;
				}

				@Override
				public void onItemSelected(int position, Object colorFragment) {
				
					Functions.hideKeyboard(getActivity(), v);
					if(position > -1){
						
						// Same "Other" rule, applied to colorList and the color row.
						if (colorList[position].equalsIgnoreCase("Other")) {
							ll_carColor.setVisibility(View.VISIBLE);
						} else {
							ll_carColor.setVisibility(View.GONE);
						}
						
						isColorSelected = true;
					}else{
				
						isColorSelected = false;
					}
					
					vehicleColorPos = position;
					carColorSpinner_getSelectedItemPosition = vehicleColorPos;
				}
			});

			cf.show(getFragmentManager(), "ColorListDialogFragment");
			
		} catch (Exception ex) {
			
		}
	}

	/**
	 *  Open stateplate list dialog box 
	 *  select any state short code from dialog box associate has to set on stateplate_spinner text view
	 */
	private void openStatePlate()
	{
		try {
			
			StatePlateDialogFragment sf = new StatePlateDialogFragment();
			sf.setCancelable(false);
			sf.setTextViewRefAndLastPosition(stateplate_spinner, stateplate_spinner_getSelectedItemPosition);
			sf.setOnItemSelectedListener(new StatePlateDialogFragment.OnItemSelectedListener() {

				@Override
				public void onNothingSelected() {
					isStateSelected = false;
				}

				@Override
				public void onItemSelected(int position, Object statePlateFragment) {
				
					Functions.hideKeyboard(getActivity(), v);
					// The state list has no "Other" row; only the position is kept.
					if(position > -1){
						isStateSelected= true;
					}else{
					
						isStateSelected = false;
					}
					
					statePos = position;
					stateplate_spinner_getSelectedItemPosition = statePos;
				}
			});

			sf.show(getFragmentManager(), "statePlate");

		} catch (Exception ex) {

		}
		
		
	}
	
	 
	

	/**
	 *  Add Date layout on List of check screen with date layout
	 */
	private void addDateLayout(String date) {
		// A new row is refused while the last row is still empty, which keeps at most one blank
		// row at the end.
		if (canAddDateLayout()) {
			final View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.ly_date, null);
			final Button btn_del = (Button) convertView.findViewById(R.id.btn_del);
			// The first row's delete button is INVISIBLE and so can't be clicked, which keeps at
			// least one row on screen; later rows can remove themselves.
			if (ll_dateContainer.getChildCount() == 0) {
				btn_del.setVisibility(View.INVISIBLE);

			} else {
				btn_del.setVisibility(View.VISIBLE);
			}
			btn_del.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					ll_dateContainer.removeView(convertView);
				}
			});
			final EditText edt_date = ((EditText) convertView.findViewById(R.id.edt_date));
			// Text set by the picker has the form yyyy-MM-dd; restored text is shown exactly as
			// saved.
			edt_date.setText(date);
			edt_date.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					datePickerDialog(edt_date);
				}
			});

			ll_dateContainer.addView(convertView);
		} else {
			Functions.showToast(getActivity(), "Please select date on blank textfiled");
		}
	}

	/**
	 * Returns false with no rows or when any row is blank after trimming; for example, rows "A"
	 * and " " give false.
	 */
	private boolean isDateSet() {
		if (ll_dateContainer != null && ll_dateContainer.getChildCount() > 0) {
			for (int i = 0; i < ll_dateContainer.getChildCount(); i++) {
				boolean flag = ((EditText) ll_dateContainer.getChildAt(i).findViewById(R.id.edt_date)).getText().toString().trim().length() == 0 ? false : true;
				if (!flag)
					return flag;
			}
			return true;
		}
		return false;
	}

	private boolean canAddDateLayout() {
		if (ll_dateContainer != null) {
			if (ll_dateContainer.getChildCount() > 0) {
				// Only the last row is checked, and without trimming, so a row holding only spaces
				// allows another row here even though isDateSet rejects it.
				return (((EditText) ll_dateContainer.getChildAt(ll_dateContainer.getChildCount() - 1).findViewById(R.id.edt_date)).getText().toString().length() > 0 );
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * Joins the rows with "|" and drops the trailing separator: rows "A" and "B" give "A|B". It
	 * needs at least one row, or substring(0, -1) throws.
	 */
	private String getCSVDate() {
		String date = "";
		for (int i = 0; i < ll_dateContainer.getChildCount(); i++) {
			date += ((EditText) ll_dateContainer.getChildAt(i).findViewById(R.id.edt_date)).getText().toString() + "|";
		}
		return date.substring(0, date.length() - 1);
	}

	/**
	 * The checks run in order: dates, plate, state, make, model, color. The first failure shows a
	 * toast and stops, and nothing is saved.
	 */
	private void saveValidate() {

		if (!isDateSet()) {
			Functions.showToast(getActivity(), "Please select date on blank textfiled");
			return;
		}
		
		if(carPlateNum.getText().toString().trim().length() == 0) {
			Functions.showToast(getActivity(), "Enter Plate Number");
			return;
		
		}
		
		String  mm = "";
		String mod = "";
		String col = "";
		String state="";
		

		if (stateplate_spinner_getSelectedItemPosition > -1) {
			// Looks up the state list directly, so the position must still be within arrUSState.
			state=arrUSState.get(stateplate_spinner_getSelectedItemPosition).getState_short();
		}else{
			Functions.showToast(getActivity(), "Please select state");
			return;
		}
		
		
		// Typed text is used only when the checkbox is ticked and the row is visible, and it is
		// recorded as position -7. Otherwise the picked list position is used.
		if (cb_carMake.isChecked() && ll_carMake.getVisibility() == View.VISIBLE) {
			if (edt_carMake.getText().toString().trim().length() > 0) {
				vehicleMakePos = -7;
				mm = edt_carMake.getText().toString().trim();
			} else {
				Functions.showToast(getActivity(), "Please enter car Making company");
				return;
			}
		} else if (carMakerSpinner_getSelectedItemPosition > -1) {
			// vehicleMakePos may still hold -7 from an earlier save with typed text, so the
			// picked position is taken again.
			vehicleMakePos = carMakerSpinner_getSelectedItemPosition;
			mm = makingList[vehicleMakePos];
		} else {
			
			Functions.showToast(getActivity(), "Not selected car Making company");
			return;
		}

		// The same three-way rule as the make, for the model.
		if (cb_carModel.isChecked() && ll_carModel.getVisibility() == View.VISIBLE) {
			if (edt_carModel.getText().toString().trim().length() > 0) {
				vehicleModelPos = -7;
				mod = edt_carModel.getText().toString().trim();

			} else {
				Functions.showToast(getActivity(), "Please enter car Model for selected model");
				return;
			}
		} else if (carModelSpinner_getSelectedItemPosition > -1) {
			vehicleModelPos = carModelSpinner_getSelectedItemPosition;
			mod = modelList[vehicleModelPos];

		} else {
			Functions.showToast(getActivity(), "Not selected car Model for selected model");
			return;
		}

		// The same three-way rule, for the color.
		if (cb_carColor.isChecked() && ll_carColor.getVisibility() == View.VISIBLE) {
			if (edt_carColor.getText().toString().trim().length() > 0) {
				vehicleColorPos = -7;
				col = edt_carColor.getText().toString().trim();

			} else {
				Functions.showToast(getActivity(), "Please enter Color of selected model from selected maker");
				return;
			}
		} else if (carColorSpinner_getSelectedItemPosition > -1) {
			vehicleColorPos = carColorSpinner_getSelectedItemPosition;
			col = colorList[vehicleColorPos];

		} else {
			Functions.showToast(getActivity(), "Not selected Color of selected model from selected maker");
			return;
		}

		

		
		// isDateSet has already passed, so there is at least one row and getCSVDate can't be given
		// an empty container.
		String dateList = getCSVDate();
	
		// The argument order matches the entry indices that reloadLocalData reads back.
		AppPreference.getInstance(getActivity()).saveONPFormData(dateList, carPlateNum.getText().toString(), vehicleMakePos,mm, vehicleModelPos, mod,
				vehicleColorPos, col,statePos,state,edt_vin.getText().toString());
				
		performNext();
	
	}

	/**
	 * Open a date picker preset to the date of the given field
	 * when date set update the text of the edit text
	 */

	private void datePickerDialog(final EditText edt_date) {
		
		// The field's yyyy-MM-dd text is converted to dd/MM/yyyy so it can be split into day,
		// month and year.
		String strDateSent = Utils.getFormatedDate(edt_date.getText().toString(), "yyyy-MM-dd", "dd/MM/yyyy");
		String[] d = null;
		// When the conversion gives an empty string, today's date seeds the picker instead.
		if (strDateSent.equalsIgnoreCase("")) {
			Calendar cal = Calendar.getInstance();
			String day = "" + cal.get(Calendar.DAY_OF_MONTH);
			// Calendar.MONTH is zero-based, so 1 is added to match the 1-based month parsed from
			// text.
			String month = "" + (cal.get(Calendar.MONTH) + 1);
			String year = "" + cal.get(Calendar.YEAR);
			d = new String[] {day,month,year};
		}else{
			d = strDateSent.split("/");
		}

		// The parts are passed as year, month, day (d[2], d[1], d[0]), trimmed of spaces.
		OpinionSubmission_view.DatePickerFragment dob = new OpinionSubmission_view.DatePickerFragment(null, d[2].trim(), d[1].trim(), d[0].trim(), new OpinionSubmission_view.DatePickerFragment.OnDateSet() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear is zero-based, so index 0 with day 7 ends in "-01-07"; %02d on a
				// four-digit year leaves it unchanged.
				String  date = String.format("%02d", year) + "-" + String.format("%02d", (monthOfYear + 1)) + "-" +  String.format("%02d", dayOfMonth);
				edt_date.setText(date);
			}
		});
		dob.show(getActivity().getSupportFragmentManager(), "Choose Date");

	}

	/**
	 * The form area is replaced with OnpLocation_Fr. The back-stack entry is named after the class
	 * now in content_frame, which must be non-null. Going back re-runs onViewCreated, which
	 * restores from preferences.
	 */
	private void performNext(){
	
		Fragment fragment = new OnpLocation_Fr();
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.content_frame, fragment);
		fragmentTransaction.addToBackStack(fragmentManager.findFragmentById(R.id.content_frame).getClass().getName().toString());
		fragmentTransaction.commit();
	}
	


}
