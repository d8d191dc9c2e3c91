/*
 * Gathers the last part of a report and sends it. The page builds one answer button for each
 * choice question of every sub-category passed in. It keeps the answers in insertion order and
 * copies each picked photo into the cache. On send, it loads the category, place, notes, answers
 * and type-specific parts onto one ReportAnIssueAPIController. When there are photos, it packs
 * them into a zip on a background task before posting. A successful post shows a toast and pops
 * this page.
 */
package com.my.city.app.RAI;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.my.city.app.BaseFragment;
import com.my.city.app.R;
import com.my.city.app.apicontroller.ReportAnIssueAPIController;
import com.my.city.app.beans.ChoiceOption;
import com.my.city.app.beans.FormData;
import com.my.city.app.beans.MediaObject;
import com.my.city.app.beans.RaiCategory;
import com.my.city.app.beans.RaiSubcategory;
import com.my.city.app.dialog.MultipleChoiceFormDialog;
import com.my.city.app.geocoder.GeoResult;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;
import com.my.city.app.utils.ZIPCreatorTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * The report's last step: the sub-category's choice questions, notes and photos of the issue;
 * then the report (category, place, answers, notes, photos, and the vehicles or the commender the
 * earlier steps kept) goes to the city (userlat, userlong, RAI_CAT, RAI_SUB_CAT, geoResult).
 */
public class RaiAddNotes_Fr extends BaseFragment {

