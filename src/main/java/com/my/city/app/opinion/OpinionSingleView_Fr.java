package com.my.city.app.opinion;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.R;
import com.my.city.app.apicontroller.OpinionAPIController;
import com.my.city.app.beans.Opinion;
import com.my.city.app.database.DBParser;
import com.my.city.app.opinion.tutor.TutorDialog;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

import java.util.List;

/**
 * One opinion (selected_position, selected_opinion_id): its text, dates and counts; the user
 * rates it up or down. The first time, the tutorial shows how.
 */
public class OpinionSingleView_Fr extends BaseFragment {

	private View view;
	private Opinion opinion;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.lyt_opinion_single, container, false);
		List<Opinion> opinions = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getOpinions(DBParser.getOpinion_All, 0, 0);
		String id = getArguments().getString("selected_opinion_id");
		for (Opinion o : opinions)
			if (o.getOpinionId().equals(id))
				opinion = o;
		((TextView) view.findViewById(R.id.issueTitle)).setText(opinion.getTitle());
		((TextView) view.findViewById(R.id.tv_description)).setText(Html.fromHtml(opinion.getDescription()).toString().trim());
		((TextView) view.findViewById(R.id.tv_submitBy)).setText(opinion.getUserName());
		((TextView) view.findViewById(R.id.tv_endDate)).setText(Utils.getOpinion_Dateformate(opinion.getEndDate()));
		showCounts();
		view.findViewById(R.id.btn_rateUp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rate(true);
			}
		});
		view.findViewById(R.id.btn_rateDown).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rate(false);
			}
		});
		MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
		if (!AppPreference.getInstance(getActivity()).isOpinionTutorialShown()) {
			AppPreference.getInstance(getActivity()).setOpinionTutorialShown();
			new TutorDialog(getActivity()).show();
		}
		return view;
	}

	private void showCounts() {
		((TextView) view.findViewById(R.id.tv_upRated)).setText(opinion.getTotalLikes());
		((TextView) view.findViewById(R.id.tv_downRated)).setText(opinion.getTotalDislikes());
	}

	private void rate(boolean like) {
		OpinionAPIController.rate(getActivity(), opinion.getOpinionId(), like).startWebService(new Answer<JsonObject>() {
			@Override
			protected void onAnswer(JsonObject counts) {
				opinion.setTotalLikes(counts.get("total_likes").getAsString());
				opinion.setTotalDislikes(counts.get("total_dislikes").getAsString());
				new DBParser(UILApplication.application.getDbHelper().getReadableDatabase())
						.saveOpinionCounts(opinion.getOpinionId(), opinion.getTotalLikes(), opinion.getTotalDislikes());
				if (getView() != null)
					showCounts();
			}
		});
	}
}
