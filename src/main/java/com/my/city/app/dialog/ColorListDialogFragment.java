/*
 * Shows a searchable, untitled list of color names read from the local database and reports the
 * user's pick to the caller. The names are loaded in onCreate. onViewCreated then looks up the
 * views in initUI and attaches the adapter in initAdapter, in that order. Search text is handed to
 * the adapter's filter. A row tap dismisses the dialog, sends the color and its position in the
 * unfiltered list to the listener, and shows the color in the TextView set through
 * setTextViewRefAndLastPosition.
 */
package com.my.city.app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.my.city.app.R;
import com.my.city.app.adapter.IssueSpinnerAdapter;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.UILApplication;

import java.util.ArrayList;

// -- using this dialog to display a searchable List of colors
public class ColorListDialogFragment extends DialogFragment implements
        View.OnClickListener {
 
    private View cancelbtn;
    private RelativeLayout toolbarView;
    private ListView mListView;
    private IssueSpinnerAdapter makerAdapter = null;
    /**
     * Holds the database colors after onCreate. The click handler uses this unfiltered list to
     * find a chosen color's index.
     */
    private ArrayList<String> makingList = new ArrayList<String>();

    private TextView viewRef;
    private EditText edt_search;
    private int lastPosition;

    public OnItemSelectedListener getOnItemSelectedListener() {
        return onItemSelectedListener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    private OnItemSelectedListener onItemSelectedListener = null;
    public interface OnItemSelectedListener{
        public void onItemSelected(int position,Object selectedObject);
        public void onNothingSelected();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded while the fragment is created, so the list exists before the adapter is built
        // from it.
        DBParser dbparser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
        makingList = dbparser.get_ColorListAsStringList();

    } // onCreate

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.dialog_lyt_state_plate,
                null);
        return dialogView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: initAdapter sets the adapter on mListView, which initUI assigns.
        initUI(view);
        initAdapter();

    } // onViewCreated

    // -- this dialog have no by default title available
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // This runs before the dialog's content is set, which is when a window feature may still
        // be requested.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    // -- init Adapter
    private void initAdapter() {

        // Built only on the first call; a recreated view reuses this adapter and its list.
        if (makerAdapter == null) {
            makerAdapter = new IssueSpinnerAdapter(getActivity(), this, makingList);
        }

        // -- set Adapter and Listeners for the list need to select
        mListView.setAdapter(makerAdapter);
        mListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {

                        try {
                            ColorListDialogFragment.this.dismiss();
                            // The clicked position indexes the adapter's possibly filtered rows,
                            // so the text comes from the adapter and is matched against
                            // makingList.
                            String selectedObject = makerAdapter.getItem(position);
                            int index = 0;
                            // Stops at the first case-insensitive match. With makingList
                            // ["Red","Blue","Green"] and the search showing only "Green" at
                            // position 0, j reaches 2 and the listener gets 2. If nothing matches,
                            // 0 is sent.
                            for (int j = 0; j < makingList.size(); j++) {
                                String country = makingList.get(j);
                                if(country.equalsIgnoreCase(selectedObject)){
                                    index = j;
                                    break;
                                }
                            }
                            
                            onItemSelectedListener.onItemSelected(index, selectedObject);
                            viewRef.setText(makerAdapter.getItem(position));
                        } catch (Exception e) {

                        }

                    }
                });

    } // initAdapter

    // -- init UI of view
    private void initUI(View view) {

        try {

            mListView = (ListView) view.findViewById(R.id.listView);
            cancelbtn = view.findViewById(R.id.cancelbtn);
            cancelbtn.setOnClickListener(this);
            
            // -- setting top bar color
            toolbarView = (RelativeLayout) view.findViewById(R.id.toolbar);
            toolbarView.setBackgroundColor(Constants.topBar_Color);

            // / -- initialize search EditText
            edt_search = (EditText) view.findViewById(R.id.edt_search);
            // Filtering happens in afterTextChanged. That is only called on typing, after
            // initAdapter has set makerAdapter.
            edt_search.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence cs, int start, int before,
                        int count) {

                } // onTextChanged

                public void beforeTextChanged(CharSequence cs, int start,
                        int count, int after) {

                } // beforeTextChanged

                public void afterTextChanged(Editable editable) {
                    // When user changed the Text
                    makerAdapter.getFilter().filter(editable);
                } // afterTextChanged
            }); // addTextChangedListener

            // -- setting title of the Dialog
            TextView titleTxt = (TextView) view.findViewById(R.id.titleTxt);
            titleTxt.setText("Color");
            
        } catch (Exception e) {

        }

    } // initUI

    // -- onClick method
    @Override
    public void onClick(View view) {
        // The cancel button dismisses without calling either listener method.
        if (view.getId() == R.id.cancelbtn)
            dismiss();
    } // onClick

    /**
     * Sets the TextView that receives the chosen color on a row click; it must be set before a row
     * is tapped. pos is stored in lastPosition.
     */
    public void setTextViewRefAndLastPosition(TextView txt, int pos){
    	this.viewRef = txt;
    	this.lastPosition = pos;
    }

}
