/*
 * Shows one report's page from the "reportedIssue" argument through DetailPage. The subtitle joins
 * the address, the sent date and the status. Tapping the picture opens PhotoViewerActivity with
 * all of the report's pictures.
 */
package com.my.city.app.RAI;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.my.city.app.DetailPage;
import com.my.city.app.R;
import com.my.city.app.beans.IssueBean;
import com.my.city.app.beans.ReportedIssue;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A report's page (reportedIssue): what, where, when it was sent and its status; its picture
 * opens the photo pager.
 */
public class RaiListingDetail extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ReportedIssue issue = (ReportedIssue) getArguments().getSerializable("reportedIssue");
		// The submitted date is in seconds and is multiplied by 1000 for Date's milliseconds, so
		// 86400 seconds becomes 86,400,000 ms.
		String sent = new SimpleDateFormat("dd/MM/yyyy").format(new Date(issue.getIssue_submitted_date() * 1000));
		// The first picture is shown; with no pictures an empty string goes to DetailPage.
		View page = DetailPage.inflate(inflater, container, issue.getIssue_name(), issue.getIssue_address() + "\n" + sent + " · " + issue.getIssue_status(),
				issue.getIssue_description(), issue.getIssue_image().isEmpty() ? "" : issue.getIssue_image().get(0));
		page.findViewById(R.id.detail_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IssueBean photos = new IssueBean();
				photos.setIssue_image(issue.getIssue_image());
				// The pager gets the whole picture list in an IssueBean and opens at position 0,
				// passed as a long.
				startActivity(new Intent(getActivity(), PhotoViewerActivity.class).putExtra("IssueBean", photos)
						.putExtra(PhotoViewerActivity.TOOLBAR_TITLE, issue.getIssue_id()).putExtra("position", 0L));
			}
		});
		return page;
	}
}
