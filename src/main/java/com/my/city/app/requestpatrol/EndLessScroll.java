package com.my.city.app.requestpatrol;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when the list is scrolled near its end, once for each time it grows.
 */
public abstract class EndLessScroll extends RecyclerView.OnScrollListener {

	private static final int THRESHOLD = 3;

	private final LinearLayoutManager layoutManager;
	private int page;
	private int previousTotal;

	public EndLessScroll(LinearLayoutManager layoutManager) {
		this.layoutManager = layoutManager;
	}

	public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);

	@Override
	public void onScrolled(RecyclerView view, int dx, int dy) {
		int total = layoutManager.getItemCount();
		if (total > previousTotal && layoutManager.findLastVisibleItemPosition() + THRESHOLD >= total) {
			previousTotal = total;
			onLoadMore(++page, total, view);
		}
	}

	/** Starts over, for a list that is loaded again from its first page. */
	public void resetState() {
		page = 0;
		previousTotal = 0;
	}
}
