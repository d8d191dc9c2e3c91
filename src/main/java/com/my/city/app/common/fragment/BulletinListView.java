/*
 * Lists a notice category's bulletins as title-and-date rows, reading them from the database in
 * pages of 50. setData builds the query and loads the first page; each load-more call appends the
 * next page, offset by how many bulletins are already held. bulletins and the adapter's rows grow
 * in step, so a row index maps back to its bulletin.
 */
package com.my.city.app.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import com.my.city.app.MainActivity;
import com.my.city.app.R;
import com.my.city.app.beans.NoticeBulletin;
import com.my.city.app.beans.NoticeCategory;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.LoadMoreListView;
import com.my.city.app.utils.UILApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * A notice category's bulletins, 50 at a time; a tap opens the bulletin.
 */
public class BulletinListView extends LinearLayout {

	private static final int PAGE = 50;

	private final int position;
	private final List<NoticeBulletin> bulletins = new ArrayList<>();
	private final ArrayAdapter<String> adapter;
	private final LoadMoreListView listView;
	private String query;

	public BulletinListView(Context context, int position) {
		super(context);
		this.position = position;
		LayoutInflater.from(context).inflate(R.layout.list_view, this);
		listView = findViewById(R.id.listview);
		adapter = new ArrayAdapter<>(context, R.layout.row_side_menu, new ArrayList<String>());
		listView.setAdapter(adapter);
		listView.blockOnRefresh(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Position 0 is skipped and row pos maps to bulletin pos - 1, so the first
				// bulletin sits at position 1 in this list.
				if (pos > 0)
					open(bulletins.get(pos - 1));
			}
		});
		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The load runs synchronously, so completion is signalled right after it returns.
				loadPage();
				listView.onLoadMoreComplete();
			}
		});
	}

	public void setData(NoticeCategory category) {
		// The local category made by Functions uses the all-bulletins query; any other uses the
		// per-category one with its id.
		query = String.format(Functions.isLocalNoticeCategoryObject(category) ? DBParser.getBulletin_All : DBParser.getBulletin_Some, category.getNotice_cat_id());
		bulletins.clear();
		adapter.clear();
		loadPage();
	}

	private void loadPage() {
		// The offset is the count already loaded: after two pages it asks for rows from 100 on, 50
		// at most.
		List<NoticeBulletin> page = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getBulletins(query, bulletins.size(), PAGE);
		bulletins.addAll(page);
		for (NoticeBulletin bulletin : page)
			adapter.add(bulletin.getTitle() + "\n" + bulletin.getDate());
		// The no-result view shows only when nothing has loaded at all.
		findViewById(R.id.ll_noResult).setVisibility(bulletins.isEmpty() ? VISIBLE : GONE);
	}

	private void open(NoticeBulletin bulletin) {
		// Records this list's tab so the pager, rebuilt on return, starts on it.
		Constants.Cat_Pos = position;
		Bundle bundle = new Bundle();
		bundle.putString("content_Id", bulletin.getId());
		bundle.putString("parent_Id", bulletin.getNotice_cat_id());
		bundle.putString("_title", bulletin.getTitle());
		BulletinDetailScreen detail = new BulletinDetailScreen();
		detail.setArguments(bundle);
		FragmentManager manager = MainActivity.instance.getSupportFragmentManager();
		manager.beginTransaction().replace(R.id.content_frame, detail)
				.addToBackStack(manager.findFragmentById(R.id.content_frame).getClass().getName()).commit();
	}
}
