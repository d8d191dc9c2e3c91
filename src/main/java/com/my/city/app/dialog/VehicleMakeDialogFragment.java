/*
 * Shows a searchable pick list of vehicle makes in a dialog and reports the chosen make to a
 * listener and into a caller-supplied TextView. The make names are read from the local database in
 * onCreate, the list and search box are wired in onViewCreated, and typing in the search box
 * filters the adapter. A tap dismisses the dialog, maps the tapped row back to its index in the
 * full unfiltered list, and passes that index and the name to OnItemSelectedListener. Callers set
 * the listener and the target TextView before a row is tapped.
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

public class VehicleMakeDialogFragment extends DialogFragment implements View.OnClickListener {
   private RelativeLayout toolbarView;
    private ListView mListView;
   private View cancelbtn;
    private IssueSpinnerAdapter makerAdapter = null;
    /**
     * Full, unfiltered list of makes; replaced by the database query in onCreate and used to
     * translate a filtered row back to its original index.
     */
    private ArrayList<String> makingList = new ArrayList<>();
    private OnItemSelectedListener onItemSelectedListener = null;

    public OnItemSelectedListener getOnItemSelectedListener() {
        return onItemSelectedListener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    private EditText edt_search;
    private TextView viewRef;
    private int lastPosition;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded here, before any view exists, so the adapter built in onViewCreated already has
        // the data.
        makingList = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase())
                .get_MakeListAsStringList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_lyt_state_plate,null);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        // initUI must run first because initAdapter uses the ListView that initUI looks up.
        initAdapter();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature has to be requested before content is added, which is why it is done
        // here as the dialog is created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    private void  initAdapter(){
        // The adapter is built once and kept, so if the view is recreated it is reattached with
        // its current data.
        if(makerAdapter ==null){
            makerAdapter = new IssueSpinnerAdapter(getActivity(),this,makingList);
        }


        mListView.setAdapter(makerAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    VehicleMakeDialogFragment.this.dismiss();
                    // position refers to the adapter's possibly filtered rows, and the loop finds
                    // the same name in the full list. For example, makes [Audi, BMW, Ford]
                    // filtered by "f" show only Ford at position 0, which maps to index 2. If no
                    // name matches, index 0 is reported.
                    String selectedItem = makerAdapter.getItem(position);
                    int selectedItemIndex = 0;
                    for (int i = 0; i < makingList.size(); i++) {
                        if (makingList.get(i).equalsIgnoreCase(selectedItem)) {
                            selectedItemIndex = i;
                            break;
                        }
                    }
                    // Any exception here, such as from an unset listener or TextView, is
                    // swallowed; the listener runs before the TextView is updated.
                    onItemSelectedListener.onItemSelected(selectedItemIndex, selectedItem);
                    viewRef.setText(makerAdapter.getItem(position));
                }catch (Exception e){

                }
            }
        });
    }

    private void initUI(View view){
        try {
            mListView = (ListView) view.findViewById(R.id.listView);
            cancelbtn = view.findViewById(R.id.cancelbtn);
            cancelbtn.setOnClickListener(this);
            toolbarView = (RelativeLayout) view.findViewById(R.id.toolbar);
            toolbarView.setBackgroundColor(Constants.topBar_Color);
            edt_search = (EditText) view.findViewById(R.id.edt_search);
            edt_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Filters on every edit; clearing the box passes the empty text to the
                    // adapter's filter.
                    makerAdapter.getFilter().filter(s);;
                }
            });
            TextView titleTxt = (TextView)view.findViewById(R.id.titleTxt);
            titleTxt.setText("Make");
        }catch (Exception e){

        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancelbtn) {
            this.dismiss();
        }
    }

    /**
     * Supplies the TextView that receives the chosen make; it must be set before a row is tapped.
     */
    public void setTextViewRefAndLastPosition(TextView viewRef, int lastPosition){
        this.viewRef = viewRef;
        this.lastPosition = lastPosition;
    }

    public interface OnItemSelectedListener{
        /**
         * position is the index in the full make list, not in the filtered rows.
         */
        void onItemSelected(int position, Object selectedItem);
        void onNothingSelected();
    }
}
