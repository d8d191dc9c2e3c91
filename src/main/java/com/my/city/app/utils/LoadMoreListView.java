/*
 * Shows a list that calls a load-more listener when its last row comes into view, and a refresh
 * listener when the user drags down far enough from the top and lets go. The flags loadingMore and
 * refreshing are set before each callback and cleared only by onLoadMoreComplete and
 * onRefreshComplete, so a callback does not repeat while its work runs. The header row stays
 * visible from a long enough pull until the refresh completes.
 */
package com.my.city.app.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.my.city.app.R;

/**
 * A list that asks for more rows when it is scrolled to its end, and for fresh rows when it is
 * pulled down at its top. Its pull header is row 0, so the content starts at position 1.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final TextView header;
	private OnLoadMoreListener onLoadMoreListener;
	private OnRefreshListener onRefreshListener;
	private boolean loadingMore, refreshing, refreshBlocked;
	/**
	 * -1 means no pull is under way; ACTION_DOWN starts a pull only when the header row is the
	 * first visible position.
	 */
	private float pullStartY = -1;

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setText(R.string.pull_to_refresh);
		header.setVisibility(View.GONE);
		// The header is added as a non-selectable row 0, so taps on it are not item clicks.
		addHeaderView(header, null, false);
		setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		onLoadMoreListener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/** A blocked list is not refreshed by pulling. */
	public void blockOnRefresh(boolean block) {
		refreshBlocked = block;
	}

	public void onLoadMoreComplete() {
		loadingMore = false;
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (onLoadMoreListener != null && !loadingMore && visibleItemCount > 0
				&& totalItemCount > getHeaderViewsCount() && firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadingMore = true;
			onLoadMoreListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				pullStartY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// The drag must exceed a fifth of the list's height: for a 1000 px list, more than
				// 200 px.
				if (pullStartY >= 0 && !refreshBlocked && event.getY() - pullStartY > getHeight() / 5f)
					header.setVisibility(View.VISIBLE);
				break;
			case MotionEvent.ACTION_UP:
				// A short pull, or a pull with no listener, hides the header again, unless a
				// refresh is already showing it.
				if (header.getVisibility() == View.VISIBLE && !refreshing && onRefreshListener != null) {
					refreshing = true;
					onRefreshListener.onRefresh();
				} else if (!refreshing) {
					header.setVisibility(View.GONE);
				}
				pullStartY = -1;
				break;
		}
		// Every event still goes to ListView so normal scrolling keeps working.
		return super.onTouchEvent(event);
	}
}
