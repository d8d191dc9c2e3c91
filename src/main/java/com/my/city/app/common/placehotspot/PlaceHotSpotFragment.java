/*
 * Lists the hotspots of one place, read from the local database, and opens a hotspot's detail page
 * when its row is tapped. The place comes from the fragment's arguments: "place_id" picks the rows
 * and "place_name" becomes the shared action bar's title. The hotspot list, its titles and the
 * place id are built once in onCreateView and captured by the click listener. A no-result view is
 * shown only when no hotspot matched.
 */
package com.my.city.app.common.placehotspot;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.my.city.app.MainActivity;
import com.my.city.app.R;
import com.my.city.app.beans.Map_Hotspot;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.UILApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * A place's map (place_id, place_parent_id, place_name): its hotspots; a hotspot opens its page.
 */
public class PlaceHotSpotFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The arguments must be set before the view is created. The value is final so the click
		// listener below can use it.
		final String placeId = getArguments().getString("place_id");
		// The template ends in a space, so the appended text gives "... WHERE place_id = 'X' AND
		// hotspot_reference = 'hotspot'", and only hotspot-type rows are read. If the table does
		// not exist yet, DBParser returns an empty list.
		final List<Map_Hotspot> hotspots = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase())
				.getMap_HotSpot(String.format(DBParser.getMapHotSpot_Some, placeId) + "AND hotspot_reference = 'hotspot'");
		// Titles are added in the same order as the hotspots, so a list position indexes both.
		List<String> titles = new ArrayList<>();
		for (Map_Hotspot hotspot : hotspots)
			titles.add(hotspot.getTitle());
		View page = inflater.inflate(R.layout.fragment_business, container, false);
		page.setBackgroundColor(getResources().getColor(R.color.white));
		MainActivity.actionbar_tv_title.setText(getArguments().getString("place_name"));
		MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
		ListView list = page.findViewById(R.id.business_list);
		list.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.row_side_menu, titles));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// The position can index hotspots directly because the adapter's rows are the
				// titles in the same order.
				bundle.putString("Map_Hotspot_id", hotspots.get(position).getId());
				bundle.putString("PlaceMap_server_Id", placeId);
				HotSpotDetailFr detail = new HotSpotDetailFr();
				detail.setArguments(bundle);
				// The detail is added over this page rather than replacing it, and it is put on
				// the back stack, so Back removes it and shows this list again.
				getParentFragmentManager().beginTransaction().add(R.id.content_frame, detail)
						.addToBackStack(HotSpotDetailFr.class.getSimpleName()).commit();
			}
		});
		// With no hotspots, the list has no rows and this view shows instead.
		page.findViewById(R.id.ll_noResult).setVisibility(hotspots.isEmpty() ? View.VISIBLE : View.GONE);
		return page;
	}
}
