package com.my.city.app.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Brings a stretched header back to its height: from the height it has now, or from nothing
 * when it grows in.
 */
public class BackAnimimation extends Animation {

	private final View target;
	private final int targetHeight;
	private final int startHeight;

	public BackAnimimation(View target, int targetHeight, boolean growIn) {
		this.target = target;
		this.targetHeight = targetHeight;
		this.startHeight = growIn ? 0 : target.getLayoutParams().height;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		target.getLayoutParams().height = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
		target.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
