package com.my.city.app.RAI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.my.city.app.DetailPage;
import com.my.city.app.beans.ReportedIssue;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A report's page (reportedIssue): what, where, when it was sent and its status.
 */
public class RaiListingDetail extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ReportedIssue issue = (ReportedIssue) getArguments().getSerializable("reportedIssue");
		String sent = new SimpleDateFormat("dd/MM/yyyy").format(new Date(issue.getIssue_submitted_date() * 1000));
		return DetailPage.inflate(inflater, container, issue.getIssue_name(),
				issue.getIssue_address() + "\n" + sent + " · " + issue.getIssue_status(), issue.getIssue_description(), "");
	}
}
