/*
 * Grows a header image while the user drags down with the list already at its top, and animates it
 * back when the finger lifts. overScrollBy does the stretching and onTouchEvent starts the return.
 * They share headerHeight: the header's height before the first stretch, where -1 means not yet
 * recorded. setImageViewToParallax sets the header and clears that record.
 */
package com.my.city.app.parallaxscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.my.city.app.animation.BackAnimimation;

/**
 * A scroll view whose header image stretches when the user pulls past the top, and springs back
 * when the finger lifts.
 */
public class ParallaxScrollView extends ScrollView {

	private ImageView header;
	private int headerHeight = -1;

	public ParallaxScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(Context context, AttributeSet attrs) {
		setOverScrollMode(OVER_SCROLL_ALWAYS);
	}

	public void setImageViewToParallax(ImageView imageView) {
		header = imageView;
		headerHeight = -1;
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// Only a touch-driven downward pull (deltaY < 0) while the list is at the top (scrollY ==
		// 0) stretches the header. Any other over-scroll goes to ScrollView.
		if (header != null && isTouchEvent && deltaY < 0 && scrollY == 0) {
			// The height is recorded only once, so later pulls keep growing from the stretched
			// height while the return still aims at the original.
			if (headerHeight < 0)
				headerHeight = header.getLayoutParams().height;
			// The header grows by half the drag: a deltaY of -20 adds 10 px. Integer division
			// makes a 1 px move (-1 / 2 = 0) add nothing.
			header.getLayoutParams().height -= deltaY / 2;
			header.requestLayout();
			// The pull is handled here and not passed on to ScrollView's own over-scroll.
			return true;
		}
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The return runs only after a lift, and only while the header is taller than its recorded
		// height.
		if (event.getAction() == MotionEvent.ACTION_UP && header != null && headerHeight >= 0
				&& header.getLayoutParams().height > headerHeight) {
			// The animation gets the header and its recorded height, and runs for 300 ms.
			BackAnimimation back = new BackAnimimation(header, headerHeight, false);
			back.setDuration(300);
			header.startAnimation(back);
		}
		// ScrollView still receives every event, so normal scrolling is unaffected.
		return super.onTouchEvent(event);
	}
}
