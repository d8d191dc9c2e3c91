package com.my.city.app.opinion.tutor;

import android.app.Dialog;
import android.content.Context;

/**
 * How to rate an opinion, in two pages: TutorView_1 (up or down), then TutorView_2 (swipe to the
 * next). Skip moves on to the next page, and from the last one closes.
 */
public class TutorDialog extends Dialog {

	public interface SetOnClickListener {
		void OnClick(int page, int arg);
	}

	public TutorDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		final TutorView_1 first = new TutorView_1(this);
		final TutorView_2 second = new TutorView_2(this);
		SetOnClickListener skip = new SetOnClickListener() {
			@Override
			public void OnClick(int page, int arg) {
				if (page == 1) {
					setContentView(second);
					second.startAnimation(TutorDialog.this);
				} else {
					dismiss();
				}
			}
		};
		first.setClickListener(skip);
		second.setClickListener(skip);
		setContentView(first);
		first.startAnimation(this);
	}
}
