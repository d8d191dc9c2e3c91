/*
 * Shows one bulletin, looked up by the content_Id argument, through the shared DetailPage layout
 * with no image.
 */
package com.my.city.app.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.my.city.app.DetailPage;
import com.my.city.app.beans.NoticeBulletin;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.UILApplication;

/**
 * A bulletin's page (content_Id, parent_Id, _title): its title, date and text.
 */
public class BulletinDetailScreen extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		NoticeBulletin bulletin = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getBulletin(getArguments().getString("content_Id"));
		// If the id matches no bulletin, the page still opens with the _title argument (or "") and
		// a blank date and text.
		if (bulletin == null)
			return DetailPage.inflate(inflater, container, getArguments().getString("_title", ""), "", "", "");
		return DetailPage.inflate(inflater, container, bulletin.getTitle(), bulletin.getDate(), bulletin.getDescription(), "");
	}
}
