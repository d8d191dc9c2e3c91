/*
 * Shows one opinion at a time from a list read out of the local database, and lets the user swipe
 * through the list and rate the opinion on screen. onCreateView loads the list, shows the
 * argument's position, then wires a touch listener that turns a mostly horizontal drag into
 * show(position ± 1), and wires the two buttons to rate. The fields position and opinion always
 * name what is on screen, and both the swipe and rate read them. A rating's answer updates that
 * opinion's counts in memory and in the database, and redraws them only if it is still shown.
 */
package com.my.city.app.opinion;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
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
 * One opinion (selected_position among the stored opinions): its text, dates and counts; the user
 * rates it up or down, and a horizontal swipe shows the next or the previous one. The first time,
 * the tutorial shows how.
 */
public class OpinionSingleView_Fr extends BaseFragment {

	private View view;
	private List<Opinion> opinions;
	private int position;
	private Opinion opinion;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.lyt_opinion_single, container, false);
		// The list is read only here, so swipes index into this copy, and opinions stored later
		// appear only when the view is created again.
		opinions = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getOpinions(DBParser.getOpinion_All, 0, 0);
		// An out-of-range argument is ignored by show, so the fields keep the layout's own text.
		show(getArguments().getInt("selected_position"));
		view.setOnTouchListener(new View.OnTouchListener() {
			private float downX, downY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downX = event.getX();
					downY = event.getY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					float dx = event.getX() - downX;
					// A drag counts only when its horizontal travel beats both the platform's
					// paging slop and its vertical travel. For example, with a slop of 48 px, dx =
					// -120 and dy = 30 moves to the next opinion, because a finger moving left
					// gives dx < 0.
					if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledPagingTouchSlop() && Math.abs(dx) > Math.abs(event.getY() - downY))
						show(position + (dx < 0 ? 1 : -1));
				}
				// Returning true for every event matters: if ACTION_DOWN were not consumed, the
				// view would not receive the matching ACTION_UP.
				return true;
			}
		});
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
			// The flag is stored before the dialog opens, so the tutorial appears only once
			// however it is closed.
			AppPreference.getInstance(getActivity()).setOpinionTutorialShown();
			new TutorDialog(getActivity()).show();
		}
		return view;
	}

	/**
	 * Shows the opinion at pos in the list's order; a swipe past either end keeps the one shown.
	 */
	private void show(int pos) {
		if (pos < 0 || pos >= opinions.size())
			return;
		// position and opinion are updated together, since the swipe handler and rate each depend
		// on one of them.
		position = pos;
		opinion = opinions.get(pos);
		((TextView) view.findViewById(R.id.issueTitle)).setText(opinion.getTitle());
		((TextView) view.findViewById(R.id.tv_description)).setText(Html.fromHtml(opinion.getDescription()).toString().trim());
		((TextView) view.findViewById(R.id.tv_submitBy)).setText(opinion.getUserName());
		((TextView) view.findViewById(R.id.tv_endDate)).setText(Utils.getOpinion_Dateformate(opinion.getEndDate()));
		showCounts();
	}

	private void showCounts() {
		((TextView) view.findViewById(R.id.tv_upRated)).setText(opinion.getTotalLikes());
		((TextView) view.findViewById(R.id.tv_downRated)).setText(opinion.getTotalDislikes());
	}

	private void rate(boolean like) {
		// Capturing the opinion now means the answer updates the one that was tapped, even if the
		// user swiped to another meanwhile.
		final Opinion rated = opinion;
		OpinionAPIController.rate(getActivity(), rated.getOpinionId(), like).startWebService(new Answer<JsonObject>() {
			@Override
			protected void onAnswer(JsonObject counts) {
				rated.setTotalLikes(counts.get("total_likes").getAsString());
				rated.setTotalDislikes(counts.get("total_dislikes").getAsString());
				// Saving the counts keeps them when the list is read again from the database.
				new DBParser(UILApplication.application.getDbHelper().getReadableDatabase())
						.saveOpinionCounts(rated.getOpinionId(), rated.getTotalLikes(), rated.getTotalDislikes());
				// There is no view to update if it was destroyed before the answer, and the counts
				// belong elsewhere if the user has swiped away.
				if (getView() != null && rated == opinion)
					showCounts();
			}
		});
	}
}
