/*
 * Collects the name, and an optional email and phone, of the person commending an officer;
 * prefills them from saved preferences; and on Next stores them and opens the location screen.
 * validation builds a fresh Commender from the fields and decides whether to continue, and onClick
 * saves that object only after it passes. The static Constants.goto_Location flag, shared with
 * other report screens, makes onCreateView forward straight to RaiLocation_Fr instead of showing
 * the form.
 */
package com.my.city.app.RAI;

import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.Commender;
import com.my.city.app.beans.RaiCategory;
import com.my.city.app.beans.RaiSubcategory;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;

public class RaiCommendOfficer_Fr extends Fragment implements View.OnClickListener {
    private View v;
    private EditText edt_fname, edt_lname, edt_email, edt_phone;
    private TextView txt_title;
    private ImageView rai_nextBt;
    private Commender commender;

    private RaiCategory raiCategory;
    private ArrayList<RaiSubcategory> raiSubcategories;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read before the view is built, because onCreateView may forward them at
        // once.
        readArguments();
    }

    private void readArguments() {
        try {
            raiCategory = (RaiCategory) getArguments().getSerializable("RAI_CAT");
            // A missing bundle is caught and logged, leaving both values null for forwarding.
            raiSubcategories = (ArrayList<RaiSubcategory>) getArguments().getSerializable("RAI_SUB_CAT");
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.rai_commend_officer, null);
        /**** Setting SoftInput Mode ****/
        /*** Pan the window when the keyboard opens ****/
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // When the flag is already true, the form is not initialised and the user is sent on to
        // the location screen.
        if (Constants.goto_Location) {
            performNext();
        } else {
            init();
            /**** check saved values and set according to it ****/
            commender = AppPreference.getInstance(getActivity()).getCommander();
            if (commender != null) {
                edt_fname.setText(commender.getFname());
                edt_lname.setText(commender.getLname());
                edt_email.setText(commender.getEmail());
                edt_phone.setText(commender.getPhone());
            }
        }
        return v;
    }

    private void init() {
        txt_title = (TextView) v.findViewById(R.id.txt_title);
        /** Set Fonts and Texts **/
        txt_title.setTextColor(Constants.topBar_Color);

        edt_fname = (EditText) v.findViewById(R.id.edt_fname);
        edt_lname = (EditText) v.findViewById(R.id.edt_lname);
        edt_email = (EditText) v.findViewById(R.id.edt_email);
        edt_phone = (EditText) v.findViewById(R.id.edt_phoneNumber);

        rai_nextBt = (ImageView) v.findViewById(R.id.rai_nextBt);
        /*** OnClick Listener **/
        rai_nextBt.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        /* Updating Sliding Menu Drawer */
        updateToolbar();
    }

    private void updateToolbar() {
        try {
            // The drawer is locked and its toggle hidden only in single menu mode; failures, such
            // as a host that is not MainActivity, are ignored.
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

    /*** Onclick Listener ***/
    @Override
    public void onClick(View v) {
        if (v == rai_nextBt) {
            if (validation()) {
                // validation always assigns a new Commender before returning, so on success the
                // null check passes and the fresh values are stored.
                if (commender != null)
                    AppPreference.getInstance(getActivity()).setCommander(commender);
                performNext();
            }
        }
    }

    private boolean validation() {
        // A new object is built on every call, so even a failed attempt replaces the prefilled
        // commender field.
        commender = new Commender();
        String fname = edt_fname.getText().toString().trim(), lname = edt_lname.getText().toString().trim(), email = edt_email.getText().toString().trim(),
                phone = edt_phone.getText().toString().trim();
        boolean isEmailCorrect = false, isPhoneCorrect = false, isRetrun = false;
        /**** Validating first name & last name ****/
        if (fname.length() > 0 && lname.length() > 0) {
            commender.setFname(fname);
            commender.setLname(lname);

            // An invalid email is stored as empty and a warning is shown, but the check below
            // still decides the result from the entered text.
            if (email.length() > 0) {
                isEmailCorrect = Patterns.EMAIL_ADDRESS.matcher(email).matches();
                if (isEmailCorrect)
                    commender.setEmail(email);
                else {
                    commender.setEmail("");
                    Functions.showToast(getActivity(), getString(R.string.commendEmailValidation));
                }
            } else
                commender.setEmail("");
            // The phone is checked with Utils.isValidPhoneNo and handled like the email, but
            // warned about with a long Toast.
            if (phone.length() > 0) {
                isPhoneCorrect = Utils.isValidPhoneNo(phone);
                if (isPhoneCorrect)
                    commender.setPhone(phone);
                else {
                    commender.setPhone("");
                    Toast.makeText(getActivity(), R.string.commendPhoneValidation, Toast.LENGTH_LONG).show();
                }
            } else
                commender.setPhone("");
            /**** Checking Required values ****/
            if ((email.length() == 0 && phone.length() == 0) || (email.length() > 0 && isEmailCorrect && phone.length() > 0 && isPhoneCorrect)
                    || (email.length() == 0 && phone.length() > 0 && isPhoneCorrect)
                    || (email.length() > 0 && isEmailCorrect && phone.length() == 0)) {
                isRetrun = true;
            }
        } else if (fname.length() == 0)
            Functions.showToast(getActivity(), getString(R.string.commendFirstNameValidation));
        else if (lname.length() == 0)
            Functions.showToast(getActivity(), getString(R.string.commendLastNameValidation));
        return isRetrun;
    }

    private void performNext() {
        // The shared flag is set before navigating, so rebuilding this screen or the vehicle
        // screen later forwards again to the location screen.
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
        // The back stack entry is named after the class of the fragment being replaced in
        // content_frame.
        ft.addToBackStack(fm.findFragmentById(R.id.content_frame).getClass().getName().toString());
        ft.commit();
    }

}
