/*
 * Collects optional contact details (first name, last name, email, phone) during report creation
 * and carries the chosen category and subcategories on to the next report screen. onCreate clears
 * Constants.RAI_CONTACT_INFO, reads the category arguments and starts an asynchronous city info
 * fetch; the fields are prefilled from the stored user when logged in. On Next, validateForm
 * snapshots the fields and checks them against login and city settings. Only if that passes does
 * openNextScreen put the JSON built from the snapshots into Constants.RAI_CONTACT_INFO and swap in
 * the fragment SubCategory_Fr chooses.
 */
package com.my.city.app.RAI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.CityInfo;
import com.my.city.app.beans.RaiCategory;
import com.my.city.app.beans.RaiSubcategory;
import com.my.city.app.beans.Tyler311Setting;
import com.my.city.app.utilitybilling.model.UserInfo;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UsPhoneNumberFormatter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public class RAIContactInfoFragment extends BaseFragment implements View.OnClickListener{
    private RaiCategory raiCategory;
    private ArrayList<RaiSubcategory> raiSubcategories;
    private EditText firstName, lastName, eMail, phoneNumber;
    /**
     * Snapshots of the four fields written by validateForm; createContactInfoJSONObject reads
     * them, so it must run after validateForm.
     */
    private String first, last, email, phone;
    /**
     * Set by the asynchronous reply in initArguments and null until then, in which case
     * validateForm falls back to a default Tyler311Setting.
     */
    private CityInfo cityInfo;

    @Override public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Cleared on creation so a value left from an earlier pass is not kept if the user never
        // completes this screen.
        Constants.RAI_CONTACT_INFO = null;
        initArguments();
    }

    private void initArguments(){
        try{
            // A missing arguments bundle throws here and is logged, leaving both category fields
            // null and skipping the city info fetch.
            this.raiCategory = (RaiCategory) getArguments().getSerializable("RAI_CAT");
            this.raiSubcategories = (ArrayList<RaiSubcategory>) getArguments().getSerializable("RAI_SUB_CAT");

            // The reply may arrive after the user taps Next; until it does, the city's
            // required-field settings are not applied.
            MainActivity.fetchCityInfoDetail(getActivity(),new Callback<CityInfo>(){
                @Override public void reply(CityInfo info){
                    cityInfo  = info;
                }
            });
        }catch(Exception e){
            Print.printMessage(e);
        }
    }

    @Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState){
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root view.
        View view = inflater.inflate(R.layout.rai_contact_info, null);
        return view;
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
    }

    private void initUI(View view) {
        try {
            view.findViewById(R.id.nextButton).setOnClickListener(this);
            firstName = view.findViewById(R.id.edt_firstName);
            lastName = view.findViewById(R.id.edt_lastName);
            eMail = view.findViewById(R.id.edt_email);
            phoneNumber = view.findViewById(R.id.edt_phoneNumber);

            UsPhoneNumberFormatter phoneNumberFormatter = new UsPhoneNumberFormatter(new WeakReference<EditText>(phoneNumber));
            phoneNumber.addTextChangedListener(phoneNumberFormatter);

            UserInfo userInfo = AppPreference.getInstance(getContext()).getUserData();
            boolean isLogin = AppPreference.getInstance(getContext()).isUserLogin();
            // Prefill needs both a stored profile and the login flag; a profile still stored after
            // logout is not used.
            if (userInfo != null && isLogin) {
                firstName.setText(userInfo.getFirstName());
                lastName.setText(userInfo.getLastName());
                eMail.setText(userInfo.getEmail());
                phoneNumber.setText(userInfo.getPhoneNumber());
            }
        } catch(Exception e) {
            Print.log(e);
        }
    }

    @Override public void onClick(View v){
        try{
            if(v.getId() == R.id.nextButton){
                openNextScreen();
            }
        }catch(Exception e){
            Print.printMessage(e);
        }
    }

    private void openNextScreen(){
        try{
            Functions.hideKeyboard(getActivity());
            if(validateForm()){
                Bundle bundle = new Bundle();
                bundle.putSerializable("RAI_CAT", this.raiCategory);
                bundle.putSerializable("RAI_SUB_CAT", this.raiSubcategories);
                // Set only after validation passes; it becomes null when all four fields are
                // blank, for example a first name of "  " trims to empty and counts as blank.
                Constants.RAI_CONTACT_INFO = createContactInfoJSONObject();
                Fragment fragment = SubCategory_Fr.getAppropriateRAIFragment(bundle);

                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.content_frame, fragment);
                // The back stack entry is named after the fragment currently in the frame, which
                // is this one, since the replace has not been committed yet.
                ft.addToBackStack(fm.findFragmentById(R.id.content_frame).getClass().getName());
                ft.commit();
            }
        }catch(Exception e){
            Print.printMessage(e);
        }
    }

    // Returns null when no contact field was filled in
    private JSONObject createContactInfoJSONObject(){
        // flag turns true once any single field is non-blank; values are stored untrimmed, so "
        // Ann " goes in as " Ann ".
        boolean flag = false;
        JSONObject contactInfo = new JSONObject();
        try{
            if(first.trim().length() > 0){
                contactInfo.put("firstName", first);
                flag = true;
            }

            if(last.trim().length() > 0){
                contactInfo.put("lastName", last);
                flag = true;
            }

            if(email.trim().length() > 0){
                contactInfo.put("email", email);
                flag = true;
            }

            if(phone.trim().length() > 0){
                contactInfo.put("phoneNumber", phone);
                flag = true;
            }

            if(!flag){
                return null;
            }
        }catch(Exception e){
            Print.printMessage(e);
        }
        // On a JSON error the partly filled object is still returned, not null.
        return contactInfo;
    }

    private boolean validateForm(){
        first = "";
        last = "";
        email = "";
        phone = "";

        first = firstName.getText().toString();
        last = lastName.getText().toString();
        email = eMail.getText().toString();
        phone = phoneNumber.getText().toString();

        // Checks run in a fixed order and stop at the first failure with one toast: first name,
        // last name, email presence, email format, phone presence, phone format. Presence checks
        // apply only when login is required and the setting asks for that field, while format
        // checks apply to any non-blank value. For example, with login not required and email
        // "abc", the first three checks pass and the email format check fails.
        boolean flagLoginRequired = isLoginRequired();
        Tyler311Setting tyler_311_settting = cityInfo != null ? cityInfo.getTyler311Setting() : null;
        if (tyler_311_settting == null) {
            // Without city info, a default-constructed setting decides which fields are required.
            tyler_311_settting = new Tyler311Setting();
        }

        if(Functions.trim(first).length() == 0 && flagLoginRequired && tyler_311_settting != null
                && tyler_311_settting.isFirstNameRequired()){
            Functions.showToast(getContext(), getString(R.string.please_enter_first_name));
            return false;
        }else if(Functions.trim(last).length() == 0 && flagLoginRequired && tyler_311_settting != null
                && tyler_311_settting.isLastNameRequired()){
            Functions.showToast(getContext(), getString(R.string.please_enter_last_name));
            return false;
        }else if(Functions.trim(email).length() == 0 && flagLoginRequired && tyler_311_settting != null
                && tyler_311_settting.isEmailAddressRequired()){
            Functions.showToast(getContext(), getString(R.string.please_enter_email_address));
            return false;
        }else if(Functions.trim(email).length() > 0 && !Functions.validateEmail(email)){
            Functions.showToast(getContext(), getString(R.string.plz_enter_valid_email));
            return false;
        }else if(Functions.trim(phone).length() == 0 && flagLoginRequired && tyler_311_settting != null
                && tyler_311_settting.isPhoneNumberRequired()){
            Functions.showToast(getContext(), getString(R.string.please_enter_phone_number));
            return false;
        }else if(Functions.trim(phone).length() > 0 && !Functions.chkPhoneNumber(phone)){
            Functions.showToast(getContext(), getString(R.string.plz_enter_correct_phone));
            return false;
        }

        return true;
    }

    // Login is required if the selected category or any of its subcategories demands it
    private boolean isLoginRequired() {
        boolean flagLoginRequired = false;
        // Uses the shared Constants.selRaiCategory, not the raiCategory argument; no selection
        // counts as not required.
        flagLoginRequired = Constants.selRaiCategory != null
                ? Constants.selRaiCategory.getIsLoginRequired() : false;

        try {
            // The loop stops at the first subcategory needing login; a null or empty list leaves
            // the category's answer unchanged.
            if (Constants.mSubcategoryList != null && Constants.mSubcategoryList.size() > 0) {
                for (int i = 0; i < Constants.mSubcategoryList.size(); i++) {
                    if (Constants.mSubcategoryList.get(i).isLoginRequired()) {
                        flagLoginRequired = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
        return flagLoginRequired;
    }
}