	/**
	 * Request code for the gallery pick; onActivityResult ignores results that carry any other
	 * code.
	 */
	private static final int PICK_PHOTO = 41;
	/** The photos picked from the device, copied into the app's cache. */
	private final ArrayList<MediaObject> photos = new ArrayList<>();
	private TextView photoCount;
	/** The sub-category's choice questions and the answers chosen, joined by ", ". */
	private final LinkedHashMap<String, String> answers = new LinkedHashMap<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Resets the shared flag each time this step's view is built.
		Constants.goto_Addnotes = false;
		final View view = inflater.inflate(R.layout.fragment_rai_notes, container, false);
		// The place may be absent; the label is then blank and send puts an empty "address" part.
		final GeoResult place = (GeoResult) getArguments().getSerializable("geoResult");
		((TextView) view.findViewById(R.id.tv_raiPlace)).setText(place == null ? ""
				: place.getStreetLine() + ", " + place.getCityLine() + ", " + place.getStateLine() + " " + place.getPostalCode());
		ArrayList<RaiSubcategory> subcategories = (ArrayList<RaiSubcategory>) getArguments().getSerializable("RAI_SUB_CAT");
		// The null check sits in the loop condition, so a missing sub-category list gives no
		// questions rather than an exception.
		for (int i = 0; subcategories != null && i < subcategories.size(); i++)
			for (FormData question : subcategories.get(i).getFormData())
				addQuestion((LinearLayout) view.findViewById(R.id.ll_raiQuestions), question);
		photoCount = view.findViewById(R.id.tv_raiPhotos);
		// Shows the count from the start, so a page with no photos still reads its zero-count
		// plural.
		showPhotoCount();
		view.findViewById(R.id.btn_addPhoto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen image comes back as a content URI in onActivityResult under
				// PICK_PHOTO.
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PHOTO);
			}
		});
		view.findViewById(R.id.btn_raiSend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The notes are trimmed, and the place already read above is handed over so send
				// needn't read it again.
				send(((EditText) view.findViewById(R.id.edt_raiNotes)).getText().toString().trim(), place);
			}
		});
		return view;
	}

	/** A button for a choice question; it opens the choices and then shows the answer. */
	private void addQuestion(LinearLayout questions, final FormData question) {
		// Each question gets its own button; the button later also shows the answer under the
		// question.
		final Button button = new Button(getContext());
		button.setText(question.getQuestion());
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MultipleChoiceFormDialog dialog = new MultipleChoiceFormDialog();
				dialog.setFormData(question);
				dialog.isMultiple(question.isMultiple());
				dialog.setOnSelectListener(new MultipleChoiceFormDialog.OnSelected() {
					@Override
					public void onCancelDone(boolean done, ArrayList<ChoiceOption> selected, ArrayList<ChoiceOption> all) {
						// Rebuilds the answer from every option's isSelected flag, not from the
						// selected list, so deselected options drop out. Picking "A" and "B" gives
						// "A, B"; picking none gives "".
						List<String> chosen = new ArrayList<>();
						for (ChoiceOption option : all)
							if (option.isSelected())
								chosen.add(option.getData());
						// Replacing the value keeps the question's first position in the
						// LinkedHashMap. Questions with the same text share one entry.
						answers.put(question.getQuestion(), TextUtils.join(", ", chosen));
						button.setText(question.getQuestion() + "\n" + answers.get(question.getQuestion()));
					}
				});
				dialog.show(getChildFragmentManager(), "question");
			}
		});
		// Every question is entered with "" up front, so unanswered ones are still sent and the
		// map keeps the questions' order.
		answers.put(question.getQuestion(), "");
		questions.addView(button);
	}

	private void showPhotoCount() {
		// The plural form is chosen by the photo count, and the count is also the format argument.
		photoCount.setText(getResources().getQuantityString(R.plurals.rai_photos, photos.size(), photos.size()));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick, another request or a result without a URI changes nothing.
		if (requestCode != PICK_PHOTO || resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
			return;
		// The name comes from the next count: with two photos held, the copy goes to photo_3.jpeg.
		File file = new File(getContext().getCacheDir(), "photo_" + (photos.size() + 1) + ".jpeg");
		try (InputStream in = getContext().getContentResolver().openInputStream(data.getData());
			 FileOutputStream out = new FileOutputStream(file)) {
			// Copies in 8 KB chunks until read stops returning bytes; try-with-resources closes
			// both streams.
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; )
				out.write(buffer, 0, n);
		} catch (IOException e) {
			// On a read or write failure the photo is not added and the count stays as it was.
			Functions.showToast(getContext(), getString(R.string.something_wrong));
			return;
		}
		MediaObject photo = new MediaObject();
		photo.setMediaPath(file.getPath());
		photo.setMediaName(file.getName());
		photos.add(photo);
		showPhotoCount();
	}

	private void send(String notes, GeoResult place) {
		// Without a category argument, the category id falls back to Constants.ISSUE_CAT_ID.
		RaiCategory category = (RaiCategory) getArguments().getSerializable("RAI_CAT");
		final ReportAnIssueAPIController controller = ReportAnIssueAPIController.getController(getActivity());
		controller.addPart("city_id", Utils.city_UDID);
		controller.addPart("api_version", "5.2");
		controller.addPart("device_id", Constants.android_DeviceId);
		controller.addPart("menu_id", Constants.ITEM_MENU_ID);
		controller.addPart("category_id", category == null ? Constants.ISSUE_CAT_ID : category.getCategory_id());
		// Bundle.getDouble gives 0.0 when "userlat" or "userlong" is absent, so the part then
		// reads "0.0".
		controller.addPart("latitude", "" + getArguments().getDouble("userlat"));
		controller.addPart("longitude", "" + getArguments().getDouble("userlong"));
		controller.addPart("address", place == null ? "" : place.getStreetLine());
		controller.addPart("description", notes);
		// Sent as one JSON object of question text to joined answer. It is skipped only when the
		// sub-categories had no questions.
		if (!answers.isEmpty())
			controller.addPart("answers", new JSONObject(answers).toString());
		if (Constants.RAI_CONTACT_INFO != null)
			controller.addPart("contact_info", Constants.RAI_CONTACT_INFO.toString());
		// At most one type-specific part is added; a category type that matches none of the three
		// entries adds nothing.
		if (Constants.CATEGORY_TYPE.equalsIgnoreCase(Constants.RAI_TYPE[0])) {
			JSONArray vehicles = new JSONArray();
			// The bound is inclusive: with vehicalIndex 1, the vehicles at 0 and 1 are sent. Each
			// entry joins elements 0, 2, 4 and 6 of the saved array, e.g. "a, b c, d".
			for (int i = 0; i <= Constants.vehicalIndex; i++) {
				String[] vehicle = AppPreference.getInstance(getActivity()).getRAIVehicleData(i);
				vehicles.put(vehicle[0] + ", " + vehicle[2] + " " + vehicle[4] + ", " + vehicle[6]);
			}
			controller.addPart("vehicles", vehicles.toString());
		} else if (Constants.CATEGORY_TYPE.equalsIgnoreCase(Constants.RAI_TYPE[1])) {
			controller.addPart("commender", new Gson().toJson(AppPreference.getInstance(getActivity()).getCommander()));
		} else if (Constants.CATEGORY_TYPE.equalsIgnoreCase(Constants.RAI_TYPE[3])) {
			// Element 3 of the saved location data is sent as the "pole_number" part.
			controller.addPart("pole_number", AppPreference.getInstance(getActivity()).getRAILocationDATA()[3]);
		}
		// With no photos the report posts at once, with no file part.
		if (photos.isEmpty()) {
			post(controller);
			return;
		}
		// the photos go as one zip file, packed off the main thread
		final File zip = new File(getContext().getCacheDir(), "report_photos.zip");
		// onPostExecute runs on the main thread once packing ends, and only then is the file
		// attached and the report posted.
		new ZIPCreatorTask(getContext(), new JSONObject(), photos, zip.getPath(), false) {
			@Override
			protected void onPostExecute(String result) {
				// no zip when a photo could not be read: the report goes without, and says so
				if (zip.exists())
					controller.setFile(MultipartBody.Part.createFormData("file", zip.getName(),
							RequestBody.create(MediaType.parse("application/zip"), zip)));
				else
					Functions.showToast(getContext(), getString(R.string.something_wrong));
				post(controller);
			}
		}.execute();
	}

	/**
	 * The toast uses the application context so it still shows if the page has gone. The back
	 * stack is popped only while the fragment is attached.
	 */
	private void post(ReportAnIssueAPIController controller) {
		controller.postData().startWebService(new Answer<String>() {
			@Override
			protected void onAnswer(String response) {
				Functions.showToast(UILApplication.application, UILApplication.application.getString(R.string.report_sent));
				if (getActivity() != null)
					getActivity().getSupportFragmentManager().popBackStack();
			}
		});
	}
}
