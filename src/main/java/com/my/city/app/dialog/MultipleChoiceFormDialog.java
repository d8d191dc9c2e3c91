/*
 * Lets the user pick one or several choice options of a FormData in an untitled dialog and returns
 * the result on Done or Cancel. setFormData and isMultiple must be called before the view is
 * created, because onCreateView builds the SelectionAdapter from choiceOptions and the mode at
 * that moment. Each tap flips the selected flag of the matching ChoiceOption and keeps
 * selectedOptions in step with it. Done reports that list with all options; Cancel resets the
 * picked flags and reports an empty list.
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
import com.my.city.app.adapter.SelectionAdapter;
import com.my.city.app.beans.ChoiceOption;
import com.my.city.app.beans.FormData;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;

import java.util.ArrayList;

public class MultipleChoiceFormDialog extends DialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    View rootView;
    private FormData formData;
    private boolean isMultiple;
    ListView listView;
    SelectionAdapter adapter;
    EditText edtFilterField;
    CustomTextView btnCancel;
    CustomTextView btnDone;

    /**
     * Holds the same ChoiceOption objects as choiceOptions, since getSelectedObject returns
     * entries from that list.
     */
    ArrayList<ChoiceOption> selectedOptions = new ArrayList<ChoiceOption>();

    OnSelected onSelectListener;

    private ArrayList<ChoiceOption> choiceOptions = new ArrayList<ChoiceOption>();
    private ChoiceOption selectedObject;
    private RelativeLayout toolbarView;
    private TextView titleText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_people, null);

        // -- initializing top
        toolbarView = (RelativeLayout) rootView.findViewById(R.id.toolbar);
        toolbarView.setBackgroundColor(Constants.topBar_Color);
        titleText = (TextView) rootView.findViewById(R.id.titleTxt);

        listView = (ListView) rootView.findViewById(R.id.listview);
        edtFilterField = (EditText) rootView.findViewById(R.id.edt_search);
        btnDone = (CustomTextView) rootView.findViewById(R.id.donebtn);
        btnCancel = (CustomTextView) rootView.findViewById(R.id.cancelbtn);
        btnCancel.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        titleText.setText(getString(R.string.choose_option));
        adapter = new SelectionAdapter(getActivity(), choiceOptions, isMultiple);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // -- the search field is only shown for longer option lists
        if(choiceOptions!=null && choiceOptions.size()>5){
            edtFilterField.setVisibility(View.VISIBLE);
        }else{
            edtFilterField.setVisibility(View.GONE);
        }

        edtFilterField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                adapter.getFilter().filter(s);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // In single mode every flag is cleared first, so the toggle in getSelectedObject always
        // turns the tapped option on. Tapping it twice keeps it selected.
        if (!isMultiple) {
            if (selectedOptions != null) {
                for (int i = 0; i < choiceOptions.size(); i++) {
                    choiceOptions.get(i).setSelected(false);
                }
            }
        }
        // The lookup uses the row's data text, because the position can belong to a filtered
        // subset rather than to choiceOptions.
        selectedObject = getSelectedObject(adapter.getItem(position).getData());
        if (!isMultiple) {

            selectedOptions.clear();
        }
        // A second tap deselects the option, so it leaves the selection again.
        if (selectedObject != null && !selectedObject.isSelected())
            selectedOptions.remove(selectedObject);
        else
            selectedOptions.add(selectedObject);

        // Reapplies the current search text and refreshes so the rows redraw with their new flags.
        adapter.getFilter().filter(edtFilterField.getText().toString());
        adapter.notifyDataSetChanged();
    }

    // -- toggles the selection of the matching option and returns it
    private ChoiceOption getSelectedObject(String optionData) {
        // Matches the first option whose data equals the text, ignoring case, and flips its flag:
        // an unselected option becomes selected, and tapping it again clears it. Returns null when
        // nothing matches.
        for (int i = 0; i < choiceOptions.size(); i++) {
            if (choiceOptions.get(i).getData().equalsIgnoreCase(optionData)) {
                choiceOptions.get(i).setSelected(!choiceOptions.get(i).isSelected());
                return choiceOptions.get(i);
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // Flags are reset before the list is emptied, so the listener gets done = false, an empty
        // selection, and options with those flags cleared.
        if (v.getId() == btnCancel.getId()) {
            removeCheckedItemsFromOriginalList();
            selectedOptions.clear();
            if (onSelectListener != null)
                onSelectListener.onCancelDone(false, selectedOptions, choiceOptions);

            dismiss();
        } else if (v.getId() == btnDone.getId()) {

            if (onSelectListener != null)
                onSelectListener
                        .onCancelDone(true, selectedOptions, choiceOptions);

            dismiss();
        }

    }

    /**
     * Must be called before onCreateView, which passes choiceOptions to the adapter.
     */
    public void setFormData(FormData formData) {
        this.formData = formData;
        choiceOptions = formData.getChoiceOption();
    }

    public OnSelected getOnSelectListener() {
        return onSelectListener;
    }

    public void setOnSelectListener(OnSelected onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    /**
     * Read in onCreateView and onItemClick, so it must be set before the dialog is shown.
     */
    public void isMultiple(boolean isMultiple) {
        this.isMultiple = isMultiple;
    }

    private void removeCheckedItemsFromOriginalList() {

        // Every selectedOptions entry whose data equals an option's data, ignoring case, gets its
        // flag cleared.
        for (int i = 0; i < choiceOptions.size(); i++) {
            ChoiceOption item = choiceOptions.get(i);
            for (int j = 0; j < selectedOptions.size(); j++) {
                if (selectedOptions.get(j).getData().equalsIgnoreCase(item.getData())) {
                    selectedOptions.get(j).setSelected(false);
                }
            }

        }
    }

    /**
     * Called on Done with done = true, or on Cancel with false, and only when a listener was set.
     */
    public interface OnSelected {
        void onCancelDone(boolean done, ArrayList<ChoiceOption> selectedUsers, ArrayList<ChoiceOption> allUsers);

    }
}
