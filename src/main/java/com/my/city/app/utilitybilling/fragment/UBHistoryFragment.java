/*
 * Shows one utility-billing account's transactions between two chosen days, with its current
 * balance, inside a parent UtilityBillingMainFragment that owns the accounts. The account list
 * reaches this page only through local broadcasts. An ACTION_LOAD_STATUS_CHANGE broadcast for the
 * selected account copies the parent's accounts and calls loadData, which rebuilds the adapter,
 * filters the selected account's transactions into filteredAccountTransactions and refreshes the
 * header. Date and account picks rerun the filter or loadData, and each shown transaction without
 * a PDF link gets one requested, after which its row is refreshed by position.
 */
package com.my.city.app.utilitybilling.fragment;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.my.city.app.BaseFragment;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.GetBillPdfAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Account;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.utilitybilling.UtilityBillingMainFragment;
import com.my.city.app.utilitybilling.adapter.UBTransactionAdapter;
import com.my.city.app.utilitybilling.dialog.UBAccountDialogFragment;
import com.my.city.app.utilitybilling.model.UBAccountTransaction;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class UBHistoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener{

    /**
     * The selected account's full, unfiltered transactions; it is taken again from the account on
     * every load and every filter pass.
     */
    private ArrayList<UBAccountTransaction> accountTransactions;
    /**
     * The single list instance the adapter displays; it is cleared and refilled in place so notify
     * calls pick up the change, and the positions from getTransactionIndex refer to it.
     */
    private ArrayList<UBAccountTransaction> filteredAccountTransactions = new ArrayList<>();
    private RecyclerView transactionListView;
    private UBTransactionAdapter transactionListAdapter;
    private TextView tv_currentBalance , tv_currentBalanceValue , tv_noTransaction;
    private EditText tv_historyFromDate , tv_historyToDate;
    private LinearLayout ll_historyMainLayout;
    private ProgressBar layoutProgressBar;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
    /**
     * Both are held at local midnight with zero milliseconds, which lets validateSelectedDate
     * compare them exactly with a picked day.
     */
    private Calendar fromDate , toDate;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Assigned only in the broadcast receiver, so it stays null and loadData does nothing until
     * the first status broadcast arrives.
     */
    private ArrayList<Account> accountArrayList;
    /**
     * Index into accountArrayList, shared by the receiver, the dialog callback and every load;
     * ACTION_REFRESH sets it back to 0.
     */
    private int selectedAccountPos = 0;
    private EditText selectedAccountName;

    private BaseFragment parentFragment;
    private BroadcastReceiver receiver;

    public UBHistoryFragment(BaseFragment parentFragment){
        this.parentFragment = parentFragment;
    }

    /** For the fragment manager when it restores the page; the parent is then the page that holds it. */
    public UBHistoryFragment(){
        this(null);
    }

    //register broadcast receiver which is responsible for updating UI/data in this fragment.
    private void registerBroadcastReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_LOAD_STATUS_CHANGE");
        intentFilter.addAction("ACTION_REFRESH");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    String action = intent.getAction();
                    // The parent's list is copied on every status change, and the page reloads
                    // only when the broadcast account has the same number as the selected one, so
                    // status changes of other accounts do not redraw it.
                    if(action.equalsIgnoreCase("ACTION_LOAD_STATUS_CHANGE")){
                        accountArrayList = ((UtilityBillingMainFragment) parentFragment).getAccounts();
                        if (accountArrayList != null && accountArrayList.size() == 0) return;
                        Account newAccount = (Account) intent.getSerializableExtra("account");
                        Account currentAccount = accountArrayList.get(selectedAccountPos);
                        if (newAccount.getAccountNumber().equalsIgnoreCase(currentAccount.getAccountNumber())){
                            loadData();
                        }
                    } else if (action.equalsIgnoreCase("ACTION_REFRESH")){
                        // Only the selection is reset here; the view is redrawn by the next
                        // matching status broadcast.
                        selectedAccountPos = 0;
                    }

                } catch (Exception e) {
                    Print.printMessage(e);
                }
            }
        };
        // Registered in onCreate and removed in onDestroy, so the receiver outlives view
        // recreation but not the fragment.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver , intentFilter);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the parent for the no-argument constructor before the receiver, which casts
        // parentFragment, is registered.
        if (parentFragment == null)
            parentFragment = (BaseFragment) getParentFragment();
        try {
            registerBroadcastReceiver();
            fromDate = Calendar.getInstance();
            // Goes back two months and then to day 1 of that month; for example, on the 15th of
            // May the month step gives 15 March and adding -15 + 1 = -14 days gives 1 March, then
            // the time is cleared to midnight.
            fromDate.add(Calendar.MONTH , -2);
            fromDate.add(Calendar.DAY_OF_MONTH, -fromDate.get(Calendar.DAY_OF_MONTH) + 1);
            fromDate.set(Calendar.HOUR_OF_DAY , 0);
            fromDate.set(Calendar.MINUTE , 0);
            fromDate.set(Calendar.SECOND , 0);
            fromDate.set(Calendar.MILLISECOND , 0);
            // Today at midnight; as filtering compares whole days, transactions later today are
            // still inside the range.
            toDate = Calendar.getInstance();
            toDate.set(Calendar.HOUR_OF_DAY, 0);
            toDate.set(Calendar.MINUTE, 0);
            toDate.set(Calendar.SECOND, 0);
            toDate.set(Calendar.MILLISECOND, 0);
        } catch (Exception e){
            Print.printMessage(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ub_history, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initUI must run first because loadData writes into the views it finds; unless a status
        // broadcast has already come in, loadData returns without changes here.
        super.onViewCreated(view, savedInstanceState);
        // Fragment initialization starts
        initUI(view);
        //Fetch and set data
        loadData();

    }

    /**
     * Transactions are loaded before the header so both reflect the same selectedAccountPos.
     */
    private void loadData(){
        loadAccountTransactions();
        updateUI();
    }

    private void updateUI() {
        try {
            if (accountArrayList != null && accountArrayList.size() > 0){
                Account selectedAccount = accountArrayList.get(selectedAccountPos);
                selectedAccountName.setText(selectedAccount.getDisplayName());//Selected account's name, clicking it opens the account selection dialog
                // Falls back to a formatted zero when the account has no financial data yet.
                String balanceValue = Functions.formatAsCurrency(0.0);
                if (selectedAccount.getAccountFinancial() != null){
                    balanceValue = Functions.formatAsCurrency(selectedAccount.getAccountFinancial().getBalance());
                }
                tv_currentBalanceValue.setText(balanceValue);
                // The date fields and account name stay disabled while the selected account is
                // still loading.
                shouldEnableViews(selectedAccount.getLoadStatus() != Account.LoadStatus.LOADING);
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void initUI(View rootView) {
        refreshLayout = rootView.findViewById(R.id.refreshlayout);
        refreshLayout.setOnRefreshListener(this);

        // Top bar color
        LinearLayout ll_accountLayoutHeader = rootView.findViewById(R.id.ll_accountLayoutHeader);
        ll_accountLayoutHeader.setBackgroundColor(Constants.topBar_Color);
        tv_currentBalance = rootView.findViewById(R.id.tv_currentBalance);
        tv_currentBalanceValue = rootView.findViewById(R.id.tv_currentBalanceValue);
        tv_currentBalance.setTextColor(Color.WHITE);
        tv_currentBalanceValue.setTextColor(Color.WHITE);

        selectedAccountName = rootView.findViewById(R.id.accountName);
        selectedAccountName.setOnClickListener(this);
        disableEditTextEditing(selectedAccountName);//To show it as "Text" INSTEAD OF AN "EditText", while still reacting to clicks
        ll_historyMainLayout = rootView.findViewById(R.id.ll_historyMainLayout);
        layoutProgressBar = rootView.findViewById(R.id.layoutProgressBar);
        tv_historyFromDate = rootView.findViewById(R.id.tv_historyFromDate);
        disableEditTextEditing(tv_historyFromDate);
        tv_historyToDate = rootView.findViewById(R.id.tv_historyToDate);
        disableEditTextEditing(tv_historyToDate);

        //Initializing the recycler view and setting the layout to linear(generic) and orientation to vertical
        transactionListView = rootView.findViewById(R.id.transactionListView);
        LinearLayoutManager eventlayoutManager = new LinearLayoutManager(getContext());
        eventlayoutManager.setOrientation(RecyclerView.VERTICAL);
        transactionListView.setLayoutManager(eventlayoutManager);

        tv_historyFromDate.setOnClickListener(this);
        tv_historyToDate.setOnClickListener(this);
        // The fields show the preset range in MM/dd/yyyy until the user picks other days.
        tv_historyFromDate.setText(dateFormat.format(fromDate.getTime()));
        tv_historyToDate.setText(dateFormat.format(toDate.getTime()));
        tv_noTransaction = rootView.findViewById(R.id.noTransactionLabel);
        tv_noTransaction.setVisibility(View.GONE);

        // Starts empty so the PDF lookup by id never walks a null list before the first load.
        accountTransactions = new ArrayList<>();

        if (accountArrayList != null && accountArrayList.size() > 0){
            Account selectedAccount = accountArrayList.get(selectedAccountPos);
            selectedAccountName.setText(selectedAccount.getDisplayName());//Selected account's name, clicking it opens the account selection dialog
        }
    }

    @Override
    public void onRefresh() {
        try {
            // The pull spinner is stopped at once; while the parent reloads, progress is shown by
            // layoutProgressBar through shouldEnableViews.
            refreshLayout.setRefreshing(false);
            ((UtilityBillingMainFragment) parentFragment).loadAccount();
        } catch (Exception e){
            Print.printMessage(e);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_historyFromDate || id == R.id.tv_historyToDate){
            openTransactionDatePicker(id);
        } else if (id == R.id.accountName){
            openAccountSelectionDialog();
        }
    }

    //datepicker dialog
    private void openTransactionDatePicker(final int viewId) {
        int day, month, year;
        if(viewId == R.id.tv_historyFromDate){
            day = fromDate.get(Calendar.DAY_OF_MONTH);
            month = fromDate.get(Calendar.MONTH);
            year = fromDate.get(Calendar.YEAR);
        } else {
            day = toDate.get(Calendar.DAY_OF_MONTH);
            month = toDate.get(Calendar.MONTH);
            year = toDate.get(Calendar.YEAR);
        }
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // A rejected pick leaves the stored date and its text unchanged.
                if (validateSelectedDate(viewId, year, monthOfYear, dayOfMonth)) {
                    if (viewId == R.id.tv_historyFromDate) {
                        // This set leaves MILLISECOND untouched, so it stays at the 0 given in
                        // onCreate.
                        fromDate.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                        tv_historyFromDate.setText(dateFormat.format(fromDate.getTime()));
                    } else {
                        toDate.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                        tv_historyToDate.setText(dateFormat.format(toDate.getTime()));
                    }
                    filteredAccountTransactions.clear();
                    filterAccountTransactions();
                }
            }
        }, year, month, day);
        dialog.show();
    }

    private void filterAccountTransactions() {
        // A date picked before the accounts have loaded is kept and applied when they arrive.
        if (accountArrayList == null || accountArrayList.isEmpty())
            return;
        accountTransactions = accountArrayList.get(selectedAccountPos).getUbAccountTransactions();
        if (accountTransactions == null || accountTransactions.size() == 0) {
            transactionListView.setVisibility(View.GONE);
            tv_noTransaction.setVisibility(View.VISIBLE);
            return;
        }

        // Compare whole local days (milliseconds per day)
        long fromDateMillis = localDay(fromDate.getTime().getTime());
        long toDateMillis = localDay(toDate.getTime().getTime());
        filteredAccountTransactions.clear();

        for (UBAccountTransaction transaction : accountTransactions){
            long transactionDay = localDay(transaction.getTransactionDate().getTime());
            // Also keeps only transactions whose account number matches the selected account's.
            if (transactionDay >= fromDateMillis && transactionDay <= toDateMillis && transaction.getAccountNumber().equalsIgnoreCase(accountArrayList.get(selectedAccountPos).getAccountNumber())){
                filteredAccountTransactions.add(transaction);
                // Every in-range transaction has its PDF link checked or requested on each filter
                // pass.
                getPdfForTransaction(transaction);
            }
        }

        // One full refresh after the list is rebuilt; the row updates from getPdfForTransaction
        // may run earlier or arrive later.
        transactionListAdapter.notifyDataSetChanged();

        if (filteredAccountTransactions != null && filteredAccountTransactions.size() != 0) {
            transactionListView.setVisibility(View.VISIBLE);
            tv_noTransaction.setVisibility(View.GONE);
        } else {
            transactionListView.setVisibility(View.GONE);
            tv_noTransaction.setVisibility(View.VISIBLE);
        }
    }

    private void loadAccountTransactions() {
        if (accountArrayList == null || accountArrayList.size() == 0) return;
        try {
            accountTransactions = accountArrayList.get(selectedAccountPos).getUbAccountTransactions();
            // A new adapter is built on each load but bound to the same
            // filteredAccountTransactions instance, which the filter then fills.
            transactionListAdapter = new UBTransactionAdapter(getActivity() , this);
            transactionListAdapter.setInteractionListener(new ViewAdapter.InteractionListener() {
                @Override
                public void onInteraction(ViewAdapter adapter, Bundle data) {
                    try {
                        if (data.containsKey("action") && data.getString("action").equalsIgnoreCase("open_pdf")) {
                            if (data.containsKey("data")) {
                                UBAccountTransaction transaction = (UBAccountTransaction) data.getSerializable("data");
                                //To get selected position
                                for (UBAccountTransaction transaction1 : accountTransactions){
                                    // The row's transaction is matched by id against the account's
                                    // own list, whose entries carry the PDF info that
                                    // getPdfForTransaction stores.
                                    if (transaction1.getTransactionId().equalsIgnoreCase(transaction.getTransactionId())){
                                        openPdf(transaction1);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }
            });
            transactionListAdapter.setData(filteredAccountTransactions);
            transactionListView.setAdapter(transactionListAdapter);

            // With no transactions the filter is skipped and the empty label is shown directly.
            if (accountTransactions != null && accountTransactions.size() > 0) {
                filterAccountTransactions();
            } else {
                transactionListView.setVisibility(View.GONE);
                tv_noTransaction.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void getPdfForTransaction(UBAccountTransaction transaction) {
        // A transaction that already has a link needs no request, only a row refresh.
        if (!TextUtils.isEmpty(transaction.getPdfInfo())) {
            int index = getTransactionIndex(transaction);
            if (index != -1 && transactionListAdapter != null) {
                transactionListAdapter.notifyItemChanged(index);
            }
        } else {
            GetBillPdfAPIController apiController = GetBillPdfAPIController.newInstance(getContext());
            // The transaction id is the only request data; the answer string becomes the
            // transaction's PDF info.
            apiController.postData(transaction.getTransactionId());
            apiController.startWebService(new WebControllerCallback<String>() {
                @Override
                public void pre() {
                    //do nothing
                }

                @Override
                public void postSuccess(String res) {
                    // The link is stored on the transaction object itself, so later filter passes
                    // and openPdf see it without a new request.
                    transaction.setPdfInfo(res);
                    int index = getTransactionIndex(transaction);
                    if (index != -1 && transactionListAdapter != null) {
                        transactionListAdapter.notifyItemChanged(index);
                    }
                }

                @Override
                public void postFail(APIController apiController, String message) {
                    // On failure the info becomes empty, so openPdf shows its toast, and the next
                    // filter pass requests the link again.
                    transaction.setPdfInfo("");
                    int index = getTransactionIndex(transaction);
                    if (index != -1 && transactionListAdapter != null) {
                        transactionListAdapter.notifyItemChanged(index);
                    }
                }

                // Network errors and token expiry leave the PDF info as it was.
                @Override
                public void onNetworkError() {
                    //do nothing
                }

                @Override
                public void onTokenExp() {
                    //do nothing
                }
            });
        }
    }

    /**
     * Adds the local zone offset before whole-day division, giving a local day number; for
     * example, with an offset of -18000000, millis 871200000 (02:00 UTC on day 10) gives 853200000
     * / 86400000 = 9, the previous local day.
     */
    private static long localDay(long millis) {
        return (millis + java.util.TimeZone.getDefault().getOffset(millis)) / 86400000L;
    }

    //Opens the transaction's bill pdf url in the default PDF application
    private void openPdf(UBAccountTransaction transaction) {
        // An empty link, such as after a failed fetch, shows a toast instead of opening anything.
        if (!TextUtils.isEmpty(transaction.getPdfInfo())) {
            Functions.openDefaultPDFApplicationFromUrl(getContext(), transaction.getPdfInfo());
        } else Functions.showToast(getContext(), "Invalid PDF file");
    }

    private boolean validateSelectedDate(int currentView, int year, int month, int day) {
        Calendar selectedCalendar = Calendar.getInstance();
        // At midnight, as the from and to dates are, so the same day as either is allowed.
        selectedCalendar.set(year, month, day, 0, 0, 0);
        selectedCalendar.set(Calendar.MILLISECOND, 0);

        // A from date is rejected only when it is after the to date, and a to date only when it is
        // before the from date.
        if (currentView == R.id.tv_historyFromDate && selectedCalendar.after(toDate)) {
            showToast("From date must be before to date");
            return false;
        } else if (currentView == R.id.tv_historyToDate && selectedCalendar.before(fromDate)) {
            showToast("To date must be after from date");
            return false;
        }

        return true;
    }

    //To show it as "Text" INSTEAD OF AN "EditText"
    private void disableEditTextEditing(EditText editText) {
        // Not focusable, so no keyboard opens, while the click listener still fires to open a
        // picker or dialog.
        editText.setOnKeyListener(null);
        editText.setCursorVisible(false);
        editText.setFocusable(false);
    }

    private void openAccountSelectionDialog() {
        UBAccountDialogFragment accountSelectionDialogFragment = new UBAccountDialogFragment();
        accountSelectionDialogFragment.setCancelable(true);
        // The dialog lists the parent's current accounts and marks the selected position.
        accountSelectionDialogFragment.setData(((UtilityBillingMainFragment) parentFragment).getAccounts(), "Accounts");
        accountSelectionDialogFragment.setTextViewRefAndLastPosition(selectedAccountName, selectedAccountPos);
        accountSelectionDialogFragment.setOnItemSelectedListener(new UBAccountDialogFragment.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int pos, Object item) {
                // Picking the already selected account does nothing.
                if (selectedAccountPos != pos) {
                    selectedAccountPos = pos;
                    loadData();
                    // An account whose earlier load failed is shown first and then reloaded alone
                    // by the parent, whose status broadcast later redraws the page.
                    if (accountArrayList.get(selectedAccountPos).getLoadStatus() == Account.LoadStatus.LOADED_FAIL){
                        ((UtilityBillingMainFragment) parentFragment).loadSingleAccountDetail(accountArrayList.get(selectedAccountPos));
                    }
                }
            }

            @Override
            public void onNothingSelected() {
                // do nothing
            }
        });
        // Shown with the fragment manager under a fixed tag.
        accountSelectionDialogFragment.show(getFragmentManager(), "accountSelectionDialog");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so no receiver is left behind once the fragment
        // is gone.
        unregisterBroadcastReceiver();
    }

    //Unregister Broadcast receiver upon destroy of the class
    private void unregisterBroadcastReceiver(){
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    //Shows the progress bar and disables the views while the account is loading, hides it and enables them otherwise
    private void shouldEnableViews(boolean isEnabled){
        selectedAccountName.setEnabled(isEnabled);
        tv_historyFromDate.setEnabled(isEnabled);
        tv_historyToDate.setEnabled(isEnabled);

        if(isEnabled){
            layoutProgressBar.setVisibility(View.GONE);
        } else {
            // The empty-list label is hidden while loading so it never shows beneath the progress
            // bar.
            tv_noTransaction.setVisibility(View.GONE);
            layoutProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Find the position of transaction item
     */
    private int getTransactionIndex(UBAccountTransaction transaction) {
        // Returns the position of the entry with the same transaction id in the displayed list, or
        // -1 when the list no longer holds it, such as after a refilter while a PDF request was
        // running.
        if (filteredAccountTransactions != null && transaction != null) {
            for (int i = 0; i < filteredAccountTransactions.size(); i++) {
                if (TextUtils.equals(filteredAccountTransactions.get(i).getTransactionId(), transaction.getTransactionId())) return i;
            }
        }
        return -1;
    }
}
