/*
 * Shows the signed-in user's profile: name, email, phone, a summary of linked utility and waste
 * accounts, and the saved payment methods, with buttons that open edit, link and payment pages.
 * After the view is created it sets up the shared action bar and binds the views. On every onStart
 * it gets the city settings, from MainActivity's cached list or a fetch, and these decide whether
 * the password row and the account/payment section show and whether accounts and payment methods
 * are loaded. Accounts and payment methods come from two API controllers that share one progress
 * dialog, and a failed account request falls back to locally stored accounts. Child pages are
 * opened with this fragment as target and request codes 864, 865 or 901, and onActivityResult sets
 * flags that make the next load refetch instead of reusing the lists held in fields.
 */
package com.my.city.app.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.RAI.RaiLocation_Fr;
import com.my.city.app.account.AccountFragment;
import com.my.city.app.account.EditUtilityAccountInfoFragment;
import com.my.city.app.account.LinkAccountFragment;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.GetAccountUserAPIController;
import com.my.city.app.apicontroller.GetPaymentMethodsAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Account;
import com.my.city.app.beans.CityInfo;
import com.my.city.app.notification.NotificationFragment;
import com.my.city.app.utilitybilling.adapter.ProfilePaymentMethodRecyclerViewAdapter;
import com.my.city.app.utilitybilling.fragment.UBAddPaymentMethodFragment;
import com.my.city.app.utilitybilling.fragment.UBManagePaymentMethodFragment;
import com.my.city.app.utilitybilling.model.UBPaymentMethod;
import com.my.city.app.utilitybilling.model.UserInfo;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProfileFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Used as the log tag when fetchCityInfoDetail fails.
     */
    public static String TAG = ProfileFragment.class.getSimpleName();

    private TextView profileName,errorNoAccount,errorNoPaymentMethods;
    private TextView emailAddress, phoneNumber, wasteAccountInfo, utilityInfo, utilityAddress, wasteAccountAddress;
    private View wasteAccountInfoContainer, utilityAccountInfoContainer;
    private View wasteAccountInfoContainerDivider, utilityAccountInfoContainerDivider,editProfileBtn;

    private View accPaymentSection,editProfilePasswordLayout;
    private RecyclerView paymentMethodsRecyclerView;
    private ProfilePaymentMethodRecyclerViewAdapter paymentMethodsAdapter;
    /**
     * Last payment-method list drawn, and the list the row click handler indexes into. It is null
     * until the first successful fetch, and fetchDataIfRequired reuses it when the view is rebuilt
     * after returning from the back stack.
     */
    private List<UBPaymentMethod> paymentMethods;
    /**
     * Utility accounts, taken from the "UB" key of the account response or from preferences when
     * the request fails.
     */
    private ArrayList<Account> ubAccountList;
    /**
     * Waste accounts, taken from the "WA" key of the account response or from preferences when the
     * request fails.
     */
    private ArrayList<Account> wasteAccountList;
    private GetPaymentMethodsAPIController paymentMethodsAPIController;
    private GetAccountUserAPIController getAccountUserAPIController;
    private UserInfo userData;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set by onActivityResult and cleared only by a successful payment-method fetch. While it is
     * true, fetchDataIfRequired refetches even if the cached list is non-empty.
     */
    private boolean refreshPaymentMethods;
    /**
     * Set by onActivityResult and cleared only by a successful account fetch with a non-null
     * result. While it is true, cached account lists are ignored.
     */
    private boolean refreshAccounts;
    /**
     * v is the root view saved in onViewCreated, and the lookups in initUI and updateUserDataUI
     * run against it.
     */
    private View profileline, v;
    private TableLayout accountsTableLayout;
    private LinearLayout paymentMethodsLayout;

    public ProfileFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be assigned before initUI and updateUserDataUI, which both call findViewById on v.
        this.v = view;
        updateHeader();
        initUI();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment becomes visible, including after returning from a child
        // page, so any refresh flags set earlier by onActivityResult are acted on here.
        fetchCityInfoDetail();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 864: add payment method, 865: manage payment method, 901: account pages
        if((requestCode == 864 ||
                requestCode == 865) &&
                resultCode == Activity.RESULT_OK) {
            // Only RESULT_OK marks data stale. The reload itself waits for fetchDataIfRequired,
            // and any other result keeps the cached lists.
            refreshPaymentMethods = true;
        } else if(requestCode==901&& resultCode == Activity.RESULT_OK) {
            refreshAccounts = true;
        }
    }

    /**
     * Uses the first element of MainActivity.cityInfo when that list is non-empty. Otherwise it
     * asks MainActivity to fetch the info and continues in the callback, so the page is only
     * filled once city info exists.
     */
    public void fetchCityInfoDetail() {
        try {
            if (MainActivity.cityInfo != null && MainActivity.cityInfo.size() > 0) {
                updatePageBaseOnCityInfo(MainActivity.cityInfo.get(0));
            } else {
                MainActivity.fetchCityInfoDetail(getActivity(), new Callback<CityInfo>() {
                    @Override
                    public void reply(CityInfo cityInfo) {

                        updatePageBaseOnCityInfo(cityInfo);
                    }
                });
            }
        } catch (Exception e) {
            Print.printMessage(TAG, "fetchCityInfoDetail", e);
        }
    }

    /**
     * For example, web login enabled hides the password row. Insite login enabled with utility
     * billing disabled hides the whole account/payment section.
     */
    private void updatePageBaseOnCityInfo(CityInfo cityInfo) {
        try{
            if (cityInfo.isWebLoginEnable()) {
                editProfilePasswordLayout.setVisibility(View.GONE);
            } else {
                editProfilePasswordLayout.setVisibility(View.VISIBLE);
            }

            if(cityInfo.isInsiteLoginEnable() && cityInfo.isUtilityBillingEnabled()) {
                accPaymentSection.setVisibility(View.VISIBLE);
            } else {
                accPaymentSection.setVisibility(View.GONE);
            }


                // Runs whatever the flags are, so the user's name, email and phone are redrawn on
                // every onStart.
                getData(cityInfo);

        }catch (Exception e){
            Print.printMessage(e);
        }
    }
    private void getData(CityInfo cityInfo) {
        // Read from preferences again on every call rather than kept from an earlier call.
        userData = AppPreference.getInstance(getContext()).getUserData();
        updateUserDataUI();
        // Same condition that shows the account/payment section, so nothing is requested while
        // that section is hidden.
        if(cityInfo.isInsiteLoginEnable()&&cityInfo.isUtilityBillingEnabled()) {
            fetchDataIfRequired();
        }

    }
    private void fetchDataIfRequired(){
        // Both controllers are rebuilt on every call. getPaymentMethods, getUserAccounts and
        // tryToDismissProgressDialog all read these fields, so they are set here before either
        // request starts.
        getAccountUserAPIController = GetAccountUserAPIController.newInstance(getContext());
        paymentMethodsAPIController = GetPaymentMethodsAPIController.newInstance(getContext());
        // For example, null, an empty list or refreshPaymentMethods true starts a request. A
        // non-empty list with the flag false is only redrawn.
        if(paymentMethods == null || paymentMethods.size() == 0 || refreshPaymentMethods) {
            getPaymentMethods();
        } else {
            updatePaymentMethodsUI(paymentMethods);
        }

        // Fetches when both account lists are null or empty, or when refreshAccounts is set. For
        // example, two utility accounts, a null waste list and the flag false redraw from memory
        // without a request.
        if((ubAccountList == null || ubAccountList.size() == 0) &&
                (wasteAccountList == null || wasteAccountList.size() == 0)) {
            getUserAccounts();
        } else if(refreshAccounts) {
            getUserAccounts();
        } else {
            updateUserAccountUI(ubAccountList);
            updateUserWasteAccountUI(wasteAccountList);
        }
    }
    private  void getUserAccounts(){
        // postData is called before startWebService, in the same order getPaymentMethods uses.
        getAccountUserAPIController.postData();

        getAccountUserAPIController.startWebService(new WebControllerCallback<HashMap<String, ArrayList<Account>>>() {
            @Override
            public void pre() {
                showProgressDialog();
            }

            @Override
            public void postSuccess(HashMap<String, ArrayList<Account>> result) {
                // Both requests show the same dialog in pre, so it is only closed once neither
                // controller reports a running request.
                tryToDismissProgressDialog();
                // A null result changes nothing. The error text, the lists and refreshAccounts
                // stay as they were, so a pending refresh is retried on the next onStart.
                if (result != null) {
                    setNoAccountError(false);
                    // The keys "UB" and "WA" are the same strings onClick passes to
                    // openAccountPage. A missing key yields null, which the update methods treat
                    // as empty and hide the row.
                    ubAccountList = result.get("UB");
                    updateUserAccountUI(ubAccountList);
                    wasteAccountList = result.get("WA");
                    updateUserWasteAccountUI(wasteAccountList);
                    refreshAccounts = false;
                }
            }

            @Override
            public void postFail(APIController response, String message) {
                tryToDismissProgressDialog();
                // An unauthorized response skips the cache and leaves the screen as it is. Every
                // other failure, plus network errors and token expiry, shows the stored accounts
                // instead.
                if (response.getResponseCode() != APIController.HTTP_UNAUTHORIZED) {
                    fetchUBAccountsDataFromCache();
                }
            }

            @Override
            public void onNetworkError() {
                tryToDismissProgressDialog();
                fetchUBAccountsDataFromCache();
            }

            @Override
            public void onTokenExp() {
                tryToDismissProgressDialog();
                fetchUBAccountsDataFromCache();
            }
        });
    }

    private void fetchUBAccountsDataFromCache() {
        // The preference reads run in doInBackground off the main thread. The view updates and
        // toast run in onPostExecute on the main thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                ubAccountList = AppPreference.getInstance(getContext()).getUBAccounts();
                wasteAccountList = AppPreference.getInstance(getContext()).getWasteAccounts();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Calls dismissProgressDialog directly rather than tryToDismissProgressDialog, so
                // the dialog closes even if the payment-method request is still running.
                dismissProgressDialog();
                updateUserAccountUI(ubAccountList);
                updateUserWasteAccountUI(wasteAccountList);

                // When both lists are empty, the device being offline shows a no-internet toast,
                // and being online shows the inline no-account error in place of the accounts
                // table.
                if (ubAccountList.size() == 0 && wasteAccountList.size() == 0 &&
                        !Constants.isOnline(getActivity())) {
                    Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
                } else if (ubAccountList.size() == 0 && wasteAccountList.size() == 0){
                    setNoAccountError(true);
                }
            }
        }.execute();
    }

    /**
     * One account shows its display name and its address parts joined by single spaces. For
     * example, three accounts show "3 Utility Accounts" and "Multiple addresses". A null or empty
     * list hides the row and its divider.
     */
    private void updateUserAccountUI(List<Account> ubList) {
        if(ubList != null && ubList.size() > 0) {
            utilityAccountInfoContainerDivider.setVisibility(View.VISIBLE);
            utilityAccountInfoContainer.setVisibility(View.VISIBLE);

            if(ubList.size() > 1) {
                utilityInfo.setText(ubList.size() + " Utility Accounts");
                utilityAddress.setText("Multiple addresses");
            } else {
                Account account = ubList.get(0);
                utilityInfo.setText(account.getDisplayName());
                utilityAddress.setText(account.getServiceAddress() + " " + account.getServiceAddressCity() + " " +
                        account.getServiceAddressState() + " " + account.getServiceAddressZip());
            }
        } else {
            utilityAccountInfoContainerDivider.setVisibility(View.GONE);
            utilityAccountInfoContainer.setVisibility(View.GONE);
        }
    }

    /**
     * A non-empty list gets a new adapter built on the same list that the click handler below
     * indexes into. An empty list takes the adapter away, so no stale row can be tapped.
     */
    private void updatePaymentMethodsUI(List<UBPaymentMethod> ubPaymentMethodList) {
        // Storing the list here means a fetched result replaces the cache that fetchDataIfRequired
        // checks.
        paymentMethods = ubPaymentMethodList;
        if(paymentMethods.size() > 0) {
            paymentMethodsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            paymentMethodsAdapter = new ProfilePaymentMethodRecyclerViewAdapter(getContext(), paymentMethods);
            paymentMethodsAdapter.setClickListener(new ProfilePaymentMethodRecyclerViewAdapter.ItemClickListener(){
                @Override
                public void onItemClick(View view, int position) {
                    UBPaymentMethod ubPaymentMethod = paymentMethods.get(position);
                    // The row's source id is handed to the manage page as its "sourceId" argument.
                    openManagePaymentMethodPage(ubPaymentMethod.getSourceId());
                }
            });

            paymentMethodsRecyclerView.setAdapter(paymentMethodsAdapter);
        } else {
            // An empty list does not show the no-payment-methods text. Only postFail does that.
            paymentMethodsRecyclerView.setAdapter(null);
        }
    }

    private void getPaymentMethods() {
        paymentMethodsAPIController.postData();
        paymentMethodsAPIController.startWebService(new WebControllerCallback<List<UBPaymentMethod>>() {
            @Override
            public void pre() {
                showProgressDialog();
            }

            @Override
            public void postSuccess(List<UBPaymentMethod> result) {
                tryToDismissProgressDialog();
                // Success clears the error even when the returned list is empty.
                setNoPaymentMethodsError(false);
                updatePaymentMethodsUI(result);
                refreshPaymentMethods = false;
            }

            @Override
            public void postFail(APIController response, String message) {
                tryToDismissProgressDialog();
                // Failure hides the payment list behind the error text and leaves
                // refreshPaymentMethods set, so the next onStart requests again.
                setNoPaymentMethodsError(true);
            }

            @Override
            public void onNetworkError() { tryToDismissProgressDialog(); }

            @Override
            public void onTokenExp() { tryToDismissProgressDialog(); }
        });
    }

    private void updateUserDataUI() {
        profileName.setText(userData.getFullName());
        emailAddress.setText(userData.getEmail());

        String phoneNo = userData.getPhoneNumber();
        // The value is also checked against the literal text "null", not just emptiness, before
        // the number is shown.
        if(!TextUtils.isEmpty(phoneNo) && !phoneNo.equalsIgnoreCase("null")) {
            phoneNumber.setText(PhoneNumberUtils.formatNumber(phoneNo));
        } else {
            TableLayout tableLayout = v.findViewById(R.id.userInfoLayout);
            TableRow phoneNumberRow = v.findViewById(R.id.phoneNumberRow);
            // With no usable number, the phone row is removed from the table instead of being
            // hidden.
            tableLayout.removeView(phoneNumberRow);
        }
    }

    private void updateUserWasteAccountUI(List<Account> wasteList) {
        // The row is also hidden while MainActivity.blockFeature is true, whatever the list holds.
        if(wasteList != null && wasteList.size() > 0 && !MainActivity.blockFeature) {
            wasteAccountInfoContainer.setVisibility(View.VISIBLE);
            wasteAccountInfoContainerDivider.setVisibility(View.VISIBLE);

            if(wasteList.size() > 1) {
                wasteAccountInfo.setText(wasteList.size() + " Waste Accounts");
                wasteAccountAddress.setText("Multiple addresses");
            } else {
                Account account = wasteList.get(0);
                // Unlike the utility row, a single waste account shows the fixed label "Waste
                // Account" rather than the account's display name.
                wasteAccountInfo.setText("Waste Account");
                wasteAccountAddress.setText(account.getServiceAddress() + " " + account.getServiceAddressCity() + " " +
                        account.getServiceAddressState() + " " + account.getServiceAddressZip());
            }
        } else {
            wasteAccountInfoContainer.setVisibility(View.GONE);
            wasteAccountInfoContainerDivider.setVisibility(View.GONE);
        }
    }

    private void updateHeader() {
        // These action bar views are static fields on MainActivity that other screens share, which
        // is why onDestroyView hides the back button again.
        MainActivity.actionbar_tv_title.setText("Profile");
        MainActivity.actionbar_tv_title.setTextColor(Color.parseColor("#ffffff"));
        MainActivity.topbar_rl_bg.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary));
        MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
        MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
        MainActivity.actionbar_left_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getActivity().onBackPressed();
                } catch (Exception e) {
                    Print.printMessage(e);
                }
            }
        });

        // The slider icon and the drawer unlock only run when MainActivity.instance is set.
        if (MainActivity.instance != null) {
            MainActivity.imgViewLeftSlider.setVisibility(View.VISIBLE);
            MainActivity.instance.unlockSlidingDrawer();
        }
    }

    private void initUI() {
        try {

            profileName = (TextView) v.findViewById(R.id.profileName);
            emailAddress = (TextView) v.findViewById(R.id.emailAddress);
            phoneNumber = (TextView) v.findViewById(R.id.phoneNumber);
            accPaymentSection = v.findViewById(R.id.accPaymentSection);
            editProfilePasswordLayout = v.findViewById(R.id.editProfilePasswordLayout);
            paymentMethodsRecyclerView = (RecyclerView)v.findViewById(R.id.paymentMethodRecyclerView);
            swipeRefreshLayout = v.findViewById(R.id.swipeRefreshLayout);

            wasteAccountInfo = v.findViewById(R.id.wasteAccountInfo);
            wasteAccountAddress = v.findViewById(R.id.wasteAddress);
            utilityInfo =v.findViewById(R.id.utilityInfo);
            utilityAddress = v.findViewById(R.id.utilityAddress);

            wasteAccountInfoContainer = v.findViewById(R.id.wasteAccountInfoContainer);
            wasteAccountInfoContainerDivider = v.findViewById(R.id.wasteAccountInfoContainerDivider);
            utilityAccountInfoContainer =v.findViewById(R.id.utilityAccountInfoContainer);
            utilityAccountInfoContainerDivider= v.findViewById(R.id.utilityAccountInfoContainerDivider);
            accountsTableLayout = v.findViewById(R.id.accountsTableLayout);
            paymentMethodsLayout = v.findViewById(R.id.paymentInfoContainer);
            errorNoAccount = v.findViewById(R.id.tv_errorNoAccount);
            errorNoPaymentMethods = v.findViewById(R.id.tv_errorNoPaymentMethods);
            editProfileBtn = v.findViewById(R.id.editProfileBtn);
            profileline = v.findViewById(R.id.profileline);


            // All six clickable views route to onClick, which dispatches on the view id.
            View.OnClickListener btnClickListener = this;
            v.findViewById(R.id.editProfileBtn).setOnClickListener(btnClickListener);
            v.findViewById(R.id.resetPasswordBtn).setOnClickListener(btnClickListener);
            v.findViewById(R.id.addAccountBtn).setOnClickListener(btnClickListener);
            v.findViewById(R.id.addPaymentBtn).setOnClickListener(btnClickListener);
            v.findViewById(R.id.utilityAccountInfoContainer).setOnClickListener(btnClickListener);
            v.findViewById(R.id.wasteAccountInfoContainer).setOnClickListener(btnClickListener);

            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    try {
                        // The pull spinner is stopped at once, and the requests show their own
                        // progress dialog instead.
                        swipeRefreshLayout.setRefreshing(false);
                        onRefreshData();
                    } catch (Exception ex) {
                        Print.printMessage(ex);
                    }
                }
            });

            // Starting state: both sections visible and both error texts hidden.
            // updatePageBaseOnCityInfo may hide the section once city info arrives.
            accPaymentSection.setVisibility(View.VISIBLE);
            accountsTableLayout.setVisibility(View.VISIBLE);
            paymentMethodsLayout.setVisibility(View.VISIBLE);
            errorNoAccount.setVisibility(View.GONE);
            errorNoPaymentMethods.setVisibility(View.GONE);

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Refetches both lists whatever is cached. Each flag is cleared by the matching successful
     * response.
     */
    private void onRefreshData() {
        try {
            getPaymentMethods();
            getUserAccounts();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Reverses the back button visibility that updateHeader set on the shared action bar.
            MainActivity.actionbar_left_back.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.editProfileBtn) {
            // The type string reaches EditProfileFragment as its "type" argument and chooses
            // between the profile and password edits.
            openEditProfilePage("type_update_profile");
        } else if(id == R.id.resetPasswordBtn) {
            openEditProfilePage("type_update_password");
        } else if(id == R.id.addAccountBtn) {
            addAccountPage();
        }  else if(id == R.id.addPaymentBtn) {
            openAddPaymentMethodPage();
        } else if(id == R.id.utilityAccountInfoContainer) {
            openAccountPage("UB");
        } else if(id == R.id.wasteAccountInfoContainer) {
            openAccountPage("WA");
        }
    }

    private void openEditProfilePage(String type) {
        try {
            EditProfileFragment fragment = new EditProfileFragment();
            Bundle bundle = new Bundle();
            bundle.putString("type", type);
            fragment.setArguments(bundle);
            // The content frame is replaced and the transaction pushed on the back stack, so Back
            // returns to this fragment. Every other page opener follows the same pattern.
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, fragment);
            ft.addToBackStack(null);
            ft.commit();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void openNotificationPage() {
        try {
            // Opens the notification page in the content frame in the same way, logging failures
            // through Print.log.
            NotificationFragment fragment = new NotificationFragment();
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, fragment);
            ft.addToBackStack(null);
            ft.commit();
        } catch(Exception e) {
            Print.log(e);
        }
    }

    private void openAccountPage(String type) {
        try {
            Bundle accountData = new Bundle();
            // More than one account opens the AccountFragment list. One or fewer goes straight to
            // the edit page for element 0. The containers are only visible when their list is
            // non-empty, so that case is normally exactly one account.
            boolean openSingleAccount = false;

            if(type.equalsIgnoreCase("WA")) {
                if(wasteAccountList.size() <= 1) { openSingleAccount = true; }
                accountData.putSerializable("data", wasteAccountList);
            } else if(type.equalsIgnoreCase("UB")) {
                if(ubAccountList.size() <= 1) { openSingleAccount = true; }
                accountData.putSerializable("data", ubAccountList);
            }

            if(!openSingleAccount) {
                AccountFragment fragment = new AccountFragment();
                // The list travels under "data" and the type string under "account_type".
                accountData.putString("account_type", type);
                fragment.setArguments(accountData);

                // Request code 901 makes a RESULT_OK from the list page set refreshAccounts.
                fragment.setTargetFragment(this, 901);
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, fragment);
                ft.addToBackStack(null);
                ft.commit();
            } else {
                if(type.equalsIgnoreCase("UB")) {
                    Account accountInfo = ubAccountList.get(0);
                    openUtilityEditAccount(accountInfo);
                } else if(type.equalsIgnoreCase("WA")){
                    Account accountInfo = wasteAccountList.get(0);
                    openWastAccountEditPage(accountInfo);
                }

            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void openWastAccountEditPage(Account account) {

        RaiLocation_Fr raiLocationFr = new RaiLocation_Fr();
        // Two static flags on Constants are set before the location page opens.
        Constants.goto_Addnotes = false;
        Constants.isLocation_required = true;
        Bundle bundle = new Bundle();
        bundle.putString("from","EDIT_WASTE_ACCOUNT_FRAGMENT");
        bundle.putSerializable("account",account);
        // The account is passed with index 0, and the callback below removes whatever index comes
        // back under "pos" in the reply bundle.
        bundle.putSerializable("pos",0);

        raiLocationFr.setCallback(new Callback<Bundle>() {
            @Override
            public void reply(Bundle bundle) {
                try {
                    // This bundle is the callback's parameter, not the outer one. After removal
                    // the row is redrawn, and any exception is dropped silently.
                    wasteAccountList.remove(bundle.getInt("pos"));
                    updateUserWasteAccountUI(wasteAccountList);
                } catch (Exception e) {

                }
            }
        });
        // The delete button is turned off for waste accounts, while the utility edit page below
        // turns it on.
        bundle.putSerializable("doesShowDeleteButton",false);
        raiLocationFr.setTargetFragment(ProfileFragment.this, 901);

        raiLocationFr.setArguments(bundle);
        // Uses getFragmentManager() here, while most other page openers go through the activity's
        // support fragment manager.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, raiLocationFr);
        ft.addToBackStack(null);
        ft.commit();
    }

    private void openUtilityEditAccount(final Account account) {
        try {
            EditUtilityAccountInfoFragment fragment = new EditUtilityAccountInfoFragment();
            fragment.setTargetFragment(ProfileFragment.this, 901);
            fragment.setCallback(new Callback<Integer>() {
                @Override
                public void reply(Integer pos) {
                    try {


                        // Removes the first element whatever pos the callback sends, because the
                        // single-account path always passes index 0. An emptied list then hides
                        // the utility row.
                        ubAccountList.remove(0);
                        updateUserAccountUI(ubAccountList);

                    } catch (Exception e) {

                    }
                }
            });


            Bundle args = new Bundle();
            args.putSerializable("account", account);
            args.putInt("pos", 0);
            args.putBoolean("doesShowDeleteButton", true);
            fragment.setArguments(args);
            getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void addAccountPage() {
        try {
            LinkAccountFragment fragment = new LinkAccountFragment();
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, fragment);
            ft.addToBackStack(null);
            ft.commit();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void openManagePaymentMethodPage(String sourceId) {
        try {
            // Below Android 8.0 (API 26) only a not-supported dialog is shown and the manage page
            // is not opened.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Functions.showSimpleDialog(getContext(), "",
                        getString(R.string.version_not_supported_below_android_8),
                        getString(R.string.alert_close));
            } else {
                UBManagePaymentMethodFragment fragment = new UBManagePaymentMethodFragment();
                // Request code 865 makes a RESULT_OK from the manage page set
                // refreshPaymentMethods.
                fragment.setTargetFragment(ProfileFragment.this, 865);
                Bundle bundle = new Bundle();
                bundle.putString("sourceId", sourceId);
                fragment.setArguments(bundle);
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, fragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        } catch(Exception e) {
            Print.printMessage(e);
        }
    }

    private void openAddPaymentMethodPage() {
        try {
            // Same Android 8.0 check as the manage page: older devices get the dialog instead of
            // the add page.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Functions.showSimpleDialog(getContext(), "",
                        getString(R.string.version_not_supported_below_android_8),
                        getString(R.string.alert_close));
            } else {
                UBAddPaymentMethodFragment fragment = new UBAddPaymentMethodFragment();
                // Request code 864 makes a RESULT_OK from the add page set refreshPaymentMethods.
                fragment.setTargetFragment(ProfileFragment.this, 864);
                Bundle bundle = new Bundle();
                // Tells the add page which screen opened it, using this class's simple name.
                bundle.putString("fromCaller", ProfileFragment.class.getSimpleName());
                fragment.setArguments(bundle);
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, fragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        } catch(Exception e) {
            Print.printMessage(e);
        }
    }

    private void tryToDismissProgressDialog() {
        // For example, if the account request finishes while the payment request is still running,
        // the dialog stays open and the later callback closes it.
        if(!getAccountUserAPIController.isWebServiceRunning() && !paymentMethodsAPIController.isWebServiceRunning()) {
            dismissProgressDialog();
        }
    }

    /**
     * Shows either the no-account text or the accounts table, never both at once.
     */
    private void setNoAccountError(boolean isError) {
        if(isError) {
            errorNoAccount.setVisibility(View.VISIBLE);
            accountsTableLayout.setVisibility(View.GONE);
        } else {
            errorNoAccount.setVisibility(View.GONE);
            accountsTableLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows either the no-payment-methods text or the payment list container, never both at once.
     */
    private void setNoPaymentMethodsError(boolean isError) {
        if(isError) {
            errorNoPaymentMethods.setVisibility(View.VISIBLE);
            paymentMethodsLayout.setVisibility(View.GONE);
        } else {
            errorNoPaymentMethods.setVisibility(View.GONE);
            paymentMethodsLayout.setVisibility(View.VISIBLE);
        }
    }

}
